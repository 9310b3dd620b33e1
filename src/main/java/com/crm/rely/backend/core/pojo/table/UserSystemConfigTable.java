/*
 * JPA entity for user_system_config, holding a sysCode with its sysRequest and sysSecretKey
 * strings.
 */
package com.crm.rely.backend.core.pojo.table;

import com.crm.rely.backend.core.pojo.BaseTable;
import lombok.Data;

import javax.persistence.Entity;
import javax.persistence.Table;

@Data
@Entity
@Table(name = "user_system_config")
public class UserSystemConfigTable extends BaseTable {
    private String sysCode;
    private String sysRequest;
    private String sysSecretKey;
}
