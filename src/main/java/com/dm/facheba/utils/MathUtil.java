/*
 * Parses a numeric string and rounds it to two decimal places for display.
 */
package com.dm.facheba.utils;

import java.math.BigDecimal;

public class MathUtil {
    public static BigDecimal decimal(String num) {
        BigDecimal value = BigDecimal.valueOf(Double.valueOf(num));
        // Ties go toward zero: "1.005" gives 1.00 and "1.006" gives 1.01.
        return value.setScale(2, BigDecimal.ROUND_HALF_DOWN);
    }
}
