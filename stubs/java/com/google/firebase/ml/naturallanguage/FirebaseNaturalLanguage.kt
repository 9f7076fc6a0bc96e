// Stand-in for Firebase ML natural language (see FirebaseModelManager.kt): a translator whose two
// models are present returns the text marked with the target code ("[vi] hello"), so a reader sees
// it passed through; with a model absent it fails. Language id answers "en" for plain ASCII text,
// else "und".
package com.google.firebase.ml.naturallanguage

import com.google.firebase.ml.naturallanguage.languageid.FirebaseLanguageIdentification
import com.google.firebase.ml.naturallanguage.translate.FirebaseTranslator
import com.google.firebase.ml.naturallanguage.translate.FirebaseTranslatorOptions

class FirebaseNaturalLanguage private constructor() {
    val languageIdentification = FirebaseLanguageIdentification()

    fun getTranslator(options: FirebaseTranslatorOptions) = FirebaseTranslator(options)

    companion object {
        private val instance = FirebaseNaturalLanguage()

        @JvmStatic
        fun getInstance() = instance
    }
}
