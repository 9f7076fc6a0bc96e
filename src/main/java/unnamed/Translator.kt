/*
 * Translates on-screen text with Firebase ML Kit: it reads the stored language, walks view trees,
 * identifies the language of each text and translates the text into the stored language. Calls go
 * from translateViews to translateChildren, translateIfNeeded, identifyLanguage, translateAndSet
 * and translateText, and fall back to downloadAndTranslate when the first translation returns
 * null. Every step is asynchronous and writes straight into its TextView, so a view can first show
 * the source text and later change. getLanguageType turns codes into ML Kit language constants for
 * both source and target.
 */
package unnamed

import android.widget.TextView
import android.view.ViewGroup
import com.google.firebase.ml.common.modeldownload.FirebaseModelDownloadConditions
import com.google.firebase.ml.common.modeldownload.FirebaseModelManager
import com.google.firebase.ml.naturallanguage.FirebaseNaturalLanguage
import com.google.firebase.ml.naturallanguage.translate.FirebaseTranslateLanguage
import com.google.firebase.ml.naturallanguage.translate.FirebaseTranslateRemoteModel
import com.google.firebase.ml.naturallanguage.translate.FirebaseTranslatorOptions
import com.leo.palmistry.ai.LichVanNienApp

/**
 * Calls back with the translated text, or with null on any failure so the caller can fall back. A
 * translator is built on every call.
 */
fun translateText(from: String, target: String, text: String, callback: (result: String?) -> Unit) {
    // getLanguageType maps any unlisted code, such as "pt-BR", to English, for the source and the
    // target alike.
    val options = FirebaseTranslatorOptions.Builder()
        .setSourceLanguage(getLanguageType(from))
        .setTargetLanguage(getLanguageType(target))
        .build()

    // Unlike downloadAndTranslate, this asks for no model download before translating.
    val translator = FirebaseNaturalLanguage.getInstance().getTranslator(options)

    // A null result makes translateAndSet try downloadAndTranslate, which fetches the model first.
    translator.translate(text)
        .addOnSuccessListener { callback(it) }
        .addOnFailureListener {
            callback(null)
            it.printStackTrace()
        }
}

/**
 * English is always the source. With no stored language, or with English stored, the text is shown
 * as given.
 */
fun setTranslatedText(text: String, targetTextView: TextView, skipTranslation: Boolean) {
    // getLanguage returns "en" when nothing is stored, so the default path shows the text as
    // given.
    val applied = getLanguage(LichVanNienApp.instance)
    // skipTranslation takes priority over the stored language.
    if (skipTranslation || applied == null || applied == "en") {
        targetTextView.text = text
    } else {
        // There is no identification step here: the text is taken to be English and is always sent
        // to be translated.
        translateAndSet("en", applied, text, targetTextView)
    }
}

/**
 * Nothing is walked when no language is stored. When English is stored, each view is still
 * checked, and text already identified as English is left as is.
 */
fun translateViews(viewTree: ViewGroup) {
    val applied = getLanguage(LichVanNienApp.instance)
    // getLanguage falls back to "en", so with nothing stored the tree is still walked with English
    // as the target.
    if (applied != null) {
        translateChildren(viewTree, "en", applied)
    }
}

@JvmName("translateViewsExtension")
fun ViewGroup.translateViews() = translateViews(this)

fun translateIfNeeded(
    from: String,
    target: String,
    text: String,
    targetTextView: TextView
) {
    // Empty text starts no identification or translation task.
    if (TextChecks.isEmptyText(text)) return
    // If identification fails it reports "en". So the text is only translated when it is not
    // already taken to be in the target language.
    identifyLanguage(text, {
        // The codes are compared as plain strings, so target must use the same form that
        // identification returns, such as "vi".
        if (it == target) {
            targetTextView.text = text
        } else {
            translateAndSet(from, target, text, targetTextView)
        }
    })
}

fun translateAndSet(
    from: String,
    target: String,
    text: String,
    targetTextView: TextView
) {
    translateText(from, target, text, { translatedText ->
        if (translatedText != null) {
            // Task listeners run on the main thread unless an executor is given, so setting the
            // view's text here is allowed.
            targetTextView.text = translatedText
        } else {
            // The source text is shown first so the view is not blank while the model downloads.
            // If the download fails, the source text stays.
            targetTextView.text = text
            downloadAndTranslate(from, target, text,
                { targetTextView.text = it }
            )
        }
    })
}

fun downloadModel(target: String, cb: (success: Boolean) -> Unit) {
    // English needs no download, so this returns without ever calling cb.
    if (target == "en") return
    val modelManager = FirebaseModelManager.getInstance()

    // Only the target language's model is requested.
    val model = FirebaseTranslateRemoteModel.Builder(getLanguageType(target)).build()
    // Default conditions place no limits on the download, such as requiring Wi-Fi or charging.
    val conditions = FirebaseModelDownloadConditions.Builder().build()
    modelManager.download(model, conditions)
        .addOnSuccessListener { cb(true) }
        .addOnFailureListener {
            cb(false)
            it.printStackTrace()
        }
}

fun identifyLanguage(input: String, cb: (lang: String) -> Unit) {
    // This is the language identifier with its default options.
    val identifyLanguage = FirebaseNaturalLanguage.getInstance().languageIdentification

    identifyLanguage.identifyLanguage(input)
        .addOnSuccessListener { cb(it) }
        .addOnFailureListener {
            // Falling back to "en" means the callback runs on failure as well as on success.
            cb("en")
            it.printStackTrace()
        }
}

