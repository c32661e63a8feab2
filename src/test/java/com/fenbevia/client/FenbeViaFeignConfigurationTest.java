/*
 * Checks the Spring auto-configuration against a FenbeViaApiStub. The context must provide a
 * FenbeViaFeignClient that takes its token from TokenProvider, and a client bean that the program
 * defines itself must replace the auto-configured one. contexto() builds each context from the
 * library's registered auto-configuration classes only, with fenbevia.base-url pointing at the
 * server.
 */
package com.fenbevia.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fenbevia.dto.PatchCustomersBody;
import com.fenbevia.dto.PostAuthLoginBody;
import com.fenbevia.dto.PostCustomersBody;
import com.fenbevia.stub.FenbeViaApiStub;

import feign.FeignException;

import java.math.BigDecimal;
import java.util.UUID;
import java.util.stream.StreamSupport;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.context.annotation.ImportCandidates;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.util.ClassUtils;

class FenbeViaFeignConfigurationTest {

	private static final String EMAIL = "loja-" + UUID.randomUUID() + "@teste.local";
	private static final String SENHA = UUID.randomUUID().toString();
	private static FenbeViaApiStub stub;

	@BeforeAll
	static void iniciarStandIn() throws Exception {
		stub = new FenbeViaApiStub(0, EMAIL, SENHA, 3600, new BigDecimal("5"), System.out);
		stub.start();
	}

	@AfterAll
	static void pararStandIn() {
		stub.stop();
	}

	/** Só as classes que o arquivo AutoConfiguration.imports da biblioteca registra. */
	private static ApplicationContextRunner contexto() {
		ClassLoader loader = FenbeViaFeignConfigurationTest.class.getClassLoader();
		// Reads the AutoConfiguration.imports entries on the classpath and keeps those starting
		// with com.fenbevia., so other libraries' auto-configurations stay out of the context.
		Class<?>[] registradas = StreamSupport.stream(ImportCandidates.load(AutoConfiguration.class, loader).spliterator(), false)
				.filter(nome -> nome.startsWith("com.fenbevia."))
				.map(nome -> ClassUtils.resolveClassName(nome, loader))
				.toArray(Class<?>[]::new);
		return new ApplicationContextRunner()
				.withConfiguration(AutoConfigurations.of(registradas))
				.withPropertyValues("fenbevia.base-url=" + stub.getUrl());
	}

	@Test
	void autoConfiguracaoDaOClienteComOTokenDoTokenProvider() {
		contexto().run(contexto -> {
			FenbeViaFeignClient client = contexto.getBean(FenbeViaFeignClient.class);
			TokenProvider tokenProvider = contexto.getBean(TokenProvider.class);
			// Login goes through the client itself; storing the access token in TokenProvider is
			// what authorizes the next calls, which pass null as their first argument.
			tokenProvider.setAccessToken(client.postAuthLogin(new PostAuthLoginBody(EMAIL, SENHA)).getAccessToken());

			assertEquals(new BigDecimal("5"), client.getConfigurations(null).getCashbackPercentage());
			String documento = UUID.randomUUID().toString();
			Long customerId = client.postCustomers(null, new PostCustomersBody(documento, "Ana", null, null)).getCustomerId();
			// patchCustomers by document returns the record whose id is the customerId from
			// creation.
			assertEquals(customerId, client.patchCustomers(null, documento, new PatchCustomersBody("Ana Lima", null, null)).getId());

			// After clear() the same call goes without a token, and the API's 401 surfaces as a
			// FeignException.
			tokenProvider.clear();
			assertEquals(401, assertThrows(FeignException.class, () -> client.getConfigurations(null)).status());
		});
	}

	@Test
	void clienteDoProgramaImpedeOSegundo() {
		// FenbeViaFeignFactory.create builds a client outside Spring for the server's URL.
		FenbeViaFeignClient proprio = FenbeViaFeignFactory.create(stub.getUrl());
		// The program's own FenbeViaFeignClient bean is the one the context returns, while
		// TokenProvider is still provided.
		contexto().withBean(FenbeViaFeignClient.class, () -> proprio).run(contexto -> {
			assertSame(proprio, contexto.getBean(FenbeViaFeignClient.class));
			assertNotNull(contexto.getBean(TokenProvider.class));
		});
	}
}
