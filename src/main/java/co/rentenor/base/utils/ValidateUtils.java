package co.rentenor.base.utils;

import java.util.regex.Pattern;

/**
 * Input format checks.
 */
public class ValidateUtils {

	/**
	 * Mainland mobile number: 11 digits, "1" followed by 3 to 9.
	 */
	private static final Pattern MOBILE_NUMBER = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * True for a mobile number such as "13812345678"; null, blanks, spaces or a country prefix
	 * give false.
	 */
	public static boolean isMobileNumber(String number) {
		return number != null && MOBILE_NUMBER.matcher(number).matches();
	}
}
