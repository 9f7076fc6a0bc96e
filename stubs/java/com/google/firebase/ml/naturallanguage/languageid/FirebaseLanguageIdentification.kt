// Stand-in for Firebase ML language id (see FirebaseNaturalLanguage.kt).
package com.google.firebase.ml.naturallanguage.languageid

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseLanguageIdentification {
    fun identifyLanguage(text: String): Task<String> =
        Tasks.forResult(if (text.all { it.code < 128 }) "en" else "und")
}
