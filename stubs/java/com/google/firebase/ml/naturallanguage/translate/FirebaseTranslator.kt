// Stand-in for Firebase ML on-device translation (see FirebaseNaturalLanguage.kt).
package com.google.firebase.ml.naturallanguage.translate

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.ml.common.modeldownload.FirebaseModelDownloadConditions
import com.google.firebase.ml.common.modeldownload.FirebaseModelManager
import com.google.firebase.ml.common.modeldownload.FirebaseRemoteModel

object FirebaseTranslateLanguage {
    private val codes = listOf(
        "af", "ar", "be", "bg", "bn", "ca", "cs", "cy", "da", "de", "el", "en", "eo", "es", "et",
        "fa", "fi", "fr", "ga", "gl", "gu", "he", "hi", "hr", "ht", "hu", "id", "is", "it", "ja",
        "ka", "kn", "ko", "lt", "lv", "mk", "mr", "ms", "mt", "nl", "no", "pl", "pt", "ro", "ru",
        "sk", "sl", "sq", "sv", "sw", "ta", "te", "th", "tl", "tr", "uk", "ur", "vi", "zh"
    )
    const val AF = 0; const val AR = 1; const val BE = 2; const val BG = 3; const val BN = 4
    const val CA = 5; const val CS = 6; const val CY = 7; const val DA = 8; const val DE = 9
    const val EL = 10; const val EN = 11; const val EO = 12; const val ES = 13; const val ET = 14
    const val FA = 15; const val FI = 16; const val FR = 17; const val GA = 18; const val GL = 19
    const val GU = 20; const val HE = 21; const val HI = 22; const val HR = 23; const val HT = 24
    const val HU = 25; const val ID = 26; const val IS = 27; const val IT = 28; const val JA = 29
    const val KA = 30; const val KN = 31; const val KO = 32; const val LT = 33; const val LV = 34
    const val MK = 35; const val MR = 36; const val MS = 37; const val MT = 38; const val NL = 39
    const val NO = 40; const val PL = 41; const val PT = 42; const val RO = 43; const val RU = 44
    const val SK = 45; const val SL = 46; const val SQ = 47; const val SV = 48; const val SW = 49
    const val TA = 50; const val TE = 51; const val TH = 52; const val TL = 53; const val TR = 54
    const val UK = 55; const val UR = 56; const val VI = 57; const val ZH = 58

    @JvmStatic
    fun languageCodeForLanguage(language: Int): String = codes[language]
}

class FirebaseTranslateRemoteModel private constructor(code: String) : FirebaseRemoteModel(code) {
    class Builder(private val language: Int) {
        fun build() = FirebaseTranslateRemoteModel(FirebaseTranslateLanguage.languageCodeForLanguage(language))
    }
}

class FirebaseTranslatorOptions private constructor(val sourceLanguage: Int, val targetLanguage: Int) {
    class Builder {
        private var source = FirebaseTranslateLanguage.EN
        private var target = FirebaseTranslateLanguage.EN
        fun setSourceLanguage(language: Int) = apply { source = language }
        fun setTargetLanguage(language: Int) = apply { target = language }
        fun build() = FirebaseTranslatorOptions(source, target)
    }
}

class FirebaseTranslator(private val options: FirebaseTranslatorOptions) {
    private val source = FirebaseTranslateLanguage.languageCodeForLanguage(options.sourceLanguage)
    private val target = FirebaseTranslateLanguage.languageCodeForLanguage(options.targetLanguage)

    fun translate(text: String): Task<String> {
        val manager = FirebaseModelManager.getInstance()
        if (!manager.isModelDownloaded(source) || !manager.isModelDownloaded(target)) {
            return Tasks.forException(IllegalStateException("Translation model for $source or $target is not downloaded"))
        }
        return Tasks.forResult(if (source == target) text else "[$target] $text")
    }

    fun downloadModelIfNeeded(): Task<Void> {
        val manager = FirebaseModelManager.getInstance()
        val conditions = FirebaseModelDownloadConditions.Builder().build()
        // Both models count as downloaded at once, and the returned task is already done, where
        // the library fetches them first.
        manager.download(FirebaseTranslateRemoteModel.Builder(options.sourceLanguage).build(), conditions)
        return manager.download(FirebaseTranslateRemoteModel.Builder(options.targetLanguage).build(), conditions)
    }
}
