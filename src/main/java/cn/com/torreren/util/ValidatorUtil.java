package cn.com.torreren.util;

import java.util.regex.Pattern;

/**
 * Checks the format of user input.
 */
public class ValidatorUtil {

    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9\\-]+(\\.[A-Za-z0-9\\-]+)*\\.[A-Za-z]{2,}$");

    /**
     * True for an address like name@example.com; null and empty text are not addresses.
     */
    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }
}
