/*
 * Holds ten string settings for one payment channel in a mutable bean and gives it value
 * semantics. Two instances are equal, and hash alike, exactly when every field matches, with null
 * counting as equal only to null. Setters store each value as passed, with no checks, so any field
 * may be null or empty until it is set. equals, hashCode and toString all read the fields through
 * the getters in the same fixed order, so a field added here must also be added to all three to
 * keep the equals and hashCode contract.
 */
package com.crm.pay.entity.property;

/**
 * No constructor is declared, so a new instance has every field null until the setters fill it.
 * There is no synchronization, so a change made on one thread is not guaranteed to be visible on
 * another without outside coordination.
 */
public class SticPayPropertyEntity {
    private String merchantEmail;
    private String merchantKey;
    private String successUrl;
    private String failureUrl;
    private String callbackUrl;
    private String referrerUrl;
    private String interfaceVersion;
    private String inputCharset;
    private String signType;
    private String baseUrl;

    public String getMerchantEmail() {
        return merchantEmail;
    }

    public String getMerchantKey() {
        return merchantKey;
    }

    public String getSuccessUrl() {
        return successUrl;
    }

    public String getFailureUrl() {
        return failureUrl;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public String getReferrerUrl() {
        return referrerUrl;
    }

    public String getInterfaceVersion() {
        return interfaceVersion;
    }

    public String getInputCharset() {
        return inputCharset;
    }

    public String getSignType() {
        return signType;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setMerchantEmail(String merchantEmail) {
        this.merchantEmail = merchantEmail;
    }

    public void setMerchantKey(String merchantKey) {
        this.merchantKey = merchantKey;
    }

    public void setSuccessUrl(String successUrl) {
        this.successUrl = successUrl;
    }

    public void setFailureUrl(String failureUrl) {
        this.failureUrl = failureUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public void setReferrerUrl(String referrerUrl) {
        this.referrerUrl = referrerUrl;
    }

    public void setInterfaceVersion(String interfaceVersion) {
        this.interfaceVersion = interfaceVersion;
    }

    public void setInputCharset(String inputCharset) {
        this.inputCharset = inputCharset;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Compares the fields in declaration order and returns false at the first mismatch, so later
     * fields are not read once one differs.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        // instanceof is false for null, so equals(null) returns false here without touching any
        // field.
        if (!(o instanceof SticPayPropertyEntity))
            return false;
        final SticPayPropertyEntity other = (SticPayPropertyEntity) o;
        // Asks the other object whether it accepts this one. A subclass that overrides canEqual to
        // accept only its own type then makes equality fail in both directions, so the result
        // stays symmetric.
        if (!other.canEqual((Object) this))
            return false;
        final Object this$merchantEmail = this.getMerchantEmail();
        final Object other$merchantEmail = other.getMerchantEmail();
        // Null-aware comparison: two nulls are equal, a null against a value is unequal, and
        // otherwise String.equals decides, which is case-sensitive, so "UTF-8" and "utf-8" differ.
        if (this$merchantEmail == null ? other$merchantEmail != null
                : !this$merchantEmail.equals(other$merchantEmail))
            return false;
        final Object this$merchantKey = this.getMerchantKey();
        final Object other$merchantKey = other.getMerchantKey();
        if (this$merchantKey == null ? other$merchantKey != null : !this$merchantKey.equals(other$merchantKey))
            return false;
        final Object this$successUrl = this.getSuccessUrl();
        final Object other$successUrl = other.getSuccessUrl();
        if (this$successUrl == null ? other$successUrl != null : !this$successUrl.equals(other$successUrl))
            return false;
        final Object this$failureUrl = this.getFailureUrl();
        final Object other$failureUrl = other.getFailureUrl();
        if (this$failureUrl == null ? other$failureUrl != null : !this$failureUrl.equals(other$failureUrl))
            return false;
        final Object this$callbackUrl = this.getCallbackUrl();
        final Object other$callbackUrl = other.getCallbackUrl();
        if (this$callbackUrl == null ? other$callbackUrl != null : !this$callbackUrl.equals(other$callbackUrl))
            return false;
        final Object this$referrerUrl = this.getReferrerUrl();
        final Object other$referrerUrl = other.getReferrerUrl();
        if (this$referrerUrl == null ? other$referrerUrl != null : !this$referrerUrl.equals(other$referrerUrl))
            return false;
        final Object this$interfaceVersion = this.getInterfaceVersion();
        final Object other$interfaceVersion = other.getInterfaceVersion();
        if (this$interfaceVersion == null ? other$interfaceVersion != null
                : !this$interfaceVersion.equals(other$interfaceVersion))
            return false;
        final Object this$inputCharset = this.getInputCharset();
        final Object other$inputCharset = other.getInputCharset();
        if (this$inputCharset == null ? other$inputCharset != null : !this$inputCharset.equals(other$inputCharset))
            return false;
        final Object this$signType = this.getSignType();
        final Object other$signType = other.getSignType();
        if (this$signType == null ? other$signType != null : !this$signType.equals(other$signType))
            return false;
        final Object this$baseUrl = this.getBaseUrl();
        final Object other$baseUrl = other.getBaseUrl();
        if (this$baseUrl == null ? other$baseUrl != null : !this$baseUrl.equals(other$baseUrl))
            return false;
        // Reached only when all ten fields matched.
        return true;
    }

    /**
     * Hook that equals calls on the other object; it accepts this class and any subclass unless a
     * subclass overrides it.
     */
    protected boolean canEqual(Object other) {
        return other instanceof SticPayPropertyEntity;
    }

    /**
     * Folds each field into the hash in the same order equals checks them, so equal objects always
     * hash alike, and a null field adds the constant 43. With every field null, the first step
     * gives 1*59+43 = 102 and the second gives 102*59+43 = 6061, and so on for all ten fields.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $merchantEmail = this.getMerchantEmail();
        result = result * PRIME + ($merchantEmail == null ? 43 : $merchantEmail.hashCode());
        final Object $merchantKey = this.getMerchantKey();
        result = result * PRIME + ($merchantKey == null ? 43 : $merchantKey.hashCode());
        final Object $successUrl = this.getSuccessUrl();
        result = result * PRIME + ($successUrl == null ? 43 : $successUrl.hashCode());
        final Object $failureUrl = this.getFailureUrl();
        result = result * PRIME + ($failureUrl == null ? 43 : $failureUrl.hashCode());
        final Object $callbackUrl = this.getCallbackUrl();
        result = result * PRIME + ($callbackUrl == null ? 43 : $callbackUrl.hashCode());
        final Object $referrerUrl = this.getReferrerUrl();
        result = result * PRIME + ($referrerUrl == null ? 43 : $referrerUrl.hashCode());
        final Object $interfaceVersion = this.getInterfaceVersion();
        result = result * PRIME + ($interfaceVersion == null ? 43 : $interfaceVersion.hashCode());
        final Object $inputCharset = this.getInputCharset();
        result = result * PRIME + ($inputCharset == null ? 43 : $inputCharset.hashCode());
        final Object $signType = this.getSignType();
        result = result * PRIME + ($signType == null ? 43 : $signType.hashCode());
        final Object $baseUrl = this.getBaseUrl();
        result = result * PRIME + ($baseUrl == null ? 43 : $baseUrl.hashCode());
        // The int arithmetic overflows and wraps silently after a few steps; only agreement with
        // equals matters, not the size of the value.
        return result;
    }

    /**
     * Returns "SticPayPropertyEntity(" followed by every field as name=value in declaration order,
     * with null fields printed as the text null.
     */
    @Override
    public String toString() {
        return "SticPayPropertyEntity(merchantEmail=" + this.getMerchantEmail() + ", merchantKey="
                + this.getMerchantKey() + ", successUrl=" + this.getSuccessUrl() + ", failureUrl="
                + this.getFailureUrl() + ", callbackUrl=" + this.getCallbackUrl() + ", referrerUrl="
                + this.getReferrerUrl() + ", interfaceVersion=" + this.getInterfaceVersion() + ", inputCharset="
                + this.getInputCharset() + ", signType=" + this.getSignType() + ", baseUrl=" + this.getBaseUrl()
                + ")";
    }
}
