/*
 * Adds a nullable pin string to the base serial holder and redefines equality, hashing and text
 * output on the pin alone, so the inherited serial takes no part in any of them.
 */
package com.crm.pay.entity.korapay;

public class KorapayPinEntity extends KorapayBaseEntity {

    private String pin;

    public String getPin() {
        return this.pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof KorapayPinEntity)) return false;
        KorapayPinEntity other = (KorapayPinEntity) o;
        // Asking the other object's canEqual keeps equality symmetric with the base class, whose
        // equals calls this class's canEqual and gets false.
        if (!other.canEqual(this)) return false;
        Object this$pin = getPin(), other$pin = other.getPin();
        return (this$pin == null) ? (other$pin == null) : this$pin.equals(other$pin);
    }

    protected boolean canEqual(Object other) {
        return other instanceof KorapayPinEntity;
    }

    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $pin = getPin();
        return result * 59 + (($pin == null) ? 43 : $pin.hashCode());
    }

    public String toString() {
        return "KorapayPinEntity(pin=" + getPin() + ")";
    }
}
