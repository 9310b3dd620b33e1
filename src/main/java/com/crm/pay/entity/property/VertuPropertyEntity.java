/*
 * Plain string settings holder with Lombok-generated accessors, equals, hashCode and toString;
 * unset fields remain null.
 */
package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class VertuPropertyEntity {

    private String merchantId;

    private String passkey;

    private String returnUrl;

    private String noticeUrl;

    private String baseUrl;

    private String  paymentUrl;


}
