/*
 * Exercises WordsUpdater, Word and HttpComm.Decode against the test server. The tests cover a full
 * download into an empty table, an incremental update from last_date_updated, a failure while the
 * server is stopped, table creation when the bundled database asset is missing, level-bound random
 * drawing and JSON row decoding. The update helper runs the updater on a bare Activity and waits
 * until its listener stores the outcome in result, with -1 for an error.
 */
package hr.cymetra.aliasparty.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;

import hr.cymetra.aliasparty.AppTest;
import hr.cymetra.aliasparty.GlobalVars;
import hr.cymetra.aliasparty.model.Word;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class WordDatabaseTest extends AppTest {

    /**
     * Null until a listener callback fires, which is what update waits on; JUnit makes a fresh
     * instance per test, so each test starts at null.
     */
    private Integer result;

    @Test
    public void withNoWordsForTheLanguageEverythingIsDownloaded() throws Exception {
        Word.deleteAllWords();
        update();
        assertEquals(Integer.valueOf(33), result);
        assertEquals(33, Word.getWordCount("hr"));
        // After a full download, id 7 is absent and id 12 holds "nostalgija", its text after the
        // update below, where the bundled copy has "nostalgičan".
        assertNull(word(7));
        assertEquals("nostalgija", word(12));
        // The updater's dialog must be hidden once it reports a result.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anUpdateRemovesDeletedWordsFetchesChangedOnesAndMovesTheUpdateTime() throws Exception {
        // These are the bundled values before any update, and the assertions after the update show
        // id 7 dropped and id 12 replaced.
        assertEquals("bicikl", word(7));
        assertEquals("nostalgičan", word(12));
        update();
        assertEquals("words changed since 2019-01-16", Integer.valueOf(20), result);
        assertNull(word(7));
        assertEquals("nostalgija", word(12));
        assertEquals("mačka", word(16));
        assertEquals(33, Word.getWordCount("hr"));
        // A plain string compareTo works because the stored dates use a year-month-day form that
        // sorts the same way as text.
        assertTrue(Preferences.getPreferenceString("last_date_updated", "").compareTo("2019-07-01") > 0);
    }

    @Test
    public void aFailedUpdateReportsAnErrorAndKeepsTheWords() throws Exception {
        server.stop();
        update();
        assertEquals(Integer.valueOf(-1), result);
        assertEquals(15, Word.getWordCount("hr"));
        // Using the expected value as the default means this passes whether the key holds
        // 2019-01-16T00:00:00 or is unset; it fails only if the failed update wrote another date.
        assertEquals("2019-01-16T00:00:00", Preferences.getPreferenceString("last_date_updated", "2019-01-16T00:00:00"));
    }

    @Test
    public void withoutTheBundledCopyTheTablesAreCreatedEmptyAndAFullDownloadIsAsked() {
        // getAssets returns the system assets, which lack the app's bundled database, so SQLiteDB
        // has to create its tables itself.
        SQLiteDB db = new SQLiteDB(new ContextWrapper(GlobalVars.context) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        });
        db.open();
        Cursor cursor = db.db.rawQuery("SELECT count(*) FROM words", null);
        cursor.moveToFirst();
        assertEquals(0, cursor.getInt(0));
        cursor.close();
        db.close();
        // Alongside the empty tables, opening sets last_date_updated to 2000-01-01T00:00:00, so
        // the next update asks for everything changed after that.
        assertEquals("2000-01-01T00:00:00", Preferences.getPreferenceString("last_date_updated", null));
    }

    @Test
    public void randomWordsKeepToTheLevelsAndRepeatOnlyWhenThePoolIsUsedUp() {
        // Only level 1 is allowed, which for "hr" is the pool of ids 1 to 5 shown below.
        ArrayList<Integer> easy = new ArrayList<>();
        easy.add(1);
        Set<Integer> drawn = new HashSet<>();
        // Five draws yielding five distinct ids means no id repeats while unused ones remain.
        for (int i = 0; i < 5; i++)
            drawn.add(Word.getRandomWordID("hr", easy));
        assertEquals(Set.of(1, 2, 3, 4, 5), drawn);
        // A sixth draw, with the pool used up, still returns one of the same five ids.
        assertTrue(drawn.contains(Word.getRandomWordID("hr", easy)));
        // A language with no words gives -1 rather than an id.
        assertEquals(-1, Word.getRandomWordID("en", easy));
    }

    @Test
    public void decodeKeepsRowsSkipsOtherEntriesAndGivesNoRowsForBadText() {
        // Only entries with a "row" object are kept, so {"other":1} is dropped, leaving two rows
        // with the second being id "9"; text that is not JSON gives an empty list and null gives
        // null.
        List<org.json.JSONObject> rows = HttpComm.Decode("{\"data\":[{\"row\":{\"id\":\"4\"}},{\"other\":1},{\"row\":{\"id\":\"9\"}}]}");
        assertEquals(2, rows.size());
        assertEquals("9", rows.get(1).optString("id"));
        assertTrue(HttpComm.Decode("not json").isEmpty());
        assertNull(HttpComm.Decode(null));
    }

    private void update() throws InterruptedException {
        // A bare, fully set-up Activity is enough to host the updater and its progress dialog.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        WordsUpdater updater = new WordsUpdater(screen);
        updater.setEventListener(new WordsUpdater.OnEventListener() {
            public void onSuccess(int new_words_count) { result = new_words_count; }
            public void onError() { result = -1; }
        });
        updater.updateWords();
        waitFor(() -> result != null);
        idle(0);
    }

    /**
     * Gives the word text stored under an id, or null when no row has that id.
     */
    private static String word(int id) {
        List<String> row = row("SELECT word FROM words WHERE id = ?", String.valueOf(id));
        return row.isEmpty() ? null : row.get(0);
    }
}
