/*
 * Checks the external id built from the end of a CNPJ and a timestamp.
 */
package com.fenbevia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDateTime;

import org.junit.jupiter.api.Test;

class FenbeViaUtilsTest {

	@Test
	void externalIdUsaFinalDoCnpjEDataHoraAteMilissegundos() {
		LocalDateTime data = LocalDateTime.of(2026, 3, 7, 9, 5, 4, 12_000_000);
		// Expected is the last four digits 0199, a hyphen, then ddMMyyHHmmssSSS; 12,000,000
		// nanoseconds give the millisecond part 012.
		assertEquals("0199-070326090504012", FenbeViaUtils.externalId("12345678000199", data));
		// An input shorter than four characters is kept whole.
		assertEquals("12-070326090504012", FenbeViaUtils.externalId("12", data));
	}
}
