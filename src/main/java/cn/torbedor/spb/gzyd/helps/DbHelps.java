/*
 * Each getUtils call creates a DbUtils for the given name with debug logging and transactions on,
 * and overwrites the shared static field.
 */
package cn.torbedor.spb.gzyd.helps;

import android.content.Context;

import com.lidroid.xutils.DbUtils;

public class DbHelps {
	private static DbUtils utils;

	public static DbUtils getUtils(Context context, String tablename) {
		utils = DbUtils.create(context, tablename);
		utils.configDebug(true);
		utils.configAllowTransaction(true);
		return utils;
	}

}
