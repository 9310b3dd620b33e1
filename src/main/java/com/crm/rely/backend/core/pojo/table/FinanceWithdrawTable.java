/*
 * Maps a finance_withdraw row as a JPA entity with Lombok accessors. A withdrawal carries customer
 * and sales identifiers, the account, three amount and currency pairs with a rate, and the payout
 * destination as bank fields or an address. It also holds several independent status codes with
 * submit and approve details, and a remitChannel group of descriptive values. Every column is
 * flat, so loading a row fetches no related records.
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
@Table(name = "finance_withdraw")
public class FinanceWithdrawTable extends BaseTable {
    private String serial;
    private Long customId;
    private Long cId;
    private Long agentId;
    private Long salesId;
    private Integer salesSettingLevel;
    private String name;
    private String phone;
    private String areaCode;
    private Long login;
    private Long loginType;
    private String platform;
    private BigDecimal amount;
    private String currency;
    private BigDecimal withdrawAmount;
    private String withdrawCurrency;
    private BigDecimal transformAmount;
    private String transformCurrency;
    /**
     * This class computes none of the amounts from rate, so each amount is set on its own.
     */
    private BigDecimal rate;
    private String payType;
    /**
     * payType and actualPayType are separate columns and can hold different values.
     */
    private String actualPayType;
    private String bankCode;
    private String customBankCode;
    private String bankName;
    private String bankBranchName;
    private String bankCardNum;
    private String bankUname;
    private String bankFront;
    private String address;
    private String extParam;
    private String callbackMq;
    /**
     * status, withdrawStatus, callbackStatus, salesStatus and submitStatus are independent
     * nullable Integer codes. Compare them with equals and check for null first, because unboxing
     * a null throws.
     */
    private Integer status;
    private Integer withdrawStatus;
    private Integer callbackStatus;
    private Integer salesStatus;
    private Integer submitStatus;
    private Date submitTime;
    private Integer operationType;
    private String channelSerial;
    private String withdrawTicket;
    private String note;
    private String approveDesc;
    private Date approveTime;
    private Long approveUser;
    private String remitChannelCode;
    private String remitChannelName;
    private String remitChannelEnName;
    private String remitChannelIcon;
    private String remitChannelEnIcon;
    private String remitChannelCurrency;
    private String remitChannelRequestUrl;
    private String remitChannelIntroduce;
    private String remitChannelEnIntroduce;
    private String remitChannelType;
    private String addIp;
    private Long addUser;
    private String modifyIp;
    private Date modifyTime;
    private Long modifyUser;
}
