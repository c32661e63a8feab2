package com.fenbevia.util;

import java.math.BigDecimal;
import java.text.Normalizer;
import java.text.NumberFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class TextoUtils {

	public static final String IGNORA_PARAMETRO_REQUISICAO = "ignoraParametroRequisicao";

	/**
	 * Remove os acentos e demais caracteres fora do ASCII, trocando & por E.
	 */
	public static String removerAcentos(String src) {

        if (StringUtils.isBlank(src)) {
            return src;
        }

		// remover o & ou &amp; por E
		src = src.replace("&amp;", "E").replace("&", "E");

		return Normalizer.normalize(src, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]",
				"");

	}

    public static String retirarAcentos(String s, boolean removeEComecial) {
        if(StringUtils.isBlank(s)) {
            return s;
        }

        if(removeEComecial) {
            s = s.replace("&amp;", "E");
            s = s.replace("&", "E");
        }
        s = Normalizer.normalize(s, Normalizer.Form.NFD);
        s =  s.replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");
        return s;
    }

	/**
	 * Formata o número de acordo com o locale utilizado
	 *
	 * @param numero
	 *            Número a ser formatado
	 * @return Número formatado
	 */
	public static String formatarNumero(Long numero) {
		return NumberFormat.getInstance().format(numero);
	}

    /**
     * Formata o número de acordo com o locale utilizado
     *
     * @param numero
     *            Número a ser formatado
     * @return Número formatado
     */
    public static String formatarNumero(Double numero) {
        return NumberFormat.getInstance().format(numero);
    }

    /**
     * Formata o número de acordo com o locale utilizado
     *
     * @param numero
     *            Número a ser formatado
     * @return Número formatado
     */
	public static String formatarNumero(BigDecimal numero, Integer minimumMaximumFractionDigits) {
	    if (minimumMaximumFractionDigits != null) {
            NumberFormat numberFormat = NumberFormat.getInstance();
            numberFormat.setMaximumFractionDigits(minimumMaximumFractionDigits);
            numberFormat.setMinimumFractionDigits(minimumMaximumFractionDigits);
            return numberFormat.format(numero);
        }

		return NumberFormat.getInstance().format(numero);
	}

	/**
	 * Formata o valor para casa decimal
	 *
	 * @param valor
	 *            Valor a ser formatado
	 * @return Valor formatado
	 */
	public static String formatarValor(String valor) {
		try {
			return NumberFormat.getCurrencyInstance().format(Double.valueOf(valor));
		} catch (NumberFormatException e) {
			return valor;
		}

	}

	/**
	 * Formata o valor para casa decimal
	 *
	 * @param valor
	 *            Valor a ser formatado
	 * @return Valor formatado
	 */
    public static String formatarValor(Double valor) {
        return NumberFormat.getCurrencyInstance().format(valor);

    }



	public static String formatarValor(BigDecimal valor) {
        if(valor == null){
            valor = BigDecimal.ZERO;
        }

        return NumberFormat.getCurrencyInstance().format(valor);
    }

    public static String formatarValor(BigDecimal valor, Integer minimumMaximumFractionDigits) {
        if(valor == null){
            valor = BigDecimal.ZERO;
        }

        NumberFormat currencyInstance = NumberFormat.getCurrencyInstance();
        currencyInstance.setMinimumFractionDigits(minimumMaximumFractionDigits);
        currencyInstance.setMaximumFractionDigits(minimumMaximumFractionDigits);
        return currencyInstance.format(valor);
    }

    /**
     * Formata o valor como moeda, sem o espaço após o símbolo (R$)
     *
     * @param valor
     *            Valor a ser formatado
     * @return Valor formatado
     */
    public static String formatarValorSemEspacoSimboloMoeda(BigDecimal valor) {

        if(valor == null){
            valor = BigDecimal.ZERO;
        }

        return formatarValor(valor).replaceAll("R\\$[ \u00a0]", "R\\$");
    }

    /**
     * Formata o valor como moeda, sem o símbolo (R$ )
     *
     * @param valor
     *            Valor a ser formatado
     * @return Valor formatado
     */
    public static String formatarValorSemSimboloMoeda(BigDecimal valor) {

        if(valor == null){
            valor = BigDecimal.ZERO;
        }

        return formatarValor(valor).replaceAll("R\\$[ \u00a0]", "");
    }

	public static String formatarValorPadraoAmericano(BigDecimal valor) {

        if(valor == null){
            valor = BigDecimal.ZERO;
        }

        NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);
        numberFormat.setMinimumFractionDigits(2);
        numberFormat.setMaximumFractionDigits(2);
        return numberFormat.format(valor);
    }

	public static String formatarPorcentagem(BigDecimal valor, Integer digitos) {
		NumberFormat percentFormat = NumberFormat.getPercentInstance();
		percentFormat.setMinimumFractionDigits(digitos);

		BigDecimal valorDividido = valor.divide(BigDecimal.valueOf(100));
		
		return percentFormat.format(valorDividido);
	}



	/**
	 * Remover todos os caracteres especiais e espaços
	 */
	public static String retornaSomenteNumeros(String str) {
		if(str != null)
			return str.replaceAll("[^0123456789]", "");
		else
			return "";
	}

	public static String removeEspacos(String texto) {
		if (StringUtils.isNotBlank(texto))
			return texto.replace(" ", "");
		return texto;
	}

	public static String trocaEspacosPorUndeline(String texto) {
		return texto.replace(" ", "_");
	}

    public static String trocaEspacosPorHifem(String texto) {
        return texto.replace(" ", "-");
    }
	
	public static String ajustaEspacos(String texto){

		if(StringUtils.isBlank(texto))
			return texto;

		String textoTratado = texto.replaceAll("\u00a0", " "); //Substitui a String \u00a0 por um espaço em branco
		textoTratado = textoTratado.replaceAll("\\s+"," ");//Remove mais de um espaço em branco
		textoTratado = textoTratado.replaceAll("\\s+$",""); //Remove espaços em branco no final da String
		textoTratado = textoTratado.replaceAll("^\\s+",""); //Remove espaços em branco no inicio da String
		return textoTratado;
	}

	public static String removeMaiorMenor(String texto){
		if(StringUtils.isBlank(texto))
			return texto;

		return texto.replace(">","").replace("<","");
	}

	public static String removePontoBarraUnderlineTracoParenteseChaveCochete(String texto) {
		if(StringUtils.isBlank(texto))
			return texto;

		return texto.replace(".","").replace("/","").replace("\\","").replace("-","").replace("_","").replace("(","").replace(")","").replace("{","").replace("}","").replace("[","").replace("]","");
	}

	public static String removeTravessao(String texto) {
		if(StringUtils.isBlank(texto))
			return texto;

		return texto.replace("–","");
	}

	public static String removeAlgunsCaracteresEspeciais(String texto) {
		if(StringUtils.isBlank(texto))
			return texto;

		texto = removerAcentos(texto);

		return texto.replace("\\","").replace("(","").replace(")","").replace("{","").replace("}","").replace("[","").replace("]","").replace(";","").replace("+","").replace("!","").replace("@","").replace("#","")
		.replace("$","").replace("%","").replace("¨","").replace("&","").replace("*","").replace("=","").replace("'","").replace("\"","").replace("\u0007","");
	}
	
	public static String removeAlgunsCaracteresEspeciais2(String texto) {
		if(StringUtils.isBlank(texto))
			return texto;

		texto = removerAcentos(texto);

		return texto.replace("\\","").replace("{","").replace("}","").replace("[","").replace("]","").replace(";","").replace("+","").replace("¨","").replace("&","")
		.replace("'","").replace("\"","").replace("\u0007","");
	}
	
	public static String removeTodosCaracteresEspeciais(String texto) {
		if(StringUtils.isBlank(texto))
			return texto;

		texto = removerAcentos(texto);

		return texto.replace(".","").replace(",","").replace("/","").replace("\\","").replace("-","").replace("_","")
			.replace("(","").replace(")","").replace("{","").replace("}","").replace("[","").replace("]","").replace("+","")
			.replace("!","").replace("@","").replace("#","").replace("$","").replace("%","").replace("¨","").replace("&","")
			.replace("*","").replace("=","").replace("'","").replace("\"","").replace("\u0007","");
	}


    public static String ajustaLimiteCaracterToUpperCaseTrim(String campo, int campoInicio, int campoFinal) {

        String retorno = null;
        if(StringUtils.isNotBlank(campo)) {

            if(campo.length() > campoFinal) {
                retorno = campo.substring(campoInicio, campoFinal);
            }else if(campo.length() < campoFinal && campo.length() > campoInicio) {
                retorno = campo.substring(campoInicio, campo.length());
            }else {
                campo = StringUtils.rightPad(campo, campoFinal, " ");
                retorno = campo.substring(campoInicio, campoFinal);
            }

            retorno = retorno.toUpperCase().trim();
        }

        return retorno;
    }

	public static String ajustaCaracterToLowerCaseTrim(String campo) {
		if (StringUtils.isNotBlank(campo))
			return campo.toLowerCase().trim();

		return null;
	}
	
	public static String ajustaCaracterToUpperCaseFirstLetterOnlyTrim(String campo) {		
		
		if (StringUtils.isNotBlank(campo)) {	
			
			return StringUtils.capitalize(campo.toLowerCase());
		}
		
		return null;
	}
	
	public static String ajustaCaracterToUpperCaseTrim(String campo) {		
		
		if (StringUtils.isNotBlank(campo)) {
			return campo.toUpperCase().trim();
		}
		
		return null;
	}

	public static String ajustaLimiteCaracter(String texto, int tamanhoMaximo) {
		return StringUtils.left(texto, tamanhoMaximo);
	}
	
	public static String ajustaLimiteCaracterToUpperCaseTrim(String texto, int tamanhoMaximo) {
		String left = StringUtils.left(texto, tamanhoMaximo);
		
		if (StringUtils.isNotBlank(left)) {
			return left.toUpperCase().trim();
		}
		
		return left;
	}


    public static boolean validarPlaca(String placa){
        boolean placaValida = true;
        if(placa.length() > 0) {
            if (placa.length() < 7) {
                placaValida = false;
            } else if (!placa.matches("[a-zA-Z]{3}[0-9a-zA-Z]{4}")) {
                placaValida = false;
            }
        }

        return placaValida;
    }



    public static String retornaCufChaveNf(String chave) {
        return StringUtils.substring(chave, 0, 2);
    }

    public static String retornaAnoChaveNf(String chave) {
        return StringUtils.substring(chave, 2, 4);
    }

    public static String retornaMesChaveNf(String chave) {
        return StringUtils.substring(chave, 4, 6);
    }

    public static String retornaCnpjChaveNf(String chave) {
        return StringUtils.substring(chave, 6, 20);
    }

    public static String retornaModChaveNf(String chave) {
        return StringUtils.substring(chave, 20, 22);
    }

    public static String retornaSerieChaveNf(String chave) {
        return StringUtils.substring(chave, 22, 25);
    }

    public static String retornaNnfChaveNf(String chave) {
        return StringUtils.substring(chave, 25, 34);
    }

    public static String retornaTpEmisChaveNf(String chave) {
        return StringUtils.substring(chave, 34, 35);
    }

    public static String retornaCnfChaveNf(String chave) {
        return StringUtils.substring(chave, 35, 43);
    }

    public static String retornaDvChaveNf(String chave) {
        return StringUtils.substring(chave, 43, 44);
    }

    public static boolean isChaveNf(String chave) {
        if (StringUtils.isBlank(chave)) {
            return false;
        }
        if (!StringUtils.isNumeric(chave)) {
            return false;
        }
        if (chave.length() != 44) {
            return false;
        }
        return true;
    }


    private static String humanReadableByteCount(long bytes) {
        int unit = 1024;
        if (bytes < unit) {
            return bytes + " B";
        }

        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = ("kMGTPE").charAt(exp - 1)+"";
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }


    public static String removeMascaraTelefone(String telefone, boolean adiciona55) {

        telefone = removePontoBarraUnderlineTracoParenteseChaveCochete(telefone);
        if (StringUtils.isNotBlank(telefone)) {
            telefone = StringUtils.trim(telefone);
        }

        if (StringUtils.isNotBlank(telefone)) {
            telefone = removeEspacos(telefone);
        }

        if (StringUtils.isBlank(telefone) || !StringUtils.isNumeric(telefone)) {
            return null;
        }

        if (telefone.length() == 8 || telefone.length() == 9) {
            telefone = "00".concat(telefone);
        }

        if (adiciona55) {
            telefone = "55".concat(telefone);
        }

        return telefone;
    }

    public static String retornaDddTelefone(String telefone) {

        telefone = removePontoBarraUnderlineTracoParenteseChaveCochete(telefone);
        telefone = removeEspacos(telefone);

        if (StringUtils.isBlank(telefone) || !StringUtils.isNumeric(telefone)) {
            return null;
        }

        if (telefone.length() == 8 || telefone.length() == 9) {
            telefone = "00".concat(telefone);
        }

        return (telefone.length() >= 2) ? telefone.substring(0, 2) : telefone;
    }

    public static String retornaTelefoneSemDdd(String telefone) {

        telefone = removePontoBarraUnderlineTracoParenteseChaveCochete(telefone);
        telefone = removeEspacos(telefone);

        if (StringUtils.isBlank(telefone) || !StringUtils.isNumeric(telefone)) {
            return null;
        }

        if (telefone.length() == 8 || telefone.length() == 9) {
            telefone = "00".concat(telefone);
        }

        if (telefone.length() == 10 || telefone.length() == 11) {
            return StringUtils.substring(telefone, 2, telefone.length());
        }

        return telefone;
    }


    public static boolean validaTelefoneCelular(String telefone) {
        String retornaTelefoneSemDdd = TextoUtils.retornaTelefoneSemDdd(telefone);
        if (retornaTelefoneSemDdd != null) {
            if (retornaTelefoneSemDdd.length() == 9) {
                return true;
            } else if (retornaTelefoneSemDdd.length() == 8) {
                if (retornaTelefoneSemDdd.startsWith("9")) {
                    return true;
                }
            }
        }
        return false;
    }








    public static List<String> dividirEmPartes(String texto, int tamanho) {

        if (StringUtils.isEmpty(texto)) {
            return null;
        }

        String[] tokens = texto.split("(?<=\\G.{" + tamanho + "})");
        return Arrays.asList(tokens);
    }

    public static List<String> dividirEmPartesTipo2(String texto, int tamanho) {
        if (StringUtils.isEmpty(texto)) {
            return null;
        }


        List<String> tokens = new ArrayList<String>();
        for (int i = 0; i < texto.length(); i += tamanho) {
            tokens.add(texto.substring(i, Math.min(texto.length(), i + tamanho)));
        }
        return tokens;
    }

    public static String retornaValorSemFormatacao(BigDecimal valor) {
        if (valor == null) {
            return "null";
        }


        return valor.toString().replace(".", "");
    }



    public static String ajustaItemListaServicoModernizacaoPublica(String infRpsServicoItemListaServico) {
        if (infRpsServicoItemListaServico != null) {
            if (infRpsServicoItemListaServico.length() == 4) {
                return infRpsServicoItemListaServico.substring(0, 2) + "." + infRpsServicoItemListaServico.substring(2, 4);
            } else if (infRpsServicoItemListaServico.length() == 3) {
                return infRpsServicoItemListaServico.substring(0, 1) + "." + infRpsServicoItemListaServico.substring(1, 3);
            }
            return infRpsServicoItemListaServico;
        }
        return null;
    }



    public static String formatarData(LocalDateTime localDateTime) {

        if (localDateTime == null) {
            return "null";
        }

        return localDateTime.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }

    public static String formatarDataHora(LocalDateTime localDateTime) {

        if (localDateTime == null) {
            return "null";
        }

        return localDateTime.format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss"));
    }

    public static String formatarDataHoraCurto(LocalDateTime localDateTime) {

        if (localDateTime == null) {
            return "null";
        }

        return localDateTime.format(DateTimeFormatter.ofPattern("dd/MM HH:mm"));
    }

    public static String formatarData(LocalDate localDate) {

        if (localDate == null) {
            return "null";
        }

        return localDate.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }


