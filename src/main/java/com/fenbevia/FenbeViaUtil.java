package com.fenbevia;

import com.fenbevia.dto.CustomerResponseDTO;
import com.fenbevia.dto.CustomersResponse;
import com.fenbevia.dto.OrdersResponse;
import com.fenbevia.dto.PatchOrdersBody;
import com.fenbevia.dto.PostAuthResponse;
import com.fenbevia.dto.PostCustomersBody;
import com.fenbevia.dto.PostOrdersBody;
import com.fenbevia.dto.PostValidateTokenBody;
import com.fenbevia.exception.FenbeViaApiExcecao;
import com.fenbevia.exception.FenbeViaApiFalhaComunicacaoExcecao;
import com.fenbevia.model.Cliente;
import com.fenbevia.model.Configuracoes;
import com.fenbevia.model.Pedido;
import com.fenbevia.standalone.ApiResponse;
import com.fenbevia.standalone.FenbeViaStandaloneFacade;
import com.fenbevia.util.MoneyUtils;

import feign.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Facade static para todas as API's da FenbeVia
 *
 */
public final class FenbeViaUtil {

	private static final Logger log = LoggerFactory.getLogger(FenbeViaUtil.class);
	/**
	 * The public methods read this without taking the class lock, so volatile makes a facade set
	 * by init visible to other threads.
	 */
	private static volatile FenbeViaStandaloneFacade facade;
	private static volatile Configuracoes config;

	private FenbeViaUtil() {
		// non-instantiable
	}

	/**
	 * Gera uma facade estática de API
	 *
	 * @param cfg configurações necessárias para conexão
	 * @throws FenbeViaApiExcecao
	 */
	public static synchronized void init(Configuracoes cfg) throws FenbeViaApiExcecao {
		// A null cfg fails with an unchecked exception before any state changes.
		if (cfg == null) {
			throw new IllegalArgumentException("Configuracoes required");
		}
		// Reuse happens only when a facade exists, has logged in and the stored config equals the new
		// one. Any other case gets a new facade and a fresh login.
		if (facade != null && facade.currentAccessToken() != null && config != null && config.equals(cfg)) {
			log.debug("FenbeViaUtil já inicializado com a mesma Configuracoes");
			return;
		}
		log.info("Iniciando FenbeViaUtil (static)...");
		// Config is stored before the facade is built, because autenticar reads both static
		// fields.
		FenbeViaUtil.config = cfg;
		facade = new FenbeViaStandaloneFacade(cfg);
		// Autentica imediatamente ao inicializar (pode lançar FenbeViaApiExcecao)
		autenticar();
	}

	/**
	 * Throws an unchecked IllegalStateException rather than FenbeViaApiExcecao, so it is not
	 * covered by the throws clauses.
	 */
	private static void checkInitialized() {
		if (facade == null) {
			throw new IllegalStateException("FenbeViaUtil não inicializado. Chame FenbeViaUtil.init(config) primeiro.");
		}
	}

	private static void autenticar() throws FenbeViaApiExcecao {
		checkInitialized();
		try {
			log.info("Autenticando...");
			PostAuthResponse auth = facade.login(config);
			// A response without an access token is treated as a failed login.
			if (auth == null || auth.getAccessToken() == null) {
				log.error("Falha ao autenticar: token ausente");
				throw new FenbeViaApiExcecao("Falha ao autenticar: token ausente");
			}
			log.info("Autenticado.");
		} catch (FenbeViaApiExcecao e) {
			log.error("Falha ao autenticar: {}", e.getMessage(), e);
			throw e;
		} catch (Exception e) {
			log.error("Falha ao autenticar: ", e);
			throw new FenbeViaApiExcecao(e.getMessage());
		}
	}

