/*
 * Login body with email and password. ExemploSpring and the tests post it; with a wrong password,
 * the facade's login throws FenbeViaApiNaoAutorizadoExcecao.
 */
package com.fenbevia.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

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
public class PostAuthLoginBody implements Serializable {

    private static final long serialVersionUID = 1L;

    private String email;

    private String password;
}
