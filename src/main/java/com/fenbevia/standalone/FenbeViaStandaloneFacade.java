/*
 * Wraps a Feign HTTP client for a remote REST API that handles login and token refresh, customers,
 * orders and order wallet tokens. login and refresh store the returned PostAuthResponse and push
 * its tokens into the shared TokenProvider, which the request interceptor reads on every call.
 * Each ...Complete method goes through executeWithRefresh, which refreshes early when the access
 * token is within 60 seconds of expiry, runs the call, and on a 401 refreshes once and retries.
 * The throwing variants read the returned ApiResponse and turn failures into checked exceptions
 * through handleFeignException. login must run first, because the refresh check throws
 * IllegalStateException when no token exists.
 */
package com.fenbevia.standalone;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.fenbevia.client.FenbeViaFeignClient;
import com.fenbevia.dto.CustomerResponseDTO;
import com.fenbevia.dto.CustomersResponse;
import com.fenbevia.dto.FenbeViaErrorResponse;
import com.fenbevia.dto.OrdersResponse;
import com.fenbevia.dto.PatchOrdersBody;
import com.fenbevia.dto.PostAuthLoginBody;
import com.fenbevia.dto.PostAuthRefreshBody;
import com.fenbevia.dto.PostAuthResponse;
import com.fenbevia.dto.PostCustomersBody;
import com.fenbevia.dto.PostOrdersBody;
import com.fenbevia.dto.PostOrdersItemBody;
import com.fenbevia.dto.PostValidateTokenBody;
import com.fenbevia.exception.FenbeViaApiExcecao;
import com.fenbevia.exception.FenbeViaApiFalhaComunicacaoExcecao;
import com.fenbevia.exception.FenbeViaApiNaoAutorizadoExcecao;
import com.fenbevia.model.Configuracoes;
import com.fenbevia.util.DescriptionSanitizer;

