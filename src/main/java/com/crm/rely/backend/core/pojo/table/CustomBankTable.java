/*
 * Maps custom_bank: a customId, defaultBank and type integers, the adding IP and user, and the
 * modifying IP, time and user; addTime comes from the base class.
 */
package com.crm.rely.backend.core.pojo.table;

import com.crm.rely.backend.core.pojo.BaseTable;
import lombok.Data;

import javax.persistence.Entity;
import javax.persistence.Table;

import java.util.Date;

@Data
@Entity
@Table(name = "custom_bank")
public class CustomBankTable extends BaseTable {
    private Long customId;
    private Integer defaultBank;
    private Integer type;
    private String addIp;
    private Long addUser;
    private String modifyIp;
    private Date modifyTime;
    private Long modifyUser;
}
