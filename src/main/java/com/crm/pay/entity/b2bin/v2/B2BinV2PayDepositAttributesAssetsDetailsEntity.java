/*
 * Holds five nullable string values for one entry of the asset map kept by
 * B2BinV2PayDepositAttributesEntity, with value-based equality so whole attribute objects can be
 * compared. Every accessor reads or writes its field directly with no checks or conversion, and
 * equals, hashCode and toString all walk the fields in declaration order.
 */
package com.crm.pay.entity.b2bin.v2;

/**
 * B2BinPay v2 充值详细资产信息实体对象
 **/
public class B2BinV2PayDepositAttributesAssetsDetailsEntity {

    /**
     * Values are kept as given text: no parsing, trimming or validation happens here, and null
     * stays null.
     */
    private String wallet_id;

    private String target_paid;
    private String target_commission;
    private String enrolled;
    private String target_paid_pending;

    public String getWallet_id() {
        return wallet_id;
    }

    public String getTarget_paid() {
        return target_paid;
    }

    public String getTarget_commission() {
        return target_commission;
    }

    public String getEnrolled() {
        return enrolled;
    }

    public String getTarget_paid_pending() {
        return target_paid_pending;
    }

    public void setWallet_id(String wallet_id) {
        this.wallet_id = wallet_id;
    }

    public void setTarget_paid(String target_paid) {
        this.target_paid = target_paid;
    }

    public void setTarget_commission(String target_commission) {
        this.target_commission = target_commission;
    }

    public void setEnrolled(String enrolled) {
        this.enrolled = enrolled;
    }

    public void setTarget_paid_pending(String target_paid_pending) {
        this.target_paid_pending = target_paid_pending;
    }

    /**
     * Two instances are equal only when every field matches, with null matching null. The o ==
     * this test returns early, and the canEqual call lets a subclass that overrides canEqual
     * refuse equality so the relation stays symmetric.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof B2BinV2PayDepositAttributesAssetsDetailsEntity)) return false;
        final B2BinV2PayDepositAttributesAssetsDetailsEntity other = (B2BinV2PayDepositAttributesAssetsDetailsEntity) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$wallet_id = this.getWallet_id();
        final Object other$wallet_id = other.getWallet_id();
        if (this$wallet_id == null ? other$wallet_id != null : !this$wallet_id.equals(other$wallet_id)) return false;
        final Object this$target_paid = this.getTarget_paid();
        final Object other$target_paid = other.getTarget_paid();
        if (this$target_paid == null ? other$target_paid != null : !this$target_paid.equals(other$target_paid))
            return false;
        final Object this$target_commission = this.getTarget_commission();
        final Object other$target_commission = other.getTarget_commission();
        if (this$target_commission == null ? other$target_commission != null : !this$target_commission.equals(other$target_commission))
            return false;
        final Object this$enrolled = this.getEnrolled();
        final Object other$enrolled = other.getEnrolled();
        if (this$enrolled == null ? other$enrolled != null : !this$enrolled.equals(other$enrolled)) return false;
        final Object this$target_paid_pending = this.getTarget_paid_pending();
        final Object other$target_paid_pending = other.getTarget_paid_pending();
        if (this$target_paid_pending == null ? other$target_paid_pending != null : !this$target_paid_pending.equals(other$target_paid_pending))
            return false;
        return true;
    }

    /**
     * A subclass overrides this to return false for plain instances of this class. Because equals
     * calls it on the other object, a base instance and such a subclass instance never compare
     * equal in either direction.
     */
    protected boolean canEqual(Object other) {
        return other instanceof B2BinV2PayDepositAttributesAssetsDetailsEntity;
    }

    /**
     * Folds each field as result * 59 + fieldHash, using 43 for null. With all five fields null
     * the steps give 102, 6061, 357642, 21100921 and 1244954382. Fields are mutable, so changing
     * one after the object is placed in a hash-based collection makes it unfindable there.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $wallet_id = this.getWallet_id();
        result = result * PRIME + ($wallet_id == null ? 43 : $wallet_id.hashCode());
        final Object $target_paid = this.getTarget_paid();
        result = result * PRIME + ($target_paid == null ? 43 : $target_paid.hashCode());
        final Object $target_commission = this.getTarget_commission();
        result = result * PRIME + ($target_commission == null ? 43 : $target_commission.hashCode());
        final Object $enrolled = this.getEnrolled();
        result = result * PRIME + ($enrolled == null ? 43 : $enrolled.hashCode());
        final Object $target_paid_pending = this.getTarget_paid_pending();
        result = result * PRIME + ($target_paid_pending == null ? 43 : $target_paid_pending.hashCode());
        return result;
    }

    /**
     * Prints every field in declaration order, and null fields appear as the text null.
     */
    @Override
    public String toString() {
        return "B2BinV2PayDepositAttributesAssetsDetailsEntity(wallet_id=" + this.getWallet_id() + ", target_paid=" + this.getTarget_paid() + ", target_commission=" + this.getTarget_commission() + ", enrolled=" + this.getEnrolled() + ", target_paid_pending=" + this.getTarget_paid_pending() + ")";
    }
}
