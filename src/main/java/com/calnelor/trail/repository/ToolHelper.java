/*
 * Builds a month key of the current year and month followed by a fixed "01", and checks whether a
 * given key differs from it.
 */
package com.calnelor.trail.repository;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class ToolHelper {

    public static String generateCurrentDateKey() {
        return LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMM")) + "01";
    }

    public static boolean isNotCurrentMonth(String currentDateKey) {
        // A null argument throws NullPointerException.
        return !currentDateKey.equals(generateCurrentDateKey());
    }
}
