/*
 * Runs one team's timed turn of the word-guessing game, then hands off to RoundScore. onCreate
 * wires the start screen and the two answer buttons, then calls initGame, which advances
 * GlobalVars.round_number and picks this team's interpreter and guesser. Tapping the start screen
 * runs startGame, which loads settings, fills GlobalVars.level_array, shows the first word and
 * starts the countdown. Each answer changes team and player scores, marks the last entry of
 * GlobalVars.round_words and requests the next word. When the countdown ends, endOfRound plays an
 * animation and opens RoundScore two seconds later.
 */
package hr.cymetra.aliasparty.controller;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import hr.cymetra.aliasparty.GlobalVars;
import hr.cymetra.aliasparty.R;
import hr.cymetra.aliasparty.helpers.Preferences;
import hr.cymetra.aliasparty.model.Team;
import hr.cymetra.aliasparty.model.Word;

import java.util.ArrayList;

public class MainGame extends ActionBarActivity {

	/**
	 * Set from startTimer until the countdown finishes. onPause cancels it without clearing it,
	 * and onResume checks that remaining reference before building a new countdown.
	 */
	CountDownTimer timer;
	/**
	 * Starts as the time limit from settings and is overwritten on every tick, so a rebuilt
	 * countdown continues from the last value shown.
	 */
	int time_left;
	/**
	 * Gates both answer buttons. It is false for about 700 ms while newWord swaps words, and again
	 * after time runs out, so a tap then neither scores nor marks a word.
	 */
	boolean word_ready = false;
	int current_team = -1;
	int player_interpreter;
	int player_guesser;
	boolean ticking_sound_activated = false;
	MediaPlayer mp = new MediaPlayer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		GlobalVars.setContext(getApplicationContext());

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}
		setContentView(R.layout.activity_main_game);
		
		setXmasEffects();
		
		findViewById(R.id.act_main_end_of_round).setVisibility(View.GONE);
		findViewById(R.id.act_main_game_word_layout).setVisibility(View.GONE);
		findViewById(R.id.act_main_game_layout_start).setVisibility(View.VISIBLE);

		findViewById(R.id.act_main_game_layout_start).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startGame(v);
			}
		});

		// A correct answer gives one team point and one correct count to each of the two players.
		// The word on screen, which is the last entry appended by newWord, is marked correct
		// before the next word is requested.
		findViewById(R.id.acc_main_game_correct_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (word_ready) {
					GlobalVars.teams.get(current_team).incrementPoints();
					GlobalVars.players.get(player_interpreter).incrementCorrectPoints();
					GlobalVars.players.get(player_guesser).incrementCorrectPoints();
					findViewById(R.id.acc_main_game_plus_point).startAnimation(AnimationUtils.loadAnimation(MainGame.this, R.anim.abc_slide_in_bottom));

					SoundEffects.playCorrectSound();
					GlobalVars.round_words.get(GlobalVars.round_words.size()-1).setCorrect();
					newWord(GlobalVars.current_lang, GlobalVars.level_array);
				}
			}
		});

		// Same flow as the correct button, except that the team loses a point and both players get
		// an incorrect count.
		findViewById(R.id.acc_main_game_incorrect_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (word_ready) {
					GlobalVars.teams.get(current_team).decrementPoints();
					GlobalVars.players.get(player_interpreter).incrementIncorrectPoints();
					GlobalVars.players.get(player_guesser).incrementIncorrectPoints();
					findViewById(R.id.acc_main_game_minus_point).startAnimation(AnimationUtils.loadAnimation(MainGame.this, R.anim.abc_slide_in_bottom));

					SoundEffects.playIncorrectSound();
					GlobalVars.round_words.get(GlobalVars.round_words.size()-1).setIncorrect();
					newWord(GlobalVars.current_lang, GlobalVars.level_array);
				}
			}
		});
		
		initGame();
	}
	
	/**
	 * Only when Preferences.isXmasModeOn() is true does this show the snow overlay and swap the
	 * buttons and background for their alternate drawables; otherwise the layout defaults stay.
	 */
	void setXmasEffects()
	{
		if(Preferences.isXmasModeOn())
		{
			findViewById(R.id.fx_main_game_snow).setVisibility(View.VISIBLE);
			((ImageView)findViewById(R.id.acc_main_game_correct_btn)).setImageResource(R.drawable.correct_xmas);
			((ImageView)findViewById(R.id.acc_main_game_incorrect_btn)).setImageResource(R.drawable.wrong_xmas);
			((ImageView)findViewById(R.id.acc_main_game_start_btn)).setImageResource(R.drawable.start2_xmas);
			findViewById(R.id.acc_main_game_background).setBackgroundResource(R.drawable.background_xmas);
		}		
	}

	void initGame() {
		Team.resetRoundPoints();
		GlobalVars.round_number++;
		current_team = Team.getCurrentTeamNumber();
		if (current_team == 0) {
			GlobalVars.member_swap = !GlobalVars.member_swap; // first team changes member order in each round 
		}
		// Players are stored two per team, with team n at indexes 2n and 2n+1. For example,
		// current_team 1 with member_swap true gives interpreter 2 and guesser 3, and false gives
		// the reverse. Since member_swap flips only on team 0, all teams in one round share the
		// same order.
		if (GlobalVars.member_swap) {
			player_interpreter = current_team * 2;
			player_guesser = current_team * 2 + 1;
		}
		else {
			player_guesser = current_team * 2;
			player_interpreter = current_team * 2 + 1;
		}

		((TextView) findViewById(R.id.acc_main_game_round_number)).setText("" + GlobalVars.round_number);
		((TextView) findViewById(R.id.acc_main_game_interpreter)).setText(GlobalVars.players.get(player_interpreter).getName());
		((TextView) findViewById(R.id.acc_main_game_guesser)).setText(GlobalVars.players.get(player_guesser).getName());
	}

	void startGame(View view) {

		hr.cymetra.aliasparty.model.Settings settings = new hr.cymetra.aliasparty.model.Settings();
		settings.getSettings();
		setWordLevels(settings);

		time_left = settings.getTime_limit();
		findViewById(R.id.act_main_game_layout_start).setVisibility(View.GONE);
		findViewById(R.id.act_main_game_word_layout).setVisibility(View.VISIBLE);

		newWord(GlobalVars.current_lang, GlobalVars.level_array);
		SoundEffects.playWhistle();
		startTimer();
	}

	/**
	 * Rebuilds the list each turn so earlier choices don't linger. Each setting is a string, and
	 * only the exact text "true" adds its level: easy as 1, medium as 2, hard as 3.
	 */
	void setWordLevels(hr.cymetra.aliasparty.model.Settings settings) {
		GlobalVars.level_array.clear();
		if (settings.getWord_level_easy().equals("true"))
			GlobalVars.level_array.add(1);
		if (settings.getWord_level_medium().equals("true"))
			GlobalVars.level_array.add(2);
		if (settings.getWord_level_hard().equals("true"))
			GlobalVars.level_array.add(3);
	}

	void endOfRound() {
		startEndAnimation();
		// Serves only as a two-second delay while the end animation plays; ticks are ignored.
		// Finishing after RoundScore opens removes the ended turn from the back stack.
		new CountDownTimer(2000, 100) {

			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				startActivity(new Intent(MainGame.this, RoundScore.class));
				finish();
			}
		}.start();
	}

	void startEndAnimation(){
		findViewById(R.id.act_main_end_of_round).setVisibility(View.VISIBLE);
		findViewById(R.id.act_main_end_of_round).startAnimation(AnimationUtils.loadAnimation(this, R.anim.animacija2));
	}

	/**
	 * The old word slides out first. After 400 ms a new Word is built from the language and
	 * levels, appended to GlobalVars.round_words and slid in, so the last list entry is the word
	 * being shown.
	 */
	void newWord(final String lang, final ArrayList<Integer> levelArray) {
		word_ready = false;
		findViewById(R.id.act_main_game_word).startAnimation(AnimationUtils.loadAnimation(this, R.anim.abc_slide_out_bottom));

		// animation timing
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Word word = new Word(lang, levelArray);
				GlobalVars.round_words.add(word);
				TextView tv = (TextView) findViewById(R.id.act_main_game_word);
				Animation a = AnimationUtils.loadAnimation(MainGame.this, R.anim.abc_slide_in_top);
				tv.setText(word.getWord());
				tv.startAnimation(a);

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// A word that comes in after time ran out is not answered.
						word_ready = timer != null;
					}
				}, 300);
			}
		}, 400);
	}

	void startTimer() {
		timer = new CountDownTimer(time_left * 1000, 100) {

			public void onTick(long millisUntilFinished) {
				TextView tv = (TextView) findViewById(R.id.acc_main_game_time_left);
				// Integer division drops the fraction and adding one rounds up: 59,950 ms left
				// shows 60, and 900 ms shows 1. So 0 appears only from onFinish.
				long seconds_left = millisUntilFinished / 1000 + 1;
				tv.setText("" + seconds_left);
				time_left = (int) seconds_left;

				// ticking_sound_activated is never reset here, so the ticking starts once per
				// turn. mp is replaced by the player that SoundEffects.playTicToc returns, and
				// onPause, onResume and onDestroy then act on that player.
				if (time_left <= 10 && !ticking_sound_activated) {
					ticking_sound_activated = true;
					mp = SoundEffects.playTicToc(mp);
				}
			}

			public void onFinish() {
				((TextView) findViewById(R.id.acc_main_game_time_left)).setText("0");
				// The turn is over: answers no longer count and onResume starts no new countdown.
				timer = null;
				word_ready = false;
				endOfRound();
			}
		}.start();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (timer != null) {
			timer.cancel();
		}
		if (mp != null) {
			mp.pause();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		GlobalVars.setContext(getApplicationContext());
		// timer is only non-null from startGame until time runs out, so resuming before the start
		// screen is tapped or after the turn starts no countdown.
		if (timer != null) {
			startTimer();
		}
		if (mp != null) {
			mp.start();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mp != null) {
			mp.release();
		}
	}
	
	boolean doubleBackToExitPressedOnce = false;
	
	/**
	 * A first press only shows a toast and arms the flag for two seconds. A second press inside
	 * that window leaves the activity.
	 */
	@Override
	public void onBackPressed()
	{	
	    if (doubleBackToExitPressedOnce)
	    {
	        super.onBackPressed();
	        return;
	    }

	    this.doubleBackToExitPressedOnce = true;
	    Toast.makeText(this, R.string.common_press_back_twice, Toast.LENGTH_SHORT).show();

	    new Handler().postDelayed(new Runnable() {
	        @Override
	        public void run() {
	        	doubleBackToExitPressedOnce = false;
	        }
	    }, 2000);
	}
}
