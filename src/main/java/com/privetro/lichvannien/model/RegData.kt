/*
 * Pairs an integer user id with a non-null token and refresh token.
 */
package com.privetro.lichvannien.model

data class RegData(
    val user_id: Int,
    val token: String,
    val refresh_token: String
)
