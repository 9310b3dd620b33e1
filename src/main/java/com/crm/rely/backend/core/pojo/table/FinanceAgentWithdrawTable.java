/*
 * Maps finance_agent_withdraw: serial, agentId, cId, name and salesId; three amount and currency
 * pairs with a rate; payType and actualPayType; bank code, names, card number and holder name with
 * an address; five integer statuses; submission time, channel serial and ticket; note and approval
 * details; and add and modify audit fields.
 */
package com.crm.rely.backend.core.pojo.table;

import com.crm.rely.backend.core.pojo.BaseTable;
import lombok.Data;

import javax.persistence.Entity;
import javax.persistence.Table;

import java.math.BigDecimal;
import java.util.Date;

@Data
@Entity
@Table(name = "finance_agent_withdraw")
public class FinanceAgentWithdrawTable extends BaseTable {
    private String serial;
    private Long agentId;
    private Long cId;
    private String name;
    private Long salesId;
    private BigDecimal amount;
    private String currency;
    private BigDecimal withdrawAmount;
    private String withdrawCurrency;
    private BigDecimal transformAmount;
    private String transformCurrency;
    /**
     * rate is stored beside the three amounts; this class computes none of them from it.
     */
    private BigDecimal rate;
    private String payType;
    private String actualPayType;
    private String bankCode;
    private String bankName;
    private String bankBranchName;
    private String bankCardNum;
    private String bankUname;
    private String address;
    private Integer status;
    private Integer withdrawStatus;
    private Integer callbackStatus;
    private Integer salesStatus;
    private Integer submitStatus;
    private Date submitTime;
    private String channelSerial;
    private String withdrawTicket;
    private String note;
    private String approveDesc;
    private Date approveTime;
    private Long approveUser;
    private String addIp;
    private Long addUser;
    private String modifyIp;
    private Date modifyTime;
    private Long modifyUser;
}
