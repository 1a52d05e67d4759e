/*
 * Event object carrying a single login flag.
 */
package com.dorvelio.safemanager.content

class EvenLoginMessage(var islogin:Boolean)
