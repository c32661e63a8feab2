/*
 * Order model that builds two request bodies. toDTO(Configuracoes) builds the creation body from
 * the customer, totals, config routing values and items. toDTO(boolean) builds the status update
 * that closes or cancels the order. Money goes through MoneyUtils.toCents, and the cashback fields
 * decide whether the update carries cashback and payments.
 */
package com.fenbevia.model;

import com.fenbevia.dto.OrdersPaymentMethods;
import com.fenbevia.dto.PatchOrdersBody;
import com.fenbevia.dto.PostOrdersBody;
import com.fenbevia.util.MoneyUtils;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class Pedido {


    private String numeroPedido;
    private String externalId;

    private Usuario usuario;
    private Cliente cliente;
    private LocalDateTime dataPedido;
    private BigDecimal valorTotal;
    private BigDecimal desconto;

    private boolean usarCashback;
    private BigDecimal cashback;
    private BigDecimal cashbackGerado;

    private List<PedidoItem> items = new ArrayList<PedidoItem>();
    private List<PedidoPagamento> pagamentos = new ArrayList<PedidoPagamento>();

    /**
     * Requires cliente to be set, since its document is read without a null check; the body's
     * externalId is numeroPedido, not the externalId field.
     */
    public PostOrdersBody toDTO(final Configuracoes config) {

        PostOrdersBody order = new PostOrdersBody();
        order.setExternalId(this.numeroPedido);

        order.setDocument(this.cliente.getDocumento());
        order.setTotal(MoneyUtils.toCents(this.valorTotal));
        order.setDiscount(MoneyUtils.toCents(this.desconto));

        order.setFilial(config.getFilial());
        order.setSeller(config.getSeller());
        order.setOrigin(config.getOrigin());
        order.setChannel(config.getChannel());

        // Each item converts itself and is appended in list order to the body's item list.
        items.forEach(item -> {
            order.getPostOrdersItemBodyList().add(item.toDTO());
        });

        return order;
    }

    private PatchOrdersBody toDTOPathIsInUse() {
        return this.toDTOPathIsInUse(false);
    }

    /**
     * Used when cashback is in use: sends the cashback amount and one payment entry per pagamento,
     * mapping codigo, nome and valor to id, name and amount.
     */
    private PatchOrdersBody toDTOPathIsInUse(final boolean canceled) {

        PatchOrdersBody patch = new PatchOrdersBody();
        patch.setStatus(canceled ? "cancelled" : "done");
        patch.setCashback(MoneyUtils.toCents(this.cashback));

        pagamentos.forEach(pagamento -> {
            OrdersPaymentMethods payment = new OrdersPaymentMethods();
            payment.setId(pagamento.getCodigo());
            payment.setName(pagamento.getNome());
            payment.setAmount(MoneyUtils.toCents(pagamento.getValor()));
            patch.getPatchOrdersPaymentMethodsBodyList().add(payment);
        });

        return patch;
    }

    private PatchOrdersBody toDTOPathIsUnused() {
        return this.toDTOPathIsUnused(false);
    }

    /**
     * Sends a cashback of zero and adds no payment entries.
     */
    private PatchOrdersBody toDTOPathIsUnused(final boolean canceled) {
        PatchOrdersBody patch = new PatchOrdersBody();
        patch.setStatus(canceled ? "cancelled" : "done");
        patch.setCashback(0);
        return patch;
    }

    public PatchOrdersBody toDTO() {
        return this.toDTO(false);
    }

    public PatchOrdersBody toDTO(final boolean canceled) {

        // Example: usarCashback true with cashback 0 or null takes the unused branch and sends
        // cashback 0. Only usarCashback true with cashback above zero sends the amount and
        // payments.
        return !usarCashback ? toDTOPathIsUnused(canceled) :
               usandoCashback() ? toDTOPathIsInUse(canceled) : toDTOPathIsUnused(canceled);
    }

    public boolean usandoCashback() {
        // verifica se há cashback
        return Optional.ofNullable(cashback)
                       .orElse(BigDecimal.ZERO)
                       .compareTo(BigDecimal.ZERO) > 0;
    }

}
