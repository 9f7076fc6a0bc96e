/*
 * Generic wrapper that pairs a payload of any type with a status Meta.
 */
package com.privetro.lichvannien.model

/**
 * The backend's envelope: data, and meta whose code 1 means "not ready yet".
 */
data class DataResponse<T>(
    val data: T,
    val meta: Meta
)

data class Meta(val code: Int, val message: String?)
