package hr.cymetra.aliasparty;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import gameserver.WordServer;
import hr.cymetra.aliasparty.helpers.SQLiteDB;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part for the tests and the start: the word server stand-in on 127.0.0.1 with the app
 * pointed at it, the media answer, a clean game state, and the app's screens followed as a user
 * would see them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected WordServer server;
    private Set<Thread> hostThreads;

    @Before
    public void startHost() throws Exception {
        hostThreads = Thread.getAllStackTraces().keySet();
        server = new WordServer(new File("stubs/gameserver/words.tsv"));
        GlobalVars.server_address = server.address();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // A device only reports an error for start() or pause() on a player that has no source;
        // here every new player starts with a silent one, so such calls pass as well.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.doSetDataSource(DataSource.toDataSource("silence")));
        GlobalVars.context = RuntimeEnvironment.getApplication();
        GlobalVars.current_lang = GlobalVars.default_lang;
        GlobalVars.players.clear();
        GlobalVars.teams.clear();
        GlobalVars.round_words.clear();
        GlobalVars.level_array.clear();
        GlobalVars.round_number = 0;
        GlobalVars.member_swap = false;
    }

    @After
    public void stopHost() throws InterruptedException {
        // The app's own threads (word update, statistics) save settings through GlobalVars.context,
        // so they end here, before the next test gives it a fresh context.
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (!hostThreads.contains(thread) && thread.getName().startsWith("Thread-"))
                thread.join(5000);
        server.stop();
    }

    /** Starts the app as Android does: the launcher activity that the manifest names. */
    protected static Activity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return open(intent);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the screen that this one started last, or gives null when it started none. */
    protected static <T extends Activity> T follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : AppTest.<T>open(next);
    }

    /** Lets the main thread run what is due within the given time, background posts included. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for the app's background threads (word update, statistics) to post their result. */
    protected static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle(0);
        }
    }

    /** Waits for the statistics posts to the stand-in and gives those of this kind, in order. */
    protected List<String> statPosts(String kind, int count) throws InterruptedException {
        waitFor(() -> statPosts(kind).size() >= count);
        return statPosts(kind);
    }

    private List<String> statPosts(String kind) {
        List<String> posts = new ArrayList<>();
        for (String post : server.statPosts())
            if (post.startsWith("stat.php?o=" + kind + "&"))
                posts.add(post);
        return posts;
    }

    /** The first row that the query finds in the app's database, as text; empty when none. */
    protected static List<String> row(String sql, String arg) {
        SQLiteDB db = new SQLiteDB(GlobalVars.context);
        db.open();
        Cursor cursor = db.db.rawQuery(sql, new String[]{arg});
        List<String> row = new ArrayList<>();
        if (cursor.moveToFirst())
            for (int i = 0; i < cursor.getColumnCount(); i++)
                row.add(cursor.getString(i));
        cursor.close();
        db.close();
        return row;
    }

    /** The texts of the visible views of a screen, top to bottom. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE)
            return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        else if (view instanceof ImageView && view.getContentDescription() != null)
            texts.add(view.getContentDescription().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }
}
