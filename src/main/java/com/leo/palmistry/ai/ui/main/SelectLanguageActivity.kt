/*
 * Lets the user pick the app language from a list read from the lang.json asset. onCreate parses
 * the asset into LanguageModel objects and passes them to LanguageAdapter, which shows each
 * entry's name and flag in a divided vertical list. Tapping a row saves and applies that entry's
 * code. It then restarts into LanguageSwitchActivity in a fresh task and closes this screen.
 */
package com.leo.palmistry.ai.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.leo.palmistry.ai.R
import com.privetro.lichvannien.model.LanguageModel
import com.privetro.lichvannien.view.base.BaseActivity
import java.util.Locale
import unnamed.AssetUtils
import unnamed.getLanguage
import unnamed.setLanguage
import unnamed.setLocale

class SelectLanguageActivity : BaseActivity() {

    /**
     * A subclass of TypeToken keeps the generic List<LanguageModel> type at runtime, so Gson can
     * build the list elements as LanguageModel.
     */
    class LanguageListType : TypeToken<List<LanguageModel>>()

    inner class LanguageAdapter(private val languages: List<LanguageModel>?) :
        RecyclerView.Adapter<LanguageAdapter.BaseLanguageHolder>() {

        open inner class BaseLanguageHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        inner class LanguageViewHolder(itemView: View) : BaseLanguageHolder(itemView) {
            val imgFlag: ImageView = itemView.findViewById(R.id.img_flag)
            val txtName: TextView = itemView.findViewById(R.id.txt_name)
        }

        override fun getItemCount(): Int {
            // The list must not be null here; a null list throws when the RecyclerView asks for
            // the count.
            return languages!!.size
        }

        override fun onBindViewHolder(holder: BaseLanguageHolder, position: Int) {
            val language = languages?.get(position)
            // The cast holds because onCreateViewHolder only ever creates LanguageViewHolder.
            val viewHolder = holder as LanguageViewHolder
            viewHolder.txtName.text = language?.name
            var flag_value = "flag_unknow"
            // An entry whose res is null or empty falls back to "flag_unknow", and the chosen name
            // is lowercased before the lookup, so res "FR" asks for "fr".
            language!!.res?.takeIf { it.isNotEmpty() }?.let {
                flag_value = it
            }
            viewHolder.imgFlag.setImageDrawable(
                AssetUtils.getFlagDrawable(
                    viewHolder.imgFlag.context,
                    flag_value.lowercase(Locale.getDefault())
                )
            )
            val activity = this@SelectLanguageActivity
            viewHolder.itemView.setOnClickListener {
                // The language is stored and the locale is set before the new activity starts, so
                // both are in place when it launches.
                setLanguage(language.code, viewHolder.itemView.context)
                setLocale(viewHolder.itemView.context, language.code)
                val intent = Intent(
                    viewHolder.itemView.context,
                    LanguageSwitchActivity::class.java
                )
                // CLEAR_TASK with NEW_TASK removes every activity in the current task, so screens
                // already showing the old language are not kept on the back stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(intent)
                activity.finish()
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseLanguageHolder {
            val inflate = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_language, parent, false)
            return LanguageViewHolder(inflate)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_language_select)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        getLanguage(this)

        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this)
        val data = AssetUtils.readAsset(this, "lang.json")
        val itemType = LanguageListType().type
        val languages = Gson().fromJson<List<LanguageModel>>(data, itemType)
        val languageAdapter = LanguageAdapter(languages)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = languageAdapter
        val itemDecoration =
            DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val divider = ContextCompat.getDrawable(this, R.drawable.divider)
        // The divider drawable is required; a missing resource throws here.
        itemDecoration.setDrawable(divider!!)
        findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(itemDecoration)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home)
            finish()
        return super.onOptionsItemSelected(item)
    }
}
