/*
 * Holds a single token string with Lombok getter and setter.
 */
package com.crm.pay.dto.kubo;

import lombok.Data;

@Data
public class KuboAuthResultDto {
    private String token;
}
