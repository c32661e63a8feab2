/*
 * Body that closes or cancels an order, built by Pedido.toDTO: status is done or cancelled, and
 * cashback is the spent amount in whole cents. For done, cashback and payments are filled in only
 * when cashback is used and above zero. payment_methods starts empty with the builder too.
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
public class PatchOrdersBody implements Serializable {

    private static final long serialVersionUID = 1L;

    private String status;

    private int cashback;

    @JsonProperty("payment_methods")
    @Builder.Default
    private List<OrdersPaymentMethods> patchOrdersPaymentMethodsBodyList = new ArrayList<>();
}
