/*
 * Mutable holder for a user name, an API key, a value commented as a Basic authorization key, a
 * page callback URL, an API base URL, and the settings named depositUel and transactionUel. Every
 * field is a string set through a setter and read through a getter. Nothing here joins baseUrl
 * with the other settings or encodes credentials. equals, hashCode and toString use all seven
 * fields in the same declaration order, giving value equality in which null matches only null.
 */
package com.crm.pay.entity.property;

public class KonnexpyPropertyEntity {
    /**
     * 用户名
     */
    private String username;

    /**
     * API密钥
     */
    private String apiKey;

    /**
     * 授权密钥 Basic
     */
    private String authorizationBasic;

    /**
     * 页面回调地址
     */
    private String pickupUrl;

    /**
     * API请求地址
     */
    private String baseUrl;

    /**
     * 充值 (入金)
     */
    private String depositUel;

    /**
     * 交易查询
     */
    private String transactionUel;


    /**
     * Getters hand back the stored strings unchanged; an unset field reads as null.
     */
    public String getUsername() {
        return username;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getAuthorizationBasic() {
        return authorizationBasic;
    }

    public String getPickupUrl() {
        return pickupUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getDepositUel() {
        return depositUel;
    }

    public String getTransactionUel() {
        return transactionUel;
    }

    /**
     * Setters replace the field with no check, and the new value takes effect at once in equals,
     * hashCode and toString.
     */
    public void setUsername(String username) {
        this.username = username;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setAuthorizationBasic(String authorizationBasic) {
        this.authorizationBasic = authorizationBasic;
    }

    public void setPickupUrl(String pickupUrl) {
        this.pickupUrl = pickupUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setDepositUel(String depositUel) {
        this.depositUel = depositUel;
    }

    public void setTransactionUel(String transactionUel) {
        this.transactionUel = transactionUel;
    }

    /**
     * Identity returns true, and null or another type returns false. Then canEqual is checked on
     * the other side, then each of the seven fields in declaration order; the first differing
     * field ends the check with false.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof KonnexpyPropertyEntity)) return false;
        final KonnexpyPropertyEntity other = (KonnexpyPropertyEntity) o;
        // Calling canEqual on other rather than this lets a subclass that narrows canEqual reject
        // a base instance from both directions, so a.equals(b) and b.equals(a) agree.
        if (!other.canEqual(this)) return false;
        final Object this$username = this.getUsername();
        final Object other$username = other.getUsername();
        if (this$username == null ? other$username != null : !this$username.equals(other$username)) return false;
        final Object this$apiKey = this.getApiKey();
        final Object other$apiKey = other.getApiKey();
        if (this$apiKey == null ? other$apiKey != null : !this$apiKey.equals(other$apiKey)) return false;
        final Object this$authorizationBasic = this.getAuthorizationBasic();
        final Object other$authorizationBasic = other.getAuthorizationBasic();
        if (this$authorizationBasic == null ? other$authorizationBasic != null : !this$authorizationBasic.equals(other$authorizationBasic))
            return false;
        final Object this$pickupUrl = this.getPickupUrl();
        final Object other$pickupUrl = other.getPickupUrl();
        if (this$pickupUrl == null ? other$pickupUrl != null : !this$pickupUrl.equals(other$pickupUrl)) return false;
        final Object this$baseUrl = this.getBaseUrl();
        final Object other$baseUrl = other.getBaseUrl();
        if (this$baseUrl == null ? other$baseUrl != null : !this$baseUrl.equals(other$baseUrl)) return false;
        final Object this$depositUel = this.getDepositUel();
        final Object other$depositUel = other.getDepositUel();
        if (this$depositUel == null ? other$depositUel != null : !this$depositUel.equals(other$depositUel))
            return false;
        final Object this$transactionUel = this.getTransactionUel();
        final Object other$transactionUel = other.getTransactionUel();
        if (this$transactionUel == null ? other$transactionUel != null : !this$transactionUel.equals(other$transactionUel))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof KonnexpyPropertyEntity;
    }

    /**
     * Starts at 1 and folds each field in as result * 59 + h, using 43 when the field is null; a
     * null username gives 1 * 59 + 43 = 102 first. After a few fields the product can leave the
     * int range and wrap, which is harmless as long as equal objects yield the same number.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $username = this.getUsername();
        result = result * PRIME + ($username == null ? 43 : $username.hashCode());
        final Object $apiKey = this.getApiKey();
        result = result * PRIME + ($apiKey == null ? 43 : $apiKey.hashCode());
        final Object $authorizationBasic = this.getAuthorizationBasic();
        result = result * PRIME + ($authorizationBasic == null ? 43 : $authorizationBasic.hashCode());
        final Object $pickupUrl = this.getPickupUrl();
        result = result * PRIME + ($pickupUrl == null ? 43 : $pickupUrl.hashCode());
        final Object $baseUrl = this.getBaseUrl();
        result = result * PRIME + ($baseUrl == null ? 43 : $baseUrl.hashCode());
        final Object $depositUel = this.getDepositUel();
        result = result * PRIME + ($depositUel == null ? 43 : $depositUel.hashCode());
        final Object $transactionUel = this.getTransactionUel();
        result = result * PRIME + ($transactionUel == null ? 43 : $transactionUel.hashCode());
        return result;
    }

    /**
     * Renders the class name and all seven fields as name=value pairs in the same order as equals;
     * nulls print as null.
     */
    @Override
    public String toString() {
        return "KonnexpyPropertyEntity(username=" + this.getUsername() + ", apiKey=" + this.getApiKey() + ", authorizationBasic=" + this.getAuthorizationBasic() + ", pickupUrl=" + this.getPickupUrl() + ", baseUrl=" + this.getBaseUrl() + ", depositUel=" + this.getDepositUel() + ", transactionUel=" + this.getTransactionUel() + ")";
    }
}
