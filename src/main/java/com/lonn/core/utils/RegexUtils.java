/*
 * Matches the whole string against the regex, and returns false for null input instead of
 * throwing.
 */
package com.lonn.core.utils;

import java.util.regex.Pattern;

public class RegexUtils {

    public static boolean matches(String regex, String input) {
        return input != null && Pattern.matches(regex, input);
    }
}
