/*
 * Stores seven values of a single record: six strings kept exactly as given and one primitive int
 * exp. Accessors copy values in and out with no parsing, and equals, hashCode and toString
 * compare, fold and print all seven fields in declaration order.
 */
package com.crm.pay.entity.b2bin.v2;

/**
 * B2BinPay v2 汇率实体对象
 **/
public class B2BinV2PayRateAttributesEntity {

    private String left;
    private String right;
    /**
     * bid and ask are plain strings, so equality is textual: texts that differ only in trailing
     * zeros, such as 1.0 and 1.00, compare unequal.
     */
    private String bid;
    private String ask;
    /**
     * Primitive, so it can never be null and defaults to 0. An object whose exp was never set is
     * therefore equal to one set to 0.
     */
    private int exp;
    /**
     * Kept as raw text; nothing here parses these two values, so comparisons are exact string
     * matches.
     */
    private String expired_at;
    private String created_at;

    public String getLeft() {
        return left;
    }

    public String getRight() {
        return right;
    }

    public String getBid() {
        return bid;
    }

    public String getAsk() {
        return ask;
    }

    public int getExp() {
        return exp;
    }

    public String getExpired_at() {
        return expired_at;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setLeft(String left) {
        this.left = left;
    }

    public void setRight(String right) {
        this.right = right;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public void setAsk(String ask) {
        this.ask = ask;
    }

    public void setExp(int exp) {
        this.exp = exp;
    }

    public void setExpired_at(String expired_at) {
        this.expired_at = expired_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    /**
     * Returns false at the first mismatching field. Strings compare with equals, with null
     * matching null, while exp is compared with != because it is an int.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof B2BinV2PayRateAttributesEntity)) return false;
        final B2BinV2PayRateAttributesEntity other = (B2BinV2PayRateAttributesEntity) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$left = this.getLeft();
        final Object other$left = other.getLeft();
        if (this$left == null ? other$left != null : !this$left.equals(other$left)) return false;
        final Object this$right = this.getRight();
        final Object other$right = other.getRight();
        if (this$right == null ? other$right != null : !this$right.equals(other$right)) return false;
        final Object this$bid = this.getBid();
        final Object other$bid = other.getBid();
        if (this$bid == null ? other$bid != null : !this$bid.equals(other$bid)) return false;
        final Object this$ask = this.getAsk();
        final Object other$ask = other.getAsk();
        if (this$ask == null ? other$ask != null : !this$ask.equals(other$ask)) return false;
        if (this.getExp() != other.getExp()) return false;
        final Object this$expired_at = this.getExpired_at();
        final Object other$expired_at = other.getExpired_at();
        if (this$expired_at == null ? other$expired_at != null : !this$expired_at.equals(other$expired_at))
            return false;
        final Object this$created_at = this.getCreated_at();
        final Object other$created_at = other.getCreated_at();
        if (this$created_at == null ? other$created_at != null : !this$created_at.equals(other$created_at))
            return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof B2BinV2PayRateAttributesEntity;
    }

    /**
     * exp is added directly rather than hashed, and two more fields are folded after it. Raising
     * exp by 1 with everything else fixed therefore shifts the result by 59 * 59 = 3481, modulo
     * int overflow. Null strings contribute 43.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $left = this.getLeft();
        result = result * PRIME + ($left == null ? 43 : $left.hashCode());
        final Object $right = this.getRight();
        result = result * PRIME + ($right == null ? 43 : $right.hashCode());
        final Object $bid = this.getBid();
        result = result * PRIME + ($bid == null ? 43 : $bid.hashCode());
        final Object $ask = this.getAsk();
        result = result * PRIME + ($ask == null ? 43 : $ask.hashCode());
        result = result * PRIME + this.getExp();
        final Object $expired_at = this.getExpired_at();
        result = result * PRIME + ($expired_at == null ? 43 : $expired_at.hashCode());
        final Object $created_at = this.getCreated_at();
        result = result * PRIME + ($created_at == null ? 43 : $created_at.hashCode());
        return result;
    }

    /**
     * Prints the fields in declaration order; exp always shows a number since it cannot be null.
     */
    @Override
    public String toString() {
        return "B2BinV2PayRateAttributesEntity(left=" + this.getLeft() + ", right=" + this.getRight() + ", bid=" + this.getBid() + ", ask=" + this.getAsk() + ", exp=" + this.getExp() + ", expired_at=" + this.getExpired_at() + ", created_at=" + this.getCreated_at() + ")";
    }
}
