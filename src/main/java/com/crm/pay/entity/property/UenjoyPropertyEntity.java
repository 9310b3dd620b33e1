/*
 * Holds nine string settings for one payment channel in a mutable bean and defines equality over
 * all of them. A new instance is all-null, and each setter stores its value as given. equals,
 * hashCode and toString walk the fields through the getters in one fixed order, so the hash
 * depends on which field holds which value, not just on the set of values.
 */
package com.crm.pay.entity.property;

/**
 * With no declared constructor, callers must set each field they need; any field left unset stays
 * null and still takes part in equality and hashing.
 */
public class UenjoyPropertyEntity {
    private String apiKey;
    private String apiSecret;
    private String signVersion;
    private String notifyUrl;
    private String pickupUrl;
    private String kycLevel;
    private String baseUrl;
    private String buyUrl;
    private String timestampUrl;

    public String getApiKey() {
        return apiKey;
    }

    public String getApiSecret() {
        return apiSecret;
    }

    public String getSignVersion() {
        return signVersion;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getPickupUrl() {
        return pickupUrl;
    }

    public String getKycLevel() {
        return kycLevel;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getBuyUrl() {
        return buyUrl;
    }

    public String getTimestampUrl() {
        return timestampUrl;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setApiSecret(String apiSecret) {
        this.apiSecret = apiSecret;
    }

    public void setSignVersion(String signVersion) {
        this.signVersion = signVersion;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void setPickupUrl(String pickupUrl) {
        this.pickupUrl = pickupUrl;
    }

    public void setKycLevel(String kycLevel) {
        this.kycLevel = kycLevel;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setBuyUrl(String buyUrl) {
        this.buyUrl = buyUrl;
    }

    public void setTimestampUrl(String timestampUrl) {
        this.timestampUrl = timestampUrl;
    }

    /**
     * Checks identity first, then type, then the nine fields in order. Two objects that differ
     * only in timestampUrl pass eight comparisons and fail at the last.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof UenjoyPropertyEntity))
            return false;
        final UenjoyPropertyEntity other = (UenjoyPropertyEntity) o;
        // The other object must also accept this one through canEqual; a subclass that overrides
        // it to accept only its own type makes the comparison false both ways.
        if (!other.canEqual((Object) this))
            return false;
        final Object this$apiKey = this.getApiKey();
        final Object other$apiKey = other.getApiKey();
        // Null equals only null; otherwise String.equals decides, which is exact and
        // case-sensitive.
        if (this$apiKey == null ? other$apiKey != null : !this$apiKey.equals(other$apiKey))
            return false;
        final Object this$apiSecret = this.getApiSecret();
        final Object other$apiSecret = other.getApiSecret();
        if (this$apiSecret == null ? other$apiSecret != null : !this$apiSecret.equals(other$apiSecret))
            return false;
        final Object this$signVersion = this.getSignVersion();
        final Object other$signVersion = other.getSignVersion();
        if (this$signVersion == null ? other$signVersion != null : !this$signVersion.equals(other$signVersion))
            return false;
        final Object this$notifyUrl = this.getNotifyUrl();
        final Object other$notifyUrl = other.getNotifyUrl();
        if (this$notifyUrl == null ? other$notifyUrl != null : !this$notifyUrl.equals(other$notifyUrl))
            return false;
        final Object this$pickupUrl = this.getPickupUrl();
        final Object other$pickupUrl = other.getPickupUrl();
        if (this$pickupUrl == null ? other$pickupUrl != null : !this$pickupUrl.equals(other$pickupUrl))
            return false;
        final Object this$kycLevel = this.getKycLevel();
        final Object other$kycLevel = other.getKycLevel();
        if (this$kycLevel == null ? other$kycLevel != null : !this$kycLevel.equals(other$kycLevel))
            return false;
        final Object this$baseUrl = this.getBaseUrl();
        final Object other$baseUrl = other.getBaseUrl();
        if (this$baseUrl == null ? other$baseUrl != null : !this$baseUrl.equals(other$baseUrl))
            return false;
        final Object this$buyUrl = this.getBuyUrl();
        final Object other$buyUrl = other.getBuyUrl();
        if (this$buyUrl == null ? other$buyUrl != null : !this$buyUrl.equals(other$buyUrl))
            return false;
        final Object this$timestampUrl = this.getTimestampUrl();
        final Object other$timestampUrl = other.getTimestampUrl();
        if (this$timestampUrl == null ? other$timestampUrl != null : !this$timestampUrl.equals(other$timestampUrl))
            return false;
        // Reached only after all nine fields compare equal.
        return true;
    }

    /**
     * Hook that equals calls on the other object; it accepts this class and any subclass unless a
     * subclass overrides it.
     */
    protected boolean canEqual(Object other) {
        return other instanceof UenjoyPropertyEntity;
    }

    /**
     * Uses the same field order as equals, so equal objects hash alike; null contributes 43.
     * Position matters: apiKey "A" (hash 65) with apiSecret null gives 1*59+65 = 124, then
     * 124*59+43 = 7359. With the two swapped, the steps give 102, then 102*59+65 = 6083.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $apiKey = this.getApiKey();
        result = result * PRIME + ($apiKey == null ? 43 : $apiKey.hashCode());
        final Object $apiSecret = this.getApiSecret();
        result = result * PRIME + ($apiSecret == null ? 43 : $apiSecret.hashCode());
        final Object $signVersion = this.getSignVersion();
        result = result * PRIME + ($signVersion == null ? 43 : $signVersion.hashCode());
        final Object $notifyUrl = this.getNotifyUrl();
        result = result * PRIME + ($notifyUrl == null ? 43 : $notifyUrl.hashCode());
        final Object $pickupUrl = this.getPickupUrl();
        result = result * PRIME + ($pickupUrl == null ? 43 : $pickupUrl.hashCode());
        final Object $kycLevel = this.getKycLevel();
        result = result * PRIME + ($kycLevel == null ? 43 : $kycLevel.hashCode());
        final Object $baseUrl = this.getBaseUrl();
        result = result * PRIME + ($baseUrl == null ? 43 : $baseUrl.hashCode());
        final Object $buyUrl = this.getBuyUrl();
        result = result * PRIME + ($buyUrl == null ? 43 : $buyUrl.hashCode());
        final Object $timestampUrl = this.getTimestampUrl();
        result = result * PRIME + ($timestampUrl == null ? 43 : $timestampUrl.hashCode());
        // The value wraps on int overflow, which only needs to agree with equals.
        return result;
    }

    /**
     * Returns "UenjoyPropertyEntity(" followed by all nine fields as name=value in declaration
     * order, with null fields printed as the text null.
     */
    @Override
    public String toString() {
        return "UenjoyPropertyEntity(apiKey=" + this.getApiKey() + ", apiSecret=" + this.getApiSecret()
                + ", signVersion=" + this.getSignVersion() + ", notifyUrl=" + this.getNotifyUrl() + ", pickupUrl="
                + this.getPickupUrl() + ", kycLevel=" + this.getKycLevel() + ", baseUrl=" + this.getBaseUrl()
                + ", buyUrl=" + this.getBuyUrl() + ", timestampUrl=" + this.getTimestampUrl() + ")";
    }
}
