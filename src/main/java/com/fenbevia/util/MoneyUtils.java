package com.fenbevia.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.Objects;

public final class MoneyUtils {

    private static final BigDecimal HUNDRED = BigDecimal.valueOf(100);

    private MoneyUtils() {}

    /**
     * Converts BigDecimal amount to cents (int) using scale=2 and HALF_UP rounding.
     * e.g. new BigDecimal("10.555") -> 1056
     *
     * @param amount BigDecimal (reais), preferably scale <= 2
     * @return amount in cents as int
     */
    public static int toCents(BigDecimal amount) {
        // Null counts as zero cents here, while toMinorUnits rejects null.
        if (amount == null) return 0;
        return toMinorUnits(amount, 2, RoundingMode.HALF_UP);
    }

    /**
     * Generic conversion to minor units with configurable scale (e.g. 2) and rounding.
     *
     * @param amount BigDecimal amount (not null)
     * @param fractionDigits number of fractional digits (normally 2)
     * @param roundingMode rounding mode used when scaling up (default HALF_UP)
     * @return value in minor units as int
     */
    public static int toMinorUnits(BigDecimal amount, int fractionDigits, RoundingMode roundingMode) {
        Objects.requireNonNull(amount, "amount required");
        if (fractionDigits < 0) throw new IllegalArgumentException("fractionDigits must be >= 0");
        if (roundingMode == null) roundingMode = RoundingMode.HALF_UP;

        // multiplier = 10^fractionDigits
        BigDecimal multiplier = BigDecimal.ONE.movePointRight(fractionDigits);
        // With 2 digits the multiplier is 100: 10.555 becomes 1055.5, rounded HALF_UP to 1056.
        // Results beyond int range throw ArithmeticException, e.g. 21474836.48 gives 2147483648.
        BigDecimal minor = amount.multiply(multiplier).setScale(0, roundingMode);
        // safe conversion: non-truncating
        return minor.intValueExact();
    }

    /**
     * Returns cents as long safely (nullable-safe).
     * If amount == null returns 0.
     */
    public static long toCentsOrZero(BigDecimal amount) {
        if (amount == null) return 0L;
        // Goes through the int conversion, so amounts beyond int range still throw even though a
        // long is returned.
        return toCents(amount);
    }

    /**
     * Converts an int cents to BigDecimal with default scale 2.
     */
    public static BigDecimal fromCents(Integer cents) {
        // Null gives scale 0; non-null results always have scale 2.
        if (cents == null) return BigDecimal.ZERO;
        return fromMinorUnits(cents, 2);
    }

    /**
     * Converts minor units (long) into BigDecimal with given fraction digits (scale).
     * e.g. minorUnits=1056, fractionDigits=2 -> 10.56
     */
    public static BigDecimal fromMinorUnits(long minorUnits, int fractionDigits) {
        if (fractionDigits < 0) throw new IllegalArgumentException("fractionDigits must be >= 0");
        // Builds the value from its unscaled digits, so 1056 with 2 digits is 10.56 and any long
        // converts exactly.
        return new BigDecimal(BigInteger.valueOf(minorUnits), fractionDigits);
    }

    /**
     * Converts an int cents to BigDecimal, returning zero if input is null.
     */
    public static BigDecimal fromCentsOrNull(Integer cents) {
        // Same result as fromCents and never returns null.
        if (cents == null) return BigDecimal.ZERO;
        return fromCents(cents);
    }

    /**
     * Optional helper to convert minor units in Long to BigDecimal with fractionDigits.
     */
    public static BigDecimal fromMinorUnitsOrNull(Long minorUnits, int fractionDigits) {
        if (minorUnits == null) return null;
        return fromMinorUnits(minorUnits, fractionDigits);
    }

    /**
     * Formats an amount as a decimal string with given fraction digits and dot (not thousands separators).
     * e.g. new BigDecimal("10.5") with 2 digits -> "10.50"
     */
    public static String formatAmount(BigDecimal amount, int fractionDigits) {
        // Null yields the text "null", not an exception.
        if (amount == null) return "null";
        Objects.requireNonNull(amount);
        // No rounding mode is given, so 10.555 with 2 digits throws ArithmeticException, while
        // 10.5 pads to "10.50".
        if (fractionDigits < 0) throw new IllegalArgumentException("fractionDigits must be >= 0");
        // ensure scale
        BigDecimal scaled = amount.setScale(fractionDigits);
        // use plain string (no scientific notation)
        return scaled.toPlainString();
    }
}
