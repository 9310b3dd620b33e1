/*
 * Mutable holder for a merchant number, key, receive URL, callback URL, API base URL and a list of
 * strings commented as the callback IP whitelist, populated through setters and read through
 * getters. equals, hashCode and toString cover all six fields in declaration order. The list takes
 * part through its own equals, hashCode and toString, so its contents, not its identity, decide
 * equality.
 */
package com.crm.pay.entity.property;

import java.util.List;

public class HelpPayPropertyEntity {
    /**
     * 商户号
     */
    private String shopNo;
    /**
     * 密钥
     */
    private String shopKey;
    /**
     * 接收地址
     */
    private String receiveUrl;
    /**
     * 回调地址
     */
    private String pickupUrl;
    /**
     * API请求地址
     */
    private String baseUrl;
    /**
     * 回调ip白名单
     */
    private List<String> whitelist;

    public String getShopNo() {
        return shopNo;
    }

    public String getShopKey() {
        return shopKey;
    }

    public String getReceiveUrl() {
        return receiveUrl;
    }

    public String getPickupUrl() {
        return pickupUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that adds or removes entries changes
     * this object and its hash code too.
     */
    public List<String> getWhitelist() {
        return whitelist;
    }

    public void setShopNo(String shopNo) {
        this.shopNo = shopNo;
    }

    public void setShopKey(String shopKey) {
        this.shopKey = shopKey;
    }

    public void setReceiveUrl(String receiveUrl) {
        this.receiveUrl = receiveUrl;
    }

    public void setPickupUrl(String pickupUrl) {
        this.pickupUrl = pickupUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Keeps the caller's list reference as given, so later changes made through that reference
     * show up here; null is stored as is.
     */
    public void setWhitelist(List<String> whitelist) {
        this.whitelist = whitelist;
    }

    /**
     * Checks identity, type and canEqual first, then the six fields in order, stopping at the
     * first mismatch; a null field equals only null.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof HelpPayPropertyEntity)) return false;
        final HelpPayPropertyEntity other = (HelpPayPropertyEntity) o;
        if (!other.canEqual(this)) return false;
        final Object this$shopNo = this.getShopNo();
        final Object other$shopNo = other.getShopNo();
        if (this$shopNo == null ? other$shopNo != null : !this$shopNo.equals(other$shopNo)) return false;
        final Object this$shopKey = this.getShopKey();
        final Object other$shopKey = other.getShopKey();
        if (this$shopKey == null ? other$shopKey != null : !this$shopKey.equals(other$shopKey)) return false;
        final Object this$receiveUrl = this.getReceiveUrl();
        final Object other$receiveUrl = other.getReceiveUrl();
        if (this$receiveUrl == null ? other$receiveUrl != null : !this$receiveUrl.equals(other$receiveUrl))
            return false;
        final Object this$pickupUrl = this.getPickupUrl();
        final Object other$pickupUrl = other.getPickupUrl();
        if (this$pickupUrl == null ? other$pickupUrl != null : !this$pickupUrl.equals(other$pickupUrl)) return false;
        final Object this$baseUrl = this.getBaseUrl();
        final Object other$baseUrl = other.getBaseUrl();
        if (this$baseUrl == null ? other$baseUrl != null : !this$baseUrl.equals(other$baseUrl)) return false;
        final Object this$whitelist = this.getWhitelist();
        final Object other$whitelist = other.getWhitelist();
        // For the list, List.equals compares size and elements position by position, so the same
        // entries in a different order make two instances unequal.
        if (this$whitelist == null ? other$whitelist != null : !this$whitelist.equals(other$whitelist)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof HelpPayPropertyEntity;
    }

    /**
     * Folds each field hash into result as result * 59 + hash, using 43 for a null field; an
     * all-null instance gives 102 after the first field and 6061 after the second.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $shopNo = this.getShopNo();
        result = result * PRIME + ($shopNo == null ? 43 : $shopNo.hashCode());
        final Object $shopKey = this.getShopKey();
        result = result * PRIME + ($shopKey == null ? 43 : $shopKey.hashCode());
        final Object $receiveUrl = this.getReceiveUrl();
        result = result * PRIME + ($receiveUrl == null ? 43 : $receiveUrl.hashCode());
        final Object $pickupUrl = this.getPickupUrl();
        result = result * PRIME + ($pickupUrl == null ? 43 : $pickupUrl.hashCode());
        final Object $baseUrl = this.getBaseUrl();
        result = result * PRIME + ($baseUrl == null ? 43 : $baseUrl.hashCode());
        final Object $whitelist = this.getWhitelist();
        result = result * PRIME + ($whitelist == null ? 43 : $whitelist.hashCode());
        return result;
    }

    /**
     * Prints all six fields in declaration order, the list through its own toString.
     */
    @Override
    public String toString() {
        return "HelpPayPropertyEntity(shopNo=" + this.getShopNo() + ", shopKey=" + this.getShopKey() + ", receiveUrl=" + this.getReceiveUrl() + ", pickupUrl=" + this.getPickupUrl() + ", baseUrl=" + this.getBaseUrl() + ", whitelist=" + this.getWhitelist() + ")";
    }
}