// normal java prettify string or json

    public static String prettyPrintJSON(String unformattedJsonString) {
        StringBuilder prettyJSONBuilder = new StringBuilder();
        int indentLevel = 0;
        boolean inQuote = false;
        boolean escaped = false;
        for(char charFromUnformattedJson : unformattedJsonString.toCharArray()) {
            switch(charFromUnformattedJson) {
                case '"':
                    // switch the quoting status, unless the quote is escaped inside a string
                    if(!escaped) {
                        inQuote = !inQuote;
                    }
                    prettyJSONBuilder.append(charFromUnformattedJson);
                    break;
                case ' ':
                    // For space: ignore the space if it is not being quoted.
                    if(inQuote) {
                        prettyJSONBuilder.append(charFromUnformattedJson);
                    }
                    break;
                case '{':
                case '[':
                    // Starting a new block: increase the indent level
                    prettyJSONBuilder.append(charFromUnformattedJson);
                    indentLevel++;
                    appendIndentedNewLine(indentLevel, prettyJSONBuilder);
                    break;
                case '}':
                case ']':
                    // Ending a new block; decrese the indent level
                    indentLevel--;
                    appendIndentedNewLine(indentLevel, prettyJSONBuilder);
                    prettyJSONBuilder.append(charFromUnformattedJson);
                    break;
                case ',':
                    // Ending a json item; create a new line after
                    prettyJSONBuilder.append(charFromUnformattedJson);
                    if(!inQuote) {
                        appendIndentedNewLine(indentLevel, prettyJSONBuilder);
                    }
                    break;
                default:
                    prettyJSONBuilder.append(charFromUnformattedJson);
            }
            escaped = inQuote && !escaped && charFromUnformattedJson == '\\';
        }
        return prettyJSONBuilder.toString();
    }

    /**
     * Print a new line with indention at the beginning of the new line.
     */
    private static void appendIndentedNewLine(int indentLevel, StringBuilder stringBuilder) {
        stringBuilder.append("\n");
        for(int i = 0; i < indentLevel; i++) {
            // Assuming indention using 2 spaces
            stringBuilder.append("  ");

        }
    }

