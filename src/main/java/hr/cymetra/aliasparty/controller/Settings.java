/*
 * Lets players view and change game options on one screen, all backed by one model Settings object
 * that onCreate loads and onPause writes back. Plus and minus buttons step the numbers within the
 * model's MIN/MAX constants and then rewrite the matching text field. Spinners, a switch and
 * checkboxes write their new state straight into the model as positions or "true"/"false" strings.
 * A sync button runs a WordsUpdater and, on success, opens this screen again so the database info
 * below is rebuilt. The holiday-season views appear only in December and January.
 */
package hr.cymetra.aliasparty.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import hr.cymetra.aliasparty.GlobalVars;
import hr.cymetra.aliasparty.R;
import hr.cymetra.aliasparty.helpers.WordsUpdater;
import hr.cymetra.aliasparty.model.Word;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import static hr.cymetra.aliasparty.model.Settings.SUCCESSIVE_CORRECT_LIMIT_MAX;
import static hr.cymetra.aliasparty.model.Settings.SUCCESSIVE_CORRECT_LIMIT_MIN;
import static hr.cymetra.aliasparty.model.Settings.SUCCESSIVE_INCORRECT_LIMIT_MAX;
import static hr.cymetra.aliasparty.model.Settings.SUCCESSIVE_INCORRECT_LIMIT_MIN;
import static hr.cymetra.aliasparty.model.Settings.TARGET_POINTS_MAX;
import static hr.cymetra.aliasparty.model.Settings.TARGET_POINTS_MIN;
import static hr.cymetra.aliasparty.model.Settings.TIME_LIMIT_MAX;
import static hr.cymetra.aliasparty.model.Settings.TIME_LIMIT_MIN;

