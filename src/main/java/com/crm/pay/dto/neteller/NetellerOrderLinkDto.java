/*
 * A rel and href string pair with setters and a no-arg constructor.
 */
package com.crm.pay.dto.neteller;

import lombok.Data;

@Data
public class NetellerOrderLinkDto {
    private String rel;
    private String href;
}
