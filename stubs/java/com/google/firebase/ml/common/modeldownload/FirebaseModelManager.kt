// Stand-in for Firebase ML's on-device translation and language id (no model can be had here):
// a model is present once "downloaded" (English always is), kept in the app's preferences as
// the real one keeps model files; see FirebaseNaturalLanguage.kt for what translation returns.
package com.google.firebase.ml.common.modeldownload

import android.content.Context
import android.content.SharedPreferences
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

open class FirebaseRemoteModel(val modelName: String)

class FirebaseModelDownloadConditions private constructor() {
    class Builder {
        fun build() = FirebaseModelDownloadConditions()
    }
}

class FirebaseModelManager private constructor() {
    fun download(model: FirebaseRemoteModel, conditions: FirebaseModelDownloadConditions): Task<Void> {
        models().edit().putBoolean(model.modelName, true).apply()
        return Tasks.forResult(null)
    }

    /**
     * This takes a model name and answers at once; the library takes the model and answers with a
     * Task.
     */
    fun isModelDownloaded(modelName: String): Boolean =
        modelName == "en" || models().getBoolean(modelName, false)

    private fun models(): SharedPreferences {
        // The app's context, as FirebaseApp would hold it.
        val app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null)
        return (app as Context).getSharedPreferences("firebase_ml_models", Context.MODE_PRIVATE)
    }

    companion object {
        private val instance = FirebaseModelManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
