/*
 * Maps one finance_deposit row as a JPA entity, with Lombok @Data supplying getters, setters,
 * equals, hashCode and toString. Every field is a flat column with no JPA relationship, so links
 * to customers, agents and channels exist only as the Long ids and string serials stored here.
 * Amounts come as three amount and currency pairs plus a rate. The remittanceChannel, country and
 * source groups keep their descriptive text directly on the row instead of reaching it through a
 * join.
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
@Table(name = "finance_deposit")
public class FinanceDepositTable extends BaseTable {
    private String serial;
    private String channelSerial;
    private Long customId;
    private Long cId;
    private Long agentId;
    private String name;
    private Long login;
    private Long loginType;
    private String platform;
    /**
     * Money uses BigDecimal so decimal values are held exactly. Every numeric field is a wrapper
     * type, so a NULL column reads back as null and not zero, and unboxing one that is null throws
     * NullPointerException. Nothing in this class derives one amount from another or from rate, so
     * each one is set on its own.
     */
    private BigDecimal amount;
    private String currency;
    private BigDecimal transformAmount;
    private String transformCurrency;
    private BigDecimal depositAmount;
    private String depositCurrency;
    private BigDecimal rate;
    private BigDecimal cny;
    private Integer free;
    private String payType;
    private String bankCode;
    private String bankMsg;
    private String voucherUrl;
    private String formUrl;
    private String extParam;
    private String callbackMq;
    private String promoCode;
    /**
     * status, depositStatus, callbackStatus and the activity flags are separate nullable Integer
     * codes, and this class gives them no meaning.
     */
    private Integer status;
    private Integer depositStatus;
    private Integer callbackStatus;
    private Date callbackTime;
    private String callbackData;
    private Date expireTime;
    private String note;
    private String depositTicket;
    private Integer operationType;
    private Integer activityDeposit;
    private Integer activityStatus;
    private Integer activityPercentageGive;
    private Integer activityMidyearTenPercentGive;
    private Integer activityTwoPercentGive;
    private String remittanceChannelCode;
    private String remittanceChannelName;
    private String remittanceChannelEnName;
    private String remittanceChannelIcon;
    private String remittanceChannelEnIcon;
    private String remittanceChannelCurrency;
    private String remittanceChannelRequestUrl;
    private String remittanceChannelProperty;
    private String remittanceChannelIntroduce;
    private String remittanceChannelEnIntroduce;
    private String country;
    private String countryName;
    private String countryEnName;
    private String sourceCode;
    private String sourceName;
    private String sourceNameEn;
    private String addIp;
    private Long addUser;
    private String modifyIp;
    private Date modifyTime;
    private Long modifyUser;
}
