/*
 * Carries comment content of an integer type, keyed by a serial.
 */
package com.crm.rely.backend.core.entity.finance.comment;

import lombok.Data;

@Data
public class FinanceCommentAddEntity {
    private String serial;
    private Integer type;
    private String content;
}