	/**
	 * Consulta um cliente
	 * Caso seja esteja cadastrado, o ID dele será alimentado no objeto Cliente
	 *
	 * @return resposta da API com os dados do cliente
	 * @throws FenbeViaApiExcecao em falha de comunicação/API
	 */
	public static CustomersResponse consultarCliente(Cliente cliente) throws FenbeViaApiExcecao {
		checkInitialized();

		log.info("Consultando cliente...");
		if (cliente == null) {
			throw new FenbeViaApiExcecao("Cliente nulo, não pode ser consultado e venda não pode ser enviada a FenbeVia");
		}

		// The same body supplies the document for the lookup and is reused unchanged if the
		// customer has to be created.
		PostCustomersBody postCustomersBody = cliente.toPostCustomersBody();

		ApiResponse<CustomersResponse> resp =  facade.getCustomersComplete(postCustomersBody.getDocument());

		if (resp == null) {
			throw new FenbeViaApiExcecao("Resposta nula ao consultar cliente");
		}
		// Both ids are copied onto cliente so later calls can use them.
		if (resp.getStatus() == 200 && resp.getBody() != null) {
			Long idCliente = resp.getBody().getId();
			Long customerId = resp.getBody().getCustomerId();

			cliente.setId(idCliente);
			cliente.setCustomerId(customerId);

			log.info("Cliente já cadastrado! id {}", idCliente);
			Integer balance = resp.getBody().getBalance();
			// The balance is an integer count handed to MoneyUtils.fromCents and is only logged
			// here.
			if(balance != null && balance > 0) {
				log.info("Cliente com cashback, poderia usar {} !!", MoneyUtils.fromCents(balance));
			}

			return resp.getBody();
		} else if (resp.getStatus() == 404 || resp.getStatus() == 500) {
			// A 500 from the lookup is handled like a 404 and leads to creating the customer. Any
			// other status, or a 200 with no body, throws.
			log.info("Cliente não cadastrado, cadastrando cliente...");
			ApiResponse<CustomersResponse> createResp =  facade.postCustomersComplete(postCustomersBody);
			if (createResp == null) {
				throw new FenbeViaApiExcecao("Resposta nula ao criar cliente");
			}
			// Any 2xx with a body is accepted as a successful creation.
			if (createResp.getStatus() >= 200 && createResp.getStatus() < 300 && createResp.getBody() != null) {
				// Extrai id do response e popula o cliente
				Long createdId = createResp.getBody().getId();
				Long customerId = createResp.getBody().getCustomerId();

				cliente.setId(createdId);
				cliente.setCustomerId(customerId);
				log.info("Cliente cadastrado com sucesso! id {}", createdId);
				return createResp.getBody();
			} else {
				log.error("Erro ao cadastrar o cliente! status {}, rawBody {}, error {}", createResp.getStatus(), createResp.getRawBody(), createResp.getError());
				throw new FenbeViaApiExcecao("Erro ao cadastrar cliente: status " + createResp.getStatus());
			}
		} else {
			log.error("Erro ao consultar cliente. status={}, rawBody={}, error={}", resp.getStatus(), resp.getRawBody(), resp.getError());
			throw new FenbeViaApiExcecao("Erro ao consultar cliente: status " + resp.getStatus());
		}
	}

	/**
	 * Atualiza um cliente
	 * O ID dele será alimentado no objeto Cliente
	 *
	 * @return resposta da API com os dados do cliente
	 * @throws FenbeViaApiExcecao em falha de comunicação/API
	 */
	public static CustomerResponseDTO atualizarCliente(Cliente cliente) throws FenbeViaApiExcecao {
		checkInitialized();

		log.info("Cadastrando cliente...");

		PostCustomersBody postCustomersBody = cliente.toPostCustomersBody();

		// The path uses cliente.getDocumento(), not the document inside the body.
		ApiResponse<CustomerResponseDTO> updateResp =  facade.pathCliente(postCustomersBody, cliente.getDocumento());

		if (updateResp == null) {
			throw new FenbeViaApiExcecao("Resposta nula ao criar cliente");
		}
		if (updateResp.getStatus() >= 200 && updateResp.getStatus() < 300 && updateResp.getBody() != null) {
			// Extrai id do response e popula o cliente
			Long updatedId = updateResp.getBody().getId();

			// Only id is copied back. customerId on cliente is left as it was.
			cliente.setId(updatedId);
			log.info("Cliente cadastrado com sucesso! id {}", updatedId);
			return updateResp.getBody();
		} else {
			log.error("Erro ao cadastrar o cliente! status {}, rawBody {}, error {}", updateResp.getStatus(), updateResp.getRawBody(), updateResp.getError());
			throw new FenbeViaApiExcecao("Erro ao cadastrar cliente: status " + updateResp.getStatus());
		}

	}