import feign.Feign;
import feign.FeignException;
import feign.Request;
import feign.RequestInterceptor;
import feign.Response;
import feign.codec.ErrorDecoder;
import feign.httpclient.ApacheHttpClient;
import feign.jackson.JacksonDecoder;
import feign.jackson.JacksonEncoder;
import feign.slf4j.Slf4jLogger;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.Base64;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Facade standalone para interacao com a API FenbeVia.
 * <ul>
 *   <li>{@code ...Complete} retornam ApiResponse com todos os dados (status, body, raw, errorResponse, exception).</li>
 *   <li>Métodos sem sufixo (ex: {@code get*()} lançam exceções verificadas (FenbeViaApiExcecao,
 *       FenbeViaApiFalhaComunicacaoExcecao, FenbeViaApiNaoAutorizadoExcecao) em falha.</li>
 * </ul>
 *
 * <p>Esta classe implementa logging detalhado (DEBUG) exibindo JSON para Request/Response,
 * But does NOT log the access token or refresh token.</p>
 */
public class FenbeViaStandaloneFacade {

	private static final Logger log = LoggerFactory.getLogger(FenbeViaStandaloneFacade.class);

	/**
	 * Every endpoint call goes through this client. It is built by createFeignClient with the auth
	 * interceptor, or taken as given by the injection constructor.
	 */
	private final FenbeViaFeignClient feignClient;

	/**
	 * Also captured by the interceptor built in createFeignClient, so a token set here changes the
	 * Authorization header of every later request made through that client.
	 */
	private final TokenProvider tokenProvider;
	/**
	 * Used to serialize bodies for debug logs, to read JWT payloads and to parse error bodies.
	 * JavaTimeModule is registered so java.time fields serialize.
	 */
	private final ObjectMapper mapper;
	/**
	 * Used only to build the URL strings that are logged. Requests are routed by the Feign target,
	 * which createFeignClient builds from config.getUrl() without this normalization.
	 */
	private final String baseUrl;
	/**
	 * The last login or refresh result, null until login. It is written only by the synchronized
	 * login and refresh, and its expireAt string drives the expiry check.
	 */
	private PostAuthResponse authResponse;

	// default epsilon for expiration comparisons (1 minute)
	private static final long DEFAULT_EXPIRY_SKEW_SECONDS = 60L;

	/**
	 * Creates its own empty TokenProvider, so requests carry no Authorization header until login
	 * runs on this instance.
	 */
	public FenbeViaStandaloneFacade(Configuracoes config) {
		Objects.requireNonNull(config, "config required");
		this.tokenProvider = new TokenProvider();
		this.feignClient = createFeignClient(config, this.tokenProvider);
		ObjectMapper m = new ObjectMapper();
		m.registerModule(new JavaTimeModule());
		this.mapper = m;
		this.baseUrl = normalizeBaseUrl(config.getUrl());
	}

	/**
	 * Uses the caller's TokenProvider for both the interceptor and the token checks, so preloaded
	 * or shared tokens take effect at once.
	 */
	public FenbeViaStandaloneFacade(Configuracoes config, TokenProvider tokenProvider) {
		Objects.requireNonNull(config, "config required");
		this.tokenProvider = Objects.requireNonNull(tokenProvider, "tokenProvider required");
		this.feignClient = createFeignClient(config, tokenProvider);
		ObjectMapper m = new ObjectMapper();
		m.registerModule(new JavaTimeModule());
		this.mapper = m;
		this.baseUrl = normalizeBaseUrl(config.getUrl());
	}

	/**
	 * Adds no interceptor to the supplied client. Requests carry the header from buildAuthHeader
	 * plus whatever the client itself adds. A null mapper is replaced by a fresh one with
	 * JavaTimeModule, and a null baseUrl stays null, which logs as "<unknown>".
	 */
	public FenbeViaStandaloneFacade(TokenProvider tokenProvider,
			FenbeViaFeignClient feignClient,
			ObjectMapper mapper,
			String baseUrl) {
		this.tokenProvider = Objects.requireNonNull(tokenProvider, "tokenProvider required");
		this.feignClient = Objects.requireNonNull(feignClient, "feignClient required");
		if (mapper != null) this.mapper = mapper;
		else {
			ObjectMapper m = new ObjectMapper();
			m.registerModule(new JavaTimeModule());
			this.mapper = m;
		}
		this.baseUrl = normalizeBaseUrl(baseUrl);
	}

	private static String normalizeBaseUrl(String u) {
		if (u == null) return null;
		return u.endsWith("/") ? u.substring(0, u.length() - 1) : u;
	}

	private static FenbeViaFeignClient createFeignClient(Configuracoes config, TokenProvider tokenProvider) {
		// The token is read when each request is built, so tokens set after construction still
		// apply. A blank token adds no header. A token that already starts with "bearer " in any
		// letter case is kept, and any other token gets the prefix.
		RequestInterceptor authInterceptor = template -> {
			String token = tokenProvider != null ? tokenProvider.getAccessToken() : null;
			if (token != null && !token.trim().isEmpty()) {
				String value = token.trim();
				if (!value.toLowerCase().startsWith("bearer ")) {
					value = "Bearer " + value;
				}
				template.header("Authorization", value);
			}
		};

		// The default decoder turns non-2xx replies into FeignException, which gives
		// executeWithRefresh and handleFeignException the status and raw body they need.
		ErrorDecoder errorDecoder = new ErrorDecoder.Default();

		// Connect timeout is 10 s and read timeout is 60 s. BASIC level logs method, URL, status
		// and time only, so headers and bodies never reach this logger.
		return Feign.builder()
				.client(new ApacheHttpClient())
				.encoder(new JacksonEncoder())
				.decoder(new JacksonDecoder())
				.requestInterceptor(authInterceptor)
				.errorDecoder(errorDecoder)
				.logger(new Slf4jLogger(FenbeViaFeignClient.class))
				.logLevel(feign.Logger.Level.BASIC)
				.options(new Request.Options(10_000, 60_000))
				.target(FenbeViaFeignClient.class, config.getUrl());
	}

	// -------------------------
	// Helpers for JSON-safe logging
	// -------------------------
	private String toJsonSafe(Object o) {
		// A serialization failure returns a placeholder, so logging can never make an API call
		// fail.
		if (o == null) return "null";
		try {
			return mapper.writeValueAsString(o);
		} catch (Exception ex) {
			log.debug("Failed to serialize object for logging: {}", ex.getMessage());
			return "<serialization error>";
		}
	}

	private void logRequest(String method, String url, Object request) {
		// Returns early when DEBUG is off, so no serialization cost is paid.
		if (!log.isDebugEnabled()) return;
		String body = request == null ? "null" : toJsonSafe(request);
		log.debug("REQUEST -> {} {} | body={}", method, url != null ? url : "<unknown-url>", body);
	}

	private void logResponse(String method, String url, int status, Object response, String rawBody) {
		if (!log.isDebugEnabled()) return;
		String bodyStr;
		// The decoded object is preferred. The raw body is used on error paths, where only the
		// FeignException content exists.
		if (response != null) bodyStr = toJsonSafe(response);
		else if (rawBody != null) bodyStr = rawBody;
		else bodyStr = "null";
		log.debug("RESPONSE <- {} {} | status={} body={}", method, url != null ? url : "<unknown-url>", status, bodyStr);
	}

	// -------------------------
	// Token expiry / refresh helpers
	// -------------------------
	/**
	 * Retorna true se o token de acesso estiver ausente, expirado ou perto de expirar dentro do epsilon fornecido.
	 *
	 * Prefere utilizar authResponse.getAccessTokenExpireAt(). Se não conseguir, tenta usar a claim 'exp' do JWT.
	 */
	private boolean isAccessTokenExpired(long skewSeconds) {
		String token = tokenProvider.getAccessToken();
		// A missing or blank provider token counts as expired, which sends refreshIfNeeded into
		// refresh.
		if (token == null || token.trim().isEmpty()) return true;

		// 1) try to use server-provided expiry if available
		if (authResponse != null && authResponse.getAccessTokenExpireAt() != null && !authResponse.getAccessTokenExpireAt().trim().isEmpty()) {
			// Example: expireAt is 12:00:30 and now is 12:00:00, so faltam is 30 and 30 <= 60
			// returns true. With the default skew the refresh happens up to a minute early.
			Instant exp = parseExpireAtString(authResponse.getAccessTokenExpireAt());
			if (exp != null) {
				long now = Instant.now().getEpochSecond();
				long expEpoch = exp.getEpochSecond();
				long faltam = expEpoch - now;
				log.info("Token expira em {} segundos", faltam);
				// When the string cannot be parsed, exp is null and the JWT fallback below is
				// used.
				return faltam <= skewSeconds;
			}
		}

		// 2) fallback to JWT exp claim (supports 'Bearer ' prefix)
		String raw = token.trim();
		if (raw.toLowerCase().startsWith("bearer ")) {
			// Seven is the length of "bearer ", so only the bare token remains.
			raw = raw.substring(7).trim();
		}

		// se não parece um JWT, consideramos não expirado (API pode usar tokens opacos)
		if (!raw.contains(".")) return false;

		// The signature is not checked, so exp only guides the refresh timing. A 401 from the
		// server is still handled by executeWithRefresh.
		Long expFromJwt = extractExpFromJwt(raw);
		if (expFromJwt == null) return false; // não conseguiu extrair exp -> assumir válido
		long now = Instant.now().getEpochSecond();
		// Example: exp 1000, now 950 and skew 60 give 1000 <= 1010, so the token counts as
		// expired.
		return expFromJwt <= now + skewSeconds;
	}

	private boolean isAccessTokenExpired() {
		return isAccessTokenExpired(DEFAULT_EXPIRY_SKEW_SECONDS);
	}

	/**
	 * Converte a string de expireAt vinda da API para um Instant (com o offset informado ou, sem ele, no fuso horário do sistema).
	 */
	private Instant parseExpireAtString(String s) {
		// A date-only value such as "2030-01-01" fails ISO_DATE_TIME, which needs a time. It
		// returns null, and the caller falls back to the JWT.
		if (s == null) return null;
		try {
			// A value with an offset or zone keeps it. A local value is read in the JVM default
			// zone, so the client and server zones must agree.
			TemporalAccessor lido = DateTimeFormatter.ISO_DATE_TIME.parseBest(s, ZonedDateTime::from, LocalDateTime::from);
			if (lido instanceof ZonedDateTime) return ((ZonedDateTime) lido).toInstant();
			LocalDateTime ldt = (LocalDateTime) lido;
			return ldt.atZone(ZoneId.systemDefault()).toInstant();
		} catch (Exception ex) {
			log.debug("Falha ao converter accessTokenExpireAt='{}': {}", s, ex.getMessage());
			return null;
		}
	}

	/**
	 * Extrai a claim 'exp' (segundos epoch) do JWT sem validar assinatura.
	 */
	private Long extractExpFromJwt(String jwt) {
		try {
			String[] parts = jwt.split("\\.");
			if (parts.length < 2) return null;
			String payload = parts[1];
			// The JWT payload is the second dot-separated part. It is base64url, and Java's URL
			// decoder accepts it without padding.
			byte[] decoded = Base64.getUrlDecoder().decode(payload);
			@SuppressWarnings("unchecked")
			Map<String, Object> map = mapper.readValue(decoded, Map.class);
			Object expObj = map.get("exp");
			if (expObj == null) return null;
			// A numeric exp is cut to whole seconds. A string exp is parsed, and a non-numeric
			// string throws NumberFormatException, which the catch turns into null.
			if (expObj instanceof Number) return ((Number) expObj).longValue();
			return Long.parseLong(expObj.toString());
		} catch (Exception ex) {
			log.debug("Failed to parse exp from JWT: {}", ex.getMessage());
			return null;
		}
	}

	/**
	 * Se access token expirado ou perto de expirar, executa refresh.
	 * Lança IllegalStateException se nenhum token estiver definido.
	 */
	private void refreshIfNeeded() throws FenbeViaApiExcecao, FenbeViaApiNaoAutorizadoExcecao, FenbeViaApiFalhaComunicacaoExcecao {
		// The IllegalStateException is unchecked. executeWithRefresh catches only the three
		// checked types, so it escapes from every ...Complete method.
		String t = tokenProvider.getAccessToken();
		if ((t == null || t.trim().isEmpty()) && (authResponse == null || authResponse.getAccessToken() == null || authResponse.getAccessToken().isEmpty())) {
			throw new IllegalStateException("Access token not defined. Call login(...) before.");
		}
		// This fast path takes no lock when the token is still valid.
		if (!isAccessTokenExpired()) return;

		synchronized (this) {
			// Checked again inside the lock because a thread that waited may find that another
			// thread has already refreshed. refresh is synchronized on the same monitor, and the
			// lock is reentrant.
			if (isAccessTokenExpired()) {
				log.info("Access token locally expired or about to expire — performing refresh()");
				PostAuthResponse refreshed = refresh();
				// refresh() já atualiza authResponse e tokenProvider
				log.info("Refresh obtained new access token present={}", (refreshed != null && refreshed.getAccessToken() != null));
			}
		}
	}

	/**
	 * Executa a ação via feign client; em caso de 401 faz refresh e tenta novamente uma vez.
	 */
	private <T> ApiResponse<T> executeWithRefresh(String method, String url, Callable<T> action, int successStatus) {
		// garantir token antes da chamada
		try {
			// successStatus is reported when the result is not a Feign Response. Failures that
			// come from no HTTP reply are reported with status -1.
			refreshIfNeeded();
		} catch (FenbeViaApiExcecao | FenbeViaApiFalhaComunicacaoExcecao | FenbeViaApiNaoAutorizadoExcecao e) {
			log.warn("refreshIfNeeded failed before executing {} {}: {}", method, url, e.getMessage());
			return ApiResponse.error(-1, null, null, e);
		}

		try {
			T resp = action.call();
			int realStatus = successStatus;
			// A returned Feign Response supplies its own status. For example,
			// validateCustomerWalletTokenComplete passes -1 and receives 204 here.
			if (resp instanceof Response) {
				realStatus = ((Response) resp).status();
			}
			logResponse(method, url, realStatus, resp, null);
			return ApiResponse.success(realStatus, resp);
		} catch (FeignException e) {
			// The status and raw body are taken without throwing, so logging and error parsing
			// work even on odd exceptions.
			int status = safeStatus(e);
			String raw = safeContent(e);
			logResponse(method, url, status, null, raw);
			// Only one refresh and one retry happen. A second 401 is returned as an error by the
			// retry's FeignException branch, so there is no loop.
			if (status == 401) {
				log.info("Token returned 401 — attempting refresh and retry for {} {}", method, url);
				try {
					synchronized (this) {
						refresh();
					}
				} catch (Exception refreshEx) {
					log.warn("Refresh failed while handling 401 for {} {}: {}", method, url, refreshEx.getMessage());
					FenbeViaErrorResponse parsed = parseErrorSafe(raw);
					return ApiResponse.error(status, raw, parsed, e);
				}
				// retry uma vez
				try {
					// The lambda calls buildAuthHeader again, so the retry carries the token that
					// was just refreshed.
					T resp2 = action.call();
					int realStatus2 = successStatus;
					if (resp2 instanceof Response) {
						realStatus2 = ((Response) resp2).status();
					}
					logResponse(method, url, realStatus2, resp2, null);
					return ApiResponse.success(realStatus2, resp2);
				} catch (FeignException e2) {
					int status2 = safeStatus(e2);
					String raw2 = safeContent(e2);
					logResponse(method, url, status2, null, raw2);
					FenbeViaErrorResponse parsed2 = parseErrorSafe(raw2);
					return ApiResponse.error(status2, raw2, parsed2, e2);
				} catch (Exception ex2) {
					log.error("Unexpected error on retry for {} {}: {}", method, url, ex2.getMessage(), ex2);
					return ApiResponse.error(-1, null, null, ex2);
				}
			} else {
				// Any other HTTP error is returned as is. errorResponse is null when the body is
				// empty or not valid JSON for FenbeViaErrorResponse.
				FenbeViaErrorResponse parsed = parseErrorSafe(raw);
				return ApiResponse.error(status, raw, parsed, e);
			}
		} catch (Exception e) {
			log.error("Unexpected error while calling {} {}: {}", method, url, e.getMessage(), e);
			return ApiResponse.error(-1, null, null, e);
		}
	}

	// -------------------------
	// Authentication
	// -------------------------
	/** POST /auth/login */
	public synchronized PostAuthResponse login(PostAuthLoginBody body) throws FenbeViaApiExcecao, FenbeViaApiNaoAutorizadoExcecao, FenbeViaApiFalhaComunicacaoExcecao {
		// This is synchronized with refresh, so the tokens are never written by both at once. A
		// null response clears authResponse but leaves the provider's tokens unchanged.
		Objects.requireNonNull(body, "PostAuthLoginBody required");
		String url = (baseUrl != null ? baseUrl : "<unknown>") + "/auth/login";
		// credenciais e tokens não são registrados
		logRequest("POST", url, "<redacted>");
		try {
			PostAuthResponse resp = feignClient.postAuthLogin(body);
			this.authResponse = resp;
			if (resp != null) {
				tokenProvider.setAccessToken(resp.getAccessToken());
				tokenProvider.setRefreshToken(resp.getRefreshToken());
			}
			// Status 200 is logged for any successful return, because the decoded DTO carries no
			// status.
			logResponse("POST", url, 200, null, "<redacted>");
			return resp;
		} catch (FeignException e) {
			int status = safeStatus(e);
			String raw = safeContent(e);
			logResponse("POST", url, status, null, raw);
			// handleFeignException throws on every path, so a 401 becomes
			// FenbeViaApiNaoAutorizadoExcecao and any other status becomes FenbeViaApiExcecao.
			handleFeignException(e);
			return null;
		} catch (Exception e) {
			log.error("Unexpected error in POST {}: {}", url, e.getMessage(), e);
			// Non-Feign failures, such as decoding or runtime errors, are reported as a
			// communication failure.
			throw new FenbeViaApiFalhaComunicacaoExcecao(e.getMessage(), e);
		}
	}

	public PostAuthResponse login(final Configuracoes config) throws FenbeViaApiExcecao, FenbeViaApiNaoAutorizadoExcecao, FenbeViaApiFalhaComunicacaoExcecao {
		// Takes the email and password from config. A null config throws NullPointerException
		// before any request.
		return login(new PostAuthLoginBody(config.getEmailLogin(), config.getSenhaLogin()));
	}

	/** POST /auth/refresh */
	public synchronized PostAuthResponse refresh() throws FenbeViaApiExcecao, FenbeViaApiNaoAutorizadoExcecao, FenbeViaApiFalhaComunicacaoExcecao {
		String url = (baseUrl != null ? baseUrl : "<unknown>") + "/auth/refresh";
		// The provider's refresh token comes first. authResponse is the fallback, and when neither
		// has one the IllegalStateException is thrown before any request.
		String refresh = tokenProvider.getRefreshToken();
		if (refresh == null || refresh.isEmpty()) {
			if (authResponse == null || authResponse.getRefreshToken() == null) {
				throw new IllegalStateException("Refresh token not available. Call login(...) first.");
			}
			refresh = authResponse.getRefreshToken();
		}
		PostAuthRefreshBody body = new PostAuthRefreshBody(refresh);
		// tokens não são registrados
		logRequest("POST", url, "<redacted>");
		try {
			PostAuthResponse resp = feignClient.postAuthRefresh(body);
			// A successful refresh replaces both stored tokens at once, so the next request and
			// the next refresh use the new pair.
			this.authResponse = resp;
			if (resp != null) {
				tokenProvider.setAccessToken(resp.getAccessToken());
				tokenProvider.setRefreshToken(resp.getRefreshToken());
			}
			logResponse("POST", url, 200, null, "<redacted>");
			return resp;
		} catch (FeignException e) {
			int status = safeStatus(e);
			String raw = safeContent(e);
			logResponse("POST", url, status, null, raw);
			handleFeignException(e);
			return null;
		} catch (Exception e) {
			log.error("Unexpected error in POST {}: {}", url, e.getMessage(), e);
			throw new FenbeViaApiFalhaComunicacaoExcecao(e.getMessage(), e);
		}
	}

	/**
	 * Returns the token as stored, which may or may not carry a Bearer prefix.
	 */
	public String currentAccessToken() {
		String t = tokenProvider.getAccessToken();
		if (t != null && !t.isEmpty()) return t;
		return authResponse != null ? authResponse.getAccessToken() : null;
	}

	// -------------------------
	// Customers
	// -------------------------
	public ApiResponse<CustomersResponse> getCustomersComplete(String document) {
		// The document is joined unencoded and only for the log line. The real query string is
		// built by the Feign client.
		String url = (baseUrl != null ? baseUrl : "<unknown>") + "/customers?document=" + (document != null ? document : "");
		logRequest("GET", url, null);
		return executeWithRefresh("GET", url, () -> feignClient.getCustomers(buildAuthHeader(), document), 200);
	}

	/**
	 * The caller's body is changed in place before logging, so the log shows the cleaned values.
	 */
	public ApiResponse<OrdersResponse> postOrdersComplete(PostOrdersBody body) {
		// Sanitiza descrições, origem e vendedor antes de serializar/enviar
		sanitizePostOrdersBody(body);

		String url = (baseUrl != null ? baseUrl : "<unknown>") + "/orders";
		logRequest("POST", url, body);
		// 201 is reported on success whatever 2xx the server sent, because OrdersResponse is not a
		// Feign Response.
		return executeWithRefresh("POST", url, () -> feignClient.postOrders(buildAuthHeader(), body), 201);
	}

	public ApiResponse<OrdersResponse> patchOrdersComplete(PatchOrdersBody body, String externalId) {
		String url = (baseUrl != null ? baseUrl : "<unknown>") + "/orders/" + (externalId != null ? externalId : "<null>");
		logRequest("PATCH", url, body);
		return executeWithRefresh("PATCH", url, () -> feignClient.patchOrders(buildAuthHeader(), externalId, body), 200);
	}

	public ApiResponse<CustomerResponseDTO> pathCliente(PostCustomersBody body, String document) {
		String url = (baseUrl != null ? baseUrl : "<unknown>") + "/customers/" + (document != null ? document : "<null>");
		logRequest("PATCH", url, body);
		// Sends a PATCH to the customer identified by document. 200 is reported on success.
		return executeWithRefresh("PATCH", url, () -> feignClient.patchCustomer(buildAuthHeader(), document, body), 200);
	}

	public ApiResponse<CustomersResponse> postCustomersComplete(PostCustomersBody body) {
		String url = (baseUrl != null ? baseUrl : "<unknown>") + "/customers";
		logRequest("POST", url, body);
		return executeWithRefresh("POST", url, () -> feignClient.postCustomers(buildAuthHeader(), body), 201);
	}

	// Convenience methods that throw in error
	public CustomersResponse getCustomers(String document) throws FenbeViaApiExcecao, FenbeViaApiNaoAutorizadoExcecao, FenbeViaApiFalhaComunicacaoExcecao {
		// Success always arrives as 200 here, because executeWithRefresh reports successStatus for
		// decoded DTOs. A 404 means no customer and yields null instead of an exception.
		ApiResponse<CustomersResponse> ar = getCustomersComplete(document);
		int status = ar.getStatus();
		if (status == 200) return ar.getBody();
		if (status == 404) return null;
		if (ar.getException() instanceof FeignException) {
			handleFeignException((FeignException) ar.getException());
			return null;
		}
		// This path is reached when no HTTP error occurred, for example when the early refresh
		// failed with status -1.
		rethrowRefreshException(ar.getException());
		throw new FenbeViaApiFalhaComunicacaoExcecao(ar.getException() != null ? ar.getException().getMessage() : "unknown error");
	}

	/**
	 * helper: a failed proactive refresh leaves its own exception in the ApiResponse; unauthorized and
	 * API errors are rethrown as they are, not as a communication failure.
	 */
	private static void rethrowRefreshException(Exception e) throws FenbeViaApiExcecao, FenbeViaApiNaoAutorizadoExcecao {
		// FenbeViaApiFalhaComunicacaoExcecao is not rethrown here. The caller wraps its message in
		// a new exception of the same type.
		if (e instanceof FenbeViaApiExcecao) throw (FenbeViaApiExcecao) e;
		if (e instanceof FenbeViaApiNaoAutorizadoExcecao) throw (FenbeViaApiNaoAutorizadoExcecao) e;
	}

	/** helper: returns true if status indicates success (any 2xx) */
	private static boolean isStatusNoError(int status) {
		// Examples: 204 is true, while 300, 404 and -1 are false.
		return status >= 200 && status < 300;
	}

	public OrdersResponse postOrders(PostOrdersBody body) throws FenbeViaApiExcecao, FenbeViaApiNaoAutorizadoExcecao, FenbeViaApiFalhaComunicacaoExcecao {
		// A success from postOrdersComplete reports 201, which isStatusNoError accepts.
		ApiResponse<OrdersResponse> ar = postOrdersComplete(body);
		int status = ar.getStatus();
		if (isStatusNoError(status)) return ar.getBody();
		// handleFeignException always throws. The lines below are only reached when the failure
		// carries no FeignException.
		if (ar.getException() instanceof FeignException) handleFeignException((FeignException) ar.getException());
		rethrowRefreshException(ar.getException());
		throw new FenbeViaApiFalhaComunicacaoExcecao(ar.getException() != null ? ar.getException().getMessage() : "unknown");
	}

	public OrdersResponse patchOrders(PatchOrdersBody body, String externalId) throws FenbeViaApiExcecao, FenbeViaApiNaoAutorizadoExcecao, FenbeViaApiFalhaComunicacaoExcecao {
		// A PATCH success reports 200. An HTTP error is converted by handleFeignException, which
		// throws, so the return null is never reached.
		ApiResponse<OrdersResponse> ar = patchOrdersComplete(body, externalId);
		int status = ar.getStatus();
		if (isStatusNoError(status)) return ar.getBody();
		if (ar.getException() instanceof FeignException) {
			handleFeignException((FeignException) ar.getException());
			return null;
		}
		rethrowRefreshException(ar.getException());
		throw new FenbeViaApiFalhaComunicacaoExcecao(ar.getException() != null ? ar.getException().getMessage() : "unknown");
	}

	public CustomersResponse postCustomers(PostCustomersBody body) throws FenbeViaApiExcecao, FenbeViaApiNaoAutorizadoExcecao, FenbeViaApiFalhaComunicacaoExcecao {
		// A success reports 201. HTTP errors go through the same conversion as postOrders.
		ApiResponse<CustomersResponse> ar = postCustomersComplete(body);
		int status = ar.getStatus();
		if (isStatusNoError(status)) return ar.getBody();
		if (ar.getException() instanceof FeignException) handleFeignException((FeignException) ar.getException());
		rethrowRefreshException(ar.getException());
		throw new FenbeViaApiFalhaComunicacaoExcecao(ar.getException() != null ? ar.getException().getMessage() : "unknown");
	}

	// -------------------------
	// Customer wallet token
	// -------------------------
	public ApiResponse<Void> customerWalletTokenComplete(String externalId) {
		String url = (baseUrl != null ? baseUrl : "<unknown>") + "/orders/" + (externalId != null ? externalId : "<null>") + "/token";
		logRequest("POST", url, null);
		// The reply is discarded and the lambda returns null, so success has a null body and the
		// reported status 200.
		return executeWithRefresh("POST", url, () -> {
			feignClient.customerWalletToken(buildAuthHeader(), externalId);
			return null; // sem corpo de resposta
		}, 200);
	}

	public void customerWalletToken(String externalId) throws FenbeViaApiExcecao, FenbeViaApiNaoAutorizadoExcecao, FenbeViaApiFalhaComunicacaoExcecao {
		ApiResponse<Void> ar = customerWalletTokenComplete(externalId);
		int status = ar.getStatus();
		// The check is the same 2xx rule as isStatusNoError.
		if (status >= 200 && status < 300) return;
		if (ar.getException() instanceof FeignException) {
			handleFeignException((FeignException) ar.getException());
			return;
		}
		rethrowRefreshException(ar.getException());
		throw new FenbeViaApiFalhaComunicacaoExcecao(ar.getException() != null ? ar.getException().getMessage() : "unknown");
	}

	// -------------------------
	// Validate wallet token
	// -------------------------
	public ApiResponse<Response> validateCustomerWalletTokenComplete(String externalId, PostValidateTokenBody body) {
		String url = (baseUrl != null ? baseUrl : "<unknown>") + "/orders/" + (externalId != null ? externalId : "<null>") + "/token/validate";
		logRequest("POST", url, body);
		// sucesso aqui é 204 (mas Feign pode retornar body null) -- então passamos -1 para extrair status do Response
		return executeWithRefresh("POST", url, () -> feignClient.validateCustomerWalletToken(buildAuthHeader(), externalId, body), -1);
	}

	public boolean validateCustomerWalletToken(String externalId, PostValidateTokenBody body) throws FenbeViaApiExcecao, FenbeViaApiNaoAutorizadoExcecao, FenbeViaApiFalhaComunicacaoExcecao {
		ApiResponse<Response> ar = validateCustomerWalletTokenComplete(externalId, body);
		int status = ar.getStatus();
		// Only exact 204 means valid. Any other 2xx falls through to the exception path.
		if (status == 204) {
			return true;
		}
		// These three statuses return false without throwing. Every other failure, including
		// status -1, ends in an exception.
		if (status == 400 || status == 404 || status == 422) {
			return false;
		}
		if (ar.getException() instanceof FeignException) {
			handleFeignException((FeignException) ar.getException());
			return false;
		}
		rethrowRefreshException(ar.getException());
		throw new FenbeViaApiFalhaComunicacaoExcecao(ar.getException() != null ? ar.getException().getMessage() : "Erro inesperado ao validar token");
	}

	// -------------------------
	// Description sanitization
	// -------------------------

	/**
	 * Sanitiza todas as descrições presentes em um PostOrdersBody, além de origem e vendedor.
	 */
	private void sanitizePostOrdersBody(PostOrdersBody body) {
		// A null body is a no-op. Null items and blank descriptions are skipped, and origin and
		// seller use a different sanitizer from item descriptions.
		if (body == null) return;
		if (body.getPostOrdersItemBodyList() != null) {
			for (PostOrdersItemBody item : body.getPostOrdersItemBodyList()) {
				if (item == null) continue;
				String desc = item.getDescription();
				if (desc == null || desc.trim().isEmpty()) continue;
				item.setDescription(DescriptionSanitizer.sanitizeProductDescricao(desc));
			}
		}
		if (body.getOrigin() != null) {
			body.setOrigin(DescriptionSanitizer.sanitizeForSearch(body.getOrigin()));
		}
		if (body.getSeller() != null) {
			body.setSeller(DescriptionSanitizer.sanitizeForSearch(body.getSeller()));
		}
	}

	// -------------------------
	// Internal helpers
	// -------------------------
	private void ensureAccessToken() {
		// RuntimeExceptions such as the missing-token IllegalStateException pass through
		// unchanged, and checked refresh failures are wrapped into an IllegalStateException.
		try {
			refreshIfNeeded();
			return;
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException("Failed to ensure access token: " + e.getMessage(), e);
		}
	}

	private String buildAuthHeader() {
		// Uses the same prefix rule as the interceptor but does not trim. A null token returns
		// null, so no explicit header value is passed.
		String t = currentAccessToken();
		if (t == null) return null;
		if (t.toLowerCase().startsWith("bearer ")) return t;
		return "Bearer " + t;
	}

	private int safeStatus(FeignException e) {
		try {
			// Returns -1 when the status cannot be read, which the callers treat as a non-HTTP
			// failure.
			return e.status();
		} catch (Exception ex) {
			return -1;
		}
	}

	private String safeContent(FeignException e) {
		try {
			// Returns null when the body cannot be read, so the callers skip parsing.
			return e.contentUTF8();
		} catch (Exception ex) {
			return null;
		}
	}

	private FenbeViaErrorResponse parseErrorSafe(String raw) {
		// Blank input or a parse failure gives null, so callers still keep the raw body.
		if (raw == null || raw.trim().isEmpty()) return null;
		try {
			return mapper.readValue(raw, FenbeViaErrorResponse.class);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Always throws. A 401 becomes FenbeViaApiNaoAutorizadoExcecao, and an empty body gives "HTTP
	 * <status>: <feign message>". Otherwise the first entry of the parsed message list is used: a
	 * 422 whose message list starts with "invalid" gives "HTTP 422: invalid".
	 */
	private void handleFeignException(FeignException e) throws FenbeViaApiExcecao, FenbeViaApiNaoAutorizadoExcecao, FenbeViaApiFalhaComunicacaoExcecao {
		final int status = safeStatus(e);
		final String body = safeContent(e);

		if (status == 401) {
			throw new FenbeViaApiNaoAutorizadoExcecao(e.getMessage());
		}
		if (body == null || body.trim().isEmpty()) {
			throw new FenbeViaApiExcecao("HTTP " + status + ": " + e.getMessage());
		}
		try {
			FenbeViaErrorResponse err = mapper.readValue(body, FenbeViaErrorResponse.class);
			String msg = (err != null && err.getMessage() != null && !err.getMessage().isEmpty())
					? err.getMessage().get(0) : ("FenbeVia API error: " + status);
			FenbeViaApiExcecao ex = new FenbeViaApiExcecao("HTTP " + status + ": " + msg);
			if (err != null) ex.setErrorResponse(err);
			// The raw body is kept as a suppressed Throwable, so it appears in stack traces
			// without changing the message.
			ex.addSuppressed(new Throwable("rawBody: " + body));
			throw ex;
		} catch (FenbeViaApiExcecao apiEx) {
			throw apiEx;
		} catch (Exception parseEx) {
			// A body that does not parse is used verbatim as the message, with the parse error
			// attached as suppressed.
			FenbeViaApiExcecao ex = new FenbeViaApiExcecao("HTTP " + status + ": " + body);
			ex.addSuppressed(parseEx);
			throw ex;
		}
	}

	// -------------------------
	// Introspection getters
	// -------------------------
	public FenbeViaFeignClient getFeignClient() {
		return feignClient;
	}

	public TokenProvider getTokenProvider() {
		return tokenProvider;
	}

	public ObjectMapper getMapper() {
		return mapper;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	/**
	 * Null until login. Afterwards it holds the result of the latest login or refresh.
	 */
	public PostAuthResponse getAuthResponse() {
		return authResponse;
	}
}
