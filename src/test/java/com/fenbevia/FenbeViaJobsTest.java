/*
 * Exercises each library task through ClienteService, PedidoService, FenbeViaUtil and
 * FenbeViaStandaloneFacade against one FenbeViaApiStub started for the class with a random login
 * and a cashback percentage of 5. The API's printed output goes into CONSOLE, so the token test
 * can read the token. The static services depend on FenbeViaUtil.init, so init runs with working
 * settings before every test. SEQUENCIA gives each customer document and order number a fresh
 * value.
 */
package com.fenbevia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenbevia.dto.CustomerResponseDTO;
import com.fenbevia.dto.CustomersResponse;
import com.fenbevia.dto.PostAuthLoginBody;
import com.fenbevia.dto.PostCustomersBody;
import com.fenbevia.dto.PostOrdersBody;
import com.fenbevia.dto.PostValidateTokenBody;
import com.fenbevia.exception.FenbeViaApiExcecao;
import com.fenbevia.exception.FenbeViaApiNaoAutorizadoExcecao;
import com.fenbevia.model.Cliente;
import com.fenbevia.model.Configuracoes;
import com.fenbevia.model.Pedido;
import com.fenbevia.model.PedidoItem;
import com.fenbevia.service.ClienteService;
import com.fenbevia.service.PedidoService;
import com.fenbevia.standalone.FenbeViaStandaloneFacade;
import com.fenbevia.stub.FenbeViaApiStub;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Cada tarefa da biblioteca pelos serviços, como o programa da loja os chama, contra o stand-in
 * da API FenbeVia de stubs/.
 */
class FenbeViaJobsTest {

	/**
	 * The server is built with this random pair, and login with any other password fails, as
	 * initFazLoginESenhaErradaFalha expects.
	 */
	private static final String EMAIL = "loja-" + UUID.randomUUID() + "@teste.local";
	private static final String SENHA = UUID.randomUUID().toString();
	/**
	 * The sequence starts at nanoTime modulo 10^9 and only grows through incrementAndGet, so the
	 * documents and order numbers built from it never repeat within a run.
	 */
	private static final AtomicLong SEQUENCIA = new AtomicLong(System.nanoTime() % 1_000_000_000L);
	/**
	 * Collects what the server prints; autoflush passes each line through at once, and the token
	 * test reads the buffer as UTF-8.
	 */
	private static final ByteArrayOutputStream CONSOLE = new ByteArrayOutputStream();
	private static FenbeViaApiStub stub;

	@BeforeAll
	static void iniciarStandIn() throws Exception {
		// Port 0 is passed, and the port in use is read back from getUrl() when a test needs it.
		// 3600 is replaced by 30 in the renewal test, and the expected cashback amounts assume the
		// percentage 5.
		stub = new FenbeViaApiStub(0, EMAIL, SENHA, 3600, new BigDecimal("5"), new PrintStream(CONSOLE, true, StandardCharsets.UTF_8));
		stub.start();
	}

	@AfterAll
	static void pararStandIn() {
		stub.stop();
	}

	@BeforeEach
	void iniciarFenbeVia() throws Exception {
		// Each test starts from a successful login with the right password, whatever an earlier
		// test passed to init.
		FenbeViaUtil.init(configuracoes(stub, SENHA));
	}

	/**
	 * Builds settings for any server with a chosen password; no CNPJ is set, since these tests
	 * number their orders themselves.
	 */
	private static Configuracoes configuracoes(FenbeViaApiStub api, String senha) {
		Configuracoes config = new Configuracoes();
		config.setUrl(api.getUrl());
		config.setEmailLogin(EMAIL);
		config.setSenhaLogin(senha);
		config.setFilial("0001");
		config.setSeller("Maria");
		config.setOrigin("PDV");
		config.setChannel("loja");
		return config;
	}

	private static Cliente novoCliente() {
		// The document is "9" followed by the next sequence value, so each call gives a customer
		// that does not exist yet.
		return new Cliente(null, null, "9" + SEQUENCIA.incrementAndGet(), "Ana Souza", "ana@teste.local", "11999990000");
	}

	/**
	 * Creates an order with one item worth the whole total; the discount is set separately and is
	 * not taken off the item.
	 */
	private static Pedido pedido(Cliente cliente, boolean usarCashback, String total, String desconto) {
		Pedido pedido = new Pedido();
		pedido.setNumeroPedido("P" + SEQUENCIA.incrementAndGet());
		pedido.setCliente(cliente);
		pedido.setValorTotal(new BigDecimal(total));
		pedido.setDesconto(new BigDecimal(desconto));
		pedido.getItems().add(new PedidoItem("Café", BigDecimal.ONE, new BigDecimal(total)));
		pedido.setUsarCashback(usarCashback);
		return pedido;
	}

