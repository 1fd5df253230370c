package cn.torbedor.spb.gzyd.helps;

import android.content.Context;
import android.content.SharedPreferences;

public class SOLiteHelps {
	/**
	 * Mode 0 is Context.MODE_PRIVATE. All callers share the one USERS preferences file.
	 */
	public static SharedPreferences sqliteHelps(Context context){
		SharedPreferences settings = context.getSharedPreferences("USERS", 0);
		return settings;

	}
}