public class Settings extends ActionBarActivity {
    /**
     * The one model instance every listener here reads and changes; edits stay in this object
     * until onPause saves them.
     */
    hr.cymetra.aliasparty.model.Settings settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity as the global context, which the sync button later hands to
        // WordsUpdater.
        GlobalVars.setContext(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.hide();

        setContentView(R.layout.activity_settings);

        // Must come after setContentView, since showXmasMode looks up views in this layout.
        showXmasMode();

        //MENU
        findViewById(R.id.btn_settings_go_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the screen runs onPause, which saves the edits.
                finish();
            }
        });

        settings = new hr.cymetra.aliasparty.model.Settings();
        // Loads stored values before the fill step near the end of onCreate reads them and before
        // any listener can fire.
        settings.getSettings();

        //Get or update word database
        findViewById(R.id.btn_settings_sync).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WordsUpdater wu = new WordsUpdater(GlobalVars.context);
                wu.setEventListener(new WordsUpdater.OnEventListener() {
                    @Override
                    public void onSuccess(final int new_words_count) {
                        // The updater may report from a worker thread, so the toast and the
                        // activity start are posted to the main thread.
                        Settings.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(Settings.this, getString(R.string.main_menu_downloaded_n_words, new_words_count), Toast.LENGTH_SHORT).show();
                                Intent i = new Intent(Settings.this, Settings.class);
                                // With CLEAR_TOP this instance is finished and a fresh one is
                                // created. The old one's onPause saves the edits first, and the
                                // new onCreate reloads them along with the updated word count and
                                // date.
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                            }
                        });

                    }

                    @Override
                    public void onError() {
                        Settings.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(Settings.this, getString(R.string.main_menu_download_failed), Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                });
                wu.updateWords();
            }
        });

        //Points
        final Button button_settings_target_points_minus = (Button) findViewById(R.id.button_settings_target_points_minus);
        final Button button_settings_target_points_plus = (Button) findViewById(R.id.button_settings_target_points_plus);
        final EditText editText_settings_target_points = (EditText) findViewById(R.id.editText_settings_target_points);
        button_settings_target_points_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Steps by 10, and a step that would go below TARGET_POINTS_MIN is skipped rather
                // than clamped. For example, at a value 5 above the minimum, minus leaves the
                // value unchanged.
                if (settings.getTarget_points() - 10 >= TARGET_POINTS_MIN) {
                    settings.setTarget_points(settings.getTarget_points() - 10);
                }
                // The field is rewritten after every click, changed or not. It is only ever
                // written from the model; nothing in this class reads its text back.
                editText_settings_target_points.setText(settings.getTarget_points() + "");
            }
        });
        button_settings_target_points_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule upward: a step of 10 that would pass TARGET_POINTS_MAX is skipped, not
                // clamped.
                if (settings.getTarget_points() + 10 <= TARGET_POINTS_MAX) {
                    settings.setTarget_points(settings.getTarget_points() + 10);
                }
                editText_settings_target_points.setText(settings.getTarget_points() + "");
            }
        });

        //Time limit
        final Button button_settings_time_limit_minus = (Button) findViewById(R.id.button_settings_time_limit_minus);
        final Button button_settings_time_limit_plus = (Button) findViewById(R.id.button_settings_time_limit_plus);
        final EditText editText_settings_time_limit = (EditText) findViewById(R.id.editText_settings_time_limit);
        button_settings_time_limit_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The time limit also moves in steps of 10 and skips any step that would leave the
                // MIN/MAX range.
                if (settings.getTime_limit() - 10 >= TIME_LIMIT_MIN) {
                    settings.setTime_limit(settings.getTime_limit() - 10);
                }
                editText_settings_time_limit.setText(settings.getTime_limit() + "");
            }
        });
        button_settings_time_limit_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settings.getTime_limit() + 10 <= TIME_LIMIT_MAX) {
                    settings.setTime_limit(settings.getTime_limit() + 10);
                }
                editText_settings_time_limit.setText(settings.getTime_limit() + "");
            }
        });

        //Successive correct answer limit
        final Button button_settings_successive_correct_limit_minus = (Button) findViewById(R.id.button_settings_successive_correct_limit_minus);
        final Button button_settings_successive_correct_limit_plus = (Button) findViewById(R.id.button_settings_successive_correct_limit_plus);
        final EditText editText_settings_successive_correct_limit = (EditText) findViewById(R.id.editText_settings_successive_correct_limit);
        button_settings_successive_correct_limit_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Successive limits move by 1, so every value between the MIN and MAX constants
                // can be reached.
                if (settings.getSuccessive_correct_limit() - 1 >= SUCCESSIVE_CORRECT_LIMIT_MIN) {
                    settings.setSuccessive_correct_limit(settings.getSuccessive_correct_limit() - 1);
                }
                editText_settings_successive_correct_limit.setText(settings.getSuccessive_correct_limit() + "");
            }
        });
        button_settings_successive_correct_limit_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settings.getSuccessive_correct_limit() + 1 <= SUCCESSIVE_CORRECT_LIMIT_MAX) {
                    settings.setSuccessive_correct_limit(settings.getSuccessive_correct_limit() + 1);
                }
                editText_settings_successive_correct_limit.setText(settings.getSuccessive_correct_limit() + "");
            }
        });

        //Successive correct action
        final Spinner spinner_settings_successive_correct_action = (Spinner) findViewById(R.id.spinner_settings_successive_correct_action);
        spinner_settings_successive_correct_action.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the selected row as a decimal string; for example, the third row is saved
                // as "2", which the fill step parses back with Integer.parseInt. The spinner also
                // reports its first selection here. Because the fill step selects the stored row
                // before that, the same value is written back.
                settings.setSuccessive_correct_action(Integer.toString(spinner_settings_successive_correct_action.getSelectedItemPosition()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //Successive incorrect answer limit
        final Button button_settings_successive_incorrect_limit_minus = (Button) findViewById(R.id.button_settings_successive_incorrect_limit_minus);
        final Button button_settings_successive_incorrect_limit_plus = (Button) findViewById(R.id.button_settings_successive_incorrect_limit_plus);
        final EditText editText_settings_successive_incorrect_limit = (EditText) findViewById(R.id.editText_settings_successive_incorrect_limit);
        button_settings_successive_incorrect_limit_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (settings.getSuccessive_incorrect_limit() - 1 >= SUCCESSIVE_INCORRECT_LIMIT_MIN) {
                    settings.setSuccessive_incorrect_limit(settings.getSuccessive_incorrect_limit() - 1);
                }
                editText_settings_successive_incorrect_limit.setText(settings.getSuccessive_incorrect_limit() + "");
            }
        });
        button_settings_successive_incorrect_limit_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settings.getSuccessive_incorrect_limit() + 1 <= SUCCESSIVE_INCORRECT_LIMIT_MAX) {
                    settings.setSuccessive_incorrect_limit(settings.getSuccessive_incorrect_limit() + 1);
                }
                editText_settings_successive_incorrect_limit.setText(settings.getSuccessive_incorrect_limit() + "");
            }
        });

        //Successive incorrect action
        final Spinner spinner_settings_successive_incorrect_action = (Spinner) findViewById(R.id.spinner_settings_successive_incorrect_action);
        spinner_settings_successive_incorrect_action.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same encoding as the correct-answer action: the zero-based row index as a
                // string.
                settings.setSuccessive_incorrect_action(Integer.toString(spinner_settings_successive_incorrect_action.getSelectedItemPosition()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //Game mode
        final Spinner spinner_settings_game_mode = (Spinner) findViewById(R.id.spinner_settings_game_mode);
        spinner_settings_game_mode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Unlike the two action spinners, the game mode is stored as the plain int
                // position.
                settings.setGame_mode(spinner_settings_game_mode.getSelectedItemPosition());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //Christmas easter egg switch
        final Switch sw_settings_xmas_mode = (Switch) findViewById(R.id.sw_settings_xmas_mode);
        sw_settings_xmas_mode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When the fill step's setChecked changes the state, it fires this listener, so
                // the stored value is rewritten in "true"/"false" form.
                settings.setXmasMode(isChecked? "true" : "false" );
            }
        });

        /* FILL WITH DATA */
        editText_settings_target_points.setText(settings.getTarget_points() + "");
        editText_settings_time_limit.setText(settings.getTime_limit() + "");
        editText_settings_successive_correct_limit.setText(settings.getSuccessive_correct_limit() + "");
        // The stored action must be an integer string; any other value makes parseInt throw and
        // onCreate fail.
        spinner_settings_successive_correct_action.setSelection(Integer.parseInt(settings.getSuccessive_correct_action()));
        editText_settings_successive_incorrect_limit.setText(settings.getSuccessive_incorrect_limit() + "");
        spinner_settings_successive_incorrect_action.setSelection(Integer.parseInt(settings.getSuccessive_incorrect_action()));
        spinner_settings_game_mode.setSelection(settings.getGame_mode());
        // Any stored value other than exactly "false" shows the switch on. The word-level boxes
        // instead require exactly "true".
        sw_settings_xmas_mode.setChecked(!settings.getXmasMode().equals("false"));

        // Keeps the keyboard closed when the screen opens, even though several EditText fields are
        // present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        //Show word database info
        TextView tv_settings_data = (TextView) findViewById(R.id.tv_settings_data);
        // The language name comes from Locale.getDisplayName, so it is shown in the device's
        // default locale; "\r\n" puts each item on its own line.
        tv_settings_data.setText(
                getString(R.string.settings_database_current_language) + ": "+ new Locale(GlobalVars.current_lang).getDisplayName() + "\r\n" +
                getString(R.string.settings_database_word_count) + ": "+ Word.getWordCount(GlobalVars.current_lang) + "\r\n" +
                getString(R.string.settings_database_last_updated) + ": "+ settings.getLastDateUpdated()
        );

        // Runs last, after settings are loaded, so the boxes show the stored levels.
        updateWordLevelSettings();
    }

    void showXmasMode(){
        Calendar c = Calendar.getInstance(TimeZone.getDefault());
        int month = c.get(Calendar.MONTH)+1; //1-12

        // Calendar.MONTH counts from 0, so January's 0 became 1 and December's 11 became 12 above.
        // All three views share one visibility, and GONE also frees their layout space.
        if (month == 12 || month == 1) {
            findViewById(R.id.v_settings_xmas_mode1).setVisibility(View.VISIBLE);
            findViewById(R.id.v_settings_xmas_mode2).setVisibility(View.VISIBLE);
            findViewById(R.id.v_settings_xmas_mode3).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.v_settings_xmas_mode1).setVisibility(View.GONE);
            findViewById(R.id.v_settings_xmas_mode2).setVisibility(View.GONE);
            findViewById(R.id.v_settings_xmas_mode3).setVisibility(View.GONE);
        }
    }

    /**
     * Each box is checked only when the stored string is exactly "true". Its listener is attached
     * after setChecked, so filling the box never writes back to the model. One local variable is
     * reused for all three boxes; each listener uses only its isChecked argument.
     */
    void updateWordLevelSettings(){

        CheckBox checkBox = (CheckBox) findViewById(R.id.word_level_easy);
        checkBox.setChecked(settings.getWord_level_easy().equals("true"));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setWord_level_easy(isChecked? "true" : "false" );
            }
        });

        checkBox = (CheckBox) findViewById(R.id.word_level_medium);
        checkBox.setChecked(settings.getWord_level_medium().equals("true"));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setWord_level_medium(isChecked? "true" : "false" );
            }
        });

        checkBox = (CheckBox) findViewById(R.id.word_level_hard);
        checkBox.setChecked(settings.getWord_level_hard().equals("true"));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setWord_level_hard(isChecked? "true" : "false" );
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Every way of leaving the screen passes through here, including the back button's finish
        // and the sync restart, so this one save persists every edit.
        settings.saveSettings();
    }
}
