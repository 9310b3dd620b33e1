/*
 * Groups the values describing one deposit: plain strings, a boxed confirmation count, a
 * destination object and a map from string keys to B2BinV2PayDepositAttributesAssetsDetailsEntity.
 * Setters store references as given and getters hand back the same references, so the nested
 * destination and asset map stay shared with whoever set them. equals and hashCode cover all ten
 * fields and reach into the nested objects through their own equals and hashCode, so two attribute
 * objects match only when their destination and every asset entry match too.
 */
package com.crm.pay.entity.b2bin.v2;

import java.util.Map;

/**
 * B2BinPay v2 充值详细信息属性实体对象
 **/
public class B2BinV2PayDepositAttributesEntity {

    private String target_paid;
    private String payment_page;
    private String address_type;
    private String tracking_id;

    /**
     * Boxed so that absence stays distinguishable from zero: an unset count is null, not 0.
     */
    private Integer confirmations_needed;

    private String callback_url;
    private String address;
    private String message;

    /**
     * Compared and hashed through its own equals and hashCode, so this object's equality depends
     * on how that class defines them.
     */
    private B2BinV2PayDepositAttributesDestinationEntity destination;
    /**
     * The map may be null, and a null map is unequal to an empty one in equals.
     */
    private Map<String, B2BinV2PayDepositAttributesAssetsDetailsEntity> assets;

    public String getTarget_paid() {
        return target_paid;
    }

    public String getPayment_page() {
        return payment_page;
    }

    public String getAddress_type() {
        return address_type;
    }

    public String getTracking_id() {
        return tracking_id;
    }

    public Integer getConfirmations_needed() {
        return confirmations_needed;
    }

    public String getCallback_url() {
        return callback_url;
    }

    public String getAddress() {
        return address;
    }

    public String getMessage() {
        return message;
    }

    public B2BinV2PayDepositAttributesDestinationEntity getDestination() {
        return destination;
    }

    /**
     * Returns the stored map itself, not a copy, so edits made through it change this object's
     * equals and hashCode results.
     */
    public Map<String, B2BinV2PayDepositAttributesAssetsDetailsEntity> getAssets() {
        return assets;
    }

    public void setTarget_paid(String target_paid) {
        this.target_paid = target_paid;
    }

    public void setPayment_page(String payment_page) {
        this.payment_page = payment_page;
    }

    public void setAddress_type(String address_type) {
        this.address_type = address_type;
    }

    public void setTracking_id(String tracking_id) {
        this.tracking_id = tracking_id;
    }

    public void setConfirmations_needed(Integer confirmations_needed) {
        this.confirmations_needed = confirmations_needed;
    }

