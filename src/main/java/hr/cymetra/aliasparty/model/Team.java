/*
 * Tracks each team's score and its current streaks of correct and incorrect answers, plus one
 * score counter shared by all teams for the current round. Static helpers prune GlobalVars.teams
 * to teams that have players, pick the current team from GlobalVars.round_number, and map a team
 * index to a display color.
 */
package hr.cymetra.aliasparty.model;

import android.graphics.Color;

import hr.cymetra.aliasparty.GlobalVars;

import java.util.ArrayList;

public class Team {
    String name = "";
    /**
     * Set only during resetTeams, to mark teams that at least one player belongs to.
     */
    boolean used;
    int points = 0;
    int successive_correct = 0;
    int successive_incorrect = 0;
    /**
     * Static, so every team's increments and decrements land in the same counter. It must be
     * cleared with resetRoundPoints to measure a single round.
     */
    static int round_points = 0;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPoints() {
        return points;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    /**
     * A correct answer extends the correct streak and breaks the incorrect one, and
     * decrementPoints does the reverse, so at most one streak counter is nonzero at a time.
     */
    public void incrementPoints() {
        ++points;
        ++successive_correct;
        successive_incorrect = 0;
        ++round_points;
    }

    public void decrementPoints() {
        --points;
        ++successive_incorrect;
        successive_correct = 0;
        --round_points;
    }

    public int getSuccessiveCorrect() {
        return successive_correct;
    }

    public int getSuccessiveIncorrect() {
        return successive_incorrect;
    }

    public static int getRoundPoints() {
        return round_points;
    }

    public static void resetRoundPoints() {
        round_points = 0;
    }

    public void resetSuccessive() {
        successive_correct = 0;
        successive_incorrect = 0;
    }

    /**
     * Also clears the shared round counter, which affects every team.
     */
    public void resetPoints() {
        points = 0;
        resetRoundPoints();
    }

    public static void resetTeams() {
        // Reset used
        for(Team team : GlobalVars.teams) {
            team.setUsed(false);
            team.resetSuccessive();
            team.resetPoints();
        }
        // Mark team that has players
        for(Player player : GlobalVars.players) {
            if(player.getTeam() != null) {
                player.getTeam().setUsed(true);
            }
        }
        // Remove team that has no players (not marked in previous phase)
        for(Team team : new ArrayList<>(GlobalVars.teams)) {
            if(!team.isUsed()) {
                GlobalVars.teams.remove(team);
            }
        }
    }

    // Get current team nr
    public static int getCurrentTeamNumber() {
        // Treats round_number as starting at 1, so round 1 maps to team 0. With 3 teams, round 5
        // gives (5-1)%3 = 1. An empty team list makes the modulo throw ArithmeticException.
        return (GlobalVars.round_number -1) % GlobalVars.teams.size();
    }

    // Get team color
    public static int getTeamColor(int team_number) {
        // Indices 0 to 7 have fixed opaque colors. Any other index, including a negative one,
        // falls through to black.
        int color = Color.BLACK;
        switch(team_number){
            case 0: color = 0xFFAAAAAA;
                break;
            case 1: color = 0xFFFF6666;
                break;
            case 2: color = 0xFF1A8CFF;
                break;
            case 3: color = 0xFF99FF99;
                break;
            case 4: color = 0xFFFF99FF;
                break;
            case 5: color = 0xFFFFFF99;
                break;
            case 6: color = 0xFF99FFFF;
                break;
            case 7: color = 0xFFFFCC99;
                break;
            default: break;
        }
        return color;
    }
}
