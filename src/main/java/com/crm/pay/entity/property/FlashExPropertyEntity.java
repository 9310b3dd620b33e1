/*
 * Mutable settings holder with eleven string fields: merchant number, signing key, amount, order
 * and trade types, callback key, and the notify, pickup, base, order and rate-query URLs. Each
 * field is filled through its setter and read back through its getter, with no validation or
 * derived values. equals, hashCode and toString all walk the same eleven fields in declaration
 * order through the getters, so a new field must be added to all three to keep equal objects
 * hashing alike. Fields start null, and no setter has to run before another.
 */
package com.crm.pay.entity.property;

public class FlashExPropertyEntity {
    /**
     * 商户号
     */
    private String shopNo;
    /**
     * 密钥
     */
    private String shopKey;
    /**
     * 金额类型
     */
    private String apiAmountType;
    /**
     * 订单类型
     */
    private String apiOrderType;
    /**
     * 支付方式
     */
    private String tradeType;
    /**
     * 异步回调地址
     */
    private String notifyUrl;
    /**
     * 同步回调地址
     */
    private String pickupUrl;
    /**
     * 请求地址
     */
    private String baseUrl;
    /**
     * 下单
     */
    private String orderUrl;
    /**
     * 汇率查询
     */
    private String rateUrl;
    /**
     * 回调密钥
     */
    private String callbackKey;

    /**
     * Each getter returns the field as stored, so a field that was never set reads as null;
     * equals, hashCode and toString read fields through these getters rather than directly.
     */
    public String getShopNo() {
        return shopNo;
    }

    public String getShopKey() {
        return shopKey;
    }

    public String getApiAmountType() {
        return apiAmountType;
    }

    public String getApiOrderType() {
        return apiOrderType;
    }

