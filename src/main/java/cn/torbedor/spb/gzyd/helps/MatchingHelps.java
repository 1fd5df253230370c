package cn.torbedor.spb.gzyd.helps;

/**
 * Input checks; each is false for null.
 */
public class MatchingHelps {

	/** A mainland mobile number, the same pattern as LoginUtils.checkPhoneNum. */
	public static boolean isMobileNo(String text) {
		return text != null && text.matches("^1[3,4,5,7,8]\\d{9}$");
	}

	public static boolean isEmail(String text) {
		return text != null && text.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	/** Chinese characters only. */
	public static boolean checkNameChinese(String text) {
		return text != null && text.matches("^[\\u4e00-\\u9fa5]+$");
	}

	/** A bank card number: 16 to 19 digits. */
	public static boolean checkBankCard(String text) {
		return text != null && text.matches("^\\d{16,19}$");
	}
}
