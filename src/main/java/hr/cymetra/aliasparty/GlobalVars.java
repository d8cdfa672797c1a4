/*
 * Holds the game state that every activity shares, as static fields: the player list, teams, words
 * of the current round, round counter, language and an Android Context. A player's order is kept
 * in its ID, which doubles as its list position. movePlayerUp and movePlayerDown sort the list by
 * ID and then swap IDs with the neighbouring player rather than moving list entries, so a caller
 * must sort again (as CreateTeams.refreshPlayerList does) before reading the new order.
 * getPlayerIndex maps an ID to its current list index for the move and delete helpers.
 */
package hr.cymetra.aliasparty;

import android.content.Context;

import hr.cymetra.aliasparty.model.Player;
import hr.cymetra.aliasparty.model.Team;
import hr.cymetra.aliasparty.model.Word;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GlobalVars {

    /**
     * CreateTeams shows a toast instead of the add dialog once players.size() equals this.
     */
    public static final int MAX_PLAYERS = 16;
    /**
     * Set by each activity in onCreate and onResume; DataBaseUpdater hands it to SQLiteDB.
     */
    public static Context context;

    public static String default_lang   = "hr";
    public static String server_address = "https://alias.example/";
    public static String current_lang   = default_lang;
    public static ArrayList<Word> round_words = new ArrayList<Word>();
    public static ArrayList<Player> players = new ArrayList<Player>();
    public static ArrayList<Team> teams = new ArrayList<Team>();
    /**
     * CreateTeams resets this to 0 before starting a game.
     */
    public static int round_number = 0;
    public static boolean member_swap = false;
    public static ArrayList<Integer> level_array = new ArrayList<>();

    public static void setContext(Context new_context) { // ovo je potrebno u (samo) na jednom mjestu, ali moras i u svakoj druge aktvnosti (onResume) da bi se updeitalo
        context = new_context;
    }

    public static void initGlobalObject(){
    }

    /**
     * Returns the highest ID, or 0 for an empty list; a new player gets this plus one, e.g. IDs 1,
     * 2, 5 give the next player ID 6.
     */
    public static int getMaxPlayerPosition(){
        int position = 0;
        for (Player member : players ) {
            if(member.getID()>position){
                position = member.getID();
            }
        }
        return position;
    }

    public static void movePlayerUp(int player_id){
        // Sorting first makes index minus one the player directly above. With IDs 1, 2, 3, moving
        // 3 up swaps the two IDs so the players become 1, 3, 2; the list entries themselves stay
        // in place until the next sort.
        Collections.sort(GlobalVars.players, new SortPlayerComparator());
        if(GlobalVars.getPlayerIndex(player_id)>0){ // mi zamjenimo pozicije
            Player current = GlobalVars.players.get(GlobalVars.getPlayerIndex(player_id));
            Player swapWith = GlobalVars.players.get(GlobalVars.getPlayerIndex(player_id)-1);
            int tmp = current.getID();
            current.setID(swapWith.getID());
            swapWith.setID(tmp);
        } // ako je vrh liste, ništa ne radimo
    }

    public static void movePlayerDown(int player_id){
        // Same ID swap as movePlayerUp, with the player directly below.
        Collections.sort(GlobalVars.players, new SortPlayerComparator());
        if(GlobalVars.getPlayerIndex(player_id)<GlobalVars.players.size()-1){ // mi zamjenimo pozicije
            Player current = GlobalVars.players.get(GlobalVars.getPlayerIndex(player_id));
            Player swapWith = GlobalVars.players.get(GlobalVars.getPlayerIndex(player_id)+1);
            int tmp = current.getID();
            current.setID(swapWith.getID());
            swapWith.setID(tmp);
        } // ako je dno liste, ništa ne radimo
    }

    public static void deletePlayer(int ID){
        GlobalVars.players.remove(GlobalVars.getPlayerIndex(ID));
    }

    /**
     * Ascending by ID, which is the on-screen order and the basis of team pairing.
     */
    public static class SortPlayerComparator implements Comparator<Player> {// sortira po POZICIJI
        @Override
        public int compare(Player lhs, Player rhs) {
            return lhs.getID()-rhs.getID();
        }
    }

    public static class SortTeamComparator implements Comparator<Team> {// sortira po bodovima, silazno
        @Override
        public int compare(Team lhs, Team rhs) {
            return rhs.getPoints()-lhs.getPoints();
        }
    }

    /**
     * Linear search that returns the first match, or -1 when no player has that ID.
     */
    public static int getPlayerIndex(int ID){
        for (Player member : GlobalVars.players ) {
            if(member.getID()==ID){
                return GlobalVars.players.indexOf(member);
            }
        }
        return -1; // nije pronašao tako da ništa ne radi
    }

}
