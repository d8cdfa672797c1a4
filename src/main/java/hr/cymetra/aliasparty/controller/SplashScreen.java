/*
 * Shows a splash layout and opens StartMenu when the button is tapped or after 3000 ms, whichever
 * comes first. Before that, it sets the global application context and loads the model settings
 * once.
 */
package hr.cymetra.aliasparty.controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import hr.cymetra.aliasparty.GlobalVars;
import hr.cymetra.aliasparty.R;

public class SplashScreen extends AppCompatActivity {
    private static final int SPLASH_DISPLAY_TIME = 3000;
    /**
     * Guards startGame so the tap and the timer cannot both open StartMenu. For example, a tap at
     * 1 s sets it, and the timer at 3 s then does nothing.
     */
    private boolean started = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.hide();

        setContentView(R.layout.splash);

        GlobalVars.setContext(getApplicationContext());

        hr.cymetra.aliasparty.model.Settings settings = new hr.cymetra.aliasparty.model.Settings();
        settings.getSettings();

        findViewById(R.id.btn_splashscreen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGame();
            }
        });

        // The delayed runnable still runs after a tap has finished this activity, which is why
        // startGame checks started.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startGame();
            }
        }, SPLASH_DISPLAY_TIME);
    }

    void startGame(){
        // Start the next activity and finish this
        if(!started){
            started = true;
            startActivity(new Intent(this, StartMenu.class));
            finish();
        }
    }
}
