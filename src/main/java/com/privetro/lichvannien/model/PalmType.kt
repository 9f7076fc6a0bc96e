/*
 * Bundles a nullable palm type, its text, palm predictions and nested finger predictions.
 */
package com.privetro.lichvannien.model

data class PalmType(
    val palm_type: String?,
    val palm_type_text: TranslatedObject?,
    val palm_predict: List<TranslatedObject>?,
    val finger_predict: List<List<TranslatedObject>>?
)
