/*
 * Integration settings holding company identity, login credentials, API url and routing values;
 * Pedido.toDTO(Configuracoes) copies filial, seller, origin and channel into each order.
 */
package com.fenbevia.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class Configuracoes {

    private String razaoSocial;
    private String cnpj;
    private String codigoLoja;
    private String emailLogin;
    private String senhaLogin;
    private String url;

    private String filial;
    private String seller;
    private String store;
    private String origin;
    private String channel;

}
