/*
 * Holds the thirteen text values of a payment callback as a mutable bean, and each field has a
 * plain getter and setter with no checks, so any value including null is stored as given. equals,
 * canEqual and hashCode compare and hash all thirteen fields in the same order and handle nulls,
 * and toString prints every field. Callers should fill the object through the setters before
 * comparing or hashing it, because any later setter call changes both results.
 */
package com.crm.pay.entity.callback;

/**
 * SticPay支付回调参数
 */

public class SticPayParametersCallbackEntity {
    /**
     * Every field is a String, so amounts, times and codes stay as the text received. Nothing here
     * parses or normalises them, so a value of 10.0 and a value of 10.00 are different for equals.
     */
    private String sign;
    /**
     * Field names keep their underscores and so do the accessor names, so bean-style property
     * names come out as fee_currency, transaction_code and so on, matching the fields.
     */
    private String fee_currency;
    private String fee;
    private String transaction_code;
    private String transaction_time;
    private String merchant_email;
    private String order_no;
    private String order_time;
    private String order_amount;
    private String order_currency;
    private String interface_version;
    private String input_charset;
    private String sign_type;

    /**
     * Getters return the stored reference unchanged, or null when the field was never set. equals,
     * hashCode and toString read fields only through these getters, so a subclass that overrides a
     * getter changes all three.
     */
    public String getSign(){
        return this.sign;
    }
    public String getFee_currency(){
        return this.fee_currency;
    }
    public String getFee(){
        return this.fee;
    }
    public String getTransaction_code(){
        return this.transaction_code;
    }
    public String getTransaction_time(){
        return this.transaction_time;
    }
    public String getMerchant_email(){
        return this.merchant_email;
    }
    public String getOrder_no(){
        return this.order_no;
    }
    public String getOrder_time(){
        return this.order_time;
    }
    public String getOrder_amount(){
        return this.order_amount;
    }
    public String getOrder_currency(){
        return this.order_currency;
    }
    public String getInterface_version(){
        return this.interface_version;
    }
    public String getInput_charset(){
        return this.input_charset;
    }
    public String getSign_type(){
        return this.sign_type;
    }
    /**
     * Setters overwrite the field with no validation or trimming. An empty string and null are
     * kept apart, and equals treats them as different values.
     */
    public void setSign(final String sign){
        this.sign=sign;
    }
    public void setFee_currency(final String fee_currency){
        this.fee_currency=fee_currency;
    }
    public void setFee(final String fee){
        this.fee=fee;
    }
    public void setTransaction_code(final String transaction_code){
        this.transaction_code=transaction_code;
    }
    public void setTransaction_time(final String transaction_time){
        this.transaction_time=transaction_time;
    }
    public void setMerchant_email(final String merchant_email){
        this.merchant_email=merchant_email;
    }
    public void setOrder_no(final String order_no){
        this.order_no=order_no;
    }
    public void setOrder_time(final String order_time){
        this.order_time=order_time;
    }
    public void setOrder_amount(final String order_amount){
        this.order_amount=order_amount;
    }
    public void setOrder_currency(final String order_currency){
        this.order_currency=order_currency;
    }
    public void setInterface_version(final String interface_version){
        this.interface_version=interface_version;
    }
    public void setInput_charset(final String input_charset){
        this.input_charset=input_charset;
    }
    public void setSign_type(final String sign_type){
        this.sign_type=sign_type;
    }