	@Test
	void initFazLoginESenhaErradaFalha() throws Exception {
		// A successful lookup first shows that the login from @BeforeEach works; only then is init
		// tried with a wrong password.
		assertNotNull(ClienteService.consultarCliente(novoCliente()).getId());
		assertThrows(FenbeViaApiExcecao.class, () -> FenbeViaUtil.init(configuracoes(stub, "senha-errada")));
	}

	@Test
	void initQueFalhouFazLoginDeNovoComAMesmaConfiguracao() throws Exception {
		// Starting and then stopping a server leaves a URL where nothing listens, so init with it
		// must fail.
		FenbeViaApiStub fora = new FenbeViaApiStub(0, EMAIL, SENHA, 3600, new BigDecimal("5"), System.out);
		fora.start();
		fora.stop();
		Configuracoes config = configuracoes(fora, SENHA);
		assertThrows(FenbeViaApiExcecao.class, () -> FenbeViaUtil.init(config));

		// replaceAll drops everything up to the last colon of the URL and leaves the port, so the
		// new server listens where the failed init pointed.
		FenbeViaApiStub api = new FenbeViaApiStub(Integer.parseInt(fora.getUrl().replaceAll(".*:", "")), EMAIL, SENHA, 3600,
				new BigDecimal("5"), System.out);
		api.start();
		try {
			// The same Configuracoes object that failed now logs in, so a failed init does not
			// block a later one.
			FenbeViaUtil.init(config);
			assertNotNull(ClienteService.consultarCliente(novoCliente()).getId());
		} finally {
			api.stop();
		}
	}

	@Test
	void consultarClienteCadastraEDepoisEncontraEAtualizarTrocaOsCampos() throws Exception {
		Cliente cliente = novoCliente();
		// A new document gets created: both ids are filled in and the balance is 0.
		CustomersResponse cadastrado = ClienteService.consultarCliente(cliente);
		assertNotNull(cliente.getId());
		assertNotNull(cliente.getCustomerId());
		assertEquals(0, cadastrado.getBalance());

		// A second Cliente holding only the document finds the same record and receives the same
		// ids.
		Cliente mesmoDocumento = new Cliente();
		mesmoDocumento.setDocumento(cliente.getDocumento());
		ClienteService.consultarCliente(mesmoDocumento);
		assertEquals(cliente.getId(), mesmoDocumento.getId());
		assertEquals(cliente.getCustomerId(), mesmoDocumento.getCustomerId());
		// BigDecimal.equals also compares scale, so the balance must be 0.00 and not 0.
		assertEquals(new BigDecimal("0.00"), ClienteService.consultar(mesmoDocumento));

		cliente.setNome("Ana Lima");
		// Clearing the email before updating shows null reaching the API: the response email is
		// null, while the untouched phone stays.
		cliente.setEmail(null);
		CustomerResponseDTO atualizado = ClienteService.atualizar(cliente);
		assertEquals(cliente.getCustomerId(), atualizado.getId());
		assertEquals("Ana Lima", atualizado.getName());
		assertNull(atualizado.getEmail());
		assertEquals("11999990000", atualizado.getPhone());
	}

	@Test
	void pedidoGanhaUsaEDevolveCashback() throws Exception {
		Cliente cliente = novoCliente();
		ClienteService.consultarCliente(cliente);

		// The order is 100.00 with a 10.00 discount; the expected 4.50 matches 5 percent of 90.00.
		Pedido primeiro = pedido(cliente, false, "100.00", "10.00");
		PedidoService.registrarPedido(primeiro);
		assertEquals(primeiro.getNumeroPedido(), primeiro.getExternalId());
		// Without cashback use, registration sets the usable cashback to zero.
		assertEquals(BigDecimal.ZERO, primeiro.getCashback());
		PedidoService.confirmar(primeiro);
		assertEquals(new BigDecimal("4.50"), primeiro.getCashbackGerado());
		assertEquals(new BigDecimal("4.50"), ClienteService.consultar(cliente));

		// This order is registered but never confirmed, so it adds nothing to the balance that the
		// next order sees.
		Pedido acumula = pedido(cliente, false, "50.00", "0");
		PedidoService.registrarPedido(acumula);
		assertEquals(BigDecimal.ZERO, acumula.getCashback());

		Pedido usa = pedido(cliente, true, "20.00", "0");
		PedidoService.registrarPedido(usa);
		// The whole 4.50 balance may be spent on a 20.00 order.
		assertEquals(new BigDecimal("4.50"), usa.getCashback());
		PedidoService.confirmar(usa);
		// 0.78 matches 5 percent of 20.00 minus the 4.50 spent, which is 0.775, rounded to two
		// decimals; the balance is then 4.50 − 4.50 + 0.78 = 0.78.
		assertEquals(new BigDecimal("0.78"), usa.getCashbackGerado());
		assertEquals(new BigDecimal("0.78"), ClienteService.consultar(cliente));

		PedidoService.cancelar(usa);
		// Cancelling removes the 0.78 earned and returns the 4.50 spent.
		assertEquals(new BigDecimal("4.50"), ClienteService.consultar(cliente));
	}

