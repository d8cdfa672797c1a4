/*
 * Plays short game sounds through one shared static MediaPlayer. Each method releases the current
 * player, creates a new one from a raw resource and starts it, so a new sound cuts off the
 * previous one. Preferences.isXmasModeOn picks a holiday variant where one exists. Players are
 * built from GlobalVars.context, which must be set first. playTicToc instead releases the player
 * passed in and returns its replacement, leaving the shared one alone.
 */
package hr.cymetra.aliasparty.controller;

import android.media.MediaPlayer;

import hr.cymetra.aliasparty.GlobalVars;
import hr.cymetra.aliasparty.R;
import hr.cymetra.aliasparty.helpers.Preferences;

public class SoundEffects {
    /**
     * Starts as an empty player so the first release() call has an object to act on.
     */
    static MediaPlayer mp = new MediaPlayer();

    public static void playCorrectSound(){
        mp.release();
        if(Preferences.isXmasModeOn())
            mp = MediaPlayer.create(GlobalVars.context, R.raw.correct_xmas);
        else
            mp = MediaPlayer.create(GlobalVars.context, R.raw.correct);
        mp.start();
    }

    public static void playIncorrectSound(){
        mp.release();
        mp = MediaPlayer.create(GlobalVars.context, R.raw.incorrect);
        mp.start();
    }

    public static void playWhistle(){
        mp.release();

        if(Preferences.isXmasModeOn())
            mp = MediaPlayer.create(GlobalVars.context, R.raw.start_xmas);
        else
            mp = MediaPlayer.create(GlobalVars.context, R.raw.start_whistle);

        mp.start();
    }

    public static MediaPlayer playTicToc(MediaPlayer mp){
        mp.release();
        if(Preferences.isXmasModeOn())
            mp = MediaPlayer.create(GlobalVars.context, R.raw.tictoc_xmas);
        else
            mp = MediaPlayer.create(GlobalVars.context, R.raw.tictoc);

        mp.start();
        return mp;
    }

    public static void playWinners(){
        mp.release();
        if(Preferences.isXmasModeOn())
            mp = MediaPlayer.create(GlobalVars.context, R.raw.winners_xmas);
        else
            mp = MediaPlayer.create(GlobalVars.context, R.raw.winners);

        mp.start();
    }
}
