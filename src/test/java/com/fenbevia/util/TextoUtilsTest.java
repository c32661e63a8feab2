/*
 * Fixes the expected output of the text helpers: accent and symbol removal, whitespace folding,
 * currency formatting under a set default locale, Brazilian phone masks, the fields of a 44-digit
 * NF-e access key, EAN-13 check digits and splitting text into lines or fixed-size pieces.
 */
package com.fenbevia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class TextoUtilsTest {

	@Test
	void acentosECaracteresEspeciais() {
		// removerAcentos also turns & into E, while retirarAcentos with false keeps it.
		assertEquals("Acao E Cia", TextoUtils.removerAcentos("Ação & Cia"));
		assertEquals("Acao & Cia", TextoUtils.retirarAcentos("Ação & Cia", false));
		// Parentheses, brackets, hyphens, dots and slashes are dropped rather than replaced by
		// spaces, so 1.2/3 becomes 123 while the spaces between words stay.
		assertEquals("Joao da Silva123", TextoUtils.removeTodosCaracteresEspeciais("João (da) Silva-[1.2/3]"));
		assertEquals("a b", TextoUtils.ajustaEspacos("  a \t  b  "));
		assertEquals("0123", TextoUtils.retornaSomenteNumeros("ab0-1.2/3"));
	}

	@Test
	void moedaPtBrComESemSimbolo() {
		// The default locale is shared by the whole JVM, so it is restored in finally to keep
		// later tests from running under pt-BR.
		Locale anterior = Locale.getDefault();
		Locale.setDefault(new Locale("pt", "BR"));
		try {
			assertEquals("1.234,50", TextoUtils.formatarValorSemSimboloMoeda(new BigDecimal("1234.5")));
			// No space is expected between R$ and the digits.
			assertEquals("R$1.234,50", TextoUtils.formatarValorSemEspacoSimboloMoeda(new BigDecimal("1234.5")));
			assertEquals("0,00", TextoUtils.formatarValorSemSimboloMoeda(null));
			// The American format ignores the pt-BR default: comma for grouping, dot for decimals.
			assertEquals("1,234.50", TextoUtils.formatarValorPadraoAmericano(new BigDecimal("1234.5")));
		} finally {
			Locale.setDefault(anterior);
		}
	}

	@Test
	void mascarasDeTelefone() {
		// With true the country code 55 is put in front; a number given without area code gets 00
		// in front instead.
		assertEquals("5511999990000", TextoUtils.removeMascaraTelefone("(11) 99999-0000", true));
		assertEquals("0033334444", TextoUtils.removeMascaraTelefone("3333-4444", false));
		// A letter anywhere in the number makes the result null.
		assertNull(TextoUtils.removeMascaraTelefone("(11) 9999-abcd", false));
		assertEquals("11", TextoUtils.retornaDddTelefone("(11) 99999-0000"));
		assertEquals("999990000", TextoUtils.retornaTelefoneSemDdd("(11) 99999-0000"));
		assertTrue(TextoUtils.validaTelefoneCelular("(11) 99999-0000"));
		assertFalse(TextoUtils.validaTelefoneCelular("(11) 3333-4444"));
	}

	@Test
	void partesDaChaveDaNfe() {
		// Fields read as 35|26|12|12345678000199|65|001|000001234|1|12345678|6, widths
		// 2+2+2+14+2+3+9+1+8+1 = 44; with one digit removed, isChaveNf must be false.
		String chave = "35261212345678000199650010000012341123456786";
		assertTrue(TextoUtils.isChaveNf(chave));
		assertFalse(TextoUtils.isChaveNf(chave.substring(1)));
		assertEquals("35", TextoUtils.retornaCufChaveNf(chave));
		assertEquals("26", TextoUtils.retornaAnoChaveNf(chave));
		assertEquals("12", TextoUtils.retornaMesChaveNf(chave));
		assertEquals("12345678000199", TextoUtils.retornaCnpjChaveNf(chave));
		assertEquals("65", TextoUtils.retornaModChaveNf(chave));
		assertEquals("001", TextoUtils.retornaSerieChaveNf(chave));
		assertEquals("000001234", TextoUtils.retornaNnfChaveNf(chave));
		assertEquals("1", TextoUtils.retornaTpEmisChaveNf(chave));
		assertEquals("12345678", TextoUtils.retornaCnfChaveNf(chave));
		assertEquals("6", TextoUtils.retornaDvChaveNf(chave));
	}

	@Test
	void digitoVerificadorEan13() {
		// The code is zero-padded to nine digits after 789; weights 1,3,1,3… on 789000000123 give
		// 7+24+9+3+2+9 = 54, so the check digit is 6, and for 0 the sum 40 gives 0.
		assertEquals("7890000001236", TextoUtils.gerarEanBaseadoNoCodigoInterno(123));
		assertEquals("7890000000000", TextoUtils.gerarEanBaseadoNoCodigoInterno(0));
	}

	@Test
	void quebraDeLinhas() {
		// With width 5 each line keeps the space after its word, and the last line gets no
		// separator.
		assertEquals("aaa \nbbb \nccc", TextoUtils.breakStringToLines("aaa bbb ccc", 5, "\n"));
		// Both split variants must agree, with a shorter last piece when the length is not a
		// multiple of the size.
		assertEquals(List.of("abc", "def", "g"), TextoUtils.dividirEmPartes("abcdefg", 3));
		assertEquals(List.of("abc", "def", "g"), TextoUtils.dividirEmPartesTipo2("abcdefg", 3));
	}
}