// normal java word wrapping

    public static int lastIndexOfRegex(String str, String toFind) {
        Pattern pattern = Pattern.compile(toFind);
        Matcher matcher = pattern.matcher(str);

        // Default to the NOT_FOUND constant
        int lastIndex = NOT_FOUND;

        // Search for the given pattern
        while (matcher.find()) {
            lastIndex = matcher.start();
        }

        return lastIndex;
    }

    /**
     * Finds the last index of the given regular expression pattern.
     */
    public static int lastIndexOfRegex(String str, String toFind, int fromIndex) {
        return lastIndexOfRegex(str.substring(0, fromIndex), toFind);
    }

    public static String breakStringToLines(String str, int maxLength, String newLineString) {
        StringBuilder result = new StringBuilder();
        // Continue until the string is small enough
        while (str.length() > maxLength) {
            // Find the place to break at
            int breakingIndex = lastIndexOfRegex(str, "\\s", maxLength);

            // No whitespace could be found; falling back to a regular expression search.
            if (breakingIndex == NOT_FOUND) {
                breakingIndex = lastIndexOfRegex(str, "[^a-zA-Z0-9]", maxLength);
            }

            // If the string cannot be broken at a separator, it is cut at maxLength
            if (breakingIndex == NOT_FOUND) {
                breakingIndex = Math.max(maxLength - 1, 0);
            }
            result.append(str.substring(0, breakingIndex + 1));
            result.append(newLineString);

            str = str.substring(breakingIndex + 1);
        }

        // Append the rest of the string if necessary
        if (str.length() > 0) {
            result.append(str);
        }

        return result.toString();
    }



    /**
     * preenche o campo com zeros a direita ("999000" para adicionaZeroDireita("999", 6))
     */
    public static String adicionaZeroDireita(String texto, Integer tamanhoTotal) {
        return StringUtils.rightPad(texto, tamanhoTotal, "0");
    }

    /**
     * preenche o campo com zeros a esquerda ("000999" para adicionaZeroEsquerda("999", 6))
     */
    public static String adicionaZeroEsquerda(String texto, Integer tamanhoTotal) {

        return StringUtils.leftPad(texto, tamanhoTotal, "0");

    }

    public static final int NOT_FOUND = -1;

    public static String completarComZeroEsquerda(int tamanhoTotal, String texto) {

        return adicionaZeroEsquerda(texto, tamanhoTotal);
    }

    public static String completarComEspacoDireita(int tamanho, String valor) {

        return StringUtils.rightPad(valor, tamanho, " ");
    }

    public static String retornaUuid() {
        return UUID.randomUUID().toString();
    }

	public static String toBase64(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		return Base64.getEncoder().encodeToString(bytes);
	}

	
	public static String retornaConteudo(String nomeFantazia, String telefone, String tipoDocumento) {

		StringBuilder stringBuilderConteudo = new StringBuilder();
		stringBuilderConteudo.append("Olá, estou enviando o documento " + tipoDocumento + " para visualização!");
		stringBuilderConteudo.append("\n");

		return stringBuilderConteudo.toString();
	}

	public static String trocaNumroPorPalavras(String texto) {

		if(StringUtils.isBlank(texto))
    		return texto;
    	
    	texto = texto.replace("0","ZERO");
    	texto = texto.replace("1","UM");
    	texto = texto.replace("2","DOIS");
    	texto = texto.replace("3","TRÊS");
    	texto = texto.replace("4","QUATRO");
    	texto = texto.replace("5","CINCO");
    	texto = texto.replace("6","SEIS");
    	texto = texto.replace("7","SETE");
    	texto = texto.replace("8","OITO");
    	texto = texto.replace("9","NOVE");
    	
    	return texto;
	}
	
	public static void main(String[] args) {
		String seuTextoAqui = TextoUtils.ajustaCaracterToUpperCaseFirstLetterOnlyTrim("SEU TEXTO AQUI");
		System.out.println("seuTextoAqui = " + seuTextoAqui);
	}

    public static String retornaPrimeiroEmail(String email) {
        if (StringUtils.isBlank(email)) {
            return null;
        }

        return email.split(";")[0];
    }

    public static String gerarEanBaseadoNoCodigoInterno(Integer codigoNovo) {
        // Calculando o código interno com 9 dígitos
        String codigoInterno = StringUtils.leftPad(codigoNovo.toString(), 9, "0");

        // Concatenando os prefixos "789" e o código interno
        String codigoBarras = "789" + codigoInterno;

        // Calculando o dígito verificador
        String digitoVerificador = calcularDigitoVerificadorEan13(codigoBarras);

        // Montando o EAN-13
        String ean13 = codigoBarras + digitoVerificador;

        return ean13;
    }

    private static String calcularDigitoVerificadorEan13(String codigoBarras) {
        int soma = 0;
        for (int i = 0; i < codigoBarras.length(); i++) {
            int digito = Integer.parseInt(codigoBarras.substring(i, i + 1));
            if (i % 2 == 0) {
                soma += 1 * digito; // multiplicar por 1 para índices pares (a partir de 0)
            } else {
                soma += 3 * digito; // multiplicar por 3 para índices ímpares (a partir de 0)
            }
        }
        int resto = soma % 10;
        int digitoVerificador = 10 - resto;
        if (digitoVerificador == 10) {
            digitoVerificador = 0;
        }
        return String.valueOf(digitoVerificador);
    }

    public static String removeEspacosQuebraLinha(String texto) {

        if (StringUtils.isBlank(texto)) {
            return texto;
        }

        return texto.replaceAll("[\\s\\n\\r]", "");
    }


    public static char[] quebraLinhaWindows() {
        return new char[]{13, 10};
    }


    //Aplicar máscara a uma string de CNAE.
    public static String formataCodigoCNAE(String cnae){
        return String.format("%s%s-%s/%s", cnae.substring(0, 2), cnae.substring(2, 4), cnae.substring(4, 5), cnae.substring(5, 7));
    }

}
