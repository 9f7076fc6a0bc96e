/*
 * Wraps a single nullable token string as a data class with value equality.
 */
package com.privetro.lichvannien.model

data class Token(val token: String?)
