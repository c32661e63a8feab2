/*
 * Body that registers an order, built by Pedido.toDTO(Configuracoes). It carries the order number,
 * the document, total and discount in cents, the filial, seller, origin and channel from the
 * configuration, and items. In PedidoTest, 42.905 becomes 4291 and 2.5 becomes 250.
 */
package com.fenbevia.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Data
@Slf4j
@JsonIgnoreProperties(ignoreUnknown = true)
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class PostOrdersBody implements Serializable {

    private static final long serialVersionUID = 1L;

    @JsonProperty("external_id")
    private String externalId;

    private String document;

    private int total;

    private int discount;

    private String filial;

    private String seller;

    private String origin;

    private String channel;

    @JsonProperty("items")
    @Builder.Default
    private List<PostOrdersItemBody> postOrdersItemBodyList = new ArrayList<>();
}
