/*
 * Groups the fields of an order: reference, transaction and payment type, amount and currency as
 * strings, customer IP, a nested Neteller detail object, nested billing details and a list of
 * return links. Instances start empty and are filled one field at a time through setters, and
 * nothing checks that a field is set or well formed. equals, hashCode and toString visit the nine
 * fields in the same declared order and hand off to the nested objects and the list for their
 * part. Every field is mutable and feeds hashCode, so changing one after the object goes into a
 * hash-based collection leaves it under a stale hash.
 */
package com.crm.pay.entity.neteller;

import java.util.List;

public class NetellerOrderEntity {

    private String merchantRefNum;

    private String transactionType;

    private NetellerOrderNetellerEntity neteller;

    private String paymentType;

    /**
     * The amount is kept as text, so equality compares the exact characters: "10" and "10.00"
     * count as different amounts.
     */
    private String amount;

    private String currencyCode;

    private String customerIp;

    private NetellerOrderBillingDetailEntity billingDetails;

    private List<NetellerOrderLinkEntity> returnLinks;

    public String getMerchantRefNum() {
        return this.merchantRefNum;
    }

    public String getTransactionType() {
        return this.transactionType;
    }

    public NetellerOrderNetellerEntity getNeteller() {
        return this.neteller;
    }

    public String getPaymentType() {
        return this.paymentType;
    }

    public String getAmount() {
        return this.amount;
    }

    public String getCurrencyCode() {
        return this.currencyCode;
    }

    public String getCustomerIp() {
        return this.customerIp;
    }

    public NetellerOrderBillingDetailEntity getBillingDetails() {
        return this.billingDetails;
    }

    public List<NetellerOrderLinkEntity> getReturnLinks() {
        return this.returnLinks;
    }

    public void setMerchantRefNum(String merchantRefNum) {
        this.merchantRefNum = merchantRefNum;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public void setNeteller(NetellerOrderNetellerEntity neteller) {
        this.neteller = neteller;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setCustomerIp(String customerIp) {
        this.customerIp = customerIp;
    }

    public void setBillingDetails(NetellerOrderBillingDetailEntity billingDetails) {
        this.billingDetails = billingDetails;
    }

    /**
     * The caller's list reference is stored without a copy, so later edits to that list change
     * this object's equals and hashCode results.
     */
    public void setReturnLinks(List<NetellerOrderLinkEntity> returnLinks) {
        this.returnLinks = returnLinks;
    }

    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof NetellerOrderEntity)) return false;
        NetellerOrderEntity other = (NetellerOrderEntity) o;
        // Asking the other object's canEqual lets a subclass that narrows canEqual refuse equality
        // from both sides alike.
        if (!other.canEqual(this)) return false;
        Object this$merchantRefNum = getMerchantRefNum(), other$merchantRefNum = other.getMerchantRefNum();
        // Each field check counts two nulls as equal and a null against a non-null as different,
        // and returns false at the first mismatch.
        if ((this$merchantRefNum == null) ? (other$merchantRefNum != null) : !this$merchantRefNum.equals(other$merchantRefNum))
            return false;
        Object this$transactionType = getTransactionType(), other$transactionType = other.getTransactionType();
        if ((this$transactionType == null) ? (other$transactionType != null) : !this$transactionType.equals(other$transactionType))
            return false;
        Object this$neteller = getNeteller(), other$neteller = other.getNeteller();
        // The nested object is compared through NetellerOrderNetellerEntity.equals, which compares
        // its four fields by value.
        if ((this$neteller == null) ? (other$neteller != null) : !this$neteller.equals(other$neteller))
            return false;
        Object this$paymentType = getPaymentType(), other$paymentType = other.getPaymentType();
        if ((this$paymentType == null) ? (other$paymentType != null) : !this$paymentType.equals(other$paymentType))
            return false;
        Object this$amount = getAmount(), other$amount = other.getAmount();
        if ((this$amount == null) ? (other$amount != null) : !this$amount.equals(other$amount)) return false;
        Object this$currencyCode = getCurrencyCode(), other$currencyCode = other.getCurrencyCode();
        if ((this$currencyCode == null) ? (other$currencyCode != null) : !this$currencyCode.equals(other$currencyCode))
            return false;
        Object this$customerIp = getCustomerIp(), other$customerIp = other.getCustomerIp();
        if ((this$customerIp == null) ? (other$customerIp != null) : !this$customerIp.equals(other$customerIp))
            return false;
        Object this$billingDetails = getBillingDetails(), other$billingDetails = other.getBillingDetails();
        // Billing details are compared through that class's own equals.
        if ((this$billingDetails == null) ? (other$billingDetails != null) : !this$billingDetails.equals(other$billingDetails))
            return false;
        Object this$returnLinks = getReturnLinks(), other$returnLinks = other.getReturnLinks();
        // List.equals compares the links pairwise in order, so the same links in another order are
        // unequal, and an empty list is not equal to a null one.
        return (this$returnLinks == null) ? (other$returnLinks == null) : this$returnLinks.equals(other$returnLinks);
    }

    protected boolean canEqual(Object other) {
        return other instanceof NetellerOrderEntity;
    }

    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $merchantRefNum = getMerchantRefNum();
        // Each field is folded in as result*59 plus its hash, or 43 when null; two leading nulls
        // give 102 and then 102*59+43 = 6061, and later steps may wrap the int silently.
        result = result * 59 + (($merchantRefNum == null) ? 43 : $merchantRefNum.hashCode());
        Object $transactionType = getTransactionType();
        result = result * 59 + (($transactionType == null) ? 43 : $transactionType.hashCode());
        Object $neteller = getNeteller();
        result = result * 59 + (($neteller == null) ? 43 : $neteller.hashCode());
        Object $paymentType = getPaymentType();
        result = result * 59 + (($paymentType == null) ? 43 : $paymentType.hashCode());
        Object $amount = getAmount();
        result = result * 59 + (($amount == null) ? 43 : $amount.hashCode());
        Object $currencyCode = getCurrencyCode();
        result = result * 59 + (($currencyCode == null) ? 43 : $currencyCode.hashCode());
        Object $customerIp = getCustomerIp();
        result = result * 59 + (($customerIp == null) ? 43 : $customerIp.hashCode());
        Object $billingDetails = getBillingDetails();
        result = result * 59 + (($billingDetails == null) ? 43 : $billingDetails.hashCode());
        Object $returnLinks = getReturnLinks();
        // List.hashCode depends on element order, which keeps it in line with the order-sensitive
        // comparison in equals.
        return result * 59 + (($returnLinks == null) ? 43 : $returnLinks.hashCode());
    }

    public String toString() {
        // The nested objects and the list print through their own toString, and unset fields print
        // as null.
        return "NetellerOrderEntity(merchantRefNum=" + getMerchantRefNum() + ", transactionType=" + getTransactionType() + ", neteller=" + getNeteller() + ", paymentType=" + getPaymentType() + ", amount=" + getAmount() + ", currencyCode=" + getCurrencyCode() + ", customerIp=" + getCustomerIp() + ", billingDetails=" + getBillingDetails() + ", returnLinks=" + getReturnLinks() + ")";
    }
}
