/*
 * Checks the settings screen's steppers, spinners and switches, what it saves when left, its
 * database info and sync. It also checks the Christmas look of the start menu, team setup, game
 * and round score screens. Steppers are driven with plus and minus clicks from values saved
 * beforehand at the ends of their ranges. XMAS_MONTH is read once from the calendar, so each test
 * can expect the look the current month allows.
 */
package hr.cymetra.aliasparty.controller;

import static hr.cymetra.aliasparty.controller.MainGameTest.playTurn;
import static hr.cymetra.aliasparty.controller.MainGameTest.startGame;
import static hr.cymetra.aliasparty.controller.MainGameTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;

import hr.cymetra.aliasparty.AppTest;
import hr.cymetra.aliasparty.R;
import hr.cymetra.aliasparty.helpers.Preferences;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTest {

    /**
     * True only in December and January; read once when the class loads.
     */
    private static final boolean XMAS_MONTH = Calendar.getInstance().get(Calendar.MONTH) == Calendar.DECEMBER
            || Calendar.getInstance().get(Calendar.MONTH) == Calendar.JANUARY;

    @Test
    public void valuesStepWithinTheirRangesAndAreSavedOnLeaving() throws Exception {
        // Saved at the ends of their ranges so the buttons at those ends can be seen to do
        // nothing.
        Preferences.setPreferenceString("time_limit", "300");
        Preferences.setPreferenceString("successive_correct_limit", "1");
        Preferences.setPreferenceString("successive_incorrect_limit", "100");
        ActivityController<Settings> controller = Robolectric.buildActivity(Settings.class).setup();
        Settings screen = controller.get();
        // Target points shows 20 when none is saved.
        assertEquals("20", text(screen, R.id.editText_settings_target_points));

        // Minus goes from 20 to 10, and a second minus stays at 10; one plus then gives 20, so
        // target points step by 10 and stop at 10.
        click(screen, R.id.button_settings_target_points_minus, R.id.button_settings_target_points_minus);
        assertEquals("10", text(screen, R.id.editText_settings_target_points));
        // Plus at a time limit of 300 stays at 300, and minus gives 290: a step of 10 with 300 as
        // the top.
        click(screen, R.id.button_settings_target_points_plus, R.id.button_settings_time_limit_plus);
        assertEquals("20", text(screen, R.id.editText_settings_target_points));
        assertEquals("300", text(screen, R.id.editText_settings_time_limit));
        // Minus at a correct limit of 1 stays at 1, and plus gives 2. Plus at an incorrect limit
        // of 100 stays at 100, and the minus on the next line leaves 99.
        click(screen, R.id.button_settings_time_limit_minus, R.id.button_settings_successive_correct_limit_minus);
        assertEquals("290", text(screen, R.id.editText_settings_time_limit));
        assertEquals("1", text(screen, R.id.editText_settings_successive_correct_limit));
        click(screen, R.id.button_settings_successive_correct_limit_plus, R.id.button_settings_successive_incorrect_limit_plus);
        assertEquals("2", text(screen, R.id.editText_settings_successive_correct_limit));
        assertEquals("100", text(screen, R.id.editText_settings_successive_incorrect_limit));
        click(screen, R.id.button_settings_successive_incorrect_limit_minus);

        Spinner correct = (Spinner) screen.findViewById(R.id.spinner_settings_successive_correct_action);
        Spinner incorrect = (Spinner) screen.findViewById(R.id.spinner_settings_successive_incorrect_action);
        Spinner mode = (Spinner) screen.findViewById(R.id.spinner_settings_game_mode);
        // The option counts of the three spinners; the last option of each is chosen.
        assertEquals(4, correct.getCount());
        assertEquals(7, incorrect.getCount());
        assertEquals(2, mode.getCount());
        correct.setSelection(3);
        incorrect.setSelection(6);
        mode.setSelection(1);
        // Lets the spinners' selection callbacks run on the main looper before the values are
        // saved.
        idle(0);
        ((Switch) screen.findViewById(R.id.sw_settings_xmas_mode)).setChecked(false);
        ((CheckBox) screen.findViewById(R.id.word_level_easy)).setChecked(false);
        ((CheckBox) screen.findViewById(R.id.word_level_hard)).setChecked(true);
        // The second Christmas view shows only in December or January.
        assertEquals(XMAS_MONTH ? View.VISIBLE : View.GONE, screen.findViewById(R.id.v_settings_xmas_mode2).getVisibility());
        // The database info shows the word count and the last update stored in the app's database.
        assertTrue(text(screen, R.id.tv_settings_data).contains(
                screen.getString(R.string.settings_database_word_count) + ": 15\r\n"
                + screen.getString(R.string.settings_database_last_updated) + ": 2019-01-16T00:00:00"));

        // After back and a pause, every value changed above must be found saved in the
        // preferences.
        screen.findViewById(R.id.btn_settings_go_back).performClick();
        controller.pause();
        String[][] saved = {{"target_points", "20"}, {"time_limit", "290"}, {"successive_correct_limit", "2"},
                {"successive_incorrect_limit", "99"}, {"successive_correct_action", "3"}, {"successive_incorrect_action", "6"},
                {"game_mode", "1"}, {"fx_xmas_mode", "false"}, {"word_level_easy", "false"}, {"word_level_hard", "true"}};
        for (String[] pair : saved)
            assertEquals(pair[0], pair[1], Preferences.getPreferenceString(pair[0], null));
    }

    @Test
    public void syncShowsTheNewCountOrTheFailure() throws Exception {
        Settings screen = Robolectric.buildActivity(Settings.class).setup().get();
        // Sync runs in the background, and waitFor polls up to 5 s until it reopens the screen. 20
        // words are downloaded, the screen reopens with FLAG_ACTIVITY_CLEAR_TOP, and the new
        // screen counts 33 words.
        screen.findViewById(R.id.btn_settings_sync).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(screen.getString(R.string.main_menu_downloaded_n_words, 20), ShadowToast.getTextOfLatestToast());
        Intent reopen = shadowOf(screen).getNextStartedActivity();
        assertTrue((reopen.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        Settings again = open(reopen);
        assertTrue(text(again, R.id.tv_settings_data).contains(screen.getString(R.string.settings_database_word_count) + ": 33"));

        // With the server stopped, a second sync must end in the download-failed toast.
        server.stop();
        again.findViewById(R.id.btn_settings_sync).performClick();
        waitFor(() -> screen.getString(R.string.main_menu_download_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(screen.getString(R.string.main_menu_download_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theChristmasLookFollowsTheMonthAndTheSetting() throws Exception {
        // A 10 s turn, so playTurn's waits end it.
        Preferences.setPreferenceString("time_limit", "10");
        for (boolean on : new boolean[]{true, false}) {
            Preferences.setPreferenceString("fx_xmas_mode", Boolean.toString(on));
            // The Christmas look needs both the setting on and a December or January date; in
            // other months both passes expect the plain look.
            boolean xmas = on && XMAS_MONTH;
            Activity menu = Robolectric.buildActivity(StartMenu.class).setup().get();
            assertLook(menu, xmas, R.id.fx_main_menu_snow, R.id.acc_start_menu_background);
            // The play button and the team-setup start button switch images with the look.
            assertEquals(xmas ? R.drawable.button_play_xmas : R.drawable.button_play, image(menu, R.id.btn_main_menu_play));
            assertEquals(xmas ? R.drawable.btn_start_geme_xmas : R.drawable.btn_start_game,
                    image(CreateTeamsTest.open(), R.id.button_createTeams_start_game));

            MainGame game = startGame("Ana", "Ivo").get();
            assertLook(game, xmas, R.id.fx_main_game_snow, R.id.acc_main_game_background);
            assertEquals(xmas ? R.drawable.correct_xmas : R.drawable.correct, image(game, R.id.acc_main_game_correct_btn));
            // After one correct answer, the last sound played is the correct sound of the matching
            // look.
            RoundScore score = playTurn(game, "+");
            assertEquals(xmas ? R.raw.correct_xmas : R.raw.correct, shadowOf(SoundEffects.mp).getSourceResId());
            assertLook(score, xmas, R.id.fx_round_score_snow, R.id.acc_round_score_background);
        }
    }

    /**
     * Snow shows only with the Christmas look, and the background comes from background_xmas in
     * exactly that case.
     */
    private static void assertLook(Activity screen, boolean xmas, int snow, int background) {
        assertEquals(xmas ? View.VISIBLE : View.GONE, screen.findViewById(snow).getVisibility());
        assertEquals(xmas, shadowOf(screen.findViewById(background).getBackground()).getCreatedFromResId() == R.drawable.background_xmas);
    }

    /**
     * The drawable resource an ImageView's image was created from.
     */
    private static int image(Activity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Clicks the buttons one at a time, in the order given.
     */
    private static void click(Activity screen, int... buttons) {
        for (int button : buttons)
            screen.findViewById(button).performClick();
    }
}
