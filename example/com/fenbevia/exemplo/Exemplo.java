/*
 * Runs the library's whole customer and order flow against the API at the URL given on the command
 * line, using the email and password as login and an optional customer document. FenbeViaUtil.init
 * must run before any service call. The same Cliente gets its id and customerId from
 * consultarCliente and then backs two orders. The first order earns cashback; the second spends it
 * after the customer's token is checked, and is then cancelled.
 */
package com.fenbevia.exemplo;

import com.fenbevia.FenbeViaUtil;
import com.fenbevia.dto.CustomerResponseDTO;
import com.fenbevia.dto.CustomersResponse;
import com.fenbevia.dto.PostValidateTokenBody;
import com.fenbevia.model.Cliente;
import com.fenbevia.model.Configuracoes;
import com.fenbevia.model.Pedido;
import com.fenbevia.model.PedidoItem;
import com.fenbevia.model.PedidoPagamento;
import com.fenbevia.service.ClienteService;
import com.fenbevia.service.PedidoService;
import com.fenbevia.util.FenbeViaUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.time.LocalDateTime;

/**
 * Exemplo do que o programa da loja faz: java Exemplo URL EMAIL SENHA [DOCUMENTO]
 */
public class Exemplo {

	public static void main(String[] args) throws Exception {
		Configuracoes config = new Configuracoes();
		config.setUrl(args[0]);
		config.setEmailLogin(args[1]);
		config.setSenhaLogin(args[2]);
		config.setCnpj("12345678000199");
		config.setFilial("0001");
		config.setSeller("Vendedor Exemplo");
		config.setOrigin("PDV");
		config.setChannel("loja");
		FenbeViaUtil.init(config);

		// Without a fourth argument, the document is the current time in milliseconds modulo
		// 10^11, so it has at most 11 digits and changes from run to run.
		String documento = args.length > 3 ? args[3] : String.valueOf(System.currentTimeMillis() % 100000000000L);
		Cliente cliente = new Cliente(null, null, documento, "Cliente Exemplo", "cliente@exemplo.com", "11999990000");
		// Looks the customer up by document and writes id and customerId into cliente; the tests
		// show that an unknown document is created with a balance of 0. The returned wallet is
		// only printed.
		CustomersResponse carteira = ClienteService.consultarCliente(cliente);
		System.out.println("Cliente " + documento + ": id " + cliente.getId() + ", customerId " + cliente.getCustomerId() + ", carteira " + carteira);
		// consultar returns the cashback balance as a BigDecimal with two decimals, 0.00 for a new
		// customer in the tests.
		System.out.println("Saldo de cashback: " + ClienteService.consultar(cliente));

		cliente.setNome("Cliente Exemplo Atualizado");
		// atualizar sends the changed fields and returns the API's record, whose id equals
		// cliente's customerId, not its id.
		CustomerResponseDTO atualizado = ClienteService.atualizar(cliente);
		System.out.println("Cliente atualizado: " + atualizado);

		// Primeiro pedido: o cliente acumula o cashback
		Pedido primeiro = novoPedido(config, cliente, false);
		// registrarPedido must come before confirmar, because the tests expect confirmar to fail
		// for an order that was never registered. Registration also sets the external id and the
		// cashback the order may use.
		PedidoService.registrarPedido(primeiro);
		PedidoService.confirmar(primeiro);
		System.out.println("Pedido " + primeiro.getExternalId() + " confirmado, cashback gerado " + primeiro.getCashbackGerado()
				+ ", saldo " + ClienteService.consultar(cliente));

		// Segundo pedido: o cliente quer usar o cashback
		Pedido segundo = novoPedido(config, cliente, true);
		// With usarCashback set, registration fills getCashback with the amount the customer may
		// spend; in the tests, a 4.50 balance on a 20.00 order gives 4.50.
		PedidoService.registrarPedido(segundo);
		System.out.println("Pedido " + segundo.getExternalId() + " registrado, pode usar " + segundo.getCashback() + " de cashback");
		if (segundo.usandoCashback()) {
			// pedirToken makes the API send a token for this order to the customer, and the
			// program then reads it from the terminal.
			PedidoService.pedirToken(segundo.getExternalId());
			System.out.print("Digite o token que o cliente recebeu: ");
			// readLine returns null when standard input is closed, which is why the next line
			// checks for null before trimming.
			String token = new BufferedReader(new InputStreamReader(System.in)).readLine();
			boolean valido = PedidoService.validarToken(segundo.getExternalId(), new PostValidateTokenBody(token == null ? null : token.trim()));
			System.out.println("Token válido: " + valido);
			// A rejected token turns cashback off and zeroes it, so the order closes without
			// spending balance and the payment below covers the whole total.
			if (!valido) {
				segundo.setUsarCashback(false);
				segundo.setCashback(BigDecimal.ZERO);
			}
		}
		// The cash payment is the total minus the cashback, for example 42.90 − 0 = 42.90 after a
		// rejected token; PedidoTest shows that payments are only sent when cashback is used.
		segundo.getPagamentos().add(new PedidoPagamento("01", "Dinheiro", segundo.getValorTotal().subtract(segundo.getCashback())));
		PedidoService.confirmar(segundo);
		System.out.println("Pedido " + segundo.getExternalId() + " confirmado, cashback usado " + segundo.getCashback()
				+ ", gerado " + segundo.getCashbackGerado() + ", saldo " + ClienteService.consultar(cliente));

		// Cancelling after confirmation undoes the order's cashback; in the tests the balance goes
		// back to its value before the order.
		PedidoService.cancelar(segundo);
		System.out.println("Pedido " + segundo.getExternalId() + " cancelado, saldo " + ClienteService.consultar(cliente));
	}

	private static Pedido novoPedido(Configuracoes config, Cliente cliente, boolean usarCashback) {
		Pedido pedido = new Pedido();
		// The date is set first because the next line builds the order number from the CNPJ and
		// this date.
		pedido.setDataPedido(LocalDateTime.now());
		pedido.setNumeroPedido(FenbeViaUtils.externalId(config.getCnpj(), pedido.getDataPedido()));
		pedido.setCliente(cliente);
		pedido.getItems().add(new PedidoItem("Café torrado 500g", BigDecimal.ONE, new BigDecimal("25.90")));
		pedido.getItems().add(new PedidoItem("Pão de queijo", new BigDecimal("2"), new BigDecimal("8.50")));
		// The total is set by hand and matches the items, 25.90 + 2 × 8.50 = 42.90; nothing here
		// recomputes it from the item list.
		pedido.setValorTotal(new BigDecimal("42.90"));
		pedido.setDesconto(BigDecimal.ZERO);
		pedido.setUsarCashback(usarCashback);
		return pedido;
	}
}
