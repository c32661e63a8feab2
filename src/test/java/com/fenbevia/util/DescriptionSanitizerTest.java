package com.fenbevia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class DescriptionSanitizerTest {

	@Test
	void tiraAcentosSimbolosEControlesEmMaiusculas() {
		assertEquals("ACAI GRANDE", DescriptionSanitizer.sanitizeProductDescricao("  Açaí\tgrande! "));
		assertEquals("CAFE 500G EXTRA_FORTE", DescriptionSanitizer.sanitizeForSearch("Café 500g – extra_forte"));
		assertEquals("X -Y", DescriptionSanitizer.sanitizeForSearch("x\u0007\uD83D\uDE00-y"));
		assertEquals("", DescriptionSanitizer.sanitizeForSearch("!!!"));
		assertEquals("", DescriptionSanitizer.sanitizeForSearch("   "));
		assertNull(DescriptionSanitizer.sanitizeForSearch(null));
	}
}
