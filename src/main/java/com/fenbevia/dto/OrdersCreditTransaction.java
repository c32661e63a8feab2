/*
 * Jackson DTO for one credit transaction in an orders reply, with snake_case JSON names mapped to
 * camelCase fields and unknown JSON fields ignored.
 */
package com.fenbevia.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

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
public class OrdersCreditTransaction implements Serializable {

    private static final long serialVersionUID = 1L;

    @JsonProperty("identifier_type")
    private String identifierType;

    private String identifier;

    /**
     * This field is a primitive int, so an absent value reads as 0, whereas the Integer fields
     * below stay null.
     */
    @JsonProperty("customer_wallet_id")
    private int customerWalletId;

    private String type;

    private Integer amount;

    private Integer available;

    /**
     * Kept as a raw string and never parsed into a date.
     */
    @JsonProperty("expires_at")
    private String expiresAt;

    private Integer id;

    private Integer redeemed;

    @JsonProperty("created_at")
    private String createdAt;

    @JsonProperty("updated_at")
    private String updatedAt;

    // getters / setters (Lombok @Data já cria)
}