    /**
     * Two instances are equal only when canEqual agrees and every one of the thirteen fields
     * matches by String.equals. Two nulls count as a match, and null against any non-null value
     * counts as a mismatch.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof SticPayParametersCallbackEntity)) return false;
        final SticPayParametersCallbackEntity other = (SticPayParametersCallbackEntity) o;
        // Asking the other object's canEqual keeps the relation symmetric when a subclass narrows
        // canEqual. A plain instance compared with such a subclass then gets false in both
        // directions, not true in one direction only.
        if (!other.canEqual((Object) this)) return false;
        final Object this$sign = this.getSign();
        final Object other$sign = other.getSign();
        // Each field uses the same null-safe test: if this side is null the other side must also
        // be null, otherwise String.equals decides, so the comparison is case- and
        // whitespace-sensitive.
        if (this$sign == null ? other$sign != null : !this$sign.equals(other$sign)) return false;
        final Object this$fee_currency = this.getFee_currency();
        final Object other$fee_currency = other.getFee_currency();
        if (this$fee_currency == null ? other$fee_currency != null : !this$fee_currency.equals(other$fee_currency))
            return false;
        final Object this$fee = this.getFee();
        final Object other$fee = other.getFee();
        if (this$fee == null ? other$fee != null : !this$fee.equals(other$fee)) return false;
        final Object this$transaction_code = this.getTransaction_code();
        final Object other$transaction_code = other.getTransaction_code();
        if (this$transaction_code == null ? other$transaction_code != null : !this$transaction_code.equals(other$transaction_code))
            return false;
        final Object this$transaction_time = this.getTransaction_time();
        final Object other$transaction_time = other.getTransaction_time();
        if (this$transaction_time == null ? other$transaction_time != null : !this$transaction_time.equals(other$transaction_time))
            return false;
        final Object this$merchant_email = this.getMerchant_email();
        final Object other$merchant_email = other.getMerchant_email();
        if (this$merchant_email == null ? other$merchant_email != null : !this$merchant_email.equals(other$merchant_email))
            return false;
        final Object this$order_no = this.getOrder_no();
        final Object other$order_no = other.getOrder_no();
        if (this$order_no == null ? other$order_no != null : !this$order_no.equals(other$order_no)) return false;
        final Object this$order_time = this.getOrder_time();
        final Object other$order_time = other.getOrder_time();
        if (this$order_time == null ? other$order_time != null : !this$order_time.equals(other$order_time))
            return false;
        final Object this$order_amount = this.getOrder_amount();
        final Object other$order_amount = other.getOrder_amount();
        if (this$order_amount == null ? other$order_amount != null : !this$order_amount.equals(other$order_amount))
            return false;
        final Object this$order_currency = this.getOrder_currency();
        final Object other$order_currency = other.getOrder_currency();
        if (this$order_currency == null ? other$order_currency != null : !this$order_currency.equals(other$order_currency))
            return false;
        final Object this$interface_version = this.getInterface_version();
        final Object other$interface_version = other.getInterface_version();
        if (this$interface_version == null ? other$interface_version != null : !this$interface_version.equals(other$interface_version))
            return false;
        final Object this$input_charset = this.getInput_charset();
        final Object other$input_charset = other.getInput_charset();
        if (this$input_charset == null ? other$input_charset != null : !this$input_charset.equals(other$input_charset))
            return false;
        final Object this$sign_type = this.getSign_type();
        final Object other$sign_type = other.getSign_type();
        if (this$sign_type == null ? other$sign_type != null : !this$sign_type.equals(other$sign_type)) return false;
        // This line is reached only after all thirteen fields matched; the first mismatch above
        // returns false without checking the remaining fields.
        return true;
    }

    /**
     * A subclass that adds state can override this to reject the parent type, and equals calls it
     * on the other object.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof SticPayParametersCallbackEntity;
    }

    /**
     * The hash is built from the same thirteen fields as equals, so equal instances hash alike.
     * Any setter call afterwards changes the hash, so an instance should not be altered while it
     * is held in a hash-based set or used as a map key.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $sign = this.getSign();
        // Each step multiplies by 59 and adds the field's hash, or 43 for null. With sign null the
        // result goes 1*59+43 = 102, and with fee_currency also null it becomes 102*59+43 = 6061.
        // Later steps overflow int and wrap silently, which does not affect use as a hash.
        result = result * PRIME + ($sign == null ? 43 : $sign.hashCode());
        final Object $fee_currency = this.getFee_currency();
        result = result * PRIME + ($fee_currency == null ? 43 : $fee_currency.hashCode());
        final Object $fee = this.getFee();
        result = result * PRIME + ($fee == null ? 43 : $fee.hashCode());
        final Object $transaction_code = this.getTransaction_code();
        result = result * PRIME + ($transaction_code == null ? 43 : $transaction_code.hashCode());
        final Object $transaction_time = this.getTransaction_time();
        result = result * PRIME + ($transaction_time == null ? 43 : $transaction_time.hashCode());
        final Object $merchant_email = this.getMerchant_email();
        result = result * PRIME + ($merchant_email == null ? 43 : $merchant_email.hashCode());
        final Object $order_no = this.getOrder_no();
        result = result * PRIME + ($order_no == null ? 43 : $order_no.hashCode());
        final Object $order_time = this.getOrder_time();
        result = result * PRIME + ($order_time == null ? 43 : $order_time.hashCode());
        final Object $order_amount = this.getOrder_amount();
        result = result * PRIME + ($order_amount == null ? 43 : $order_amount.hashCode());
        final Object $order_currency = this.getOrder_currency();
        result = result * PRIME + ($order_currency == null ? 43 : $order_currency.hashCode());
        final Object $interface_version = this.getInterface_version();
        result = result * PRIME + ($interface_version == null ? 43 : $interface_version.hashCode());
        final Object $input_charset = this.getInput_charset();
        result = result * PRIME + ($input_charset == null ? 43 : $input_charset.hashCode());
        final Object $sign_type = this.getSign_type();
        result = result * PRIME + ($sign_type == null ? 43 : $sign_type.hashCode());
        return result;
    }

    /**
     * Prints every field in declaration order, with nulls shown as the text null. The output
     * includes sign and merchant_email, so any log of this string carries those values.
     */
    public String toString() {
        return "SticPayParametersCallbackEntity(sign=" + this.getSign() + ", fee_currency=" + this.getFee_currency() + ", fee=" + this.getFee() + ", transaction_code=" + this.getTransaction_code() + ", transaction_time=" + this.getTransaction_time() + ", merchant_email=" + this.getMerchant_email() + ", order_no=" + this.getOrder_no() + ", order_time=" + this.getOrder_time() + ", order_amount=" + this.getOrder_amount() + ", order_currency=" + this.getOrder_currency() + ", interface_version=" + this.getInterface_version() + ", input_charset=" + this.getInput_charset() + ", sign_type=" + this.getSign_type() + ")";
    }
}
