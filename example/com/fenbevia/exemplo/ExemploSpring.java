/*
 * Starts a Spring Boot context whose auto-configuration supplies a FenbeViaFeignClient and a
 * TokenProvider, then calls the API directly through the client. It logs in, reads the
 * configurations, creates a customer and changes that customer by document. The tokens from login
 * must be stored in TokenProvider before the other calls, which pass null as their first argument.
 */
package com.fenbevia.exemplo;

import com.fenbevia.client.FenbeViaFeignClient;
import com.fenbevia.client.TokenProvider;
import com.fenbevia.dto.PatchCustomersBody;
import com.fenbevia.dto.PostAuthLoginBody;
import com.fenbevia.dto.PostAuthResponse;
import com.fenbevia.dto.PostCustomersBody;

import java.util.Map;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Exemplo de um programa Spring Boot que recebe o FenbeViaFeignClient da auto-configuração:
 * java ExemploSpring URL EMAIL SENHA
 */
@EnableAutoConfiguration
public class ExemploSpring {

	public static void main(String[] args) {
		SpringApplication app = new SpringApplication(ExemploSpring.class);
		// The URL is set as a default property, so it fills fenbevia.base-url unless another
		// property source gives that key a value.
		app.setDefaultProperties(Map.of("fenbevia.base-url", args[0]));
		// try-with-resources closes the context and its beans when the calls end or throw.
		try (ConfigurableApplicationContext contexto = app.run()) {
			FenbeViaFeignClient client = contexto.getBean(FenbeViaFeignClient.class);
			TokenProvider tokenProvider = contexto.getBean(TokenProvider.class);

			PostAuthResponse auth = client.postAuthLogin(new PostAuthLoginBody(args[1], args[2]));
			// Without these setters the later calls carry no token; the Spring test gets a 401
			// once the TokenProvider is cleared.
			tokenProvider.setAccessToken(auth.getAccessToken());
			tokenProvider.setRefreshToken(auth.getRefreshToken());

			System.out.println("Configurações: " + client.getConfigurations(null));
			String documento = String.valueOf(System.currentTimeMillis() % 100000000000L);
			System.out.println("Cliente novo: " + client.postCustomers(null,
					new PostCustomersBody(documento, "Cliente Spring", "spring@exemplo.com", "11988887777")));
			System.out.println("Cliente alterado: " + client.patchCustomers(null, documento,
					new PatchCustomersBody("Cliente Spring Alterado", "alterado@exemplo.com", "11977776666")));
		}
	}
}
