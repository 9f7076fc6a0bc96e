/*
 * Gathers a palmistry result: prediction URLs, a path, finger data, nested line and mount texts,
 * three labels and geometry, all nullable.
 */
package com.privetro.lichvannien.model

data class PalmistryRes(
    val predict_urls: List<String>?,
    val path: String?,
    val palm_fingers: PalmType?,
    val palm_lines: List<List<TranslatedObject>>?,
    val palm_mounts_lines: List<List<TranslatedObject>>?,
    val palm_fingers_label: TranslatedArr?,
    val mounts_label: TranslatedArr?,
    val lines_label: TranslatedArr?,
    val physic_matrix: PhysicMatrix?
)
