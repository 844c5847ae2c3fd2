/*
 * Matches the whole name against one pattern: one or more allowed characters, so empty or null
 * fails.
 */
package com.torratro.util;

import java.util.regex.Pattern;

public class RegexpHelper {

    /** No control characters and none of \ / : * ? " < > | */
    private static final Pattern FILE_NAME = Pattern.compile("[^\\p{Cntrl}\\\\/:*?\"<>|]+");

    public static boolean isFileNameValid(CharSequence name) {
        return name != null && FILE_NAME.matcher(name).matches();
    }
}
