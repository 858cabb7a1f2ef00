/*
 * Shows one channel's programmes for today, taking the channel id from the "idCanale" extra. The
 * activity checks that the channels are loaded, applies the night theme, titles the action bar
 * with the channel name and, on first creation only, adds DayFragment as the whole content.
 * DayFragment builds the server query from today's date and the id, and on a tap opens
 * ProgrammaDettaglioActivity with the whole list and the tapped position.
 */
package com.dalleren.melronia;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.dalleren.melronia.biz.AppUtils;
import com.dalleren.melronia.biz.ChannelRepository;
import com.dalleren.melronia.biz.TimeSlotUtils;
import com.dalleren.melronia.entities.Canale;
import com.dalleren.melronia.entities.ListaProgrammiTV;

import java.util.Date;

import config.AppSettings;
import ui.ProgrammeListPage;

/** One channel's programmes of today (extra "idCanale"); a tap opens ProgrammaDettaglioActivity. */
public class CanalePalinsestoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // as in the other screens, nothing can be shown without the channels
        if (ChannelRepository.getInstance(this).getMapCanali() == null) {
            // Without loaded channels the activity closes at once, before any theme or content is
            // set.
            Log.e("CanalePalinsesto", "getMapCanali()=null");
            finish();
            return;
        }

        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_key_night_mode", AppSettings.defaultNightMode)) {
            setTheme(R.style.DarkTheme);
        }

        // A missing extra gives id 0; when no loaded channel has the id, getChannel returns null
        // and the action bar keeps its default title.
        int idCanale = getIntent().getIntExtra("idCanale", 0);
        Canale canale = ChannelRepository.getInstance(this).getChannel(idCanale);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            if (canale != null) {
                actionBar.setTitle(canale.getName());
            }
        }

        // On recreation the fragment manager restores the fragment by itself, so adding it again
        // would stack a second list over the first.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, DayFragment.newInstance(idCanale))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow behaves exactly like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The list of the channel's programmes. */
    public static class DayFragment extends ProgrammeListPage {

        /**
         * The id is stored as a string argument, which query reads back, so it survives fragment
         * recreation.
         */
        static DayFragment newInstance(int idCanale) {
            return withArgs(new DayFragment(), "idCanale", String.valueOf(idCanale));
        }

        @Override
        protected String query() {
            // A relative query: the day in yyyy-MM-dd form from AppUtils.today plus the channel
            // id, e.g. channel 7 gives "programmi?data=<today>&canale=7".
            return "programmi?data=" + AppUtils.today() + "&canale=" + getArguments().getString("idCanale");
        }

        @Override
        protected void open(ListaProgrammiTV list, int position) {
            // The detail screen gets the full list and the index, plus today's date formatted for
            // its title.
            Intent intent = new Intent(getActivity(), ProgrammaDettaglioActivity.class);
            intent.putExtra("objProgrammi", (Parcelable) list);
            intent.putExtra("position", position);
            intent.putExtra("dataTitolo", TimeSlotUtils.formatDate(new Date()));
            startActivity(intent);
        }
    }
}
