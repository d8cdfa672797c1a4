/*
 * Shows the result of the turn just played and decides whether the game goes on. onCreate draws
 * ranked team rows with showTeamsScore, lists the turn's words with showWords and, on a fresh
 * start, posts them to Statistics. Each word's toggle flips its result and redraws the scores. The
 * next-round button calls checkWinners: without a winner it clears GlobalVars.round_words and
 * opens MainGame; with one it shows the winners overlay, which finishes the activity when tapped
 * after it has settled. Game state is shared with MainGame through GlobalVars.
 */
package hr.cymetra.aliasparty.controller;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import hr.cymetra.aliasparty.GlobalVars;
import hr.cymetra.aliasparty.R;
import hr.cymetra.aliasparty.helpers.Preferences;
import hr.cymetra.aliasparty.model.Player;
import hr.cymetra.aliasparty.model.Team;
import hr.cymetra.aliasparty.model.Word;

import java.util.ArrayList;
import java.util.Collections;

public class RoundScore extends ActionBarActivity {

	/**
	 * Becomes true two seconds after the winners overlay appears; until then taps on the overlay
	 * are ignored.
	 */
	boolean winners_shown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		GlobalVars.setContext(getApplicationContext());

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}

		setContentView(R.layout.activity_round_score);
		
		setXmasEffects();

		showTeamsScore();
		// savedInstanceState is null only on a fresh start. So the unanswered last word is removed
		// once per turn, not again when the screen is recreated.
		showWords(savedInstanceState == null);

		findViewById(R.id.btn_roundScore_nextRound).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// False means no winner yet. The list is cleared so the next turn's words start
				// empty, and finishing keeps this score screen off the back stack.
				if (!checkWinners()) {
					GlobalVars.round_words.clear();
					startActivity(new Intent(RoundScore.this, MainGame.class));
					finish();
				}
			}
		});

		findViewById(R.id.round_score_winners).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (winners_shown)
					finish();
			}
		});

		// Opens the store page and then closes the score screen, whichever store route succeeded.
		findViewById(R.id.btn_roundScore_rate_app).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rateApp();
				finish();
			}
		});

		// Runs after showWords has already dropped the unanswered last word, so statistics get
		// only the scored words. A recreated screen (e.g. after a rotation) has posted them already.
		if (savedInstanceState == null)
			Statistics.UpdateRound(GlobalVars.round_number, GlobalVars.round_words);
	}
	
	void setXmasEffects()
	{
		if(Preferences.isXmasModeOn())
		{
			findViewById(R.id.fx_round_score_snow).setVisibility(View.VISIBLE);
			((ImageView)findViewById(R.id.btn_roundScore_nextRound)).setImageResource(R.drawable.btn_continue_xmas);
			findViewById(R.id.acc_round_score_background).setBackgroundResource(R.drawable.background_xmas);
		}		
	}


	@SuppressLint("InlinedApi")
	void rateApp() {
		// The market scheme targets an installed store app. If none handles it, the
		// ActivityNotFoundException branch opens the same app page in the web store. The package
		// name comes from GlobalVars.context, which onCreate and onResume set.
		Uri uri = Uri.parse("market://details?id=" + GlobalVars.context.getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		// To count with Play market backstack, After pressing back button,
		// to taken back to our application, we need to add following flags to intent.
		goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		try {
			startActivity(goToMarket);
		}
		catch (ActivityNotFoundException e) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
																		+ GlobalVars.context.getPackageName())));
		}
	}

	boolean checkWinners() {
		// A winner is checked for only after the last team in GlobalVars.teams has played, so
		// every team gets the same number of turns.
		if (Team.getCurrentTeamNumber() == GlobalVars.teams.size() - 1)
		{
			String names="", players="";
			ArrayList<Team> teams_copy = new ArrayList<Team>(GlobalVars.teams);
			// Sorting a copy leaves GlobalVars.teams in play order. The first team after sorting
			// is taken as the leader and compared with the target.
			Collections.sort(teams_copy, new GlobalVars.SortTeamComparator());

			hr.cymetra.aliasparty.model.Settings settings = new hr.cymetra.aliasparty.model.Settings();
			settings.getSettings();

			if (teams_copy.get(0).getPoints() >= settings.getTarget_points())
			{
				if (teams_copy.size() < 2)
					return false; // do not end game if there is only one team playing - play infinitely!

				for (Player p : GlobalVars.players) {
					if (p.getTeam() == teams_copy.get(0)) {
						players += p.getName() + " ";
						// names takes the form "&ids=" followed by a comma list of encoded names,
						// for example "&ids=Ana,Ivo". Every later winner is appended after a comma.
						if (names == "")
							names="&ids="+Uri.encode(p.getName());
						else
							names += ","+Uri.encode(p.getName());
					}
				}
				// Adds each following team whose points equal the team before it, each on its own
				// line. With points 30, 30 and 25 and a target of 30, the first two teams are
				// listed and the third is not.
				for (int i=1 ; i<teams_copy.size() && teams_copy.get(i).getPoints() == teams_copy.get(i-1).getPoints() ; i++)
				{
					players += "\r\n";
					for (Player p : GlobalVars.players) {
						if (p.getTeam() == teams_copy.get(i)) {
							players += p.getName() + " ";
							names += ","+Uri.encode(p.getName());
						}
					}
				}

				Statistics.UpdateWinners(GlobalVars.round_number, teams_copy.get(0).getPoints(), names);

				findViewById(R.id.round_score_winners).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.round_score_winners_txt)).setText(players);
				findViewById(R.id.round_score_winners).startAnimation(AnimationUtils.loadAnimation(this, R.anim.animacija2));

				SoundEffects.playWinners();

				// A plain two-second delay before the overlay accepts the finishing tap. Returning
				// true keeps the next-round button from opening MainGame.
				new CountDownTimer(2000, 100) {

					public void onTick(long millisUntilFinished) {
					}

					public void onFinish() {
						winners_shown = true;
					}
				}.start();
				return true;
			}
		}
		return false;
	}

	@SuppressLint("InflateParams")
	void showWords(boolean drop_unanswered) {
		LinearLayout layout_words = (LinearLayout) findViewById(R.id.layout_roundScore_words);
		layout_words.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Drops the word that was on screen when time ran out, since it was never answered. This
		// expects at least one entry; a recreated screen has dropped it already.
		if (drop_unanswered)
			GlobalVars.round_words.remove(GlobalVars.round_words.size()-1);
		for (final Word word : GlobalVars.round_words)
		{
			View item = inflater.inflate(R.layout.activity_round_score_word, null);
			item.setId(word.getId());
			((TextView) item.findViewById(R.id.roundScore_word)).setText(word.getWord());
			ImageButton toggle_correct = (ImageButton) item.findViewById(R.id.button_roundScore_toggle_correct);
			if (word.isCorrect())
				toggle_correct.setImageResource(R.drawable.correct_btn);
			else
				toggle_correct.setImageResource(R.drawable.incorrect_btn);

			toggle_correct.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Flipping moves the team by two points, undoing the first answer and applying
					// the opposite one. A team at 5 whose correct word is switched drops to 3, as
					// if the word had been answered wrong. The current team is charged, since
					// these words belong to its turn.
					if (word.isCorrect()) {
						((ImageButton) v).setImageResource(R.drawable.incorrect_btn);
						word.setIncorrect();
						GlobalVars.teams.get(Team.getCurrentTeamNumber()).decrementPoints();
						GlobalVars.teams.get(Team.getCurrentTeamNumber()).decrementPoints();
					}
					else {
						((ImageButton) v).setImageResource(R.drawable.correct_btn);
						word.setCorrect();
						GlobalVars.teams.get(Team.getCurrentTeamNumber()).incrementPoints();
						GlobalVars.teams.get(Team.getCurrentTeamNumber()).incrementPoints();
					}
					showTeamsScore();
				}
			});

			layout_words.addView(item);
		}

	}

	void showTeamsScore() {
		LinearLayout layout_teams = (LinearLayout) findViewById(R.id.round_score_teams);
		layout_teams.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ArrayList<Team> teams_copy = new ArrayList<Team>(GlobalVars.teams);
		ArrayList<Player> player_copy = new ArrayList<Player>();
		Collections.sort(teams_copy, new GlobalVars.SortTeamComparator());
		// Builds player_copy grouped by team in ranked order. The row loop below pairs neighbours,
		// so each team's two players must sit next to each other.
		for (Team t : teams_copy)
		{
			for (Player p : GlobalVars.players)
			{
				if (p.getTeam() == t)
					player_copy.add(p);
			}
		}
		View view;
		String player_names = "", points = "";
		int j=0;
		// two consecutive players form one team row
		for (Player p : player_copy)
		{
			j++;
			// j counts players from 1, so rank is the row number: j=1 and j=2 give rank 1, j=3 and
			// j=4 give rank 2.
			int rank = (j+1) / 2;
			// An odd j only records the team's points and first name; the row is inflated on the
			// following even j. For the current team, the turn's points follow on a new line with
			// a sign: 3 shows "(+3)", and -2 already carries its minus and shows "(-2)".
			if (j%2 > 0)
			{
				points = "" + p.getTeam().getPoints();
				if (GlobalVars.teams.get(Team.getCurrentTeamNumber()) == p.getTeam())
				{
					points += "\r\n(" +
							(Team.getRoundPoints() >= 0 ? "+" + Team.getRoundPoints() : Team.getRoundPoints()) +
							")";
				}
				player_names = p.getName();
				continue;
			}
			else
				player_names += "\r\n" + p.getName();

			view = inflater.inflate(R.layout.activity_round_score_team, null);
			// The colour index is the team's place in GlobalVars.teams plus one, so a team keeps
			// its colour when its rank changes.
			if (j<=GlobalVars.players.size())
				view.setBackgroundColor(Team.getTeamColor(GlobalVars.teams.indexOf(p.getTeam()) + 1));
			else
				view.setBackgroundColor(Team.getTeamColor(0));
			
			((TextView) view.findViewById(R.id.round_score_team_number)).setText(rank + ".");
			((TextView) view.findViewById(R.id.round_score_team_points)).setText(points);
			((TextView) view.findViewById(R.id.round_score_player_names)).setText(player_names);

			layout_teams.addView(view);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		GlobalVars.setContext(getApplicationContext());
	}
	
	boolean doubleBackToExitPressedOnce = false;
	
	/**
	 * Same two-second double-press guard as in MainGame: the first press only shows a toast, and a
	 * second press within the window leaves.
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