	@Test
	void tokenEnviadoAoClienteEhValidoEOutroNao() throws Exception {
		Cliente cliente = novoCliente();
		ClienteService.consultarCliente(cliente);
		Pedido pedido = pedido(cliente, true, "10.00", "0");
		PedidoService.registrarPedido(pedido);

		// The server prints the token; the regex takes the six digits from the line that names
		// this order's external id.
		PedidoService.pedirToken(pedido.getExternalId());
		Matcher enviado = Pattern.compile("Token (\\d{6}) .* pedido " + Pattern.quote(pedido.getExternalId()))
				.matcher(CONSOLE.toString(StandardCharsets.UTF_8));
		assertTrue(enviado.find());
		String token = enviado.group(1);
		// Adding 1 modulo 1,000,000 and padding to six digits always gives a different six-digit
		// token; for example, 999999 becomes 000000.
		String outro = String.format("%06d", (Integer.parseInt(token) + 1) % 1_000_000);
		// The wrong token is tried first, and the right one still validates afterwards.
		assertFalse(PedidoService.validarToken(pedido.getExternalId(), new PostValidateTokenBody(outro)));
		assertTrue(PedidoService.validarToken(pedido.getExternalId(), new PostValidateTokenBody(token)));
	}

	@Test
	void falhasDaApiOuDoPedidoViramFenbeViaApiExcecao() {
		Cliente semDocumento = novoCliente();
		// An empty document is rejected and the failure comes out as FenbeViaApiExcecao, as does
		// confirmar on an order that was never registered.
		semDocumento.setDocumento("");
		assertThrows(FenbeViaApiExcecao.class, () -> ClienteService.consultarCliente(semDocumento));
		assertThrows(FenbeViaApiExcecao.class, () -> PedidoService.confirmar(pedido(novoCliente(), false, "1.00", "0")));
	}

	@Test
	void tokenPertoDeExpirarEhRenovadoAntesDeCadaChamada() throws Exception {
		// With 30 in place of 3600, the test expects a new access token after each call, meaning
		// the facade renews the token before every request.
		FenbeViaApiStub curto = new FenbeViaApiStub(0, EMAIL, SENHA, 30, new BigDecimal("5"), System.out);
		curto.start();
		try {
			FenbeViaStandaloneFacade facade = new FenbeViaStandaloneFacade(configuracoes(curto, SENHA));
			facade.login(configuracoes(curto, SENHA));
			String login = facade.currentAccessToken();
			assertNotNull(facade.postCustomers(new PostCustomersBody("123", "Ana", null, null)));
			String primeiroRefresh = facade.currentAccessToken();
			assertNotEquals(login, primeiroRefresh);
			assertEquals(0, facade.getCustomers("123").getBalance());
			assertNotEquals(primeiroRefresh, facade.currentAccessToken());

			// With a bad refresh token, the renewal before postOrders fails and comes out as
			// FenbeViaApiNaoAutorizadoExcecao.
			facade.getTokenProvider().setRefreshToken("refresh-errado");
			assertThrows(FenbeViaApiNaoAutorizadoExcecao.class, () -> facade.postOrders(PostOrdersBody.builder().build()));
		} finally {
			curto.stop();
		}
	}

	@Test
	void respostaNaoAutorizadaRenovaOTokenERepeteUmaVez() throws Exception {
		FenbeViaStandaloneFacade facade = new FenbeViaStandaloneFacade(configuracoes(stub, SENHA));
		facade.login(configuracoes(stub, SENHA));
		// A wrong access token gets an unauthorized answer. The facade renews the token and
		// retries once, so the call still returns an id and the token is replaced.
		facade.getTokenProvider().setAccessToken("token-errado");
		assertNotNull(facade.postCustomers(novoCliente().toPostCustomersBody()).getId());
		assertNotEquals("token-errado", facade.currentAccessToken());
	}

	@Test
	void chamadasQueLancamMapeiamOsErros() throws Exception {
		FenbeViaStandaloneFacade facade = new FenbeViaStandaloneFacade(configuracoes(stub, SENHA));
		// Login with a wrong password maps to FenbeViaApiNaoAutorizadoExcecao, and an unknown
		// document gives null rather than an exception.
		assertThrows(FenbeViaApiNaoAutorizadoExcecao.class, () -> facade.login(new PostAuthLoginBody(EMAIL, "senha-errada")));
		facade.login(configuracoes(stub, SENHA));

		assertNull(facade.getCustomers("documento-desconhecido"));
		// A blank document gets HTTP 400; the exception keeps the parsed error body, and its
		// message is "HTTP 400: " followed by the first error text.
		FenbeViaApiExcecao erro = assertThrows(FenbeViaApiExcecao.class,
				() -> facade.postCustomers(new PostCustomersBody(" ", "Ana", null, null)));
		String mensagem = erro.getErrorResponse().getMessage().get(0);
		assertEquals("document é obrigatório", mensagem);
		assertEquals("HTTP 400: " + mensagem, erro.getMessage());
	}
}