/**
 * Any code not listed below falls back to English. Callers get English rather than an error.
 */
fun getLanguageType(target: String) =
    when (target) {
        "en" -> FirebaseTranslateLanguage.EN
        "af" -> FirebaseTranslateLanguage.AF
        "ar" -> FirebaseTranslateLanguage.AR
        "be" -> FirebaseTranslateLanguage.BE
        "bg" -> FirebaseTranslateLanguage.BG
        "bn" -> FirebaseTranslateLanguage.BN
        "ca" -> FirebaseTranslateLanguage.CA
        "cs" -> FirebaseTranslateLanguage.CS
        "cy" -> FirebaseTranslateLanguage.CY
        "da" -> FirebaseTranslateLanguage.DA
        "de" -> FirebaseTranslateLanguage.DE
        "el" -> FirebaseTranslateLanguage.EL
        "eo" -> FirebaseTranslateLanguage.EO
        "es" -> FirebaseTranslateLanguage.ES
        "et" -> FirebaseTranslateLanguage.ET
        "fa" -> FirebaseTranslateLanguage.FA
        "fi" -> FirebaseTranslateLanguage.FI
        "fr" -> FirebaseTranslateLanguage.FR
        "ga" -> FirebaseTranslateLanguage.GA
        "gl" -> FirebaseTranslateLanguage.GL
        "gu" -> FirebaseTranslateLanguage.GU
        "he" -> FirebaseTranslateLanguage.HE
        "hi" -> FirebaseTranslateLanguage.HI
        "hr" -> FirebaseTranslateLanguage.HR
        "ht" -> FirebaseTranslateLanguage.HT
        "hu" -> FirebaseTranslateLanguage.HU
        "id" -> FirebaseTranslateLanguage.ID
        "is" -> FirebaseTranslateLanguage.IS
        "it" -> FirebaseTranslateLanguage.IT
        "ja" -> FirebaseTranslateLanguage.JA
        "ka" -> FirebaseTranslateLanguage.KA
        "kn" -> FirebaseTranslateLanguage.KN
        "ko" -> FirebaseTranslateLanguage.KO
        "lt" -> FirebaseTranslateLanguage.LT
        "lv" -> FirebaseTranslateLanguage.LV
        "mk" -> FirebaseTranslateLanguage.MK
        "mr" -> FirebaseTranslateLanguage.MR
        "ms" -> FirebaseTranslateLanguage.MS
        "mt" -> FirebaseTranslateLanguage.MT
        "nl" -> FirebaseTranslateLanguage.NL
        "no" -> FirebaseTranslateLanguage.NO
        "pl" -> FirebaseTranslateLanguage.PL
        "pt" -> FirebaseTranslateLanguage.PT
        "ro" -> FirebaseTranslateLanguage.RO
        "ru" -> FirebaseTranslateLanguage.RU
        "sk" -> FirebaseTranslateLanguage.SK
        "sl" -> FirebaseTranslateLanguage.SL
        "sq" -> FirebaseTranslateLanguage.SQ
        "sv" -> FirebaseTranslateLanguage.SV
        "sw" -> FirebaseTranslateLanguage.SW
        "ta" -> FirebaseTranslateLanguage.TA
        "te" -> FirebaseTranslateLanguage.TE
        "th" -> FirebaseTranslateLanguage.TH
        "tl" -> FirebaseTranslateLanguage.TL
        "tr" -> FirebaseTranslateLanguage.TR
        "uk" -> FirebaseTranslateLanguage.UK
        "ur" -> FirebaseTranslateLanguage.UR
        "vi" -> FirebaseTranslateLanguage.VI
        "zh" -> FirebaseTranslateLanguage.ZH
        else -> FirebaseTranslateLanguage.EN
    }

fun translateChildren(viewTree: ViewGroup, from: String, target: String) {
    val size = viewTree.childCount
    if (size <= 0) return

    for (position in 0 until size) {
        val baseView = viewTree.getChildAt(position)
        // Groups are tested before TextView. Views of any other type are ignored.
        if (baseView is ViewGroup) {
            // A tagged group is skipped together with all of its descendants.
            val ignore = (baseView.tag as? String) == "ignore_trans"
            if (ignore) continue
            translateChildren(baseView, from, target)
        } else if (baseView is TextView) {
            // The text is read now, before any asynchronous step can replace it in the view.
            val text = baseView.text.toString()
            // The tag is compared only when it is a String. A tag of any other type never causes a
            // skip.
            val ignore = (baseView.tag as? String) == "ignore_trans"
            if (ignore) continue
            // Each TextView starts its own asynchronous task, so views update independently and in
            // no fixed order.
            translateIfNeeded(from, target, text, baseView)
        }
    }
}

/**
 * Unlike translateText, this hands back the source text when translation fails after the download.
 * If the download itself fails, the callback is not called.
 */
fun downloadAndTranslate(from: String, target: String, text: String, callback: (result: String) -> Unit) {
    val options = FirebaseTranslatorOptions.Builder()
        .setSourceLanguage(getLanguageType(from))
        .setTargetLanguage(getLanguageType(target))
        .build()

    val translator = FirebaseNaturalLanguage.getInstance().getTranslator(options)

    // The model is downloaded only when it is not already on the device, and translate runs inside
    // the success listener once the model is there.
    translator.downloadModelIfNeeded()
        .addOnSuccessListener {
            translator.translate(text)
                .addOnSuccessListener { callback(it) }
                .addOnFailureListener {
                    callback(text)
                    it.printStackTrace()
                }
        }
        .addOnFailureListener { it.printStackTrace() }
}
