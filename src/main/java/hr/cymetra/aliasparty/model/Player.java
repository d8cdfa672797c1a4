/*
 * Holds one player's name, list position, database row id, team and per-game correct and incorrect
 * counts, and copies each count change into that player's row of the players table. getAllPlayers
 * rebuilds GlobalVars.players from the table. insertPlayerToDb sets db_id, and every later update
 * and delete uses it to find the row. Each database method opens its own SQLiteDB on
 * GlobalVars.context and closes it before returning.
 */
package hr.cymetra.aliasparty.model;

import android.content.ContentValues;
import android.database.Cursor;

import hr.cymetra.aliasparty.GlobalVars;
import hr.cymetra.aliasparty.helpers.SQLiteDB;

public class Player {
    String name;
    /**
     * Position in the in-memory player list, assigned when loading from
     * GlobalVars.getMaxPlayerPosition(); it is separate from db_id.
     */
    public int id;
    /**
     * Row id in the players table. The UPDATE and DELETE statements match on it, so
     * insertPlayerToDb or getAllPlayers must set it first.
     */
    int db_id;
    int points_correct;
    int points_incorrect;
    Team team;

    public Player() {
        resetPlayer();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPoints_correct() {
        return points_correct;
    }

    /**
     * Raises both the in-memory count and the stored times_correct column. resetPlayer clears only
     * the in-memory count, so the stored total keeps growing across games.
     */
    public void incrementCorrectPoints() {
        ++points_correct;
        incrementCorrectDbPoints();
    }

    public int getPoints_wrong() {
        return points_incorrect;
    }

    public void incrementIncorrectPoints() {
        ++points_incorrect;
        incrementIncorrectDbPoints();
    }

    /**
     * Net score. For example, 5 correct and 2 incorrect give 3, and the result is negative when
     * misses outnumber hits.
     */
    public int getPointsSum() {
        return points_correct - points_incorrect;
    }

    public Team getTeam() {
        return team;
    }

    public void setTeam(Team team) {
        this.team = team;
    }

    public int getID() {
        return id;
    }

    public void setID(int id) { this.id = id; }

    public int getDbID() {
        return db_id;
    }

    public void setDbID(int id) { this.db_id = id; }

    void resetPlayer() {
        points_correct = 0;
        points_incorrect = 0;
    }

    public static void resetPlayers() {
        for(Player player : GlobalVars.players) {
            player.resetPlayer();
        }
    }

    // DATABASE
    public void insertPlayerToDb() {
        SQLiteDB sqLiteDB = new SQLiteDB(GlobalVars.context);
        sqLiteDB.open();

        // Values for table fields
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", name);
        // SQLiteDatabase.insert returns the new row id, or -1 on error, and that value is kept as
        // db_id.
        db_id = (int) sqLiteDB.db.insert("players", null, contentValues);
        sqLiteDB.close();
    }

    public void deletePlayerFromDb() {
        SQLiteDB sqLiteDB = new SQLiteDB(GlobalVars.context);
        sqLiteDB.open();
        sqLiteDB.db.execSQL("DELETE FROM players WHERE id = " + db_id + ";");
        sqLiteDB.close();
    }

    public void incrementCorrectDbPoints() {
        SQLiteDB sqLiteDB = new SQLiteDB(GlobalVars.context);
        sqLiteDB.open();
        sqLiteDB.db.execSQL("UPDATE players SET times_correct = times_correct+1 WHERE id = " + db_id + ";");
        sqLiteDB.close();
    }

    public void incrementIncorrectDbPoints() {
        SQLiteDB sqLiteDB = new SQLiteDB(GlobalVars.context);
        sqLiteDB.open();
        sqLiteDB.db.execSQL("UPDATE players SET times_incorrect = times_incorrect+1 WHERE id = " + db_id + ";");
        sqLiteDB.close();
    }

    public static void getAllPlayers() {
        // Clearing first means each call replaces the list rather than appending a second copy of
        // every player.
        GlobalVars.players.clear();

        SQLiteDB sqLiteDB = new SQLiteDB(GlobalVars.context);
        sqLiteDB.open();
        Cursor cursor = sqLiteDB.db.rawQuery("SELECT id,name FROM players;", null);

        if (cursor.moveToFirst()) {
            do {
                Player player = new Player();
                // Each position is computed after the previous player was added, so the list's
                // current contents decide it.
                player.setID(GlobalVars.getMaxPlayerPosition() + 1);  // Positions array
                player.setDbID(cursor.getInt(0));  // ID row table players
                player.setName(cursor.getString(1));
                GlobalVars.players.add(player);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        sqLiteDB.close();
    }

}
