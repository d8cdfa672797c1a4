/*
 * Rules screen that CreateTeams opens. It hides the action bar, shows the rules layout, and its
 * back button finishes the activity to return to the previous screen.
 */
package hr.cymetra.aliasparty.controller;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import hr.cymetra.aliasparty.GlobalVars;
import hr.cymetra.aliasparty.R;

public class GameRules extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalVars.setContext(getApplicationContext());
        ActionBar action_bar = getSupportActionBar();
        if(action_bar != null) {
            action_bar.hide();
        }
        setContentView(R.layout.activity_game_rules);
        findViewById(R.id.btn_rules_go_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the activity returns to the screen that opened it.
                finish();
            }
        });
    }
}
