/*
 * Holds the nested Neteller detail block of an order: a consumer id, a nullable lock flag, and a
 * description and text pair. NetellerOrderEntity embeds it and calls this class's equals, hashCode
 * and toString from its own, so a change to a field here also changes the outer object's results.
 * All three methods visit the four fields in declared order and treat null as a value of its own.
 */
package com.crm.pay.entity.neteller;

public class NetellerOrderNetellerEntity {

    private String consumerId;

    /**
     * As a boxed Boolean this has three states: null, true and false are all distinct for equals,
     * and null hashes as 43 instead of Boolean's own hash.
     */
    private Boolean consumerIdLocked;

    private String detail1Description;

    private String detail1Text;

    public String getConsumerId() {
        return this.consumerId;
    }

    public Boolean getConsumerIdLocked() {
        return this.consumerIdLocked;
    }

    public String getDetail1Description() {
        return this.detail1Description;
    }

    public String getDetail1Text() {
        return this.detail1Text;
    }

    public void setConsumerId(String consumerId) {
        this.consumerId = consumerId;
    }

    public void setConsumerIdLocked(Boolean consumerIdLocked) {
        this.consumerIdLocked = consumerIdLocked;
    }

    public void setDetail1Description(String detail1Description) {
        this.detail1Description = detail1Description;
    }

    public void setDetail1Text(String detail1Text) {
        this.detail1Text = detail1Text;
    }

    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof NetellerOrderNetellerEntity)) return false;
        NetellerOrderNetellerEntity other = (NetellerOrderNetellerEntity) o;
        // Asking the other object's canEqual keeps a subclass that overrides it from being equal
        // to a plain instance in only one direction.
        if (!other.canEqual(this)) return false;
        Object this$consumerId = getConsumerId(), other$consumerId = other.getConsumerId();
        if ((this$consumerId == null) ? (other$consumerId != null) : !this$consumerId.equals(other$consumerId))
            return false;
        Object this$consumerIdLocked = getConsumerIdLocked(), other$consumerIdLocked = other.getConsumerIdLocked();
        if ((this$consumerIdLocked == null) ? (other$consumerIdLocked != null) : !this$consumerIdLocked.equals(other$consumerIdLocked))
            return false;
        Object this$detail1Description = getDetail1Description(), other$detail1Description = other.getDetail1Description();
        if ((this$detail1Description == null) ? (other$detail1Description != null) : !this$detail1Description.equals(other$detail1Description))
            return false;
        Object this$detail1Text = getDetail1Text(), other$detail1Text = other.getDetail1Text();
        return (this$detail1Text == null) ? (other$detail1Text == null) : this$detail1Text.equals(other$detail1Text);
    }

    protected boolean canEqual(Object other) {
        return other instanceof NetellerOrderNetellerEntity;
    }

    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $consumerId = getConsumerId();
        result = result * 59 + (($consumerId == null) ? 43 : $consumerId.hashCode());
        Object $consumerIdLocked = getConsumerIdLocked();
        result = result * 59 + (($consumerIdLocked == null) ? 43 : $consumerIdLocked.hashCode());
        Object $detail1Description = getDetail1Description();
        result = result * 59 + (($detail1Description == null) ? 43 : $detail1Description.hashCode());
        Object $detail1Text = getDetail1Text();
        // With all four fields null the running hash goes 102, 6061, 357642 and ends at
        // 357642*59+43 = 21100921.
        return result * 59 + (($detail1Text == null) ? 43 : $detail1Text.hashCode());
    }

    public String toString() {
        // This text shows up inside NetellerOrderEntity.toString when the nested object is set;
        // when it is not set, the outer text prints null there.
        return "NetellerOrderNetellerEntity(consumerId=" + getConsumerId() + ", consumerIdLocked=" + getConsumerIdLocked() + ", detail1Description=" + getDetail1Description() + ", detail1Text=" + getDetail1Text() + ")";
    }
}
