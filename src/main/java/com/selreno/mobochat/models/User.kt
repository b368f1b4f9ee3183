/*
 * Holds a user's uid and display name; both fields start null.
 */
package com.selreno.mobochat.models

data class User(var uid: String? = null, var name: String? = null)
