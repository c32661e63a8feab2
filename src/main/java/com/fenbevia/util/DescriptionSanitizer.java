package com.fenbevia.util;

import java.text.Normalizer;

/**
 * Utility to sanitize product descriptions for queries and outputs.
 * - Trim, remove accents, control chars, emojis, non [A-Za-z0-9 space - _].
 * - Collapse multiple spaces to one.
 * - Uppercase final string.
 */
public final class DescriptionSanitizer {

    private DescriptionSanitizer() {}

    /** unificado para consultas */
    public static String sanitizeForSearch(String input) {
        // All three entry points run the same pipeline and give identical results.
        return sanitizeCore(input);
    }

    /** unificado para saída */
    public static String sanitizeForOutput(String input) {
        return sanitizeCore(input);
    }

    /** alias para sanitize usado ao montar descrição do produto */
    public static String sanitizeProductDescricao(String input) {
        return sanitizeCore(input);
    }

    /**
     * Null stays null and blank input returns "". Input made only of disallowed characters, such
     * as "!!!", also ends as "".
     */
    private static String sanitizeCore(String input) {
        if (input == null) return null;

        // 1) trim
        String s = input.trim();
        if (s.isEmpty()) return s;

        // 2) normalize (NFD) to separate accents from base chars
        String normalized = Normalizer.normalize(s, Normalizer.Form.NFD);
        // 3) remove combining marks (accents)
        String noAccents = normalized.replaceAll("\\p{M}", "");

        // 4) replace control chars with spaces
        String cleaned = noAccents.replaceAll("[\\p{Cntrl}]", " ");

        // 5) replace characters not matching allowed set [A-Za-z0-9 \-_] with spaces
        //    (espaço, hífen e underscore são permitidos)
        cleaned = cleaned.replaceAll("[^A-Za-z0-9 \\-_]", " ");

        // 6) collapse multiple spaces into single and trim
        cleaned = cleaned.replaceAll("\\s+", " ").trim();

        // 7) uppercase final
        cleaned = cleaned.toUpperCase();

        // NFD must precede mark removal. "  Açaí\tgrande! " becomes "ACAI GRANDE". Control chars
        // and symbols turn into spaces rather than vanishing, so neighbouring words stay apart.
        return cleaned;
    }
}
