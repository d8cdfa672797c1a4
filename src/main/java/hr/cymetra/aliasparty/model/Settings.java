/*
 * Keeps the game's options in memory and moves them to and from shared preferences through the
 * Preferences helper, storing every value as a string. getSettings loads each key and falls back
 * to a default when the key is absent. saveSettings writes all fields back, so callers normally
 * load, change fields through the setters, then save. The fields hold plain ints and strings
 * rather than the enum types declared here. getSettings also creates the installation identifier
 * the first time it finds none.
 */
package hr.cymetra.aliasparty.model;

import hr.cymetra.aliasparty.helpers.Preferences;

import java.util.UUID;

public class Settings {

    /**
     * Bounds for the numeric options, kept by the settings screen's buttons; the setters here store
     * values as given without clamping to them.
     */
    public static final int TARGET_POINTS_MIN = 10;
    public static final int TARGET_POINTS_MAX = 1000;
    public static final int TIME_LIMIT_MIN = 10;
    public static final int TIME_LIMIT_MAX = 300;
    public static final int SUCCESSIVE_CORRECT_LIMIT_MIN = 1;
    public static final int SUCCESSIVE_CORRECT_LIMIT_MAX = 100;
    public static final int SUCCESSIVE_INCORRECT_LIMIT_MIN = 1;
    public static final int SUCCESSIVE_INCORRECT_LIMIT_MAX = 100;

    // Enums
    public enum SUCCESSIVE_CORRECT_ACTION {
        NOTHING,
        EVERYONE_DRINK_ONE_SIP,
        YOU_CHALLENGE_ONE_TEAM,
        RANDOM
    }

    public enum SUCCESSIVE_INCORRECT_ACTION {
        NOTHING,
        TEAM_TO_YOUR_LEFT_CHALLENGE_YOU,
        TEAM_TO_YOUR_RIGHT_CHALLENGE_YOU,
        CHOOSE_ONE_TEAM_TO_CHALLENGE_YOU,
        YOU_DRINK_HALF_CUP,
        YOU_DRINK_WHOLE_CUP,
        RANDOM
    }

    public enum GAME_MODES {
        CLASSIC,
        PLAYER_MATCHING
    }

    public enum PLAYER_MATCHING_MODES {
        BEST_WORST,
        BEST_2ndBEST,
    }

    // Attributes
    private String app_UUID;
    /**
     * Numeric options are ints in memory but stored as decimal strings. getSettings parses them
     * with Integer.parseInt, so a non-numeric stored value throws NumberFormatException.
     */
    private int target_points;
    private int time_limit;
    private int successive_correct_limit;
    private int successive_incorrect_limit;
    /**
     * Streak actions are kept as the stored text, with no conversion to numbers.
     */
    private String successive_correct_action;
    private String successive_incorrect_action;
    private int game_mode;
    /**
     * This flag and the three word-level flags are stored as the strings "true" or "false", not as
     * booleans.
     */
    private String fx_xmas_mode;
    private int player_matching_mode;
    /**
     * Timestamp text, read and saved without parsing.
     */
    private String last_date_updated;
    private String word_level_easy;
    private String word_level_medium;
    private String word_level_hard;

    // Get settings from shared preferences or default value
    public void getSettings() {
        // The placeholder "xxx" means no identifier has been saved yet, and the check below
        // replaces it.
        app_UUID = Preferences.getPreferenceString("app_UUID", "xxx");
        // Defaults used when a key is missing: target 20, time limit 60, correct streak limit 5,
        // incorrect streak limit 3.
        target_points = Integer.parseInt(Preferences.getPreferenceString("target_points", "20"));
        time_limit = Integer.parseInt(Preferences.getPreferenceString("time_limit", "60"));
        successive_correct_limit = Integer.parseInt(Preferences.getPreferenceString("successive_correct_limit", "5"));
        successive_incorrect_limit = Integer.parseInt(Preferences.getPreferenceString("successive_incorrect_limit", "3"));
        // Both action defaults are the string "0", kept as text, while game_mode and
        // player_matching_mode below default to the number 0.
        successive_correct_action = Preferences.getPreferenceString("successive_correct_action", "0");
        successive_incorrect_action = Preferences.getPreferenceString("successive_incorrect_action", "0");
        game_mode = Integer.parseInt(Preferences.getPreferenceString("game_mode", "0"));
        player_matching_mode = Integer.parseInt(Preferences.getPreferenceString("player_matching_mode", "0"));
        last_date_updated = Preferences.getPreferenceString("last_date_updated", "2019-01-16T00:00:00");
        fx_xmas_mode = Preferences.getPreferenceString("fx_xmas_mode", "true");
        word_level_easy = Preferences.getPreferenceString("word_level_easy", "true");
        word_level_medium = Preferences.getPreferenceString("word_level_medium", "true");
        word_level_hard = Preferences.getPreferenceString("word_level_hard", "false");

        // The identifier is generated only on a load that finds the placeholder. After the save
        // below, the stored value is a real UUID, so later loads keep the same one. The save also
        // writes every other field just loaded, turning defaults into stored preference values.
        if(app_UUID.compareTo("xxx") == 0) {  // unique id, created only once
            app_UUID = UUID.randomUUID().toString();
            saveSettings();
        }
    }

