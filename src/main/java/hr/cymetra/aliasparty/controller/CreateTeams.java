/*
 * Activity where players are added, reordered and deleted, and then paired into two-player teams
 * by their order. onCreate calls Player.getAllPlayers and draws the list. Each change (adding
 * through the dialog, up, down, delete) edits GlobalVars.players and then calls refreshPlayerList,
 * which rebuilds every row and reassigns the teams. Starting a game needs an even count of at
 * least two players; team, player and round state are reset first, then MainGame opens.
 */
package hr.cymetra.aliasparty.controller;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import hr.cymetra.aliasparty.GlobalVars;
import hr.cymetra.aliasparty.R;
import hr.cymetra.aliasparty.helpers.Preferences;
import hr.cymetra.aliasparty.model.Player;
import hr.cymetra.aliasparty.model.Team;

import java.util.Collections;

public class CreateTeams extends ActionBarActivity {

    /**
     * Kept as a field because saveNewPlayer reads the name field and error text from this dialog.
     */
    Dialog new_player_dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalVars.setContext(getApplicationContext());
        ActionBar action_bar = getSupportActionBar();
        if(action_bar != null) {
            action_bar.hide();
        }
        setContentView(R.layout.activity_create_teams_new);

        setXmasEffects();

        final ImageView button_createTeams_add_new_player = (ImageView) findViewById(R.id.button_createTeams_add_new_player);
        button_createTeams_add_new_player.setOnClickListener(new View.OnClickListener() {
            public void onClick(View actual_view) {
                // Once the list holds exactly MAX_PLAYERS, a toast is shown instead of the dialog.
                if(GlobalVars.players.size()==GlobalVars.MAX_PLAYERS){
                    Toast.makeText(CreateTeams.this, getString(R.string.createTeams_max_players_reached), Toast.LENGTH_SHORT).show();
                }else{
                    new_player_dialog = new Dialog(button_createTeams_add_new_player.getContext());
                    new_player_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    new_player_dialog.setContentView(R.layout.activity_create_teams_new_player_dialog);
                    new_player_dialog.setCancelable(true);
                    ImageView button_dialog_newPlayer_dialog_cancel = (ImageView) new_player_dialog.findViewById(R.id.button_createTeams_add_new_player_dialog_cancel);
                    button_dialog_newPlayer_dialog_cancel.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View dialog_view) {
                            new_player_dialog.cancel();
                        }
                    });
                    ImageView button_dialog_newPlayer_dialog_save = (ImageView) new_player_dialog.findViewById(R.id.button_createTeams_add_new_player_dialog_save);
                    button_dialog_newPlayer_dialog_save.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View dialog_view) {
                            // The dialog stays open when saveNewPlayer rejects the name, so the
                            // error text remains visible for another try.
                            if(saveNewPlayer()){
                                new_player_dialog.dismiss();
                            }
                        }
                    });
                    new_player_dialog.show();
                    new_player_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE); // pokazuje keyoboard sve vrijeme

                }

            }
        });

        ImageView button_createTeams_start_game = (ImageView) findViewById(R.id.button_createTeams_start_game);
        button_createTeams_start_game.setOnClickListener(new View.OnClickListener() {
            public void onClick(View actual_view) {
                // Needs at least two players and an even count, e.g. 5 players is refused as odd
                // and 4 may start.
                if(GlobalVars.players.size()<2){
                    Toast.makeText(CreateTeams.this, getString(R.string.createTeams_not_enough_players), Toast.LENGTH_SHORT).show();
                }else if(GlobalVars.players.size()%2!=0){
                    Toast.makeText(CreateTeams.this, getString(R.string.createTeams_odd_number_of_players), Toast.LENGTH_SHORT).show();
                }else{
                    // Reset before starting so the new game begins at round 0 with no words left
                    // over from an earlier round.
                    Team.resetTeams();
                    Player.resetPlayers();
                    GlobalVars.round_words.clear();
                    GlobalVars.round_number=0;
                    startActivity(new Intent(CreateTeams.this, MainGame.class));
                    Statistics.UpdatePlayers();
                }
            }
        });

        // Runs before the first refreshPlayerList, which draws whatever GlobalVars.players then
        // holds.
        Player.getAllPlayers();
        refreshPlayerList();

        View button_showRules = findViewById(R.id.button_game_rules);
        button_showRules.setOnClickListener(new View.OnClickListener() {
            public void onClick(View actual_view){
                startActivity(new Intent(CreateTeams.this, GameRules.class));
            }
        });
    }

    /**
     * Must run after setContentView, since it looks up the snow view, both buttons and the
     * background, and swaps their images when Preferences.isXmasModeOn is true.
     */
    void setXmasEffects(){
        if(Preferences.isXmasModeOn()){
            findViewById(R.id.fx_create_teams_snow).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.button_createTeams_add_new_player)).setImageResource(R.drawable.btn_add_player_xmas);
            ((ImageView) findViewById(R.id.button_createTeams_start_game)).setImageResource(R.drawable.btn_start_geme_xmas);
            findViewById(R.id.acc_create_teams_background).setBackgroundResource(R.drawable.background_xmas);

        }
    }

    boolean saveNewPlayer(){
        EditText editText_newPlayer = (EditText) new_player_dialog.findViewById(R.id.editText_createTeams_add_new_player_dialog_name);
        // A name made only of spaces counts as empty; the trimmed text is what gets stored.
        if(editText_newPlayer.getText().toString().trim().length()==0){
            TextView invalid = (TextView) new_player_dialog.findViewById(R.id.textView_createTeams_invalid_name);
            invalid.setText(getString(R.string.createTeams_invalid_name));
            invalid.setVisibility(View.VISIBLE);
            return false;
        }
        Player new_player = new Player();
        // ID one above the current maximum puts the new player at the bottom once the list is
        // sorted.
        new_player.setID(GlobalVars.getMaxPlayerPosition()+1);
        new_player.setName(editText_newPlayer.getText().toString().trim());
        GlobalVars.players.add(new_player);
        new_player.insertPlayerToDb();
        refreshPlayerList();
        return true;
    }

    void refreshPlayerList(){
        LinearLayout player_container = (LinearLayout) findViewById(R.id.createTeams_players);
        // Every call rebuilds all rows from scratch, so the rows always follow the current list
        // order.
        player_container.removeAllViews();
        if(GlobalVars.players.size()==0){
            findViewById(R.id.image_add_players).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.image_add_players).setVisibility(View.GONE);
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Sorting by ID keeps list order, row order and team pairing in step.
        Collections.sort(GlobalVars.players, new GlobalVars.SortPlayerComparator());
        int team=1;
        int index=0;
        int team_switch;
        for ( Player actual_player : GlobalVars.players ) {
            View actual_player_view = inflater.inflate(R.layout.activity_create_teams_player_new, null);
            // The row's view ID is the player ID, which the up, down and delete listeners read
            // back to find their player.
            actual_player_view.setId(actual_player.getID());
            index++;
            // With a 1-based index, players 1 and 2 get team 1 and players 3 and 4 get team 2;
            // team_switch is 0 for the second player of each pair.
            team = (index+1)/2;
            team_switch = index % 2;

            // Only the last row can lack a partner: with 5 players, index 5 has team_switch 1 and
            // gets no team and colour 0; with 4 players, index 4 has team_switch 0 and joins team
            // 2.
            if(index>=GlobalVars.players.size()){ // posljednji igrač na listi
                if(team_switch==0){
                    assignTeamToPlayer(team ,actual_player);
                    actual_player_view.setBackgroundColor(Team.getTeamColor(team));
                }else{
                    // neparan broj igrača: posljednji nema para pa ni tima
                    actual_player.setTeam(null);
                    actual_player_view.setBackgroundColor(Team.getTeamColor(0));
                }
            }else{
                assignTeamToPlayer(team ,actual_player);
                actual_player_view.setBackgroundColor(Team.getTeamColor(team));
            }

            TextView player_name = (TextView) actual_player_view.findViewById(R.id.createTeams_player_name);
            player_name.setText(actual_player.getName());

            ImageButton button_createTeams_player_up = (ImageButton) actual_player_view.findViewById(R.id.button_createTeams_player_up);
            button_createTeams_player_up.setOnClickListener(new View.OnClickListener() {
                public void onClick(View actual_view) {
                    // Climbs three parents from the button to the row view whose ID is the player
                    // ID, so this depends on the button sitting three levels deep in the row
                    // layout.
                    int actual_member=((View) actual_view.getParent().getParent().getParent()).getId();
                    GlobalVars.movePlayerUp(actual_member);
                    refreshPlayerList();
                }
            });

            ImageButton button_createTeams_player_down = (ImageButton) actual_player_view.findViewById(R.id.button_createTeams_player_down);
            button_createTeams_player_down.setOnClickListener(new View.OnClickListener() {
                public void onClick(View actual_view) {
                    int actual_member=((View) actual_view.getParent().getParent().getParent()).getId();
                    GlobalVars.movePlayerDown(actual_member);
                    refreshPlayerList();
                }
            });

            ImageButton button_createTeams_player_delete = (ImageButton) actual_player_view.findViewById(R.id.button_createTeams_player_delete);
            button_createTeams_player_delete.setOnClickListener(new View.OnClickListener() {
                public void onClick(View actual_view) {
                    // The player is fetched before removal so deletePlayerFromDb can still be
                    // called on it after it has left the list.
                    Player actual_player = GlobalVars.players.get(GlobalVars.getPlayerIndex(((View) actual_view.getParent().getParent().getParent()).getId()));
                    GlobalVars.deletePlayer(actual_player.getID());
                    actual_player.deletePlayerFromDb();
                    refreshPlayerList();
                }
            });
            player_container.addView(actual_player_view);

        }
    }

    /**
     * Team number n maps to teams.get(n - 1); a new Team is added only when n exceeds the teams
     * already held, e.g. with one team held, team 2 creates the second.
     */
    void assignTeamToPlayer( int team, Player actual_player){
        if(team>GlobalVars.teams.size()){
            Team new_team = new Team();
            GlobalVars.teams.add(new_team);
            actual_player.setTeam(new_team);
        }else{
            actual_player.setTeam(GlobalVars.teams.get(team-1));
        }
    }

    @Override
    public void onResume()
    {  // After a pause OR at startup
        super.onResume();
        // Stores this activity's application context again when it comes back to the front.
        GlobalVars.setContext(getApplicationContext());
    }

}
