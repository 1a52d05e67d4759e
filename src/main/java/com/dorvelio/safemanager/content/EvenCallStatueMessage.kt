/*
 * Event object carrying a Linphone call state with an optional username.
 */
package com.dorvelio.safemanager.content

import org.linphone.core.Call

class EvenCallStatueMessage(var message: Call.State,var username:String?)
