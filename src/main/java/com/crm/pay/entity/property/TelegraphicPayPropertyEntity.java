/*
 * Holds eight string fields describing a bank account in a mutable bean with value-based equality.
 * Instances start all-null and are filled through setters that store values unchecked. equals and
 * hashCode read the same fields in the same order through the getters, so objects that compare
 * equal always produce the same hash, and a null field matches only another null.
 */
package com.crm.pay.entity.property;

/**
 * Without a declared constructor, every field begins as null, and setters may put null back at any
 * time.
 */
public class TelegraphicPayPropertyEntity {
    private String bankUname;
    private String bankCardNum;
    private String bankName;
    private String bankBranchName;
    private String bankAddr;
    private String swiftCode;
    private String bankCode;
    private String bankMsg;

    public String getBankUname() {
        return bankUname;
    }

    public String getBankCardNum() {
        return bankCardNum;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankBranchName() {
        return bankBranchName;
    }

    public String getBankAddr() {
        return bankAddr;
    }

    public String getSwiftCode() {
        return swiftCode;
    }

    public String getBankCode() {
        return bankCode;
    }

    public String getBankMsg() {
        return bankMsg;
    }

    public void setBankUname(String bankUname) {
        this.bankUname = bankUname;
    }

    public void setBankCardNum(String bankCardNum) {
        this.bankCardNum = bankCardNum;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setBankBranchName(String bankBranchName) {
        this.bankBranchName = bankBranchName;
    }

    public void setBankAddr(String bankAddr) {
        this.bankAddr = bankAddr;
    }

    public void setSwiftCode(String swiftCode) {
        this.swiftCode = swiftCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public void setBankMsg(String bankMsg) {
        this.bankMsg = bankMsg;
    }

    /**
     * Returns true for the same reference, false for null or a non-instance, and otherwise
     * compares all eight fields in order, stopping at the first difference.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof TelegraphicPayPropertyEntity))
            return false;
        final TelegraphicPayPropertyEntity other = (TelegraphicPayPropertyEntity) o;
        // Lets the other side veto the comparison through canEqual, so a subclass that restricts
        // canEqual to its own type keeps equality symmetric.
        if (!other.canEqual((Object) this))
            return false;
        final Object this$bankUname = this.getBankUname();
        final Object other$bankUname = other.getBankUname();
        // Two nulls are equal and a null against a value is not; otherwise String.equals compares
        // exactly, so a value with extra spaces or a different letter case is a mismatch.
        if (this$bankUname == null ? other$bankUname != null : !this$bankUname.equals(other$bankUname))
            return false;
        final Object this$bankCardNum = this.getBankCardNum();
        final Object other$bankCardNum = other.getBankCardNum();
        if (this$bankCardNum == null ? other$bankCardNum != null : !this$bankCardNum.equals(other$bankCardNum))
            return false;
        final Object this$bankName = this.getBankName();
        final Object other$bankName = other.getBankName();
        if (this$bankName == null ? other$bankName != null : !this$bankName.equals(other$bankName))
            return false;
        final Object this$bankBranchName = this.getBankBranchName();
        final Object other$bankBranchName = other.getBankBranchName();
        if (this$bankBranchName == null ? other$bankBranchName != null
                : !this$bankBranchName.equals(other$bankBranchName))
            return false;
        final Object this$bankAddr = this.getBankAddr();
        final Object other$bankAddr = other.getBankAddr();
        if (this$bankAddr == null ? other$bankAddr != null : !this$bankAddr.equals(other$bankAddr))
            return false;
        final Object this$swiftCode = this.getSwiftCode();
        final Object other$swiftCode = other.getSwiftCode();
        if (this$swiftCode == null ? other$swiftCode != null : !this$swiftCode.equals(other$swiftCode))
            return false;
        final Object this$bankCode = this.getBankCode();
        final Object other$bankCode = other.getBankCode();
        if (this$bankCode == null ? other$bankCode != null : !this$bankCode.equals(other$bankCode))
            return false;
        final Object this$bankMsg = this.getBankMsg();
        final Object other$bankMsg = other.getBankMsg();
        if (this$bankMsg == null ? other$bankMsg != null : !this$bankMsg.equals(other$bankMsg))
            return false;
        // Every field matched, including nulls in the same positions.
        return true;
    }

    /**
     * Hook that equals calls on the other object; it accepts this class and any subclass unless a
     * subclass overrides it.
     */
    protected boolean canEqual(Object other) {
        return other instanceof TelegraphicPayPropertyEntity;
    }

    /**
     * Combines the fields as result*59 plus each field's hash, using 43 for null. For example,
     * with bankUname "A" (hash 65) and bankCardNum null, the first step gives 1*59+65 = 124 and
     * the second gives 124*59+43 = 7359. Each later field repeats the step.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $bankUname = this.getBankUname();
        result = result * PRIME + ($bankUname == null ? 43 : $bankUname.hashCode());
        final Object $bankCardNum = this.getBankCardNum();
        result = result * PRIME + ($bankCardNum == null ? 43 : $bankCardNum.hashCode());
        final Object $bankName = this.getBankName();
        result = result * PRIME + ($bankName == null ? 43 : $bankName.hashCode());
        final Object $bankBranchName = this.getBankBranchName();
        result = result * PRIME + ($bankBranchName == null ? 43 : $bankBranchName.hashCode());
        final Object $bankAddr = this.getBankAddr();
        result = result * PRIME + ($bankAddr == null ? 43 : $bankAddr.hashCode());
        final Object $swiftCode = this.getSwiftCode();
        result = result * PRIME + ($swiftCode == null ? 43 : $swiftCode.hashCode());
        final Object $bankCode = this.getBankCode();
        result = result * PRIME + ($bankCode == null ? 43 : $bankCode.hashCode());
        final Object $bankMsg = this.getBankMsg();
        result = result * PRIME + ($bankMsg == null ? 43 : $bankMsg.hashCode());
        // The int overflows and wraps silently; this is harmless because only equal inputs must
        // give equal results.
        return result;
    }

    /**
     * Returns "TelegraphicPayPropertyEntity(" followed by all eight fields as name=value in
     * declaration order, with null printed as the text null.
     */
    @Override
    public String toString() {
        return "TelegraphicPayPropertyEntity(bankUname=" + this.getBankUname() + ", bankCardNum="
                + this.getBankCardNum() + ", bankName=" + this.getBankName() + ", bankBranchName="
                + this.getBankBranchName() + ", bankAddr=" + this.getBankAddr() + ", swiftCode="
                + this.getSwiftCode() + ", bankCode=" + this.getBankCode() + ", bankMsg=" + this.getBankMsg() + ")";
    }
}
