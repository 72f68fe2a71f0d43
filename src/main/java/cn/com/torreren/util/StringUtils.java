package cn.com.torreren.util;

import java.math.BigDecimal;

/**
 * Small string helpers used across the app.
 */
public class StringUtils {

    /**
     * True for null and for "".
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * Rounds a decimal number given as text to two places, half up: "12.345" gives "12.35" and
     * "3" gives "3.00". Empty text gives "", and text that is not a number is returned unchanged.
     */
    public static String roundTwo(String number) {
        if (isEmpty(number)) {
            return "";
        }
        try {
            return new BigDecimal(number.trim()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return number;
        }
    }

    /**
     * A price in yuan with the currency sign and two decimals: "8.5" gives "¥8.50". Empty text
     * gives "".
     */
    public static String formatCNY(String price) {
        if (isEmpty(price)) {
            return "";
        }
        return "\u00A5" + roundTwo(price);
    }
}
