/*
 * Checks the statistics posts sent to the word server, and the word database screen. Posts are
 * built from GlobalVars.players and Word lists, sent from background threads, and read back with
 * statPosts, which waits for them. The screen's buttons fetch words from the server, delete one,
 * and pick one at random, each writing its result into one text view.
 */
package hr.cymetra.aliasparty.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import hr.cymetra.aliasparty.AppTest;
import hr.cymetra.aliasparty.GlobalVars;
import hr.cymetra.aliasparty.R;
import hr.cymetra.aliasparty.helpers.Preferences;
import hr.cymetra.aliasparty.model.Player;
import hr.cymetra.aliasparty.model.Word;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ServerJobsTest extends AppTest {

    @Test
    public void statisticsPostPlayersRoundsAndWinnersWithTheirFields() throws Exception {
        for (String name : new String[]{"Ana", "Ivo"}) {
            Player player = new Player();
            player.setName(name);
            GlobalVars.players.add(player);
        }
        ArrayList<Word> words = new ArrayList<>();
        ArrayList<Integer> levels = new ArrayList<>();
        // Three words with an empty level list; the first and third are marked correct, and the
        // second stays incorrect.
        for (int i = 0; i < 3; i++)
            words.add(new Word("hr", levels));
        words.get(0).setCorrect();
        words.get(2).setCorrect();

        Statistics.UpdatePlayers();
        assertEquals(1, statPosts("1", 1).size());
        // Every post carries the app_UUID preference as its hash.
        String hash = "&hash=" + Preferences.getPreferenceString("app_UUID", null);
        Statistics.UpdateRound(3, words);
        // Waits for the round 3 post before sending round 4, so the two kind-2 posts arrive in
        // this order.
        statPosts("2", 1);
        Statistics.UpdateRound(4, new ArrayList<Word>());
        // The ids string is appended to the winners post as given.
        Statistics.UpdateWinners(4, 25, "&ids=Ana,Ivo");

        assertEquals("stat.php?o=1" + hash + "&pl1=Ana&pl2=Ivo", statPosts("1", 1).get(0));
        assertEquals("stat.php?o=2" + hash + "&round=3&ids_p=" + words.get(0).getId() + "," + words.get(2).getId()
                + "&ids_n=" + words.get(1).getId(), statPosts("2", 2).get(0));
        assertEquals("a round with no words sends no ids", "stat.php?o=2" + hash + "&round=4", statPosts("2", 2).get(1));
        assertEquals("stat.php?o=3" + hash + "&round=4&pts=25&ids=Ana,Ivo", statPosts("3", 1).get(0));
    }

    @Test
    public void theWordDatabaseScreenFetchesWipesAndPicksARandomWord() throws Exception {
        DataBaseUpdater screen = open(new Intent(RuntimeEnvironment.getApplication(), DataBaseUpdater.class));
        TextView text = (TextView) screen.findViewById(R.id.act_database_text);

        // Fetching lists one "ID: n, word: w" line per word after a leading line break. Splitting
        // on "\r\n" gives an empty first part, hence the minus one, so 33 words are listed while
        // the table holds 34.
        screen.findViewById(R.id.act_database_button).performClick();
        waitFor(() -> text.getText().length() > 0);
        assertTrue(text.getText().toString().startsWith("\r\nID: 1, word: kuća\r\nID: 2, word: sunce"));
        assertEquals(33, text.getText().toString().split("\r\n").length - 1);
        assertEquals(34, Word.getWordCount("hr"));

        // The wipe button shows the count before and after, 34 and 33, then the list again.
        screen.findViewById(R.id.act_database_button_db).performClick();
        waitFor(() -> text.getText().toString().contains("ID:"));
        assertTrue(text.getText().toString().matches("(?s)Before: 34\r\nNow: 33\r\nID: 1, word: kuća.*"));
        assertEquals(33, Word.getWordCount("hr"));

        // The random pick is the last line. substring(13) cuts off "Random word: ", and the rest
        // must match a listed word followed by a line break.
        screen.findViewById(R.id.act_database_button_word).performClick();
        String[] lines = text.getText().toString().split("\r\n");
        String random = lines[lines.length - 1];
        assertTrue(random, random.startsWith("Random word: ") && text.getText().toString().contains("word: " + random.substring(13) + "\r\n"));
    }
}
