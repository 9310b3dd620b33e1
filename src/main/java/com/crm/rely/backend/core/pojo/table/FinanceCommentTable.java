/*
 * Maps finance_comment: a serial with an integer type, content text, and the IP and user that
 * added it.
 */
package com.crm.rely.backend.core.pojo.table;

import com.crm.rely.backend.core.pojo.BaseTable;
import lombok.Data;

import javax.persistence.Entity;
import javax.persistence.Table;

@Data
@Entity
@Table(name = "finance_comment")
public class FinanceCommentTable extends BaseTable {
    private String serial;
    private Integer type;
    private String content;
    private String addIp;
    private Long addUser;
}
