/*
 * Holds one nullable serial string and builds value equality, hashing and text output on it, with
 * canEqual letting a subclass refuse equality with plain base instances.
 */
package com.crm.pay.entity.korapay;

public class KorapayBaseEntity {

    private String serial;

    public String getSerial() {
        return this.serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof KorapayBaseEntity)) return false;
        KorapayBaseEntity other = (KorapayBaseEntity) o;
        // A subclass that overrides canEqual makes this check fail from either side; comparing a
        // base object with a KorapayPinEntity returns false because the pin entity's canEqual
        // rejects the base.
        if (!other.canEqual(this)) return false;
        Object this$serial = getSerial(), other$serial = other.getSerial();
        return (this$serial == null) ? (other$serial == null) : this$serial.equals(other$serial);
    }

    protected boolean canEqual(Object other) {
        return other instanceof KorapayBaseEntity;
    }

    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $serial = getSerial();
        // A null serial adds 43, so the hash is 1*59+43 = 102.
        return result * 59 + (($serial == null) ? 43 : $serial.hashCode());
    }

    public String toString() {
        return "KorapayBaseEntity(serial=" + getSerial() + ")";
    }
}
