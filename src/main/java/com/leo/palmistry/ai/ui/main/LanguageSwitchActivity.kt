/*
 * Startup screen that reads the saved language and moves to HomeActivity in a fresh task, first
 * making sure a translation model for that language is available. English or no language goes
 * straight on. Otherwise, a test translation of "hello" from English checks for the model. A null
 * result shows a loading panel and downloads the model before moving on, and a continue button
 * lets the user skip the wait.
 */
package com.leo.palmistry.ai.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast

import com.leo.palmistry.ai.R
import com.leo.palmistry.ai.ui.main.palm.HomeActivity
import com.privetro.lichvannien.view.base.BaseActivity

import java.util.Locale

import unnamed.downloadModel
import unnamed.getLanguage
import unnamed.translateText

class LanguageSwitchActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This has to come before setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        setContentView(R.layout.activity_language_switch)

        val lang = getLanguage(this)
        val intent = Intent(this, HomeActivity::class.java)
        // NEW_TASK together with CLEAR_TASK empties the back stack, so pressing Back in
        // HomeActivity does not return to this screen.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

        if (lang == null || lang == Locale.ENGLISH.language) {
            startActivity(intent)
            finish()
        } else {
            // A null translation means the language model is not available yet
            translateText("en", lang, "hello") {
                if (it == null) {
                    findViewById<LinearLayout>(R.id.ll_loading).visibility = View.VISIBLE
                    findViewById<ProgressBar>(R.id.progress_loader1).visibility = View.GONE
                    // Success and failure both lead to HomeActivity. A failed download only adds a
                    // toast before moving on.
                    downloadModel(lang, cb = {
                        findViewById<LinearLayout>(R.id.ll_loading).visibility = View.GONE
                        if (!it){
                            Toast.makeText(this,"Download model failed",Toast.LENGTH_LONG).show()
                        }
                        if (!isFinishing) {
                            startActivity(intent)
                            finish()
                        }
                    })
                } else {
                    startActivity(intent)
                    finish()
                }
            }

            // The button and the download callback both check isFinishing, so whichever runs first
            // starts HomeActivity and the later one does nothing.
            findViewById<Button>(R.id.btn_contnue).setOnClickListener {
                if (!isFinishing) {
                    startActivity(intent)
                    finish()
                }
            }
        }
    }
}
