/*
 * Shows ProgrammaDetailFragment for one programme picked from a list passed in the launching
 * intent. start puts the whole list, the chosen index and a title into extras. onCreate chooses
 * the theme from the night-mode preference before super.onCreate, takes the item at the index, and
 * adds the fragment only on the first creation, because after recreation the fragment manager
 * restores it. The home/up item finishes the activity.
 */
package com.dalleren.melronia.ui.programmadettaglio

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity

import com.dalleren.melronia.R
import com.dalleren.melronia.entities.ListaProgrammiTV
import melronia.ui.detail.ProgrammaDetailFragment

import config.AppSettings
import preferences.PreferencesUtils

/** Shows one programme of a list in ProgrammaDetailFragment, which sets its own toolbar. */
class ProgrammaDettaglioActivity2 : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // no window action bar: the fragment's toolbar becomes the action bar
        val night = PreferencesUtils.getPreferences(this)
            .getBoolean("pref_key_night_mode", AppSettings.defaultNightMode)
        // setTheme must come before super.onCreate and setContentView, or the views inflate with
        // the manifest theme.
        setTheme(if (night) R.style.DarkTheme_NoActionBar else R.style.AppTheme_NoActionBar)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_programma_dettaglio2)
        // Null when the launcher did not pass a title.
        title = intent.getStringExtra(EXTRA_TITLE)

        // After a configuration change the restored fragment is already attached, and adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            // The list extra is required; without it, !! throws.
            val list = intent.getParcelableExtra<ListaProgrammiTV>(EXTRA_LIST)!!
            val fragment = ProgrammaDetailFragment()
            fragment.arguments = Bundle().apply {
                // A missing position defaults to 0; an index beyond the list throws. The fragment
                // receives only the single programme, under the key "programmaTV".
                putParcelable("programmaTV", list[intent.getIntExtra(EXTRA_POSITION, 0)])
            }
            supportFragmentManager.beginTransaction().add(R.id.container, fragment).commit()
        }
    }

    /**
     * supportActionBar is null until a toolbar is set, and ?. then skips the call.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // the fragment's toolbar is in place by now
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        // Other items go to the default handling, which includes any menu the fragment adds.
        return super.onOptionsItemSelected(item)
    }

    companion object {
        /**
         * These keys are shared by start and onCreate, and both must use the same ones.
         */
        private const val EXTRA_LIST = "objProgrammi"
        private const val EXTRA_POSITION = "position"
        private const val EXTRA_TITLE = "dataTitolo"

        @JvmStatic
        fun start(context: Context, position: Int, title: String, list: ListaProgrammiTV) {
            // ListaProgrammiTV is both an ArrayList, which is Serializable, and Parcelable, so the
            // cast picks the Parcelable overload that getParcelableExtra reads.
            val i = Intent(context, ProgrammaDettaglioActivity2::class.java)
                .putExtra(EXTRA_LIST, list as Parcelable)
                .putExtra(EXTRA_POSITION, position)
                .putExtra(EXTRA_TITLE, title)
            context.startActivity(i)
        }
    }
}
