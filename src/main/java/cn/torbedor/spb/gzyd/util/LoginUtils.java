/*
 * Provides one static phone-number check that logs and shows a long toast through the given
 * context when the number fails the pattern.
 */
package cn.torbedor.spb.gzyd.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginUtils {


	/**
	 * 检查手机号是否正确
	 * 
	 * @param phoneNum 手机号
	 * @param context 用于提示的上下文
	 * @return 手机号是否正确
	 */
	public static boolean checkPhoneNum(String phoneNum,Context context) {
		boolean b = false;
		// Requires exactly 11 characters: "1", one character from the bracket class, then nine
		// digits. A null number throws from matcher.
		Pattern p = Pattern.compile("^1[3,4,5,7,8]\\d{9}$");
		Matcher m = p.matcher(phoneNum);
		if (!m.matches()) {
			Log.v("--------", "----------shou ji hao ma bu zheng que");
			Toast.makeText(context, "手机号码不正确", Toast.LENGTH_LONG).show();
		} else {
			// A match already has length 11, so this branch always yields true.
			if (phoneNum.length() < 11 || phoneNum.length() > 11) {
				b = false;
			} else {
				b = true;
			}
		}
		return b;
	}

}
