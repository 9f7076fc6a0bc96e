/*
 * Single-text counterpart of TranslatedArr, with a nullable key name, text and translated flag.
 */
package com.privetro.lichvannien.model

data class TranslatedObject(
    val key_name: String?,
    val txt: String?,
    val is_translated: Boolean?
)
