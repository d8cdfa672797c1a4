/*
 * Draws words from the words table without repeats until a language's selected levels run out, and
 * maintains that table. Constructing a Word picks a random unused id for a language and set of
 * levels, marks it used, then loads its text. When every matching word has been used, the
 * language's used flags are cleared and the draw is retried. Most static queries open and close
 * their own SQLiteDB, but insertWord and deleteWordByID run on a connection the caller has opened.
 */
package hr.cymetra.aliasparty.model;

import android.content.ContentValues;
import android.database.Cursor;

import hr.cymetra.aliasparty.GlobalVars;
import hr.cymetra.aliasparty.helpers.SQLiteDB;

import java.util.ArrayList;

public class Word {
    int id;
    String word;
    String lang;
    /**
     * Stays false until setCorrect records the outcome.
     */
    boolean is_correct;

    /**
     * id is -1 when the language and levels have no words, and getWordByID then gives null.
     */
    public Word(String lang, ArrayList<Integer> levels) {
        this.lang = lang;
        id = getRandomWordID(lang, levels);
        word = getWordByID(id);
    }

    // Database - insert word
    public static void insertWord(int id, String word, String lang, int level, SQLiteDB sqLiteDB) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", id);
        contentValues.put("word", word);
        contentValues.put("lang", lang);
        contentValues.put("level", level);

        // Deleting any row with the same id first means a repeated id replaces the old row instead
        // of adding a second one.
        deleteWordByID(id, sqLiteDB);
        sqLiteDB.db.insert("words", null, contentValues);
    }

    public static int getRandomWordID(String lang, ArrayList<Integer> levels) {
        SQLiteDB sqLiteDB = new SQLiteDB(GlobalVars.context);
        sqLiteDB.open();
        int id;

        // Filter level
        String levels_string = "";
        // Builds the SQL level filter. For levels [1, 2]: i=0 adds " AND (level=1" and then " OR
        // level=1", i=1 adds " OR level=2", and i=2 closes with ")". The result is " AND (level=1
        // OR level=1 OR level=2)", where the repeated first term does not change which rows match.
        // An empty list adds no filter, so all levels count.
        if(levels.size() > 0) {
            for(int i=0; i<=levels.size(); ++i){
                if(i==0){
                    levels_string += " AND (level=" + levels.get(i);
                }
                if(i==levels.size()) {
                    levels_string += ")";
                }
                else {
                    levels_string += " OR level=" + levels.get(i);
                }
            }
        }

        // Check if db empty for chosen language
        Cursor cursor = sqLiteDB.db.rawQuery("SELECT count(id) FROM words WHERE lang = ?" + levels_string + ";", new String[]{lang});
        cursor.moveToFirst();
        // When no words match, the result is -1 and no used flags are touched.
        if(Integer.parseInt(cursor.getString(0))>0) {
            // Check if empty unused for chosen language
            cursor.close();
            cursor = sqLiteDB.db.rawQuery("SELECT count(id) FROM words WHERE lang = ? AND used = 0" + levels_string + ";", new String[]{lang});
            cursor.moveToFirst();
            if (Integer.parseInt(cursor.getString(0))>0) {
                // Get random not used word from selected language
                cursor.close();
                // ORDER BY RANDOM() LIMIT 1 picks one of the unused rows at random. Marking it
                // used right after keeps later draws from repeating it until the pool is reset.
                cursor = sqLiteDB.db.rawQuery("SELECT id FROM words WHERE lang = ? AND used = 0" + levels_string + " ORDER BY RANDOM() LIMIT 1;", new String[]{lang});
                cursor.moveToFirst();
                id = Integer.parseInt(cursor.getString(0));
                // Set this word as used
                sqLiteDB.db.execSQL("UPDATE words SET used = 1 WHERE id = " + cursor.getString(0) + ";");
            }
            else {
                // Set all words to unused
                sqLiteDB.db.execSQL("UPDATE words SET used = 0 WHERE lang = ?;", new Object[]{lang});
                // Repeat get random
                id = getRandomWordID(lang, levels);
            }
        }
        else {
            id = -1;
        }
        cursor.close();
        sqLiteDB.close();
        return id;
    }

    // Database - get word
    public static String getWordByID(int id) {
        SQLiteDB sqLiteDB = new SQLiteDB(GlobalVars.context);
        sqLiteDB.open();
        Cursor cursor = sqLiteDB.db.rawQuery("SELECT word FROM words WHERE id = " + id + ";", null);
        // An id of -1, or any id with no row, yields no first row, so the result is null.
        String result_string = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        sqLiteDB.close();
        return result_string;
    }

    // DATABASE delete all records
    public static void deleteAllWords() {
        SQLiteDB sqLiteDB = new SQLiteDB(GlobalVars.context);
        sqLiteDB.open();
        //Delete all
        sqLiteDB.db.delete("words",null,null);
        sqLiteDB.close();
    }

    // DATABASE delete record by id
    public static void deleteWordByID(int id, SQLiteDB db) {
        db.db.delete("words","id=" + id,null);
    }

    // DATABASE get nr of words
    public static int getWordCount(String lang) {
        SQLiteDB sqLiteDB = new SQLiteDB(GlobalVars.context);
        sqLiteDB.open();
        // -1 remains only if the count query returns no row. A language with no words otherwise
        // gives 0.
        int count = -1;

        // Count words for chosen language
        Cursor cursor = sqLiteDB.db.rawQuery("SELECT count(id) FROM words WHERE lang = ?", new String[]{lang});
        if(cursor.moveToFirst()) {
            count = Integer.parseInt(cursor.getString(0));
        }
        cursor.close();
        sqLiteDB.close();
        return count;
    }

    // Get/Set

    public int getId() {
        return id;
    }

    public String getWord() {
        return word;
    }

    public String getLang() {
        return lang;
    }

    public void setCorrect() {
        is_correct = true;
    }

    public void setIncorrect() {
        is_correct = false;
    }

    public boolean isCorrect() {
        return is_correct;
    }
}
