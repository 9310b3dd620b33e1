/*
 * Pairs two references of type B2BinV2PayDepositRelationshipsDataEntity, one under currency and
 * one under wallet, with value equality that delegates to that type's equals and hashCode.
 */
package com.crm.pay.entity.b2bin.v2;

/**
 * B2BinPay v2 充值关系实体对象
 **/
public class B2BinV2PayDepositRelationshipsEntity {

    private B2BinV2PayDepositRelationshipsDataEntity currency;

    private B2BinV2PayDepositRelationshipsDataEntity wallet;

    public B2BinV2PayDepositRelationshipsDataEntity getCurrency() {
        return currency;
    }

    public B2BinV2PayDepositRelationshipsDataEntity getWallet() {
        return wallet;
    }

    public void setCurrency(B2BinV2PayDepositRelationshipsDataEntity currency) {
        this.currency = currency;
    }

    public void setWallet(B2BinV2PayDepositRelationshipsDataEntity wallet) {
        this.wallet = wallet;
    }

    /**
     * Equal only when both currency and wallet match through their own equals, with null matching
     * null. Calling canEqual on the other object lets a subclass opt out and keep the relation
     * symmetric.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof B2BinV2PayDepositRelationshipsEntity)) return false;
        final B2BinV2PayDepositRelationshipsEntity other = (B2BinV2PayDepositRelationshipsEntity) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$currency = this.getCurrency();
        final Object other$currency = other.getCurrency();
        if (this$currency == null ? other$currency != null : !this$currency.equals(other$currency)) return false;
        final Object this$wallet = this.getWallet();
        final Object other$wallet = other.getWallet();
        if (this$wallet == null ? other$wallet != null : !this$wallet.equals(other$wallet)) return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof B2BinV2PayDepositRelationshipsEntity;
    }

    /**
     * With both fields null the fold gives 1 * 59 + 43 = 102, then 102 * 59 + 43 = 6061. Otherwise
     * each field's own hashCode replaces the 43.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $currency = this.getCurrency();
        result = result * PRIME + ($currency == null ? 43 : $currency.hashCode());
        final Object $wallet = this.getWallet();
        result = result * PRIME + ($wallet == null ? 43 : $wallet.hashCode());
        return result;
    }

    /**
     * Nested objects print through their own toString.
     */
    @Override
    public String toString() {
        return "B2BinV2PayDepositRelationshipsEntity(currency=" + this.getCurrency() + ", wallet=" + this.getWallet() + ")";
    }
}
