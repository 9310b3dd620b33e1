/*
 * Like NetellerOrderLinkDto but with one constructor, taking (rel, href).
 */
package com.crm.pay.entity.neteller;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class NetellerOrderLinkEntity {
    private String rel;
    private String href;
}