    public String getTradeType() {
        return tradeType;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getPickupUrl() {
        return pickupUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getOrderUrl() {
        return orderUrl;
    }

    public String getRateUrl() {
        return rateUrl;
    }

    public String getCallbackKey() {
        return callbackKey;
    }

    /**
     * Each setter overwrites the field with the argument unchecked, so null is accepted and shows
     * up at once in equals, hashCode and toString.
     */
    public void setShopNo(String shopNo) {
        this.shopNo = shopNo;
    }

    public void setShopKey(String shopKey) {
        this.shopKey = shopKey;
    }

    public void setApiAmountType(String apiAmountType) {
        this.apiAmountType = apiAmountType;
    }

    public void setApiOrderType(String apiOrderType) {
        this.apiOrderType = apiOrderType;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void setPickupUrl(String pickupUrl) {
        this.pickupUrl = pickupUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setOrderUrl(String orderUrl) {
        this.orderUrl = orderUrl;
    }

    public void setRateUrl(String rateUrl) {
        this.rateUrl = rateUrl;
    }

    public void setCallbackKey(String callbackKey) {
        this.callbackKey = callbackKey;
    }

    /**
     * Compares field by field in declaration order and returns false at the first mismatch;
     * identity returns true straight away, and null or any object that is not a
     * FlashExPropertyEntity returns false because instanceof is false for them.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof FlashExPropertyEntity)) return false;
        final FlashExPropertyEntity other = (FlashExPropertyEntity) o;
        // Asks the other object whether it accepts this one; a subclass that overrides canEqual to
        // require its own type then refuses equality with a plain instance from either side, which
        // keeps equals symmetric.
        if (!other.canEqual(this)) return false;
        final Object this$shopNo = this.getShopNo();
        final Object other$shopNo = other.getShopNo();
        // Null-safe comparison used for every field: two nulls match, a null against a non-null
        // value ends the check with false, and otherwise String.equals decides.
        if (this$shopNo == null ? other$shopNo != null : !this$shopNo.equals(other$shopNo)) return false;
        final Object this$shopKey = this.getShopKey();
        final Object other$shopKey = other.getShopKey();
        if (this$shopKey == null ? other$shopKey != null : !this$shopKey.equals(other$shopKey)) return false;
        final Object this$apiAmountType = this.getApiAmountType();
        final Object other$apiAmountType = other.getApiAmountType();
        if (this$apiAmountType == null ? other$apiAmountType != null : !this$apiAmountType.equals(other$apiAmountType))
            return false;
        final Object this$apiOrderType = this.getApiOrderType();
        final Object other$apiOrderType = other.getApiOrderType();
        if (this$apiOrderType == null ? other$apiOrderType != null : !this$apiOrderType.equals(other$apiOrderType))
            return false;
        final Object this$tradeType = this.getTradeType();
        final Object other$tradeType = other.getTradeType();
        if (this$tradeType == null ? other$tradeType != null : !this$tradeType.equals(other$tradeType)) return false;
        final Object this$notifyUrl = this.getNotifyUrl();
        final Object other$notifyUrl = other.getNotifyUrl();
        if (this$notifyUrl == null ? other$notifyUrl != null : !this$notifyUrl.equals(other$notifyUrl)) return false;
        final Object this$pickupUrl = this.getPickupUrl();
        final Object other$pickupUrl = other.getPickupUrl();
        if (this$pickupUrl == null ? other$pickupUrl != null : !this$pickupUrl.equals(other$pickupUrl)) return false;
        final Object this$baseUrl = this.getBaseUrl();
        final Object other$baseUrl = other.getBaseUrl();
        if (this$baseUrl == null ? other$baseUrl != null : !this$baseUrl.equals(other$baseUrl)) return false;
        final Object this$orderUrl = this.getOrderUrl();
        final Object other$orderUrl = other.getOrderUrl();
        if (this$orderUrl == null ? other$orderUrl != null : !this$orderUrl.equals(other$orderUrl)) return false;
        final Object this$rateUrl = this.getRateUrl();
        final Object other$rateUrl = other.getRateUrl();
        if (this$rateUrl == null ? other$rateUrl != null : !this$rateUrl.equals(other$rateUrl)) return false;
        final Object this$callbackKey = this.getCallbackKey();
        final Object other$callbackKey = other.getCallbackKey();
        if (this$callbackKey == null ? other$callbackKey != null : !this$callbackKey.equals(other$callbackKey))
            return false;
        return true;
    }

    /**
     * Returns true for this class and any subclass; equals calls it on the other object, not on
     * this one.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof FlashExPropertyEntity;
    }

    /**
     * Combines the field hashes with the multiplier 59, using 43 for a null field, over exactly
     * the fields equals checks, so equal objects always get equal hashes.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $shopNo = this.getShopNo();
        // Worked example: with shopNo null the result becomes 1 * 59 + 43 = 102, and a null
        // shopKey next gives 102 * 59 + 43 = 6061.
        result = result * PRIME + ($shopNo == null ? 43 : $shopNo.hashCode());
        final Object $shopKey = this.getShopKey();
        result = result * PRIME + ($shopKey == null ? 43 : $shopKey.hashCode());
        final Object $apiAmountType = this.getApiAmountType();
        result = result * PRIME + ($apiAmountType == null ? 43 : $apiAmountType.hashCode());
        final Object $apiOrderType = this.getApiOrderType();
        result = result * PRIME + ($apiOrderType == null ? 43 : $apiOrderType.hashCode());
        final Object $tradeType = this.getTradeType();
        result = result * PRIME + ($tradeType == null ? 43 : $tradeType.hashCode());
        final Object $notifyUrl = this.getNotifyUrl();
        result = result * PRIME + ($notifyUrl == null ? 43 : $notifyUrl.hashCode());
        final Object $pickupUrl = this.getPickupUrl();
        result = result * PRIME + ($pickupUrl == null ? 43 : $pickupUrl.hashCode());
        final Object $baseUrl = this.getBaseUrl();
        result = result * PRIME + ($baseUrl == null ? 43 : $baseUrl.hashCode());
        final Object $orderUrl = this.getOrderUrl();
        result = result * PRIME + ($orderUrl == null ? 43 : $orderUrl.hashCode());
        final Object $rateUrl = this.getRateUrl();
        result = result * PRIME + ($rateUrl == null ? 43 : $rateUrl.hashCode());
        final Object $callbackKey = this.getCallbackKey();
        // With eleven fields the repeated multiplication can pass the int range and wrap silently;
        // only the agreement between equal objects matters, not the size of the value.
        result = result * PRIME + ($callbackKey == null ? 43 : $callbackKey.hashCode());
        return result;
    }

    /**
     * Builds one line of text with the class name and all eleven fields as name=value pairs in
     * declaration order; a null field prints as the word null.
     */
    @Override
    public String toString() {
        return "FlashExPropertyEntity(shopNo=" + this.getShopNo() + ", shopKey=" + this.getShopKey() + ", apiAmountType=" + this.getApiAmountType() + ", apiOrderType=" + this.getApiOrderType() + ", tradeType=" + this.getTradeType() + ", notifyUrl=" + this.getNotifyUrl() + ", pickupUrl=" + this.getPickupUrl() + ", baseUrl=" + this.getBaseUrl() + ", orderUrl=" + this.getOrderUrl() + ", rateUrl=" + this.getRateUrl() + ", callbackKey=" + this.getCallbackKey() + ")";
    }
}
