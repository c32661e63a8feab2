/*
 * Checks how a Pedido becomes the order bodies, with no network involved: toDTO(Configuracoes) for
 * registration, toDTO() for confirmation and toDTO(true) for cancellation. pedido() builds a fixed
 * order with some three-decimal values, so the asserts show how amounts are rounded to cents.
 */
package com.fenbevia.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenbevia.dto.OrdersPaymentMethods;
import com.fenbevia.dto.PatchOrdersBody;
import com.fenbevia.dto.PostOrdersBody;
import com.fenbevia.dto.PostOrdersItemBody;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;

class PedidoTest {

	private static Pedido pedido(boolean usarCashback, String cashback) {
		Pedido pedido = new Pedido();
		pedido.setNumeroPedido("0199-070326090504012");
		pedido.setCliente(new Cliente(null, null, "12345678909", "Ana", null, null));
		pedido.setValorTotal(new BigDecimal("42.905"));
		pedido.setDesconto(new BigDecimal("2.5"));
		pedido.getItems().add(new PedidoItem("Café", BigDecimal.ONE, new BigDecimal("25.90")));
		pedido.getItems().add(new PedidoItem("Pão", new BigDecimal("2"), new BigDecimal("8.505")));
		pedido.getPagamentos().add(new PedidoPagamento("01", "Dinheiro", new BigDecimal("30.40")));
		pedido.setUsarCashback(usarCashback);
		pedido.setCashback(cashback == null ? null : new BigDecimal(cashback));
		return pedido;
	}

	@Test
	void toDTOComConfiguracoesLevaCamposEItensEmOrdem() {
		Configuracoes config = new Configuracoes();
		config.setFilial("0001");
		config.setSeller("Maria");
		config.setOrigin("PDV");
		config.setChannel("loja");
		PostOrdersBody body = pedido(false, null).toDTO(config);

		assertEquals("0199-070326090504012", body.getExternalId());
		assertEquals("12345678909", body.getDocument());
		// 42.905 becomes 4291 cents, so the half cent rounds up; 2.5 becomes 250.
		assertEquals(4291, body.getTotal());
		assertEquals(250, body.getDiscount());
		assertEquals(List.of("0001", "Maria", "PDV", "loja"), List.of(body.getFilial(), body.getSeller(), body.getOrigin(), body.getChannel()));
		// Items keep their order and quantity, and 8.505 becomes 851.
		assertEquals(List.of(new PostOrdersItemBody("Café", BigDecimal.ONE, 2590), new PostOrdersItemBody("Pão", new BigDecimal("2"), 851)),
				body.getPostOrdersItemBodyList());
	}

	@Test
	void semCashbackOuCashbackZeroNaoEnviaPagamentos() {
		// Cashback not wanted, wanted but zero, and wanted but null all close with cashback 0 and
		// no payments.
		for (Pedido pedido : List.of(pedido(false, "5.00"), pedido(true, "0.00"), pedido(true, null))) {
			PatchOrdersBody patch = pedido.toDTO();
			assertEquals("done", patch.getStatus());
			assertEquals(0, patch.getCashback());
			assertTrue(patch.getPatchOrdersPaymentMethodsBodyList().isEmpty());
		}
	}

	@Test
	void cashbackUsadoEnviaValorEPagamentosEmCentavos() {
		PatchOrdersBody patch = pedido(true, "12.505").toDTO();
		assertEquals("done", patch.getStatus());
		// 12.505 rounds up to 1251 cents, and the 30.40 payment goes as 3040 with its code and
		// name.
		assertEquals(1251, patch.getCashback());
		assertEquals(List.of(new OrdersPaymentMethods("01", "Dinheiro", 3040)), patch.getPatchOrdersPaymentMethodsBodyList());
	}

	@Test
	void cancelamentoMudaSoOStatus() {
		// Cancelling keeps cashback and payments as for done and changes only the status.
		PatchOrdersBody cancelado = pedido(true, "12.50").toDTO(true);
		assertEquals("cancelled", cancelado.getStatus());
		assertEquals(1250, cancelado.getCashback());
		assertEquals(1, cancelado.getPatchOrdersPaymentMethodsBodyList().size());
		// Without cashback use, cancelling still sets the status to cancelled.
		assertEquals("cancelled", pedido(false, "12.50").toDTO(true).getStatus());
	}
}