    public void setCallback_url(String callback_url) {
        this.callback_url = callback_url;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDestination(B2BinV2PayDepositAttributesDestinationEntity destination) {
        this.destination = destination;
    }

    /**
     * Keeps the caller's map reference, so later changes the caller makes to that map show up
     * here.
     */
    public void setAssets(Map<String, B2BinV2PayDepositAttributesAssetsDetailsEntity> assets) {
        this.assets = assets;
    }

    /**
     * Compares field by field in declaration order and returns false at the first mismatch.
     * confirmations_needed uses Integer.equals, so two separate Integer objects holding 3 match,
     * while null matches only null. The assets check relies on Map.equals, which ignores iteration
     * order and compares each value with B2BinV2PayDepositAttributesAssetsDetailsEntity.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof B2BinV2PayDepositAttributesEntity)) return false;
        final B2BinV2PayDepositAttributesEntity other = (B2BinV2PayDepositAttributesEntity) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$target_paid = this.getTarget_paid();
        final Object other$target_paid = other.getTarget_paid();
        if (this$target_paid == null ? other$target_paid != null : !this$target_paid.equals(other$target_paid))
            return false;
        final Object this$payment_page = this.getPayment_page();
        final Object other$payment_page = other.getPayment_page();
        if (this$payment_page == null ? other$payment_page != null : !this$payment_page.equals(other$payment_page))
            return false;
        final Object this$address_type = this.getAddress_type();
        final Object other$address_type = other.getAddress_type();
        if (this$address_type == null ? other$address_type != null : !this$address_type.equals(other$address_type))
            return false;
        final Object this$tracking_id = this.getTracking_id();
        final Object other$tracking_id = other.getTracking_id();
        if (this$tracking_id == null ? other$tracking_id != null : !this$tracking_id.equals(other$tracking_id))
            return false;
        final Object this$confirmations_needed = this.getConfirmations_needed();
        final Object other$confirmations_needed = other.getConfirmations_needed();
        if (this$confirmations_needed == null ? other$confirmations_needed != null : !this$confirmations_needed.equals(other$confirmations_needed))
            return false;
        final Object this$callback_url = this.getCallback_url();
        final Object other$callback_url = other.getCallback_url();
        if (this$callback_url == null ? other$callback_url != null : !this$callback_url.equals(other$callback_url))
            return false;
        final Object this$address = this.getAddress();
        final Object other$address = other.getAddress();
        if (this$address == null ? other$address != null : !this$address.equals(other$address)) return false;
        final Object this$message = this.getMessage();
        final Object other$message = other.getMessage();
        if (this$message == null ? other$message != null : !this$message.equals(other$message)) return false;
        final Object this$destination = this.getDestination();
        final Object other$destination = other.getDestination();
        if (this$destination == null ? other$destination != null : !this$destination.equals(other$destination))
            return false;
        final Object this$assets = this.getAssets();
        final Object other$assets = other.getAssets();
        if (this$assets == null ? other$assets != null : !this$assets.equals(other$assets)) return false;
        return true;
    }

    /**
     * Equality hook that equals checks on the other object; a subclass returning false here keeps
     * base and subclass instances unequal both ways.
     */
    protected boolean canEqual(Object other) {
        return other instanceof B2BinV2PayDepositAttributesEntity;
    }

    /**
     * Same fold as the other entities, result * 59 + hash per field with 43 for null, over all ten
     * fields. Map.hashCode sums entry hashes, so the assets contribution does not depend on the
     * map's iteration order, matching the order-free Map.equals above. Fields are mutable, so
     * mutate only objects not currently held in hash-based collections.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $target_paid = this.getTarget_paid();
        result = result * PRIME + ($target_paid == null ? 43 : $target_paid.hashCode());
        final Object $payment_page = this.getPayment_page();
        result = result * PRIME + ($payment_page == null ? 43 : $payment_page.hashCode());
        final Object $address_type = this.getAddress_type();
        result = result * PRIME + ($address_type == null ? 43 : $address_type.hashCode());
        final Object $tracking_id = this.getTracking_id();
        result = result * PRIME + ($tracking_id == null ? 43 : $tracking_id.hashCode());
        final Object $confirmations_needed = this.getConfirmations_needed();
        result = result * PRIME + ($confirmations_needed == null ? 43 : $confirmations_needed.hashCode());
        final Object $callback_url = this.getCallback_url();
        result = result * PRIME + ($callback_url == null ? 43 : $callback_url.hashCode());
        final Object $address = this.getAddress();
        result = result * PRIME + ($address == null ? 43 : $address.hashCode());
        final Object $message = this.getMessage();
        result = result * PRIME + ($message == null ? 43 : $message.hashCode());
        final Object $destination = this.getDestination();
        result = result * PRIME + ($destination == null ? 43 : $destination.hashCode());
        final Object $assets = this.getAssets();
        result = result * PRIME + ($assets == null ? 43 : $assets.hashCode());
        return result;
    }


    /**
     * The nested destination and assets are rendered through their own toString, so each asset
     * entry prints its five fields inline.
     */
    @Override
    public String toString() {
        return "B2BinV2PayDepositAttributesEntity(target_paid=" + this.getTarget_paid() + ", payment_page=" + this.getPayment_page() + ", address_type=" + this.getAddress_type() + ", tracking_id=" + this.getTracking_id() + ", confirmations_needed=" + this.getConfirmations_needed() + ", callback_url=" + this.getCallback_url() + ", address=" + this.getAddress() + ", message=" + this.getMessage() + ", destination=" + this.getDestination() + ", assets=" + this.getAssets() + ")";
    }
}
