package hr.cymetra.aliasparty.helpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import hr.cymetra.aliasparty.GlobalVars;
import hr.cymetra.aliasparty.R;
import hr.cymetra.aliasparty.model.Settings;
import hr.cymetra.aliasparty.model.Word;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WordsUpdater {

	private Context _ctx;
	private OnEventListener mEventListener;
	private ProgressDialog _progress;
	
	public interface OnEventListener { 
		public void onSuccess(int new_words_count); 
		public void onError(); 
	}
	
	public WordsUpdater(Context ctx) {
		_ctx = ctx;
		_progress = new ProgressDialog(_ctx);
	}
	
	public void setEventListener(OnEventListener eventListener) { 
		mEventListener = eventListener; 
	}
	
	/**
	 * Runs the download on a new thread. The listener must be set first, and both callbacks run on
	 * that thread, not the UI thread.
	 */
	public void updateWords() {
		_progress.setMessage(_ctx.getString(R.string.main_menu_downloading_words));
		_progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		_progress.setIndeterminate(false);
		_progress.setCanceledOnTouchOutside(false);
		_progress.setMax(1);
		_progress.show();

		new Thread(new Runnable() {	
			public void run() { 
				try {
					//get save date from settings
					Settings s = new Settings();
					s.getSettings();
					
					//if some of words are already saved in local db, first
					//check deleted and only fetch changed entries
					if (Word.getWordCount(GlobalVars.current_lang) > 0) {
						// Only the ids of these entries are used, to remove matching rows locally.
						List<JSONObject> deleted_words = HttpComm.getJSONfromPost("sql.php?o=3" +
								"&lst_upd=" + s.getLastDateUpdated() +
								"&lang=" + GlobalVars.current_lang);
						
						int size = deleted_words.size();		
						_progress.setMax(size <= 0 ? 1 : size);	
						
						//delete obsolete words from local db so they wont be inserted
						SQLiteDB db = new SQLiteDB(GlobalVars.context);					
						db.open();						
						for (JSONObject obj : deleted_words) {
							 try {
								_progress.setProgress(deleted_words.indexOf(obj));
								//delete existing words where id equals deleted words id
								Word.deleteWordByID(Integer.parseInt(obj.getString("id")), db);
					 		 } catch (JSONException | NumberFormatException e) {
								//skip malformed entry
							 }
						}	
						db.close();
					}
					
					//only get words that have changed or have been added since last update
					List<JSONObject> changed_words = HttpComm.getJSONfromPost("sql.php?o=2" +
							"&lst_upd=" + (Word.getWordCount(GlobalVars.current_lang) > 0 ? 
									s.getLastDateUpdated() : "2000-01-01T00:00:00") +
							"&lang=" + GlobalVars.current_lang);
							
					int size = changed_words.size();		
					_progress.setMax(size > 0 ? size : 1);	
					
					SQLiteDB db = new SQLiteDB(GlobalVars.context);					
					db.open();						
					for (JSONObject obj : changed_words) {
						 try {
							_progress.setProgress(changed_words.indexOf(obj));
							//delete existing word with the same id before inserting it again
							Word.deleteWordByID(Integer.parseInt(obj.getString("id")), db);

				 			Word.insertWord(Integer.parseInt(obj.getString("id")), 
				 							 obj.getString("word"), 
				 							 GlobalVars.current_lang,
				 							 Integer.parseInt(obj.getString("level")),
				 							 db);	 			
				 		 } catch (JSONException | NumberFormatException e) {
							//Oops, will not add strange entry
						 }
					}	
					db.close();

					//save the time when fetch was run
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
					s.setLastDateUpdated(sdf.format(new Date()));
					s.saveSettings();
					
					_progress.dismiss();
					// Reports the number of changed or added entries, which may be 0.
					mEventListener.onSuccess(size); 

				} catch (Exception e){
					Log.e("WORDS", e.toString());
					_progress.dismiss();
					mEventListener.onError(); 
				}
			} 
		}).start();
	}
}
