/*
 * Holds a nullable key name, a list of texts and a translated flag.
 */
package com.privetro.lichvannien.model

data class TranslatedArr(
    val key_name: String?,
    val txt: List<String>?,
    val is_translated: Boolean?
)
