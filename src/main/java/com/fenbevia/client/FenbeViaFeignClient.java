/*
 * Declares the remote HTTP API as a Feign interface, so each method is one request and the
 * annotations supply the verb, the path and the headers. The two auth calls send no Authorization
 * header and return a PostAuthResponse. Every other call takes an auth string that Feign copies
 * verbatim into the Authorization header. Path placeholders are filled from the @Param of the same
 * name, and the single unannotated argument becomes the JSON body. Replies are decoded into the
 * declared return type by whatever decoder the client is built with.
 */
package com.fenbevia.client;

import com.fenbevia.dto.ConfigurationsResponse;
import com.fenbevia.dto.CustomerResponseDTO;
import com.fenbevia.dto.CustomersResponse;
import com.fenbevia.dto.OrdersResponse;
import com.fenbevia.dto.PatchCustomersBody;
import com.fenbevia.dto.PatchOrdersBody;
import com.fenbevia.dto.PostAuthLoginBody;
import com.fenbevia.dto.PostAuthRefreshBody;
import com.fenbevia.dto.PostAuthResponse;
import com.fenbevia.dto.PostCustomersBody;
import com.fenbevia.dto.PostOrdersBody;
import com.fenbevia.dto.PostValidateTokenBody;

import feign.Headers;
import feign.Param;
import feign.RequestLine;
import feign.Response;

/**
 * Feign Client listing the available endpoints.
 */
public interface FenbeViaFeignClient {

    /* ===================== AUTH ===================== */

    @RequestLine("POST /auth/login")
    @Headers({"Content-Type: application/json"})
    PostAuthResponse postAuthLogin(PostAuthLoginBody body);

    /**
     * Takes no auth argument, so it needs no prior access token; only the refresh body identifies
     * the caller.
     */
    @RequestLine("POST /auth/refresh")
    @Headers({"Content-Type: application/json"})
    PostAuthResponse postAuthRefresh(PostAuthRefreshBody body);

    /* ===================== GET Configs ===================== */

    @RequestLine("GET /configurations")
    @Headers({
            "Content-Type: application/json",
            "Authorization: {auth}"
    })
    ConfigurationsResponse getConfigurations(@Param("auth") String auth);

    /* ===================== Customers ===================== */

    @RequestLine("GET /customers/{document}/wallet")
    @Headers({
            "Content-Type: application/json",
            "Authorization: {auth}"
    })
    CustomersResponse getCustomers(@Param("auth") String auth, @Param("document") String document);

    /**
     * The reply is decoded as CustomersResponse, the same type the wallet lookup above returns.
     */
    @RequestLine("POST /customers")
    @Headers({
            "Content-Type: application/json",
            "Authorization: {auth}"
    })
    CustomersResponse postCustomers(@Param("auth") String auth, PostCustomersBody body);

    /**
     * Shares its path and verb with patchCustomer below; the two differ only in body type and in
     * how the reply is decoded.
     */
    @RequestLine("PATCH /customers/{document}")
    @Headers({
            "Content-Type: application/json",
            "Authorization: {auth}"
    })
    CustomersResponse patchCustomers(@Param("auth") String auth, @Param("document") String document, PatchCustomersBody bodyDTO);

    /**
     * Sends a PostCustomersBody instead of a PatchCustomersBody and decodes the reply as a single
     * CustomerResponseDTO.
     */
    @RequestLine("PATCH /customers/{document}")
    @Headers({
            "Content-Type: application/json",
            "Authorization: {auth}"
    })
    CustomerResponseDTO patchCustomer(@Param("auth") String auth, @Param("document") String document, PostCustomersBody body);

    /**
     * Sends no body and no Content-Type, and a Void return means the reply body is not decoded.
     */
    @RequestLine("POST /orders/{external_id}/token")
    @Headers("Authorization: {auth}")
    Void customerWalletToken(@Param("auth") String auth, @Param("external_id") String externalId);

    /**
     * Returns the raw feign Response, so the caller must read the status and body itself and close
     * it, since Response is Closeable.
     */
    @RequestLine("POST /orders/{external_id}/token/validate")
    @Headers({
            "Content-Type: application/json",
            "Authorization: {auth}"
    })
    Response validateCustomerWalletToken(@Param("auth") String auth, @Param("external_id") String externalId, PostValidateTokenBody body);

    /**
     * The reply is decoded into OrdersResponse by the configured decoder.
     */
    @RequestLine("POST /orders")
    @Headers({
            "Content-Type: application/json",
            "Authorization: {auth}"
    })
    OrdersResponse postOrders(@Param("auth") String auth, PostOrdersBody body);

    @RequestLine("PATCH /orders/{externalId}")
    @Headers({
            "Content-Type: application/json",
            "Authorization: {auth}"
    })
    OrdersResponse patchOrders(@Param("auth") String auth, @Param("externalId") String externalId, PatchOrdersBody body);
}
