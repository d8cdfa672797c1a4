/*
 * Checks the round score screen that follows a played turn. It covers the words with their correct
 * or incorrect marks, the team standings, the statistics posts, toggling a word to rescore, the
 * next team's turn, winners at the target, and the rate button. shortGame runs after AppTest's
 * setup and gives each turn 10 s and a 10 point target. With those values playTurn's waits finish
 * the turn, and ten correct answers reach the target.
 */
package hr.cymetra.aliasparty.controller;

import static hr.cymetra.aliasparty.controller.MainGameTest.playTurn;
import static hr.cymetra.aliasparty.controller.MainGameTest.startGame;
import static hr.cymetra.aliasparty.controller.MainGameTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import hr.cymetra.aliasparty.AppTest;
import hr.cymetra.aliasparty.GlobalVars;
import hr.cymetra.aliasparty.R;
import hr.cymetra.aliasparty.helpers.Preferences;
import hr.cymetra.aliasparty.model.Team;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class RoundScoreTest extends AppTest {

    @Before
    public void shortGame() {
        // Saved before any screen is built, so every game in these tests reads them.
        Preferences.setPreferenceString("time_limit", "10");
        Preferences.setPreferenceString("target_points", "10");
    }

    @Test
    public void standingsAndWordsAreShownTogglesRescoreAndTheNextTeamPlays() throws Exception {
        // "++-" gives two correct words and one incorrect word; the word still showing when time
        // ran out is not listed.
        RoundScore score = playTurn(startGame("Ana", "Ivo", "Maja", "Luka").get(), "++-");
        LinearLayout teams = (LinearLayout) score.findViewById(R.id.round_score_teams);
        LinearLayout words = (LinearLayout) score.findViewById(R.id.layout_roundScore_words);
        assertEquals("the word left unanswered is dropped", 3, words.getChildCount());
        assertEquals(GlobalVars.round_words.get(0).getWord(), text(words.getChildAt(0), R.id.roundScore_word));
        assertEquals(R.drawable.correct_btn, image(words.getChildAt(0)));
        assertEquals(R.drawable.incorrect_btn, image(words.getChildAt(2)));
        // Team 1 has 2 - 1 = 1 point, with this round's change "(+1)" under it; team 2 has 0 and
        // no change line. Each row gives the rank, the points, the player names one per line, and
        // the team colour.
        assertRow(teams.getChildAt(0), "1.", "1\r\n(+1)", "Ana\r\nIvo", 1);
        assertRow(teams.getChildAt(1), "2.", "0", "Maja\r\nLuka", 2);
        // The round post carries the round number, then the ids of correct words joined by commas,
        // then the ids of incorrect ones.
        assertTrue(statPosts("2", 1).get(0).endsWith("&round=1&ids_p=" + GlobalVars.round_words.get(0).getId() + ","
                + GlobalVars.round_words.get(1).getId() + "&ids_n=" + GlobalVars.round_words.get(2).getId()));

        // Passing a saved-state bundle makes this a recreation of the screen with the same intent.
        score = Robolectric.buildActivity(RoundScore.class, score.getIntent()).setup(new Bundle()).get();
        teams = (LinearLayout) score.findViewById(R.id.round_score_teams);
        words = (LinearLayout) score.findViewById(R.id.layout_roundScore_words);
        assertEquals("a recreated screen drops no other word", 3, words.getChildCount());
        // statPosts waits its full 5 s (200 × 25 ms) for a second round post and must still find
        // only one.
        assertEquals("nor posts the round again", 1, statPosts("2", 2).size());

        // Toggling the first correct word to incorrect moves team 1 from 1 to -1, a change of 2,
        // so Maja and Luka with 0 now rank first. Toggling it back restores 1.
        words.getChildAt(0).findViewById(R.id.button_roundScore_toggle_correct).performClick();
        assertEquals(-1, GlobalVars.teams.get(0).getPoints());
        assertEquals(R.drawable.incorrect_btn, image(words.getChildAt(0)));
        assertRow(teams.getChildAt(0), "1.", "0", "Maja\r\nLuka", 2);
        assertRow(teams.getChildAt(1), "2.", "-1\r\n(-1)", "Ana\r\nIvo", 1);
        words.getChildAt(0).findViewById(R.id.button_roundScore_toggle_correct).performClick();
        assertEquals(1, GlobalVars.teams.get(0).getPoints());

        // One back press only shows the warning, as in MainGame.
        score.onBackPressed();
        assertEquals(score.getString(R.string.common_press_back_twice), ShadowToast.getTextOfLatestToast());
        assertFalse(score.isFinishing());

        // Next round closes this screen, clears the round's words, and opens MainGame for round 2
        // with the second team, Maja explaining to Luka.
        score.findViewById(R.id.btn_roundScore_nextRound).performClick();
        assertTrue(score.isFinishing());
        MainGame next = follow(score);
        assertTrue(GlobalVars.round_words.isEmpty());
        assertEquals("2", text(next, R.id.acc_main_game_round_number));
        assertEquals("Maja", text(next, R.id.acc_main_game_interpreter));
        assertEquals("Luka", text(next, R.id.acc_main_game_guesser));
    }

    @Test
    public void aLeaderAtTheTargetAfterTheLastTeamWinsWithTiesAndTheWinnersPanelCloses() throws Exception {
        // Ten correct answers put team 1 at the 10 point target, but winners are shown only once
        // the last team has had its turn.
        RoundScore score = playTurn(startGame("Ana", "Ivo", "Maja", "Luka").get(), "++++++++++");
        score.findViewById(R.id.btn_roundScore_nextRound).performClick();
        assertFalse("the last team has not played yet", score.findViewById(R.id.round_score_winners).getVisibility() == View.VISIBLE);
        // Team 2 also reaches 10, so the teams tie and both are listed as winners, each team on
        // its own line with a space after each name.
        score = playTurn(follow(score), "++++++++++");
        score.findViewById(R.id.btn_roundScore_nextRound).performClick();

        assertEquals(View.VISIBLE, score.findViewById(R.id.round_score_winners).getVisibility());
        assertEquals("Ana Ivo \r\nMaja Luka ", text(score, R.id.round_score_winners_txt));
        // The winners sound follows the Christmas setting.
        assertEquals(Preferences.isXmasModeOn() ? R.raw.winners_xmas : R.raw.winners, shadowOf(SoundEffects.mp).getSourceResId());
        // The winners post carries round 2, the winning points, and the names of all winners.
        assertTrue(statPosts("3", 1).get(0).endsWith("&round=2&pts=10&ids=Ana,Ivo,Maja,Luka"));

        // The winners panel ignores taps for its first 2 s; after that a tap closes the screen.
        score.findViewById(R.id.round_score_winners).performClick();
        assertFalse("a tap in the first 2 s is ignored", score.isFinishing());
        idle(2000);
        score.findViewById(R.id.round_score_winners).performClick();
        assertTrue(score.isFinishing());
    }

    @Test
    public void rateAppOpensTheStoreOrTheWebPageWhenThereIsNoStore() throws Exception {
        RoundScore score = playTurn(startGame("Ana", "Ivo").get(), "+");
        // With checkActivities on, starting an intent that no activity resolves throws
        // ActivityNotFoundException, so at first only the web page intent can be answered.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=hr.cymetra.aliasparty"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);

        // With no store app, rating opens the web page and closes this screen.
        score.findViewById(R.id.btn_roundScore_rate_app).performClick();
        assertEquals(web.getData(), shadowOf(score).getNextStartedActivity().getData());
        assertTrue(score.isFinishing());
        // Once the store's market URI also resolves, rating opens that instead.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=hr.cymetra.aliasparty")), browser);
        score.findViewById(R.id.btn_roundScore_rate_app).performClick();
        assertEquals("market", shadowOf(score).getNextStartedActivity().getData().getScheme());
    }

    /**
     * Checks one standings row: rank text, points text, player names, and a background equal to
     * the colour of the given team number.
     */
    private static void assertRow(View row, String number, String points, String names, int colour) {
        assertEquals(number, text(row, R.id.round_score_team_number));
        assertEquals(points, text(row, R.id.round_score_team_points));
        assertEquals(names, text(row, R.id.round_score_player_names));
        assertEquals(Team.getTeamColor(colour), ((ColorDrawable) row.getBackground()).getColor());
    }

    /**
     * The drawable resource behind a word row's toggle button, which tells a correct mark from an
     * incorrect one.
     */
    private static int image(View row) {
        return shadowOf(((android.widget.ImageButton) row.findViewById(R.id.button_roundScore_toggle_correct)).getDrawable()).getCreatedFromResId();
    }
}
