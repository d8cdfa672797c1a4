/*
 * Main menu. It sets the global context, applies GlobalVars.current_lang to the resources before
 * inflating the layout, swaps in holiday images when that mode is on, and routes three buttons.
 * Play runs a word update first. The team setup screen opens on success, or on failure if words
 * for the current language are already stored; otherwise a failure toast appears. Settings opens
 * the settings screen, and exit closes this activity together with those beneath it in the task.
 */
package hr.cymetra.aliasparty.controller;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import hr.cymetra.aliasparty.GlobalVars;
import hr.cymetra.aliasparty.R;
import hr.cymetra.aliasparty.helpers.Preferences;
import hr.cymetra.aliasparty.helpers.WordsUpdater;
import hr.cymetra.aliasparty.model.Word;

import java.util.Locale;

public class StartMenu extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GlobalVars.setContext(getApplicationContext());

        // Hide the action bar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.hide();


        Configuration conf = getBaseContext().getResources().getConfiguration();
        // Lower-cased so a value such as "DE" matches the lower-case code that getLanguage
        // returns.
        String lang = GlobalVars.current_lang.toLowerCase();
        // An empty language keeps the system locale, and an equal one skips the update. For
        // example, a device in English with lang "de" gets both its default and its resource
        // locale set to German. This must run before setContentView so the layout's strings
        // resolve in the chosen language.
        if(!"".equals(lang) && !conf.locale.getLanguage().equals(lang))
        {
            Locale locale = new Locale(lang);
            Locale.setDefault(locale);
            conf.locale = locale;
            getBaseContext().getResources().updateConfiguration(conf,getBaseContext().getResources().getDisplayMetrics());
        }
        setContentView(R.layout.activity_start_menu);

        setXmasEffects();

        findViewById(R.id.btn_main_menu_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkWords();
            }
        });

        findViewById(R.id.btn_main_menu_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StartMenu.this, Settings.class));
            }
        });

        findViewById(R.id.btn_main_menu_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAffinity();
            }
        });
    }

    void setXmasEffects(){
        // Changes views only when the mode is on; otherwise the layout's normal images and
        // background stay.
        if(Preferences.isXmasModeOn()) {
            findViewById(R.id.fx_main_menu_snow).setVisibility(View.VISIBLE);
            ((ImageView)findViewById(R.id.btn_main_menu_play)).setImageResource(R.drawable.button_play_xmas);
            ((ImageView)findViewById(R.id.btn_main_menu_settings)).setImageResource(R.drawable.button_settings_xmas);
            ((ImageView)findViewById(R.id.btn_main_menu_exit)).setImageResource(R.drawable.button_exit_xmas);

            findViewById(R.id.acc_start_menu_background).setBackgroundResource(R.drawable.background_xmas);
        }
    }

    private void checkWords(){
        // The activity itself is passed here, not the global application context.
        WordsUpdater wu = new WordsUpdater(StartMenu.this);

        wu.setEventListener(new WordsUpdater.OnEventListener() {
            @Override
            public void onSuccess(final int new_words_count) {
                StartMenu.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A toast appears only when something new arrived; with 0 new words the
                        // game simply continues.
                        if(new_words_count > 0)
                            Toast.makeText(StartMenu.this, getString(R.string.main_menu_downloaded_n_words, new_words_count), Toast.LENGTH_LONG).show();

                        startActivity(new Intent(StartMenu.this, CreateTeams.class));
                    }
                });

            }

            @Override
            public void onError() {
                StartMenu.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed download still lets the game start if words for the current
                        // language are already stored.
                        if(Word.getWordCount(GlobalVars.current_lang)>0){
                            startActivity(new Intent(StartMenu.this, CreateTeams.class));

                        }
                        else
                            Toast.makeText(StartMenu.this, getString(R.string.main_menu_download_failed), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        wu.updateWords();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Settings sets the global context to its own activity, so returning here points it back
        // at the application context.
        GlobalVars.setContext(getApplicationContext());
    }

}
