package com.privetro.lichvannien.model

/**
 * The remote ad and rating config. ads is one of the modes AdsSettings reads ("allow_all",
 * "disable_all", "disable_startapp", "disable_admob").
 */
data class Config(
    val ads: String?,
    val ad_time_span: Int?,
    val admob_ad_unit_id_native: String?,
    val admob_ad_unit_id_banner: String?,
    val admob_ad_unit_id_interstitial: String?,
    val admob_ad_unit_id_openapp: String?,
    val rating_app: String?,
    val inter_ads_rate: Int?
)
