/*
 * Carries six string values and one boolean flag, all set and read through plain accessors with no
 * validation. equals and hashCode treat the object as a value over all seven fields, so two
 * instances built from the same data compare equal and hash alike. The boolean uses the accessor
 * pair is_2fa_confirmed and set_2fa_confirmed instead of names that follow the field name
 * directly.
 */
package com.crm.pay.entity.b2bin.v2;

/**
 * B2BinPay v2 token属性实体对象
 **/
public class B2BinV2PayTokenAttributesEntity {

    private String login;
    private String password;
    private String refresh;
    private String access;
    /**
     * Kept as text exactly as set; no parsing or time comparison happens in this class.
     */
    private String access_expired_at;
    private String refresh_expired_at;
    /**
     * Primitive, so it defaults to false and can never be null.
     */
    private boolean is_2fa_confirmed;

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    public String getRefresh() {
        return refresh;
    }

    public String getAccess() {
        return access;
    }

    public String getAccess_expired_at() {
        return access_expired_at;
    }

    public String getRefresh_expired_at() {
        return refresh_expired_at;
    }

    /**
     * equals, hashCode and toString all read the flag through this method rather than the field.
     */
    public boolean is_2fa_confirmed() {
        return is_2fa_confirmed;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRefresh(String refresh) {
        this.refresh = refresh;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    public void setAccess_expired_at(String access_expired_at) {
        this.access_expired_at = access_expired_at;
    }

    public void setRefresh_expired_at(String refresh_expired_at) {
        this.refresh_expired_at = refresh_expired_at;
    }

    public void set_2fa_confirmed(boolean is_2fa_confirmed) {
        this.is_2fa_confirmed = is_2fa_confirmed;
    }

    /**
     * Compares the six strings in declaration order with equals, with null matching null, then the
     * boolean with !=. The first mismatch returns false.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof B2BinV2PayTokenAttributesEntity)) return false;
        final B2BinV2PayTokenAttributesEntity other = (B2BinV2PayTokenAttributesEntity) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$login = this.getLogin();
        final Object other$login = other.getLogin();
        if (this$login == null ? other$login != null : !this$login.equals(other$login)) return false;
        final Object this$password = this.getPassword();
        final Object other$password = other.getPassword();
        if (this$password == null ? other$password != null : !this$password.equals(other$password)) return false;
        final Object this$refresh = this.getRefresh();
        final Object other$refresh = other.getRefresh();
        if (this$refresh == null ? other$refresh != null : !this$refresh.equals(other$refresh)) return false;
        final Object this$access = this.getAccess();
        final Object other$access = other.getAccess();
        if (this$access == null ? other$access != null : !this$access.equals(other$access)) return false;
        final Object this$access_expired_at = this.getAccess_expired_at();
        final Object other$access_expired_at = other.getAccess_expired_at();
        if (this$access_expired_at == null ? other$access_expired_at != null : !this$access_expired_at.equals(other$access_expired_at))
            return false;
        final Object this$refresh_expired_at = this.getRefresh_expired_at();
        final Object other$refresh_expired_at = other.getRefresh_expired_at();
        if (this$refresh_expired_at == null ? other$refresh_expired_at != null : !this$refresh_expired_at.equals(other$refresh_expired_at))
            return false;
        if (this.is_2fa_confirmed() != other.is_2fa_confirmed()) return false;
        return true;
    }

    /**
     * equals calls this hook on the other object; a subclass returning false here stays unequal to
     * plain instances in both directions.
     */
    protected boolean canEqual(Object other) {
        return other instanceof B2BinV2PayTokenAttributesEntity;
    }

    /**
     * Strings fold as result * 59 + hash, with 43 for null. The boolean is folded last and adds 79
     * when true and 97 when false, so two objects differing only in the flag get results that
     * differ by 18, modulo int overflow.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $login = this.getLogin();
        result = result * PRIME + ($login == null ? 43 : $login.hashCode());
        final Object $password = this.getPassword();
        result = result * PRIME + ($password == null ? 43 : $password.hashCode());
        final Object $refresh = this.getRefresh();
        result = result * PRIME + ($refresh == null ? 43 : $refresh.hashCode());
        final Object $access = this.getAccess();
        result = result * PRIME + ($access == null ? 43 : $access.hashCode());
        final Object $access_expired_at = this.getAccess_expired_at();
        result = result * PRIME + ($access_expired_at == null ? 43 : $access_expired_at.hashCode());
        final Object $refresh_expired_at = this.getRefresh_expired_at();
        result = result * PRIME + ($refresh_expired_at == null ? 43 : $refresh_expired_at.hashCode());
        result = result * PRIME + (this.is_2fa_confirmed() ? 79 : 97);
        return result;
    }

    /**
     * Prints every field in declaration order, ending with the flag as true or false.
     */
    @Override
    public String toString() {
        return "B2BinV2PayTokenAttributesEntity(login=" + this.getLogin() + ", password=" + this.getPassword() + ", refresh=" + this.getRefresh() + ", access=" + this.getAccess() + ", access_expired_at=" + this.getAccess_expired_at() + ", refresh_expired_at=" + this.getRefresh_expired_at() + ", is_2fa_confirmed=" + this.is_2fa_confirmed() + ")";
    }
}
