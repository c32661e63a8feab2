package com.fenbevia.service;

import com.fenbevia.FenbeViaUtil;
import com.fenbevia.dto.OrdersResponse;
import com.fenbevia.dto.PostValidateTokenBody;
import com.fenbevia.exception.FenbeViaApiExcecao;
import com.fenbevia.exception.FenbeViaApiFalhaComunicacaoExcecao;
import com.fenbevia.model.Pedido;
import com.fenbevia.util.MoneyUtils;

import java.math.BigDecimal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PedidoService {
	
	private static final Logger log = LoggerFactory.getLogger(PedidoService.class);
	
	/**
	 * Envia pedido inicial e define no pedido o valor de cashback que o cliente pode usar.
	 * 
	 * @param pedido
	 * @throws FenbeViaApiExcecao
	 * @throws FenbeViaApiFalhaComunicacaoExcecao
	 */
	public static void registrarPedido(Pedido pedido) throws FenbeViaApiExcecao, FenbeViaApiFalhaComunicacaoExcecao {
		// The order is always sent first, even when the customer keeps the cashback, so it is
		// registered remotely either way.
		OrdersResponse consultarUso = FenbeViaUtil.enviar(pedido);
		
		// When cashback is not used, the returned limit is ignored and cashback is forced to zero.
		if(!pedido.isUsarCashback()) {
			pedido.setCashback(BigDecimal.ZERO);
			log.info("Cliente deseja acumular o cashback para próxima compra..");
		}
		else {
			// The limit arrives in cents: 2500 becomes 25.00.
			pedido.setCashback(MoneyUtils.fromCents(consultarUso.getCashbackLimit()));
			log.info("Cliente pode usar {} de cashback", pedido.getCashback());
		}
	}
	
	/**
	 * Envia confirmação de pagamento do pedido.
	 * 
	 * @param pedido
	 * @return
	 * @throws FenbeViaApiExcecao
	 * @throws FenbeViaApiFalhaComunicacaoExcecao 
	 */
	public static Pedido confirmar(Pedido pedido) throws FenbeViaApiExcecao, FenbeViaApiFalhaComunicacaoExcecao {
		log.info("Enviando confirmação de pedido {}", pedido.getNumeroPedido()); 
		OrdersResponse response = FenbeViaUtil.confirmar(pedido);
		
		// The status match is exact and case-sensitive. Any other status, or a null response,
		// leaves cashbackGerado untouched and only logs; nothing is thrown.
		if(response != null && "done".equals(response.getStatus())) {
			log.info("Pedido confirmado, consumo de cashback de : R$ {}", MoneyUtils.fromCents(response.getCashback()));
			pedido.setCashbackGerado(MoneyUtils.fromCents(response.getCashbackReceived())); 
			log.info("Pedido teve {} de cashback gerado", pedido.getCashbackGerado());
		}
		else 
			log.error("Não foi confirmado o cashback usado no pedido {}...", pedido.getNumeroPedido());
		
		return pedido; 
	}
	
	/**
	 * Enviar alteração de status de pedido para cancelado.
	 * 
	 * @param pedido
	 * @return
	 * @throws FenbeViaApiExcecao
	 * @throws FenbeViaApiFalhaComunicacaoExcecao 
	 */
	public static Pedido cancelar(Pedido pedido) throws FenbeViaApiExcecao, FenbeViaApiFalhaComunicacaoExcecao {
		log.info("Enviando confirmação de pedido de cancelamento {}", pedido.getNumeroPedido()); 
		OrdersResponse response = FenbeViaUtil.cancelar(pedido);
		
		// The outcome is only logged; the order is returned unchanged whether or not the status is
		// "cancelled".
		if(response != null && "cancelled".equals(response.getStatus()))
			log.info("Pedido confirmado, consumo de cashback de : R$ {} devolvido", 
					MoneyUtils.fromCents(response.getCashback()));
		else 
			log.error("Não foi confirmado o cancelamento de cashback usado no pedido {}...", pedido.getNumeroPedido());
		
		return pedido; 
		
	}
	
	/**
	 * Realizar pedido de token da carteira do cliente, utilizando o seu external ID. 
	 * 
	 * @param external_id
	 * @throws FenbeViaApiExcecao
	 */
	public static void pedirToken(String external_id) throws FenbeViaApiExcecao{
		log.info("Validando token");
		FenbeViaUtil.gerarTokenCarteira(external_id);
	}
	
	/**
	 * Validar token da carteira do cliente.
	 * 
	 * @param externalId
	 * @param body
	 * @return
	 * @throws FenbeViaApiExcecao
	 */
	public static boolean validarToken(String externalId, PostValidateTokenBody body) throws FenbeViaApiExcecao{
		log.info("Validando token");
		// Returns the remote result as is; no token state is kept here.
		return FenbeViaUtil.validarTokenCarteira(externalId,body);
	}
	
}