    /**
     * Writes every field as it currently stands. On an instance that never ran getSettings, the
     * numeric options are still 0 and would be saved that way, so call getSettings first.
     */
    public void saveSettings() {
        Preferences.setPreferenceString("app_UUID", app_UUID);
        Preferences.setPreferenceString("target_points", Integer.toString(target_points));
        Preferences.setPreferenceString("time_limit", Integer.toString(time_limit));
        Preferences.setPreferenceString("successive_correct_limit", Integer.toString(successive_correct_limit));
        Preferences.setPreferenceString("successive_incorrect_limit", Integer.toString(successive_incorrect_limit));
        Preferences.setPreferenceString("successive_correct_action", successive_correct_action);
        Preferences.setPreferenceString("successive_incorrect_action", successive_incorrect_action);
        Preferences.setPreferenceString("game_mode", Integer.toString(game_mode));
        Preferences.setPreferenceString("player_matching_mode", Integer.toString(player_matching_mode));
        Preferences.setPreferenceString("last_date_updated", last_date_updated);
        Preferences.setPreferenceString("fx_xmas_mode", fx_xmas_mode);
        Preferences.setPreferenceString("word_level_easy", word_level_easy);
        Preferences.setPreferenceString("word_level_medium", word_level_medium);
        Preferences.setPreferenceString("word_level_hard", word_level_hard);
    }

    /**
     * There is no setter, so this value changes only inside getSettings.
     */
    public String getApp_UUID() {
        return app_UUID;
    }

    public int getTarget_points() {
        return target_points;
    }

    public void setTarget_points(int target_points) {
        this.target_points = target_points;
    }

    public int getTime_limit() {
        return time_limit;
    }

    public void setTime_limit(int time_limit) {
        this.time_limit = time_limit;
    }

    public int getSuccessive_correct_limit() {
        return successive_correct_limit;
    }

    public void setSuccessive_correct_limit(int successive_correct_limit) {
        this.successive_correct_limit = successive_correct_limit;
    }

    public int getSuccessive_incorrect_limit() {
        return successive_incorrect_limit;
    }

    public void setSuccessive_incorrect_limit(int successive_incorrect_limit) {
        this.successive_incorrect_limit = successive_incorrect_limit;
    }

    public String getSuccessive_correct_action() {
        return successive_correct_action;
    }

    public void setSuccessive_correct_action(String successive_correct_action) {
        this.successive_correct_action = successive_correct_action;
    }

    public String getSuccessive_incorrect_action() {
        return successive_incorrect_action;
    }

    public void setSuccessive_incorrect_action(String successive_incorrect_action) { this.successive_incorrect_action = successive_incorrect_action; }

    public int getGame_mode() {
        return game_mode;
    }

    public void setGame_mode(int game_mode) {
        this.game_mode = game_mode;
    }

    /**
     * Backed by the fx_xmas_mode preference key, whose name differs from this accessor's.
     */
    public String getXmasMode() {
        return fx_xmas_mode;
    }

    public void setXmasMode(String fx_xmas_mode) {
        this.fx_xmas_mode = fx_xmas_mode;
    }

    public int getPlayer_matching_mode() {
        return player_matching_mode;
    }

    public void setPlayer_matching_mode(int player_matching_mode) {
        this.player_matching_mode = player_matching_mode;
    }

    public String getLastDateUpdated() {
        return last_date_updated;
    }

    public void setLastDateUpdated(String last_date_updated) {
        this.last_date_updated = last_date_updated;
    }

    /**
     * Each word-level flag is a separate string saved under its own key. Nothing here links the
     * three or requires any of them to be "true".
     */
    public String getWord_level_easy() {
        return word_level_easy;
    }

    public void setWord_level_easy(String word_level_easy) {
        this.word_level_easy = word_level_easy;
    }

    public String getWord_level_medium() {
        return word_level_medium;
    }

    public void setWord_level_medium(String word_level_medium) {
        this.word_level_medium = word_level_medium;
    }

    public String getWord_level_hard() {
        return word_level_hard;
    }

    public void setWord_level_hard(String word_level_hard) {
        this.word_level_hard = word_level_hard;
    }
}
