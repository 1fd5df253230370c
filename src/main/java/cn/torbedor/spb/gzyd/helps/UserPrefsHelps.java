package cn.torbedor.spb.gzyd.helps;

import android.content.Context;
import android.content.SharedPreferences;

public class UserPrefsHelps {
	/**
	 * All callers share the one private USERS preferences file.
	 */
	public static SharedPreferences getPrefs(Context context){
		return context.getSharedPreferences("USERS", Context.MODE_PRIVATE);

	}
}
