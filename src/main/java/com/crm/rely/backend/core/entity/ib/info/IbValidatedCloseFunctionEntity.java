/*
 * Pairs a Long id with a closeFunction string, through Lombok accessors.
 */
package com.crm.rely.backend.core.entity.ib.info;

import lombok.Data;

@Data
public class IbValidatedCloseFunctionEntity {
    private Long id;
    private String closeFunction;
}
