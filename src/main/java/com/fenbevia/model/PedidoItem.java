/*
 * An order line with a description, a quantity and a value. toDTO passes the quantity unchanged
 * and turns the value into whole cents through MoneyUtils.toCents, so 25.90 becomes 2590.
 */
package com.fenbevia.model;

import com.fenbevia.dto.PostOrdersItemBody;
import com.fenbevia.util.MoneyUtils;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class PedidoItem {

    private String descricao;
    private BigDecimal quantidade;
    private BigDecimal valor;

    public PostOrdersItemBody toDTO() {
        return new PostOrdersItemBody(this.descricao, this.quantidade, MoneyUtils.toCents(this.valor));
    }

}
