/*
 * Holds the ten text values of a callback as a mutable bean, stored through setters with no checks
 * and read back through getters. equals, canEqual and hashCode use all ten fields in the same
 * order and handle nulls, so two instances match only when every field matches as text, and
 * toString prints every field. Setter calls change equality and the hash, so filling the object
 * should finish before it is compared or hashed.
 */
package com.crm.pay.entity.callback;

/**
 * Uniotc回调参数
 */

public class UniotcCallbackEntity {
    /**
     * All fields are Strings kept exactly as received. amount and amount_true are separate values
     * that nothing here compares or converts, so 5 and 5.00 stay distinct.
     */
    private String callbacks;
    private String appid;
    private String pay_id;
    private String success_url;
    private String error_url;
    private String out_trade_no;
    private String amount;
    private String sign;
    private String amount_true;
    private String out_uid;

    /**
     * Getters return the stored value or null when unset. equals, hashCode and toString read
     * through them, so overriding a getter in a subclass changes all three.
     */
    public String getCallbacks() {
        return callbacks;
    }

    public String getAppid() {
        return appid;
    }

    public String getPay_id() {
        return pay_id;
    }

    public String getSuccess_url() {
        return success_url;
    }

    public String getError_url() {
        return error_url;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public String getAmount() {
        return amount;
    }

    public String getSign() {
        return sign;
    }

    public String getAmount_true() {
        return amount_true;
    }

    public String getOut_uid() {
        return out_uid;
    }

    /**
     * Setters store the argument without checks, so null or an empty string is accepted and kept
     * as given.
     */
    public void setCallbacks(String callbacks) {
        this.callbacks = callbacks;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setPay_id(String pay_id) {
        this.pay_id = pay_id;
    }

    public void setSuccess_url(String success_url) {
        this.success_url = success_url;
    }

    public void setError_url(String error_url) {
        this.error_url = error_url;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setAmount_true(String amount_true) {
        this.amount_true = amount_true;
    }

    public void setOut_uid(String out_uid) {
        this.out_uid = out_uid;
    }

    /**
     * Matches only when canEqual holds on the other object and each of the ten fields is equal by
     * String.equals, with two nulls treated as equal. The first differing field returns false
     * without checking the remaining fields.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof UniotcCallbackEntity)) return false;
        final UniotcCallbackEntity other = (UniotcCallbackEntity) o;
        // Calling canEqual on the other object keeps equality symmetric if a subclass narrows
        // canEqual.
        if (!other.canEqual((Object) this)) return false;
        final Object this$callbacks = this.getCallbacks();
        final Object other$callbacks = other.getCallbacks();
        // The same null-safe test is used for every field: null must meet null, otherwise
        // String.equals decides, so case and surrounding spaces matter.
        if (this$callbacks == null ? other$callbacks != null : !this$callbacks.equals(other$callbacks))
            return false;
        final Object this$appid = this.getAppid();
        final Object other$appid = other.getAppid();
        if (this$appid == null ? other$appid != null : !this$appid.equals(other$appid)) return false;
        final Object this$pay_id = this.getPay_id();
        final Object other$pay_id = other.getPay_id();
        if (this$pay_id == null ? other$pay_id != null : !this$pay_id.equals(other$pay_id)) return false;
        final Object this$success_url = this.getSuccess_url();
        final Object other$success_url = other.getSuccess_url();
        if (this$success_url == null ? other$success_url != null : !this$success_url.equals(other$success_url))
            return false;
        final Object this$error_url = this.getError_url();
        final Object other$error_url = other.getError_url();
        if (this$error_url == null ? other$error_url != null : !this$error_url.equals(other$error_url))
            return false;
        final Object this$out_trade_no = this.getOut_trade_no();
        final Object other$out_trade_no = other.getOut_trade_no();
        if (this$out_trade_no == null ? other$out_trade_no != null : !this$out_trade_no.equals(other$out_trade_no))
            return false;
        final Object this$amount = this.getAmount();
        final Object other$amount = other.getAmount();
        if (this$amount == null ? other$amount != null : !this$amount.equals(other$amount)) return false;
        final Object this$sign = this.getSign();
        final Object other$sign = other.getSign();
        if (this$sign == null ? other$sign != null : !this$sign.equals(other$sign)) return false;
        final Object this$amount_true = this.getAmount_true();
        final Object other$amount_true = other.getAmount_true();
        if (this$amount_true == null ? other$amount_true != null : !this$amount_true.equals(other$amount_true))
            return false;
        final Object this$out_uid = this.getOut_uid();
        final Object other$out_uid = other.getOut_uid();
        if (this$out_uid == null ? other$out_uid != null : !this$out_uid.equals(other$out_uid)) return false;
        return true;
    }

    /**
     * A subclass adding state can override this to refuse equality with the parent type.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof UniotcCallbackEntity;
    }

    /**
     * The hash uses the same ten fields and order as equals, so equal instances hash alike. An
     * instance changed through a setter while held in a hash-based collection gets a new hash.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $callbacks = this.getCallbacks();
        // Each step multiplies by 59 and adds the field's hash, or 43 for null. With callbacks
        // null the result is 1*59+43 = 102, and with appid also null it is 102*59+43 = 6061.
        // Overflow wraps silently.
        result = result * PRIME + ($callbacks == null ? 43 : $callbacks.hashCode());
        final Object $appid = this.getAppid();
        result = result * PRIME + ($appid == null ? 43 : $appid.hashCode());
        final Object $pay_id = this.getPay_id();
        result = result * PRIME + ($pay_id == null ? 43 : $pay_id.hashCode());
        final Object $success_url = this.getSuccess_url();
        result = result * PRIME + ($success_url == null ? 43 : $success_url.hashCode());
        final Object $error_url = this.getError_url();
        result = result * PRIME + ($error_url == null ? 43 : $error_url.hashCode());
        final Object $out_trade_no = this.getOut_trade_no();
        result = result * PRIME + ($out_trade_no == null ? 43 : $out_trade_no.hashCode());
        final Object $amount = this.getAmount();
        result = result * PRIME + ($amount == null ? 43 : $amount.hashCode());
        final Object $sign = this.getSign();
        result = result * PRIME + ($sign == null ? 43 : $sign.hashCode());
        final Object $amount_true = this.getAmount_true();
        result = result * PRIME + ($amount_true == null ? 43 : $amount_true.hashCode());
        final Object $out_uid = this.getOut_uid();
        result = result * PRIME + ($out_uid == null ? 43 : $out_uid.hashCode());
        return result;
    }

    /**
     * Prints all ten fields in declaration order, with nulls shown as null. The output includes
     * sign and both URLs.
     */
    public String toString() {
        return "UniotcCallbackEntity(callbacks=" + this.getCallbacks() + ", appid=" + this.getAppid() + ", pay_id=" + this.getPay_id() + ", success_url=" + this.getSuccess_url() + ", error_url=" + this.getError_url() + ", out_trade_no=" + this.getOut_trade_no() + ", amount=" + this.getAmount() + ", sign=" + this.getSign() + ", amount_true=" + this.getAmount_true() + ", out_uid=" + this.getOut_uid() + ")";
    }
}
