/*
 * Pins down the money helpers: conversion to and from whole cents with its rounding and int range,
 * and fixed-scale text formatting.
 */
package com.fenbevia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class MoneyUtilsTest {

	@Test
	void toCentsArredondaHalfUpENuloViraZero() {
		// 10.555 rounds half up to 1056 cents and 10.554 down to 1055; -1.005 gives -101, so the
		// half rounds away from zero.
		assertEquals(1056, MoneyUtils.toCents(new BigDecimal("10.555")));
		assertEquals(1055, MoneyUtils.toCents(new BigDecimal("10.554")));
		assertEquals(-101, MoneyUtils.toCents(new BigDecimal("-1.005")));
		assertEquals(0, MoneyUtils.toCents(null));
	}

	@Test
	void toCentsForaDoIntervaloDeIntFalha() {
		// 21474836.47 is exactly Integer.MAX_VALUE cents; one cent more overflows int and must
		// throw, even through toCentsOrZero.
		assertEquals(Integer.MAX_VALUE, MoneyUtils.toCents(new BigDecimal("21474836.47")));
		assertThrows(ArithmeticException.class, () -> MoneyUtils.toCents(new BigDecimal("21474836.48")));
		assertThrows(ArithmeticException.class, () -> MoneyUtils.toCentsOrZero(new BigDecimal("21474836.48")));
	}

	@Test
	void fromCentsTemEscalaDoisENuloViraZero() {
		// Results have scale 2, and BigDecimal.equals compares scale, so 0 must give 0.00, while
		// null gives BigDecimal.ZERO with scale 0.
		assertEquals(new BigDecimal("10.56"), MoneyUtils.fromCents(1056));
		assertEquals(new BigDecimal("0.00"), MoneyUtils.fromCents(0));
		assertEquals(new BigDecimal("-0.05"), MoneyUtils.fromCents(-5));
		assertEquals(BigDecimal.ZERO, MoneyUtils.fromCents(null));
	}

	@Test
	void formatAmountCompletaCasasSemArredondar() {
		// Pads without rounding: 1E+3 prints plainly as 1000.00, null prints as the text null, and
		// 10.555 throws because it would need rounding.
		assertEquals("10.50", MoneyUtils.formatAmount(new BigDecimal("10.5"), 2));
		assertEquals("1000.00", MoneyUtils.formatAmount(new BigDecimal("1E+3"), 2));
		assertEquals("null", MoneyUtils.formatAmount(null, 2));
		assertThrows(ArithmeticException.class, () -> MoneyUtils.formatAmount(new BigDecimal("10.555"), 2));
		assertThrows(IllegalArgumentException.class, () -> MoneyUtils.formatAmount(BigDecimal.ONE, -1));
	}
}
