/*
 * STAND-IN da API FenbeVia: não é a API real, que não pode ser usada aqui. Serve as chamadas de
 * ../shared/api.md (login, refresh, configurações, clientes, pedidos e token da carteira), com o
 * estado em memória, para que a biblioteca, o exemplo e os testes rodem de ponta a ponta.
 */
package com.fenbevia.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in da API FenbeVia sobre o HttpServer do JDK. Configuração por argumento
 * ({@code --port=8089 --email=... --senha=... --validade=3600 --percentual=5}) ou propriedade de
 * sistema ({@code fenbevia.stub.port}, ...). O token da carteira é "enviado" ao cliente
 * imprimindo-o no console do stand-in.
 */
public class FenbeViaApiStub {

	private static final DateTimeFormatter EXPIRA_EM = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

	private final ObjectMapper mapper = new ObjectMapper();
	private final SecureRandom random = new SecureRandom();
	private final HttpServer server;
	private final String email;
	private final String senha;
	private final long validadeSegundos;
	private final BigDecimal percentual;
	private final PrintStream console;

	private final Map<String, Instant> accessTokens = new HashMap<>();
	private final Set<String> refreshTokens = new HashSet<>();
	private final Map<String, Cliente> clientes = new HashMap<>();
	private final Map<String, Pedido> pedidos = new HashMap<>();
	private long ultimoId;

	private static class Cliente {
		long id;
		long carteiraId;
		String document;
		String name;
		String email;
		String phone;
		int balance;
	}

	private static class Pedido {
		long id;
		String externalId;
		Cliente cliente;
		int total;
		int discount;
		int cashbackLimit;
		int cashback;
		int cashbackReceived;
		String status = "pending";
		String token;
	}

	/** Resposta de erro: vira status e corpo {"message": [texto]}. */
	private static class ErroApi extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status;

