package com.privetro.lichvannien.model

/**
 * One entry of assets/lang.json. res names the flag drawable; empty means the unknown flag.
 */
data class LanguageModel(val name: String?, val code: String, val res: String?)
