/*
 * Plays turns of the main game screen with its start, correct and incorrect buttons, advancing the
 * main looper's clock with idle. It checks points, the answer counts stored per player, the timer,
 * pause, the ticking sound and the hand-off to the round score. startGame reaches the screen
 * through CreateTeams as a user would and returns its controller so tests can drive pause and
 * resume. RoundScoreTest and SettingsTest share playTurn, text and startGame.
 */
package hr.cymetra.aliasparty.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import hr.cymetra.aliasparty.AppTest;
import hr.cymetra.aliasparty.GlobalVars;
import hr.cymetra.aliasparty.R;
import hr.cymetra.aliasparty.helpers.Preferences;
import hr.cymetra.aliasparty.model.Word;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MainGameTest extends AppTest {

    @Test
    public void aTurnShowsWordsOfTheChosenLevelsScoresAnswersAndEndsInTheRoundScore() throws Exception {
        // With easy words off, hard words on and a 20 s limit, the word shown must come from level
        // 2 or 3 of the words table.
        Preferences.setPreferenceString("word_level_easy", "false");
        Preferences.setPreferenceString("word_level_hard", "true");
        Preferences.setPreferenceString("time_limit", "20");
        ActivityController<MainGame> controller = startGame("Ana", "Ivo", "Maja", "Luka");
        MainGame game = controller.get();
        assertEquals("1", text(game, R.id.acc_main_game_round_number));
        assertEquals("Ana", text(game, R.id.acc_main_game_interpreter));
        assertEquals("Ivo", text(game, R.id.acc_main_game_guesser));

        game.findViewById(R.id.act_main_game_layout_start).performClick();
        assertEquals(View.GONE, game.findViewById(R.id.act_main_game_layout_start).getVisibility());
        assertTrue(List.of(R.raw.start_whistle, R.raw.start_xmas).contains(shadowOf(SoundEffects.mp).getSourceResId()));
        // Waiting 700 ms after start lets the first word appear; the same wait follows each
        // answer.
        idle(700);
        String first = text(game, R.id.act_main_game_word);
        assertTrue(first, List.of(2, 3).contains(level(first)));

        // Two taps before the 700 ms have passed count once, so the second tap adds no point.
        game.findViewById(R.id.acc_main_game_correct_btn).performClick();
        game.findViewById(R.id.acc_main_game_correct_btn).performClick();
        assertEquals("a double tap scores once", 1, GlobalVars.teams.get(0).getPoints());
        assertNotNull(game.findViewById(R.id.acc_main_game_plus_point).getAnimation());
        idle(700);
        // An incorrect answer takes a point back, from 1 to 0. Both the interpreter and the
        // guesser are stored with one correct and one incorrect answer.
        game.findViewById(R.id.acc_main_game_incorrect_btn).performClick();
        assertEquals(0, GlobalVars.teams.get(0).getPoints());
        assertEquals(List.of("1", "1"), stored("Ana"));
        assertEquals(List.of("1", "1"), stored("Ivo"));
        idle(700);

        // While paused, 30 s pass on the clock without changing the time shown.
        controller.pause();
        String left = text(game, R.id.acc_main_game_time_left);
        idle(30000);
        assertEquals("pause keeps the time left", left, text(game, R.id.acc_main_game_time_left));
        controller.resume();
        // The player in use before ticking, compared by identity below.
        Object silent = game.mp;
        // Before the pause 3 × 700 ms = 2.1 s ran, and 9 s more after resume makes 11.1 s of the
        // 20 s limit. That leaves under 10 s, so the ticking sound must start on a new player.
        idle(9000);
        assertTrue(game.ticking_sound_activated);
        assertNotSame("ticking starts from 10 s", silent, game.mp);

        // 9.5 s more brings the total to 20.6 s, past the limit: the timer shows 0, the
        // end-of-round layer is up, and a late tap adds no point.
        idle(9500);
        assertEquals("0", text(game, R.id.acc_main_game_time_left));
        assertEquals(View.VISIBLE, game.findViewById(R.id.act_main_end_of_round).getVisibility());
        game.findViewById(R.id.acc_main_game_correct_btn).performClick();
        assertEquals("time is up: a tap scores nothing", 0, GlobalVars.teams.get(0).getPoints());
        // A pause and resume after the time ran out must not start another countdown that would
        // open a second round score 3 s later.
        controller.pause();
        controller.resume();
        idle(2000);
        assertTrue(follow(game) instanceof RoundScore);
        idle(3000);
        assertNull("a pause at the end starts no second countdown", follow(game));
    }

    @Test
    public void withNoWordsForTheLevelsTheTurnShowsNoWord() throws Exception {
        // With the words table empty, the turn still starts but the word text stays empty.
        Word.deleteAllWords();
        MainGame game = startGame("Ana", "Ivo").get();
        game.findViewById(R.id.act_main_game_layout_start).performClick();
        idle(700);
        assertEquals("", text(game, R.id.act_main_game_word));
    }

    @Test
    public void backMustBePressedTwice() throws Exception {
        MainGame game = startGame("Ana", "Ivo").get();
        // The first press only shows the toast. A press after 2.1 s counts as a new first press,
        // and only a press within 2 s of the previous one closes the screen.
        game.onBackPressed();
        assertEquals(game.getString(R.string.common_press_back_twice), ShadowToast.getTextOfLatestToast());
        assertFalse(game.isFinishing());
        idle(2100);
        game.onBackPressed();
        assertFalse("the second press counts only within 2 s", game.isFinishing());
        game.onBackPressed();
        assertTrue(game.isFinishing());
    }

    /**
     * Adds the given players, presses start, and builds MainGame from the intent CreateTeams
     * started, returning the controller rather than the screen.
     */
    static ActivityController<MainGame> startGame(String... names) throws Exception {
        CreateTeams teams = CreateTeamsTest.open();
        for (String name : names)
            CreateTeamsTest.addPlayer(teams, name);
        teams.findViewById(R.id.button_createTeams_start_game).performClick();
        return Robolectric.buildActivity(MainGame.class, shadowOf(teams).getNextStartedActivity()).setup();
    }

    /** Plays a turn: + a correct answer, - an incorrect one, then waits for the round score. */
    static RoundScore playTurn(MainGame game, String answers) throws Exception {
        game.findViewById(R.id.act_main_game_layout_start).performClick();
        idle(700);
        for (char answer : answers.toCharArray()) {
            game.findViewById(answer == '+' ? R.id.acc_main_game_correct_btn : R.id.acc_main_game_incorrect_btn).performClick();
            idle(700);
        }
        // Callers set a 10 s limit, so 12 s more runs the clock out and lets the round score
        // start; ten answers take 0.7 + 10 × 0.7 = 7.7 s, still inside the limit.
        idle(12000);
        return follow(game);
    }

    /**
     * Reads a TextView's text by id from the whole window of a screen.
     */
    static String text(android.app.Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * The same lookup within any view, such as one row of a list.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The level stored in the words table for this word text. A word missing from the table gives
     * an empty row, and get(0) fails the test.
     */
    private static int level(String word) {
        return Integer.parseInt(row("SELECT level FROM words WHERE word = ?", word).get(0));
    }

    /** A player's stored times_correct and times_incorrect. */
    private static List<String> stored(String name) {
        // Only the first row is read, so with two players of one name only one is seen.
        return row("SELECT times_correct, times_incorrect FROM players WHERE name = ?", name);
    }
}
