package hr.cymetra.aliasparty;

import android.app.Activity;

import org.junit.Test;

/**
 * The app's start in its host, run only by the README's start command: it launches the launcher
 * screen and follows the screens it opens to the start menu, printing each with its texts.
 */
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        Activity screen = launch();
        while (screen != null) {
            System.out.println(screen.getClass().getSimpleName() + ": " + texts(screen.getWindow().getDecorView()));
            if (screen.getClass().getSimpleName().equals("StartMenu"))
                break;
            idle(3000);
            screen = follow(screen);
        }
    }
}
