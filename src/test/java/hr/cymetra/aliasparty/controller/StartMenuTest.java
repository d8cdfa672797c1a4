/*
 * Checks through Robolectric that the splash screen opens the start menu once, whether it is
 * tapped or left for three seconds, and that it keeps the first app UUID across launches. It also
 * checks that Play refreshes the word list behind a progress dialog before opening team creation.
 * With the server stopped, Play falls back to the bundled words or stays put. The tests drive
 * screens with the launch, follow, idle and waitFor helpers of AppTest and stop its server.
 */
package hr.cymetra.aliasparty.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;

import hr.cymetra.aliasparty.AppTest;
import hr.cymetra.aliasparty.R;
import hr.cymetra.aliasparty.helpers.Preferences;
import hr.cymetra.aliasparty.model.Word;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StartMenuTest extends AppTest {

    @Test
    public void splashOpensStartMenuOnceOnTapOrAfterThreeSecondsAndKeepsTheFirstUuid() throws Exception {
        Activity splash = launch();
        assertTrue(splash instanceof SplashScreen);
        // The "xxx" default acts as a sentinel: if launching stored no app_UUID, it comes back and
        // the next assertion fails.
        String uuid = Preferences.getPreferenceString("app_UUID", "xxx");
        assertNotEquals("xxx", uuid);

        // At 2900 ms the splash has started nothing yet, so the tap that follows opens the menu
        // before the timeout.
        idle(2900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        splash.findViewById(R.id.btn_splashscreen).performClick();
        assertTrue(follow(splash) instanceof StartMenu);
        assertTrue(splash.isFinishing());
        // This moves the clock to 3100 ms, past the three-second mark, so a timer still armed
        // would start a second menu here.
        idle(200);
        assertNull("the timer opens no second start menu", shadowOf(splash).getNextStartedActivity());

        // The second launch gets no tap and relies on the timeout alone, and the UUID check below
        // shows that it reused the stored value.
        Activity again = launch();
        idle(3000);
        assertTrue(follow(again) instanceof StartMenu);
        assertEquals(uuid, Preferences.getPreferenceString("app_UUID", "xxx"));
    }

    @Test
    public void playUpdatesWordsThenOpensTeamsAndTheOtherButtonsWork() throws Exception {
        // An empty table makes Play download every word, so the toast and the count both give the
        // full 33.
        Word.deleteAllWords();
        StartMenu menu = start();
        menu.findViewById(R.id.btn_main_menu_play).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // peekNextStartedActivity leaves the started intent in the queue, so follow can still take
        // it on the next line.
        waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null);

        assertTrue(follow(menu) instanceof CreateTeams);
        assertEquals(menu.getString(R.string.main_menu_downloaded_n_words, 33), ShadowToast.getTextOfLatestToast());
        assertEquals(33, Word.getWordCount("hr"));

        menu.findViewById(R.id.btn_main_menu_settings).performClick();
        assertTrue(follow(menu) instanceof Settings);
        menu.findViewById(R.id.btn_main_menu_exit).performClick();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void withTheServerDownPlayUsesTheBundledWordsOrStaysWhenThereAreNone() throws Exception {
        // The server stops before the menu opens, so the 15 "hr" words can only come from the
        // bundled database.
        server.stop();
        StartMenu menu = start();
        assertEquals(15, Word.getWordCount("hr"));
        menu.findViewById(R.id.btn_main_menu_play).performClick();
        waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null);
        assertTrue(follow(menu) instanceof CreateTeams);

        // With no words and no server, Play shows the failure toast and starts nothing, which
        // getNextStartedActivity confirms.
        Word.deleteAllWords();
        menu.findViewById(R.id.btn_main_menu_play).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(menu.getString(R.string.main_menu_download_failed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    /**
     * Taps the splash to open the menu at once instead of waiting for its timer.
     */
    private StartMenu start() throws Exception {
        Activity splash = launch();
        splash.findViewById(R.id.btn_splashscreen).performClick();
        return follow(splash);
    }
}
