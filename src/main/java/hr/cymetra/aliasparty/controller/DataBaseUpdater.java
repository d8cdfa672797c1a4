/*
 * Screen with three buttons. One downloads the word list for the current language and inserts it
 * into the local SQLite store. One deletes all local data, downloads again and shows the word
 * count before and after. One shows a random word. The download runs on a background thread behind
 * a spinner, and its results are added to the text view on the UI thread.
 */
package hr.cymetra.aliasparty.controller;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import hr.cymetra.aliasparty.GlobalVars;
import hr.cymetra.aliasparty.R;
import hr.cymetra.aliasparty.helpers.HttpComm;
import hr.cymetra.aliasparty.helpers.SQLiteDB;
import hr.cymetra.aliasparty.model.Word;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DataBaseUpdater extends ActionBarActivity {

    /**
     * Created once in onCreate and reused by each getData call.
     */
    private ProgressDialog progress;
    String fetched_words="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalVars.setContext(getApplicationContext());
        ActionBar action_bar = getSupportActionBar();
        if(action_bar != null) {
            action_bar.hide();
        }
        setContentView(R.layout.activity_data_base_updater);
        progress=new ProgressDialog(this);
        findViewById(R.id.act_database_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked view is passed on so getData can tell which button started it.
                getData(v);
            }
        });
        findViewById(R.id.act_database_button_db).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button deletes all local data and then downloads again. The first count is
                // taken before the delete, the "Now" count once the download is in.
                TextView debug_text = (TextView) findViewById(R.id.act_database_text);
                // Counted before deleteAllData runs, so this shows the count before the wipe.
                debug_text.setText("Before: " + Word.getWordCount(GlobalVars.current_lang));
                SQLiteDB.deleteAllData();
                getData(v);
            }
        });
        findViewById(R.id.act_database_button_word).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView debug_text = (TextView) findViewById(R.id.act_database_text);
                // An empty level list means any "hr" word can be picked.
                ArrayList<Integer> levels = new ArrayList<>();
                // Word.getRandomWordID picks an ID for "hr" from the levels given, and
                // Word.getWordByID turns that ID into the text shown.
                debug_text.append("\r\nRandom word: " + Word.getWordByID(Word.getRandomWordID("hr", levels)));
            }
        });

    }

    /**
     * Shows the spinner, then starts a thread that downloads, inserts and reports; v is used
     * afterwards only to add the "Now" count after a wipe.
     */
    void getData(final View v){

        progress.setMessage("Provjera podataka...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.setCanceledOnTouchOutside(false);
        progress.show();

        new Thread(new Runnable() {
            public void run() {
                try {
                    // fetched_words is cleared on every run. It is filled on the worker thread and
                    // read on the UI thread once the loop ends.
                    fetched_words="";
                    List<JSONObject> responseFromServer = HttpComm.getJSONfromPost("sql.php?o=2&lst_upd=2016-03-15&lang="+ GlobalVars.current_lang);
                    // A single opened SQLiteDB serves the whole batch and is passed to every
                    // insertWord call, then closed after the loop.
                    SQLiteDB sqLiteDB = new SQLiteDB(GlobalVars.context);
                    sqLiteDB.open();
                    for(JSONObject object : responseFromServer){
                        // A bad entry is skipped and the rest still insert. Any other exception
                        // leaves the loop for the outer catch.
                        try {
                            fetched_words += "\r\nID: " + Integer.parseInt(object.getString("id")) + ", word: " +object.getString("word");
                            int id = Integer.parseInt(object.getString("id"));
                            String word = object.getString("word");
                            // If "level" is missing or not a number, the word has already been
                            // added to fetched_words, so it is shown on screen without being
                            // inserted.
                            int level = Integer.parseInt(object.getString("level"));
                            Word.insertWord(id, word, GlobalVars.current_lang, level, sqLiteDB);
                        } catch (JSONException | NumberFormatException e) {
                        }
                    }
                    sqLiteDB.close();

                    // View changes must run on the UI thread; Word.getWordCount also runs inside
                    // this runnable.
                    DataBaseUpdater.this.runOnUiThread(new Runnable() {
                        public void run() {
                            TextView debug_text = (TextView) findViewById(R.id.act_database_text);
                            if (v.getId() == R.id.act_database_button_db)
                                debug_text.append("\r\nNow: " + Word.getWordCount(GlobalVars.current_lang));
                            debug_text.append(fetched_words);
                        }
                    });
                    progress.dismiss();
                } catch (Exception cnx) {
                    progress.dismiss();
                    Log.e("LOGIN", cnx.toString());
                }
            }

        }).start();
    }

}
