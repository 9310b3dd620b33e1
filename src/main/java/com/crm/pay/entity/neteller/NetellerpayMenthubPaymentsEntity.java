/*
 * Groups the fields of a payment: merchant reference, an Integer amount, currency, two Boolean
 * flags, a payment handle token, customer IP, description and payment type. Here the amount is
 * numeric, while NetellerOrderEntity keeps its amount as text, and nothing in either class
 * converts one to the other. Setters fill the object with no checks. equals, hashCode and toString
 * all visit the nine fields in the same declared order and treat null as a value of its own.
 */
package com.crm.pay.entity.neteller;

public class NetellerpayMenthubPaymentsEntity {

    private String merchantRefNum;

    /**
     * Boxed, so the amount may be null; equals compares numeric value, and Integer.hashCode is the
     * value itself, so an amount of 500 adds exactly 500 at its step.
     */
    private Integer amount;

    private String currencyCode;

    /**
     * dupCheck and settleWithAuth are boxed Booleans: null differs from false in equals, and in
     * hashCode true adds 1231, false adds 1237 and null adds 43.
     */
    private Boolean dupCheck;

    private Boolean settleWithAuth;

    private String paymentHandleToken;

    private String customerIp;

    private String description;

    private String paymentType;

    public String getMerchantRefNum() {
        return this.merchantRefNum;
    }

    public Integer getAmount() {
        return this.amount;
    }

    public String getCurrencyCode() {
        return this.currencyCode;
    }

    public Boolean getDupCheck() {
        return this.dupCheck;
    }

    public Boolean getSettleWithAuth() {
        return this.settleWithAuth;
    }

    public String getPaymentHandleToken() {
        return this.paymentHandleToken;
    }

    public String getCustomerIp() {
        return this.customerIp;
    }

    public String getDescription() {
        return this.description;
    }

    public String getPaymentType() {
        return this.paymentType;
    }

    public void setMerchantRefNum(String merchantRefNum) {
        this.merchantRefNum = merchantRefNum;
    }

    /**
     * The Integer is stored as given; the setter checks no sign or range.
     */
    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setDupCheck(Boolean dupCheck) {
        this.dupCheck = dupCheck;
    }

    public void setSettleWithAuth(Boolean settleWithAuth) {
        this.settleWithAuth = settleWithAuth;
    }

    public void setPaymentHandleToken(String paymentHandleToken) {
        this.paymentHandleToken = paymentHandleToken;
    }

    public void setCustomerIp(String customerIp) {
        this.customerIp = customerIp;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof NetellerpayMenthubPaymentsEntity)) return false;
        NetellerpayMenthubPaymentsEntity other = (NetellerpayMenthubPaymentsEntity) o;
        // Asking the other object's canEqual keeps a subclass that overrides it from being equal
        // to a plain instance in only one direction.
        if (!other.canEqual(this)) return false;
        Object this$merchantRefNum = getMerchantRefNum(), other$merchantRefNum = other.getMerchantRefNum();
        if ((this$merchantRefNum == null) ? (other$merchantRefNum != null) : !this$merchantRefNum.equals(other$merchantRefNum))
            return false;
        Object this$amount = getAmount(), other$amount = other.getAmount();
        // Integer.equals is used instead of ==, so two separately boxed amounts with the same
        // value compare equal even outside the small cached range.
        if ((this$amount == null) ? (other$amount != null) : !this$amount.equals(other$amount)) return false;
        Object this$currencyCode = getCurrencyCode(), other$currencyCode = other.getCurrencyCode();
        if ((this$currencyCode == null) ? (other$currencyCode != null) : !this$currencyCode.equals(other$currencyCode))
            return false;
        Object this$dupCheck = getDupCheck(), other$dupCheck = other.getDupCheck();
        if ((this$dupCheck == null) ? (other$dupCheck != null) : !this$dupCheck.equals(other$dupCheck)) return false;
        Object this$settleWithAuth = getSettleWithAuth(), other$settleWithAuth = other.getSettleWithAuth();
        if ((this$settleWithAuth == null) ? (other$settleWithAuth != null) : !this$settleWithAuth.equals(other$settleWithAuth))
            return false;
        Object this$paymentHandleToken = getPaymentHandleToken(), other$paymentHandleToken = other.getPaymentHandleToken();
        if ((this$paymentHandleToken == null) ? (other$paymentHandleToken != null) : !this$paymentHandleToken.equals(other$paymentHandleToken))
            return false;
        Object this$customerIp = getCustomerIp(), other$customerIp = other.getCustomerIp();
        if ((this$customerIp == null) ? (other$customerIp != null) : !this$customerIp.equals(other$customerIp))
            return false;
        Object this$description = getDescription(), other$description = other.getDescription();
        if ((this$description == null) ? (other$description != null) : !this$description.equals(other$description))
            return false;
        Object this$paymentType = getPaymentType(), other$paymentType = other.getPaymentType();
        // The last field returns its comparison directly, so reaching here means the first eight
        // fields all matched.
        return (this$paymentType == null) ? (other$paymentType == null) : this$paymentType.equals(other$paymentType);
    }

    protected boolean canEqual(Object other) {
        return other instanceof NetellerpayMenthubPaymentsEntity;
    }

    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $merchantRefNum = getMerchantRefNum();
        // Starting from 1, a null merchant reference gives 1*59+43 = 102, and an amount of 500
        // then gives 102*59+500 = 6518.
        result = result * 59 + (($merchantRefNum == null) ? 43 : $merchantRefNum.hashCode());
        Object $amount = getAmount();
        result = result * 59 + (($amount == null) ? 43 : $amount.hashCode());
        Object $currencyCode = getCurrencyCode();
        result = result * 59 + (($currencyCode == null) ? 43 : $currencyCode.hashCode());
        Object $dupCheck = getDupCheck();
        result = result * 59 + (($dupCheck == null) ? 43 : $dupCheck.hashCode());
        Object $settleWithAuth = getSettleWithAuth();
        // With settleWithAuth true this step adds 1231; after several fields the int wraps
        // silently, and equal objects still produce equal hashes.
        result = result * 59 + (($settleWithAuth == null) ? 43 : $settleWithAuth.hashCode());
        Object $paymentHandleToken = getPaymentHandleToken();
        result = result * 59 + (($paymentHandleToken == null) ? 43 : $paymentHandleToken.hashCode());
        Object $customerIp = getCustomerIp();
        result = result * 59 + (($customerIp == null) ? 43 : $customerIp.hashCode());
        Object $description = getDescription();
        result = result * 59 + (($description == null) ? 43 : $description.hashCode());
        Object $paymentType = getPaymentType();
        return result * 59 + (($paymentType == null) ? 43 : $paymentType.hashCode());
    }

    public String toString() {
        // Every field appears in the text in declared order, and unset fields print as null.
        return "NetellerpayMenthubPaymentsEntity(merchantRefNum=" + getMerchantRefNum() + ", amount=" + getAmount() + ", currencyCode=" + getCurrencyCode() + ", dupCheck=" + getDupCheck() + ", settleWithAuth=" + getSettleWithAuth() + ", paymentHandleToken=" + getPaymentHandleToken() + ", customerIp=" + getCustomerIp() + ", description=" + getDescription() + ", paymentType=" + getPaymentType() + ")";
    }
}
