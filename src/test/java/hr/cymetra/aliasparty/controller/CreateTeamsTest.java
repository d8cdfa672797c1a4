/*
 * Drives the team-setup screen as a user would. Players are added through the add dialog, moved
 * and removed with each row's buttons, and read back from the rows of the players list. The start
 * button is checked with too few players, an odd count, enough players, and the player cap.
 * MainGameTest and SettingsTest reuse the static open and addPlayer helpers to reach a game, so
 * each call must still build a fresh screen or fill exactly one dialog.
 */
package hr.cymetra.aliasparty.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import hr.cymetra.aliasparty.AppTest;
import hr.cymetra.aliasparty.GlobalVars;
import hr.cymetra.aliasparty.R;
import hr.cymetra.aliasparty.model.Team;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CreateTeamsTest extends AppTest {

    @Test
    public void playersAreAddedPairedReorderedDeletedAndKeptForTheNextVisit() throws Exception {
        CreateTeams screen = open();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.image_add_players).getVisibility());

        // A name of only spaces counts as blank: the dialog stays open and shows the invalid-name
        // text, and cancel closes it without adding a row.
        Dialog dialog = addPlayer(screen, "   ");
        assertTrue("a blank name keeps the dialog open", dialog.isShowing());
        TextView invalid = dialog.findViewById(R.id.textView_createTeams_invalid_name);
        assertEquals(View.VISIBLE, invalid.getVisibility());
        assertEquals(screen.getString(R.string.createTeams_invalid_name), invalid.getText().toString());
        dialog.findViewById(R.id.button_createTeams_add_new_player_dialog_cancel).performClick();
        assertFalse(dialog.isShowing());

        // " Ana " is stored trimmed as "Ana", and each valid save closes its own dialog.
        for (String name : new String[]{" Ana ", "Ivo", "Maja"})
            assertFalse(addPlayer(screen, name).isShowing());
        assertEquals(List.of("Ana", "Ivo", "Maja"), names(screen));
        // Rows are paired into teams in order: Ana and Ivo share team colour 1, while Maja, who
        // has no partner yet, gets colour 0.
        assertEquals(List.of(Team.getTeamColor(1), Team.getTeamColor(1), Team.getTeamColor(0)), colours(screen));

        // Up on row 2 swaps Maja with Ivo, down on row 0 swaps Ana with Maja, and delete on row 1
        // removes Ana, which leaves Maja and Ivo as a full pair in colour 1.
        rowButton(screen, 2, R.id.button_createTeams_player_up).performClick();
        assertEquals(List.of("Ana", "Maja", "Ivo"), names(screen));
        rowButton(screen, 0, R.id.button_createTeams_player_down).performClick();
        assertEquals(List.of("Maja", "Ana", "Ivo"), names(screen));
        rowButton(screen, 1, R.id.button_createTeams_player_delete).performClick();
        assertEquals(List.of("Maja", "Ivo"), names(screen));
        assertEquals(List.of(Team.getTeamColor(1), Team.getTeamColor(1)), colours(screen));

        screen.findViewById(R.id.button_game_rules).performClick();
        assertTrue(follow(screen) instanceof GameRules);

        // A fresh screen lists the two players kept from the last visit, in the order Ivo, Maja.
        assertEquals(List.of("Ivo", "Maja"), names(open()));
    }

    @Test
    public void startNeedsAnEvenCountOfAtLeastTwoAndTheCapStopsAdding() throws Exception {
        CreateTeams screen = open();
        View start = screen.findViewById(R.id.button_createTeams_start_game);
        // Zero players and one player both give the not-enough toast, three give the odd-count
        // toast, and none of these starts a screen.
        start.performClick();
        assertEquals(screen.getString(R.string.createTeams_not_enough_players), ShadowToast.getTextOfLatestToast());
        addPlayer(screen, "Ana");
        start.performClick();
        assertEquals(screen.getString(R.string.createTeams_not_enough_players), ShadowToast.getTextOfLatestToast());
        addPlayer(screen, "Ivo");
        addPlayer(screen, "Maja");
        start.performClick();
        assertEquals(screen.getString(R.string.createTeams_odd_number_of_players), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        addPlayer(screen, "Luka");
        // A round number left over from an earlier game must be reset to 1 when the new game
        // starts.
        GlobalVars.round_number = 7;
        start.performClick();
        assertTrue(follow(screen) instanceof MainGame);
        assertEquals(1, GlobalVars.round_number);
        assertEquals(2, GlobalVars.teams.size());
        // Four players form two teams, and the player statistics post lists them in the order they
        // were added; statPosts waits up to about 5 s for that post.
        assertTrue(statPosts("1", 1).get(0).endsWith("&pl1=Ana&pl2=Ivo&pl3=Maja&pl4=Luka"));

        // Fills the list up to MAX_PLAYERS: four players are already added, so MAX_PLAYERS - 4
        // more are added here.
        for (int i = 4; i < GlobalVars.MAX_PLAYERS; i++)
            addPlayer(screen, "Igrač " + i);
        // Kept so the next click can be shown to open no dialog: the latest dialog must still be
        // this same object.
        Dialog last = ShadowDialog.getLatestDialog();
        screen.findViewById(R.id.button_createTeams_add_new_player).performClick();
        assertEquals(screen.getString(R.string.createTeams_max_players_reached), ShadowToast.getTextOfLatestToast());
        assertTrue("no dialog opens past the cap", last == ShadowDialog.getLatestDialog());
        assertEquals(GlobalVars.MAX_PLAYERS, names(screen).size());
    }

    @Test
    public void rulesShowTheRulesTextAndBackClosesThem() throws Exception {
        GameRules rules = open(new Intent(RuntimeEnvironment.getApplication(), GameRules.class));
        assertTrue(texts(rules.getWindow().getDecorView()).contains(rules.getString(R.string.game_rules_text)));
        rules.findViewById(R.id.btn_rules_go_back).performClick();
        assertTrue(rules.isFinishing());
    }

    static CreateTeams open() throws Exception {
        return open(new Intent(RuntimeEnvironment.getApplication(), CreateTeams.class));
    }

    /**
     * Clicks add, types the name into the dialog that click opened, and saves. The dialog is
     * returned so callers can check whether it closed.
     */
    static Dialog addPlayer(CreateTeams screen, String name) {
        screen.findViewById(R.id.button_createTeams_add_new_player).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText_createTeams_add_new_player_dialog_name)).setText(name);
        dialog.findViewById(R.id.button_createTeams_add_new_player_dialog_save).performClick();
        return dialog;
    }

    /**
     * The players list, one child row per player, top to bottom.
     */
    private static LinearLayout rows(CreateTeams screen) {
        return (LinearLayout) screen.findViewById(R.id.createTeams_players);
    }

    private static View rowButton(CreateTeams screen, int row, int button) {
        return rows(screen).getChildAt(row).findViewById(button);
    }

    /**
     * Each row's name text, top to bottom.
     */
    private static List<String> names(CreateTeams screen) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows(screen).getChildCount(); i++)
            names.add(((TextView) rows(screen).getChildAt(i).findViewById(R.id.createTeams_player_name)).getText().toString());
        return names;
    }

    /**
     * Each row's background colour; the cast fails for a row whose background is not a
     * ColorDrawable.
     */
    private static List<Integer> colours(CreateTeams screen) {
        List<Integer> colours = new ArrayList<>();
        for (int i = 0; i < rows(screen).getChildCount(); i++)
            colours.add(((ColorDrawable) rows(screen).getChildAt(i).getBackground()).getColor());
        return colours;
    }
}
