package com.fenbevia.dto;

/**
 * DTO que representa o request.body VAZIO (sem campos).
 */
public class EmptyBody {
}