	/**
	 *  Envia um pedido e atualiza o ID Externo
	 *
	 * @return resposta da API da FenbeVia
	 * @throws FenbeViaApiExcecao
	 * @throws FenbeViaApiFalhaComunicacaoExcecao
	 */
	public static OrdersResponse enviar (Pedido pedido) throws FenbeViaApiExcecao, FenbeViaApiFalhaComunicacaoExcecao {
		checkInitialized();

		log.info("Enviando pedido...");

		if (pedido == null) {
			throw new FenbeViaApiExcecao("Pedido nulo, não pode ser enviado a FenbeVia");
		}

		// The body is built with the config current at call time.
		PostOrdersBody pedidoEnvio = pedido.toDTO(config);

		ApiResponse<OrdersResponse> ar =  facade.postOrdersComplete(pedidoEnvio);
		// A null response throws FenbeViaApiFalhaComunicacaoExcecao. A non-2xx status throws
		// FenbeViaApiExcecao, so callers can tell the two cases apart.
		if (ar == null) {
			throw new FenbeViaApiFalhaComunicacaoExcecao("Resposta nula ao enviar pedido");
		}
		if (ar.getStatus() >= 200 && ar.getStatus() < 300 && ar.getBody() != null) {
			// Extrai o externalId do response (ou o id, se ausente) e popula o pedido
			OrdersResponse resp = ar.getBody();
			// Falls back to the numeric id as text, so id 42 becomes "42". If both are absent,
			// externalId stays null and confirmar and cancelar will then reject the order.
			String externalId = (resp.getExternalId() != null) ? resp.getExternalId() : (resp.getId() != null ? resp.getId().toString() : null);
			pedido.setExternalId(externalId);
			log.info("Pedido enviado com sucesso! externalId={}", externalId);
			return resp;
		} else {
			log.error("Erro ao enviar o pedido! status={}, rawBody={}, error={}", ar.getStatus(), ar.getRawBody(), ar.getError());
			throw new FenbeViaApiExcecao("Erro ao enviar pedido: status " + ar.getStatus());
		}

	}

	/**
	 * Envia PATCH do pedido. Pedido deve ter externalId já preenchido.
	 *
	 * @return resposta da API da FenbeVia
	 * @throws FenbeViaApiExcecao em falha de comunicação/API
	 * @throws FenbeViaApiFalhaComunicacaoExcecao 
	 */
	public static OrdersResponse confirmar(Pedido pedido) throws FenbeViaApiFalhaComunicacaoExcecao, FenbeViaApiExcecao {
		checkInitialized();

		log.info("Enviando patch do pedido...");

		// externalId must already be set, normally by a successful enviar.
		if (pedido == null || pedido.getExternalId() == null) {
			throw new FenbeViaApiExcecao("Pedido ou externalId ausente para patch");
		}

		PatchOrdersBody body = pedido.toDTO();

		ApiResponse<OrdersResponse> ar =  facade.patchOrdersComplete(body, pedido.getExternalId());

		if (ar == null) {
			throw new FenbeViaApiFalhaComunicacaoExcecao("Resposta nula ao patch do pedido");
		}
		if (ar.getStatus() >= 200 && ar.getStatus() < 300 && ar.getBody() != null) {
			log.info("Pedido patch realizado com sucesso id={}", ar.getBody().getId());
			return ar.getBody();
		} else {
			log.error("Erro ao patch do pedido. status={}, rawBody={}, error={}", ar.getStatus(), ar.getRawBody(), ar.getError());
			throw new FenbeViaApiExcecao("Erro ao patch do pedido: status " + ar.getStatus());
		}
	}

