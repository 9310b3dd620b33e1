/*
 * Address fields as strings; @Data's equals and hashCode use these five, not the KorapayBaseEntity
 * ones.
 */
package com.crm.pay.entity.korapay;

import lombok.Data;

@Data
public class KorapayAvsEntity extends KorapayBaseEntity {
    private String state;
    private String city;
    private String country;
    private String address;
    private String zipCode;
}
