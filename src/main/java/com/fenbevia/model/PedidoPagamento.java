/*
 * One payment of an order; PedidoTest shows it sent in cents when cashback is used.
 */
package com.fenbevia.model;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class PedidoPagamento {

    private String codigo;
    private String nome;
    private BigDecimal valor;

}
