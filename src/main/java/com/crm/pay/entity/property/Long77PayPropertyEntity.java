/*
 * Mutable holder for a partner ID, a signing secret, a collection callback URL, a page callback
 * URL and an API base URL, each a plain string set and read through accessors with no checks.
 * equals, hashCode and toString all run over these five fields in declaration order, giving value
 * equality in which null matches only null.
 */
package com.crm.pay.entity.property;

public class Long77PayPropertyEntity {
    /**
     * 商户ID
     */
    private String partnerId;
    /**
     * 签名密钥
     */
    private String partnerSecret;

    /**
     * 代收回调地址
     */
    private String callbackUrl;

    /**
     * 回调地址
     */
    private String pickupUrl;

    /**
     * API请求地址
     */
    private String baseUrl;

    /**
     * Getters return each field untouched, or null when its setter was never called.
     */
    public String getPartnerId() {
        return partnerId;
    }

    public String getPartnerSecret() {
        return partnerSecret;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public String getPickupUrl() {
        return pickupUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public void setPartnerSecret(String partnerSecret) {
        this.partnerSecret = partnerSecret;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public void setPickupUrl(String pickupUrl) {
        this.pickupUrl = pickupUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Value equality over the five fields after the identity, type and canEqual checks; it returns
     * false at the first field that differs.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof Long77PayPropertyEntity)) return false;
        final Long77PayPropertyEntity other = (Long77PayPropertyEntity) o;
        if (!other.canEqual(this)) return false;
        final Object this$partnerId = this.getPartnerId();
        final Object other$partnerId = other.getPartnerId();
        if (this$partnerId == null ? other$partnerId != null : !this$partnerId.equals(other$partnerId)) return false;
        final Object this$partnerSecret = this.getPartnerSecret();
        final Object other$partnerSecret = other.getPartnerSecret();
        if (this$partnerSecret == null ? other$partnerSecret != null : !this$partnerSecret.equals(other$partnerSecret))
            return false;
        final Object this$callbackUrl = this.getCallbackUrl();
        final Object other$callbackUrl = other.getCallbackUrl();
        if (this$callbackUrl == null ? other$callbackUrl != null : !this$callbackUrl.equals(other$callbackUrl))
            return false;
        final Object this$pickupUrl = this.getPickupUrl();
        final Object other$pickupUrl = other.getPickupUrl();
        if (this$pickupUrl == null ? other$pickupUrl != null : !this$pickupUrl.equals(other$pickupUrl)) return false;
        final Object this$baseUrl = this.getBaseUrl();
        final Object other$baseUrl = other.getBaseUrl();
        if (this$baseUrl == null ? other$baseUrl != null : !this$baseUrl.equals(other$baseUrl)) return false;
        return true;
    }

    /**
     * True for this class and its subclasses; equals calls it on the other object, so a subclass
     * overriding it can keep equality symmetric.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof Long77PayPropertyEntity;
    }

    /**
     * All-null trace: 1 * 59 + 43 = 102, then 6061, 357642, 21100921 and finally 1244954382 after
     * the fifth field, which still fits in an int. A non-null field adds its String hash instead
     * of 43.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $partnerId = this.getPartnerId();
        result = result * PRIME + ($partnerId == null ? 43 : $partnerId.hashCode());
        final Object $partnerSecret = this.getPartnerSecret();
        result = result * PRIME + ($partnerSecret == null ? 43 : $partnerSecret.hashCode());
        final Object $callbackUrl = this.getCallbackUrl();
        result = result * PRIME + ($callbackUrl == null ? 43 : $callbackUrl.hashCode());
        final Object $pickupUrl = this.getPickupUrl();
        result = result * PRIME + ($pickupUrl == null ? 43 : $pickupUrl.hashCode());
        final Object $baseUrl = this.getBaseUrl();
        result = result * PRIME + ($baseUrl == null ? 43 : $baseUrl.hashCode());
        return result;
    }

    /**
     * Lists the five fields as name=value pairs in declaration order, with null printed as null.
     */
    @Override
    public String toString() {
        return "Long77PayPropertyEntity(partnerId=" + this.getPartnerId() + ", partnerSecret=" + this.getPartnerSecret() + ", callbackUrl=" + this.getCallbackUrl() + ", pickupUrl=" + this.getPickupUrl() + ", baseUrl=" + this.getBaseUrl() + ")";
    }
}
