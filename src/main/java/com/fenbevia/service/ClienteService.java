package com.fenbevia.service;

import com.fenbevia.FenbeViaUtil;
import com.fenbevia.dto.CustomerResponseDTO;
import com.fenbevia.dto.CustomersResponse;
import com.fenbevia.exception.FenbeViaApiExcecao;
import com.fenbevia.exception.FenbeViaApiFalhaComunicacaoExcecao;
import com.fenbevia.model.Cliente;
import com.fenbevia.util.MoneyUtils;

import java.math.BigDecimal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Thin static wrappers over FenbeViaUtil that add logging; exceptions from the remote call
 * reach the caller unchanged.
 */
public class ClienteService {

	private static final Logger log = LoggerFactory.getLogger(ClienteService.class);

	/**
	 * Faz a consulta total de cashback de um cliente, retorna obejto de resposta com dados de cliente.
	 *   
	 * @param cliente
	 * @return
	 * @throws FenbeViaApiExcecao
	 * @throws FenbeViaApiFalhaComunicacaoExcecao
	 */
	public static CustomersResponse consultarCliente(Cliente cliente) throws FenbeViaApiExcecao, FenbeViaApiFalhaComunicacaoExcecao {
		log.info("Consultando cliente...");
		CustomersResponse customersResponse = FenbeViaUtil.consultarCliente(cliente);
		// Logs the whole response object through its toString.
		log.info("Cliente consultado {}", customersResponse);
		return customersResponse; 
	}
	
	/**
	 * Faz a consulta total de cashback de um cliente, retorna apenas valor total de cashback do cliente.
	 *   
	 * @param cliente
	 * @return
	 * @throws FenbeViaApiExcecao
	 */
	public static BigDecimal consultar(Cliente cliente) throws FenbeViaApiExcecao{
		log.info("Consultando cliente...");
		CustomersResponse customersResponse = FenbeViaUtil.consultarCliente(cliente);
		// Balance arrives in cents: 1056 becomes 10.56, and a null balance becomes BigDecimal.ZERO
		// with scale 0, not 0.00.
		BigDecimal valorCashback = MoneyUtils.fromCents(customersResponse.getBalance());
		log.info("Cliente tem {} para gastar em cashback", valorCashback);
		return valorCashback; 
	}

	/**
	 * Atualiza dados de cliente, de acordo com objeto cliente enviado o valor das propriedades nulas serão 
	 * atualizadas para nulo. Não enviar no objeto cliente as propriedades a qual não deseja atualizar na base 
	 * do serviço.
	 * 
	 * @param cliente
	 * @return
	 * @throws FenbeViaApiExcecao
	 * @throws FenbeViaApiFalhaComunicacaoExcecao 
	 */
	public static CustomerResponseDTO atualizar(Cliente cliente) throws FenbeViaApiExcecao, FenbeViaApiFalhaComunicacaoExcecao{
		log.info("Atualizando cliente...");
		// Per the contract above, null properties on cliente are sent too and overwrite stored
		// values.
		CustomerResponseDTO customerResponseDTO = FenbeViaUtil.atualizarCliente(cliente);
		log.info("Cliente atualizado {} ", customerResponseDTO);
		return customerResponseDTO;
	}	
	
	
}