	public static OrdersResponse cancelar(Pedido pedido) throws FenbeViaApiFalhaComunicacaoExcecao, FenbeViaApiExcecao {
		checkInitialized();

		log.info("Enviando patch de cancelamento do pedido...");

		if (pedido == null || pedido.getExternalId() == null) {
			throw new FenbeViaApiExcecao("Pedido ou externalId ausente para patch");
		}

		// Uses the same PATCH call as confirmar. Only the body differs, and it is built with
		// toDTO(true).
		PatchOrdersBody body = pedido.toDTO(true);

		ApiResponse<OrdersResponse> ar =  facade.patchOrdersComplete(body, pedido.getExternalId());

		if (ar == null) {
			throw new FenbeViaApiFalhaComunicacaoExcecao("Resposta nula ao patch do pedido de cancelamento");
		}
		if (ar.getStatus() >= 200 && ar.getStatus() < 300 && ar.getBody() != null) {
			log.info("Pedido patch de cancelamento realizado com sucesso id={}", ar.getBody().getId());
			return ar.getBody();
		} else {
			log.error("Erro ao patch do pedido de cancelamento. status={}, rawBody={}, error={}", ar.getStatus(), ar.getRawBody(), ar.getError());
			throw new FenbeViaApiExcecao("Erro ao patch do pedido de cancelamento: status " + ar.getStatus());
		}
	}

	/**
	 * Reinitialize the facade with new configuration.
	 * @throws FenbeViaApiExcecao
	 */
	public static synchronized void reinit(Configuracoes cfg) throws FenbeViaApiExcecao {
		// Behaves exactly like init. An equal config makes it a no-op.
		init(cfg);
	}

	private static boolean validarTokenCarteiraComplete(String externalId, PostValidateTokenBody body) throws FenbeViaApiExcecao {
		checkInitialized();

		log.info("Validando token da carteira do cliente {}...", externalId);
		ApiResponse<Response> ar =  facade.validateCustomerWalletTokenComplete(externalId, body);
		if (ar == null) {
			throw new FenbeViaApiExcecao("Resposta nula ao validar token da carteira");
		}

		int status = ar.getStatus();
		// Only 204 counts as a valid token. A 200 or any other 2xx falls through and throws below.
		if (status == 204) {
			log.info("Token validado com sucesso (HTTP {}) para o cliente {}", status, externalId);
			return true;
		}

		// These statuses mean the token was rejected, so the method returns false. Every other
		// status throws.
		if (status == 400 || status == 404 || status == 422) {
			log.warn("Token inválido para o documento {}. status={}, rawBody={}", externalId, status, ar.getRawBody());
			return false;
		}

		log.error("Erro ao validar token. status={}, rawBody={}, error={}", status, ar.getRawBody(), ar.getError());
		throw new FenbeViaApiExcecao("Erro ao validar token: status " + status);
	}

	public static void gerarTokenCarteira(String externalId) throws FenbeViaApiExcecao {
		gerarTokenCarteiraComplete(externalId);
	}

	private static void gerarTokenCarteiraComplete(String external_id) throws FenbeViaApiExcecao {
		checkInitialized();

		log.info("Gerando token da carteira para external_id {}...", external_id);
		ApiResponse<Void> ar =  facade.customerWalletTokenComplete(external_id);
		if (ar == null) {
			throw new FenbeViaApiExcecao("Resposta nula ao gerar token da carteira");
		}
		int status = ar.getStatus();
		// Any 2xx counts as success. No body is expected.
		if (status >= 200 && status < 300) {
			log.info("Token gerado com sucesso para {}", external_id);
		} else {
			log.error("Erro ao gerar token. status={}, rawBody={}, error={}", ar.getStatus(), ar.getRawBody(), ar.getError());
			throw new FenbeViaApiExcecao("Erro ao gerar token: status " + status);
		}
	}

	/**
	 * Valida o token da carteira do cliente.
	 */
	public static boolean validarTokenCarteira(String externalId, PostValidateTokenBody body) throws FenbeViaApiExcecao {
		return validarTokenCarteiraComplete(externalId, body);
	}
}