		ErroApi(int status, String mensagem) {
			super(mensagem);
			this.status = status;
		}
	}

	public FenbeViaApiStub(int porta, String email, String senha, long validadeSegundos, BigDecimal percentual, PrintStream console) throws IOException {
		if (email == null || email.isBlank() || senha == null || senha.isBlank()) {
			throw new IllegalArgumentException("Informe o e-mail e a senha do login aceito (--email=... --senha=...)");
		}
		this.email = email;
		this.senha = senha;
		this.validadeSegundos = validadeSegundos;
		this.percentual = percentual;
		this.console = console;
		this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
		this.server.createContext("/", this::tratar);
	}

	public static void main(String[] args) throws IOException {
		FenbeViaApiStub stub = new FenbeViaApiStub(Integer.parseInt(config(args, "port", "8089")),
				config(args, "email", null), config(args, "senha", null),
				Long.parseLong(config(args, "validade", "3600")), new BigDecimal(config(args, "percentual", "5")), System.out);
		stub.start();
		System.out.println("Stand-in da API FenbeVia ouvindo em " + stub.getUrl());
	}

	private static String config(String[] args, String nome, String padrao) {
		for (String arg : args) {
			if (arg.startsWith("--" + nome + "=")) {
				return arg.substring(nome.length() + 3);
			}
		}
		return System.getProperty("fenbevia.stub." + nome, padrao);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public String getUrl() {
		return "http://localhost:" + server.getAddress().getPort();
	}

	private void tratar(HttpExchange troca) throws IOException {
		int status;
		Object corpo;
		try (InputStream in = troca.getRequestBody()) {
			byte[] bytes = in.readAllBytes();
			JsonNode entrada = bytes.length == 0 ? mapper.createObjectNode() : mapper.readTree(bytes);
			String[] partes = troca.getRequestURI().getPath().split("/", -1);
			synchronized (this) {
				corpo = rotear(troca.getRequestMethod(), partes, entrada, troca.getRequestHeaders().get("Authorization"));
			}
			status = corpo == null ? 204 : ("POST".equals(troca.getRequestMethod()) && partes.length == 2 ? 201 : 200);
		} catch (ErroApi e) {
			status = e.status;
			corpo = Map.of("message", List.of(e.getMessage()));
		} catch (IOException e) {
			status = 400;
			corpo = Map.of("message", List.of("JSON inválido: " + e.getMessage()));
		}
		if (corpo == null) {
			troca.sendResponseHeaders(status, -1);
		} else {
			byte[] saida = mapper.writeValueAsBytes(corpo);
			troca.getResponseHeaders().set("Content-Type", "application/json");
			troca.sendResponseHeaders(status, saida.length);
			try (OutputStream out = troca.getResponseBody()) {
				out.write(saida);
			}
		}
		troca.close();
	}

	/** Devolve o corpo da resposta, ou null para 204. */
	private Object rotear(String metodo, String[] p, JsonNode corpo, List<String> autorizacao) {
		String rota = metodo + " " + (p.length > 1 ? p[1] : "") + "/" + (p.length - 1);
		if (rota.equals("POST auth/2") && p[2].equals("login")) {
			if (!email.equals(texto(corpo, "email")) || !senha.equals(texto(corpo, "password"))) {
				throw new ErroApi(401, "E-mail ou senha inválidos");
			}
			return novosTokens();
		}
		if (rota.equals("POST auth/2") && p[2].equals("refresh")) {
			if (!refreshTokens.remove(texto(corpo, "refresh_token"))) {
				throw new ErroApi(401, "Refresh token inválido");
			}
			return novosTokens();
		}
		exigirToken(autorizacao);
		switch (rota) {
			case "GET configurations/1":
				return Map.of("cashback_percentage", percentual);
			case "GET customers/3":
				if (p[3].equals("wallet")) {
					return carteira(cliente(p[2]));
				}
				break;
			case "POST customers/1":
				return cadastrarCliente(corpo);
			case "PATCH customers/2":
				return atualizarCliente(cliente(p[2]), corpo);
			case "POST orders/1":
				return registrarPedido(corpo);
			case "PATCH orders/2":
				return atualizarPedido(pedido(p[2]), texto(corpo, "status"), corpo.path("cashback").asInt());
			case "POST orders/3":
				if (p[3].equals("token")) {
					return enviarToken(pedido(p[2]));
				}
				break;
			case "POST orders/4":
				if (p[3].equals("token") && p[4].equals("validate")) {
					return validarToken(pedido(p[2]), texto(corpo, "token"));
				}
				break;
			default:
				break;
		}
		throw new ErroApi(404, "Rota não encontrada: " + metodo + " " + String.join("/", p));
	}

	private static String texto(JsonNode corpo, String campo) {
		JsonNode valor = corpo.get(campo);
		return valor == null || valor.isNull() ? null : valor.asText();
	}

	private Map<String, Object> novosTokens() {
		String access = UUID.randomUUID().toString();
		String refresh = UUID.randomUUID().toString();
		LocalDateTime expira = LocalDateTime.now().plusSeconds(validadeSegundos);
		accessTokens.put(access, Instant.now().plusSeconds(validadeSegundos));
		refreshTokens.add(refresh);
		return Map.of("access_token", access, "refresh_token", refresh, "access_token_expire_at", expira.format(EXPIRA_EM));
	}

	/** O cabeçalho pode vir repetido (parâmetro e interceptor): basta um valor válido. */
	private void exigirToken(List<String> autorizacao) {
		if (autorizacao != null) {
			for (String cabecalho : autorizacao) {
				for (String valor : cabecalho.split(",")) {
					valor = valor.trim();
					if (valor.regionMatches(true, 0, "Bearer ", 0, 7)) {
						Instant expira = accessTokens.get(valor.substring(7).trim());
						if (expira != null && Instant.now().isBefore(expira)) {
							return;
						}
					}
				}
			}
		}
		throw new ErroApi(401, "Token de acesso ausente, inválido ou expirado");
	}

	private Cliente cliente(String documento) {
		Cliente cliente = clientes.get(documento);
		if (cliente == null) {
			throw new ErroApi(404, "Cliente não encontrado: " + documento);
		}
		return cliente;
	}

	private Pedido pedido(String externalId) {
		Pedido pedido = pedidos.get(externalId);
		if (pedido == null) {
			throw new ErroApi(404, "Pedido não encontrado: " + externalId);
		}
		return pedido;
	}

	private Map<String, Object> carteira(Cliente cliente) {
		return Map.of("id", cliente.carteiraId, "customer_id", cliente.id, "balance", cliente.balance);
	}

	private Map<String, Object> cadastrarCliente(JsonNode corpo) {
		String documento = texto(corpo, "document");
		if (documento == null || documento.isBlank()) {
			throw new ErroApi(400, "document é obrigatório");
		}
		if (clientes.containsKey(documento)) {
			throw new ErroApi(409, "Cliente já cadastrado: " + documento);
		}
		Cliente cliente = new Cliente();
		cliente.id = ++ultimoId;
		cliente.carteiraId = ++ultimoId;
		cliente.document = documento;
		clientes.put(documento, cliente);
		atualizarCliente(cliente, corpo);
		return carteira(cliente);
	}

	private ObjectNode atualizarCliente(Cliente cliente, JsonNode corpo) {
		cliente.name = texto(corpo, "name");
		cliente.email = texto(corpo, "email");
		cliente.phone = texto(corpo, "phone");
		ObjectNode resposta = mapper.createObjectNode();
		resposta.put("id", cliente.id).put("document", cliente.document).put("name", cliente.name)
				.put("email", cliente.email).put("phone", cliente.phone);
		return resposta;
	}

	private Map<String, Object> registrarPedido(JsonNode corpo) {
		String externalId = texto(corpo, "external_id");
		if (externalId == null || externalId.isBlank()) {
			throw new ErroApi(400, "external_id é obrigatório");
		}
		Cliente cliente = cliente(texto(corpo, "document"));
		if (pedidos.containsKey(externalId)) {
			throw new ErroApi(409, "Pedido já enviado: " + externalId);
		}
		Pedido pedido = new Pedido();
		pedido.id = ++ultimoId;
		pedido.externalId = externalId;
		pedido.cliente = cliente;
		pedido.total = corpo.path("total").asInt();
		pedido.discount = corpo.path("discount").asInt();
		pedido.cashbackLimit = Math.max(0, Math.min(cliente.balance, pedido.total - pedido.discount));
		pedidos.put(externalId, pedido);
		return Map.of("id", pedido.id, "external_id", externalId, "status", pedido.status, "cashback_limit", pedido.cashbackLimit);
	}

	private Map<String, Object> atualizarPedido(Pedido pedido, String status, int cashback) {
		Cliente cliente = pedido.cliente;
		int devolvido = 0;
		if ("done".equals(status) && "pending".equals(pedido.status)) {
			if (cashback < 0 || cashback > pedido.cashbackLimit || cashback > cliente.balance) {
				throw new ErroApi(422, "Cashback acima do permitido para o pedido: " + pedido.cashbackLimit);
			}
			pedido.cashback = cashback;
			pedido.cashbackReceived = percentual.multiply(BigDecimal.valueOf(pedido.total - pedido.discount - cashback))
					.divide(BigDecimal.valueOf(100), 0, RoundingMode.HALF_UP).intValueExact();
			cliente.balance += pedido.cashbackReceived - cashback;
		} else if ("cancelled".equals(status) && !"cancelled".equals(pedido.status)) {
			devolvido = pedido.cashback;
			cliente.balance += devolvido - pedido.cashbackReceived;
		} else {
			throw new ErroApi(422, "Status " + status + " não permitido para pedido " + pedido.status);
		}
		pedido.status = status;
		return Map.of("id", pedido.id, "external_id", pedido.externalId, "status", status,
				"cashback", "done".equals(status) ? pedido.cashback : devolvido, "cashback_received", pedido.cashbackReceived);
	}

	private Object enviarToken(Pedido pedido) {
		pedido.token = String.format("%06d", random.nextInt(1_000_000));
		console.println("Token " + pedido.token + " enviado ao cliente " + pedido.cliente.document + " (" + pedido.cliente.name
				+ ") para o pedido " + pedido.externalId);
		return null;
	}

	private Object validarToken(Pedido pedido, String token) {
		if (pedido.token == null) {
			throw new ErroApi(404, "Nenhum token gerado para o pedido " + pedido.externalId);
		}
		if (!pedido.token.equals(token)) {
			throw new ErroApi(422, "Token inválido");
		}
		return null;
	}
}
