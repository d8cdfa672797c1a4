/*
 * Sends game statistics in the background. Each method starts a new thread, loads the model
 * settings to get the app UUID, builds a stat.php query string and passes it to
 * HttpComm.postSecret. The o parameter selects the report: 1 for player names, 2 for a round's
 * correct and incorrect word ids, 3 for winners. Any exception on the thread is caught and
 * ignored, so callers get neither a result nor an error.
 */
package hr.cymetra.aliasparty.controller;

import android.net.Uri;
import android.util.Log;

import hr.cymetra.aliasparty.GlobalVars;
import hr.cymetra.aliasparty.helpers.HttpComm;
import hr.cymetra.aliasparty.model.Word;

import java.util.ArrayList;

public class Statistics {

    static public void UpdatePlayers(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String players = "";
                    hr.cymetra.aliasparty.model.Settings settings = new hr.cymetra.aliasparty.model.Settings();
                    settings.getSettings();

                    // GlobalVars.players is read when the thread runs, not when UpdatePlayers is
                    // called.
                    for (int i = 0; i < GlobalVars.players.size(); i++) {
                        // Players are numbered from 1, giving "&pl1=Ann&pl2=Bob", each name encoded.
                        players += "&pl" + (i + 1) + "=" + Uri.encode(GlobalVars.players.get(i).getName());
                    }

                    HttpComm.postSecret("stat.php?o=1&hash=" + settings.getApp_UUID() + players);

                } catch (Exception e) {

                }
            }
        }).start();
    }

    static public void UpdateRound(final int round, final ArrayList<Word> round_words){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    hr.cymetra.aliasparty.model.Settings settings = new hr.cymetra.aliasparty.model.Settings();
                    settings.getSettings();

                    // Correct ids follow "&ids_p=" and the rest follow "&ids_n=", separated by
                    // commas. For example, correct 4 and 9 with 7 missed gives
                    // "&ids_p=4,9&ids_n=7". A kind with no words adds no parameter at all.
                    String correct_ids = "";
                    String incorrect_ids = "";
                    for (Word word : round_words) {
                        if(word.isCorrect()){
                            if(correct_ids=="")
                                correct_ids = "&ids_p="+word.getId();
                            else
                                correct_ids +=  ","+word.getId();
                        }

                        else{
                            if(incorrect_ids=="")
                                incorrect_ids = "&ids_n="+word.getId();
                            else
                                incorrect_ids +=  ","+word.getId();
                        }
                    }

                    // The round number comes from the caller; the word lists are appended after
                    // it.
                    HttpComm.postSecret("stat.php?o=2&hash=" + settings.getApp_UUID() + "&round="+round+correct_ids+incorrect_ids);

                } catch (Exception e) {

                }
            }
        }).start();
    }

    static public void UpdateWinners(final int round, final int pts, final String winners){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    hr.cymetra.aliasparty.model.Settings settings = new hr.cymetra.aliasparty.model.Settings();
                    settings.getSettings();

                    Log.d("STAT", winners);
                    // winners is appended unchanged, so the caller must pass it as a ready query
                    // fragment starting with "&".
                    HttpComm.postSecret("stat.php?o=3&hash=" + settings.getApp_UUID() + "&round="+round+"&pts="+pts+winners);

                } catch (Exception e) {

                }
            }
        }).start();
    }
}
