package com.fenbevia.model;

import com.fenbevia.dto.PostCustomersBody;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * id e customerId são preenchidos pelo FenbeViaUtil a partir das respostas da API.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class Cliente {

    private Long id;
    private Long customerId;

    private String documento;
    private String nome;
    private String email;
    private String telefone;

    public PostCustomersBody toPostCustomersBody() {
        return new PostCustomersBody(this.documento, this.nome, this.email, this.telefone);
    }

}
