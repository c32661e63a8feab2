package com.fenbevia.util;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.apache.commons.lang.StringUtils;

public class FenbeViaUtils {

	/**
	 * Gera o external id a partir dos 4 últimos dígitos do CNPJ e da data/hora do pedido.
	 */
	public static String externalId(String cnpj, LocalDateTime dataHoraPedido) {
		// Shorter values are kept whole. Ids collide for the same CNPJ ending within one
		// millisecond.
		String right = StringUtils.right(cnpj, 4);
		String format = dataHoraPedido.format(DateTimeFormatter.ofPattern("ddMMyyHHmmssSSS"));

		return right + "-" + format;
	}
}
