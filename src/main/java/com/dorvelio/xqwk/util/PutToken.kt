/*
 * Holds a Context in a mutable property and declares no other members.
 */
package com.dorvelio.xqwk.util

import android.content.Context

class PutToken(var content: Context)
