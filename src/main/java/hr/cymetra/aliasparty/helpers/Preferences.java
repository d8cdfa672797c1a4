/*
 * Reads and writes string values in the private SharedPreferences file named Preferences through
 * GlobalVars.context, which must be set before any call.
 */
package hr.cymetra.aliasparty.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import hr.cymetra.aliasparty.GlobalVars;

import java.util.Calendar;
import java.util.TimeZone;

public class Preferences {
	static final String PREFS_NAME = "Preferences";

	public static String getPreferenceString(String key, String defValue) {
	    SharedPreferences settings = GlobalVars.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    return settings.getString(key, defValue);
	}

	public static void setPreferenceString(String key, String value) {
		SharedPreferences settings = GlobalVars.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		// commit writes synchronously, so the value is stored when this returns.
		editor.commit();
	}
	
	public static boolean isXmasModeOn() {
	    String val = getPreferenceString("fx_xmas_mode", "true");
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		int month = calendar.get(Calendar.MONTH) + 1; //month returns 11 for December
		// The flag defaults to "true", so the mode is on in December and January unless
		// fx_xmas_mode holds another value. In March, month is 3 and the result is false.
		return val.equals("true") && (month==12 || month == 1);
	}
}
