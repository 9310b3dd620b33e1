/*
 * Holds one record's worth of payment-order values: identifiers, amounts, addresses, buyer contact
 * details and transaction status. Every field is written through a plain setter and read through a
 * matching getter, with no checks, defaults or derived values in between. The three value-based
 * methods at the end all read through the getters, in the same fixed field order. As a result, two
 * instances with the same field values compare equal, hash alike and print alike. Because every
 * field is mutable, changing any value after the object is placed in a hash-based collection
 * changes its hash code.
 */
package com.crm.pay.entity.nganluong;

/**
 * A mutable bean with a public no-argument constructor supplied by the language, since no
 * constructor is declared. A fresh instance therefore has every field null, including the Integer
 * amounts, until a setter assigns it.
 */
public class NganluongCheckOrderEntity {
    /**
     * All text fields are stored exactly as given. Nothing trims, validates or replaces null with
     * an empty string, so callers must handle null on every getter.
     */
    private String error_code;
    private String data;
    private String token;
    private String receiver_email;
    private String order_code;
    /**
     * The four amount fields use the boxed Integer type rather than int, so "not set" is
     * represented as null rather than zero. Unboxing an unset amount into an int, for example int
     * t = getTotal_amount(), throws a NullPointerException.
     */
    private Integer total_amount;
    private String payment_method;
    private String bank_code;
    private String payment_type;
    private String order_description;
    /**
     * Like total_amount, this stays null until set. Nothing in this class sums or reconciles it
     * against the other amounts, so any arithmetic between these fields happens in callers.
     */
    private Integer tax_amount;
    private Integer discount_amount;
    private Integer fee_shipping;
    private String return_url;
    private String cancel_url;
    private String buyer_fullname;
    private String buyer_email;
    private String buyer_mobile;
    private String buyer_address;
    private String affiliate_code;
    /**
     * This is a plain String, not an enum, so any text, including null or an unexpected value, is
     * accepted and later compared by exact, case-sensitive String.equals in equals.
     */
    private String transaction_status;
    private String transaction_id;

    /**
     * Getters return the stored reference directly, with no copying or defaulting. Since String
     * and Integer are immutable, handing out the reference cannot let a caller alter this object's
     * state.
     */
    public String getError_code() {
        return this.error_code;
    }

    public String getData() {
        return this.data;
    }

    public String getToken() {
        return this.token;
    }

    public String getReceiver_email() {
        return this.receiver_email;
    }

    public String getOrder_code() {
        return this.order_code;
    }

    public Integer getTotal_amount() {
        return this.total_amount;
    }

    public String getPayment_method() {
        return this.payment_method;
    }

    public String getBank_code() {
        return this.bank_code;
    }

    public String getPayment_type() {
        return this.payment_type;
    }

    public String getOrder_description() {
        return this.order_description;
    }

    public Integer getTax_amount() {
        return this.tax_amount;
    }

    public Integer getDiscount_amount() {
        return this.discount_amount;
    }

    public Integer getFee_shipping() {
        return this.fee_shipping;
    }

    public String getReturn_url() {
        return this.return_url;
    }

    public String getCancel_url() {
        return this.cancel_url;
    }

    public String getBuyer_fullname() {
        return this.buyer_fullname;
    }

    public String getBuyer_email() {
        return this.buyer_email;
    }

    public String getBuyer_mobile() {
        return this.buyer_mobile;
    }

    public String getBuyer_address() {
        return this.buyer_address;
    }

    public String getAffiliate_code() {
        return this.affiliate_code;
    }

    public String getTransaction_status() {
        return this.transaction_status;
    }

    public String getTransaction_id() {
        return this.transaction_id;
    }

    /**
     * Setters overwrite the field unconditionally and return nothing, so calls cannot be chained.
     * Setting the same value twice has no further effect, and setting null clears the field.
     */
    public void setError_code(String error_code) {
        this.error_code = error_code;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setReceiver_email(String receiver_email) {
        this.receiver_email = receiver_email;
    }

    public void setOrder_code(String order_code) {
        this.order_code = order_code;
    }

    /**
     * Any Integer is accepted here, including negative values and null. No range is enforced on
     * total_amount or on the tax, discount and shipping amounts.
     */
    public void setTotal_amount(Integer total_amount) {
        this.total_amount = total_amount;
    }

    public void setPayment_method(String payment_method) {
        this.payment_method = payment_method;
    }

    public void setBank_code(String bank_code) {
        this.bank_code = bank_code;
    }

    public void setPayment_type(String payment_type) {
        this.payment_type = payment_type;
    }

    public void setOrder_description(String order_description) {
        this.order_description = order_description;
    }

    public void setTax_amount(Integer tax_amount) {
        this.tax_amount = tax_amount;
    }

    public void setDiscount_amount(Integer discount_amount) {
        this.discount_amount = discount_amount;
    }

    public void setFee_shipping(Integer fee_shipping) {
        this.fee_shipping = fee_shipping;
    }

    public void setReturn_url(String return_url) {
        this.return_url = return_url;
    }

    public void setCancel_url(String cancel_url) {
        this.cancel_url = cancel_url;
    }

    public void setBuyer_fullname(String buyer_fullname) {
        this.buyer_fullname = buyer_fullname;
    }

    public void setBuyer_email(String buyer_email) {
        this.buyer_email = buyer_email;
    }

    public void setBuyer_mobile(String buyer_mobile) {
        this.buyer_mobile = buyer_mobile;
    }

    public void setBuyer_address(String buyer_address) {
        this.buyer_address = buyer_address;
    }

    public void setAffiliate_code(String affiliate_code) {
        this.affiliate_code = affiliate_code;
    }

    public void setTransaction_status(String transaction_status) {
        this.transaction_status = transaction_status;
    }

    public void setTransaction_id(String transaction_id) {
        this.transaction_id = transaction_id;
    }

    /**
     * Compares all twenty-two fields one by one in declaration order and returns false at the
     * first mismatch. It is true only when every pair matches, where two nulls count as a match
     * and a null never matches a non-null. Integer fields use Integer.equals, so two separately
     * boxed values of 1000 are equal even when they are different objects.
     */
    public boolean equals(Object o) {
        // An identity check that short-circuits comparing an object with itself without reading
        // any field.
        if (o == this) return true;
        // Rejects null and objects of any other type, because instanceof is false for null.
        // Subclasses still pass this test, which is why the canEqual check follows.
        if (!(o instanceof NganluongCheckOrderEntity)) return false;
        final NganluongCheckOrderEntity other = (NganluongCheckOrderEntity) o;
        // The argument is asked whether it accepts this object as an equal. A subclass that
        // overrides canEqual to require its own type will refuse here, keeping a.equals(b) and
        // b.equals(a) in agreement.
        if (!other.canEqual(this)) return false;
        final Object this$error_code = this.getError_code();
        final Object other$error_code = other.getError_code();
        // Each comparison uses this null-aware pattern: if this side is null, the other must also
        // be null; otherwise String.equals or Integer.equals decides. For example, error_code "00"
        // against "00" passes, while "00" against null fails.
        if (this$error_code == null ? other$error_code != null : !this$error_code.equals(other$error_code))
            return false;
        final Object this$data = this.getData();
        final Object other$data = other.getData();
        if (this$data == null ? other$data != null : !this$data.equals(other$data)) return false;
        final Object this$token = this.getToken();
        final Object other$token = other.getToken();
        if (this$token == null ? other$token != null : !this$token.equals(other$token)) return false;
        final Object this$receiver_email = this.getReceiver_email();
        final Object other$receiver_email = other.getReceiver_email();
        if (this$receiver_email == null ? other$receiver_email != null : !this$receiver_email.equals(other$receiver_email))
            return false;
        final Object this$order_code = this.getOrder_code();
        final Object other$order_code = other.getOrder_code();
        if (this$order_code == null ? other$order_code != null : !this$order_code.equals(other$order_code))
            return false;
        final Object this$total_amount = this.getTotal_amount();
        final Object other$total_amount = other.getTotal_amount();
        // Comparing Integer values through equals rather than == avoids a reference comparison
        // that could fail for boxed values outside the small cached range.
        if (this$total_amount == null ? other$total_amount != null : !this$total_amount.equals(other$total_amount))
            return false;
        final Object this$payment_method = this.getPayment_method();
        final Object other$payment_method = other.getPayment_method();
        if (this$payment_method == null ? other$payment_method != null : !this$payment_method.equals(other$payment_method))
            return false;
        final Object this$bank_code = this.getBank_code();
        final Object other$bank_code = other.getBank_code();
        if (this$bank_code == null ? other$bank_code != null : !this$bank_code.equals(other$bank_code))
            return false;
        final Object this$payment_type = this.getPayment_type();
        final Object other$payment_type = other.getPayment_type();
        if (this$payment_type == null ? other$payment_type != null : !this$payment_type.equals(other$payment_type))
            return false;
        final Object this$order_description = this.getOrder_description();
        final Object other$order_description = other.getOrder_description();
        if (this$order_description == null ? other$order_description != null : !this$order_description.equals(other$order_description))
            return false;
        final Object this$tax_amount = this.getTax_amount();
        final Object other$tax_amount = other.getTax_amount();
        if (this$tax_amount == null ? other$tax_amount != null : !this$tax_amount.equals(other$tax_amount))
            return false;
        final Object this$discount_amount = this.getDiscount_amount();
        final Object other$discount_amount = other.getDiscount_amount();
        if (this$discount_amount == null ? other$discount_amount != null : !this$discount_amount.equals(other$discount_amount))
            return false;
        final Object this$fee_shipping = this.getFee_shipping();
        final Object other$fee_shipping = other.getFee_shipping();
        if (this$fee_shipping == null ? other$fee_shipping != null : !this$fee_shipping.equals(other$fee_shipping))
            return false;
        final Object this$return_url = this.getReturn_url();
        final Object other$return_url = other.getReturn_url();
        if (this$return_url == null ? other$return_url != null : !this$return_url.equals(other$return_url))
            return false;
        final Object this$cancel_url = this.getCancel_url();
        final Object other$cancel_url = other.getCancel_url();
        if (this$cancel_url == null ? other$cancel_url != null : !this$cancel_url.equals(other$cancel_url))
            return false;
        final Object this$buyer_fullname = this.getBuyer_fullname();
        final Object other$buyer_fullname = other.getBuyer_fullname();
        if (this$buyer_fullname == null ? other$buyer_fullname != null : !this$buyer_fullname.equals(other$buyer_fullname))
            return false;
        final Object this$buyer_email = this.getBuyer_email();
        final Object other$buyer_email = other.getBuyer_email();
        if (this$buyer_email == null ? other$buyer_email != null : !this$buyer_email.equals(other$buyer_email))
            return false;
        final Object this$buyer_mobile = this.getBuyer_mobile();
        final Object other$buyer_mobile = other.getBuyer_mobile();
        if (this$buyer_mobile == null ? other$buyer_mobile != null : !this$buyer_mobile.equals(other$buyer_mobile))
            return false;
        final Object this$buyer_address = this.getBuyer_address();
        final Object other$buyer_address = other.getBuyer_address();
        if (this$buyer_address == null ? other$buyer_address != null : !this$buyer_address.equals(other$buyer_address))
            return false;
        final Object this$affiliate_code = this.getAffiliate_code();
        final Object other$affiliate_code = other.getAffiliate_code();
        if (this$affiliate_code == null ? other$affiliate_code != null : !this$affiliate_code.equals(other$affiliate_code))
            return false;
        final Object this$transaction_status = this.getTransaction_status();
        final Object other$transaction_status = other.getTransaction_status();
        if (this$transaction_status == null ? other$transaction_status != null : !this$transaction_status.equals(other$transaction_status))
            return false;
        final Object this$transaction_id = this.getTransaction_id();
        final Object other$transaction_id = other.getTransaction_id();
        if (this$transaction_id == null ? other$transaction_id != null : !this$transaction_id.equals(other$transaction_id))
            return false;
        // Reached only after all twenty-two field checks have passed, so any field added later
        // must get its own check above, or it will be ignored by equality.
        return true;
    }

    /**
     * Accepts any instance of this class or a subclass. A subclass that adds its own state can
     * override this to accept only its own type, which stops it from being judged equal to a plain
     * instance.
     */
    protected boolean canEqual(Object other) {
        return other instanceof NganluongCheckOrderEntity;
    }

    /**
     * Folds each field's hash into a running int using the same getters and field order as equals.
     * Equal objects therefore always get the same hash code. A null field contributes the fixed
     * value 43 instead of calling hashCode on it.
     */
    public int hashCode() {
        // At each step the accumulator is multiplied by 59 and the field's hash is added. Because
        // of this, the same values in different fields give different results, for example a token
        // and an order code swapped.
        final int PRIME = 59;
        int result = 1;
        final Object $error_code = this.getError_code();
        // Worked example: with every field null, the result goes from 1 to 1*59+43 = 102, then to
        // 102*59+43 = 6061, and so on for all twenty-two fields. Once the product passes the int
        // range it wraps around silently under Java arithmetic, which is harmless for hashing.
        result = result * PRIME + ($error_code == null ? 43 : $error_code.hashCode());
        final Object $data = this.getData();
        result = result * PRIME + ($data == null ? 43 : $data.hashCode());
        final Object $token = this.getToken();
        result = result * PRIME + ($token == null ? 43 : $token.hashCode());
        final Object $receiver_email = this.getReceiver_email();
        result = result * PRIME + ($receiver_email == null ? 43 : $receiver_email.hashCode());
        final Object $order_code = this.getOrder_code();
        result = result * PRIME + ($order_code == null ? 43 : $order_code.hashCode());
        final Object $total_amount = this.getTotal_amount();
        result = result * PRIME + ($total_amount == null ? 43 : $total_amount.hashCode());
        final Object $payment_method = this.getPayment_method();
        result = result * PRIME + ($payment_method == null ? 43 : $payment_method.hashCode());
        final Object $bank_code = this.getBank_code();
        result = result * PRIME + ($bank_code == null ? 43 : $bank_code.hashCode());
        final Object $payment_type = this.getPayment_type();
        result = result * PRIME + ($payment_type == null ? 43 : $payment_type.hashCode());
        final Object $order_description = this.getOrder_description();
        result = result * PRIME + ($order_description == null ? 43 : $order_description.hashCode());
        final Object $tax_amount = this.getTax_amount();
        result = result * PRIME + ($tax_amount == null ? 43 : $tax_amount.hashCode());
        final Object $discount_amount = this.getDiscount_amount();
        result = result * PRIME + ($discount_amount == null ? 43 : $discount_amount.hashCode());
        final Object $fee_shipping = this.getFee_shipping();
        result = result * PRIME + ($fee_shipping == null ? 43 : $fee_shipping.hashCode());
        final Object $return_url = this.getReturn_url();
        result = result * PRIME + ($return_url == null ? 43 : $return_url.hashCode());
        final Object $cancel_url = this.getCancel_url();
        result = result * PRIME + ($cancel_url == null ? 43 : $cancel_url.hashCode());
        final Object $buyer_fullname = this.getBuyer_fullname();
        result = result * PRIME + ($buyer_fullname == null ? 43 : $buyer_fullname.hashCode());
        final Object $buyer_email = this.getBuyer_email();
        result = result * PRIME + ($buyer_email == null ? 43 : $buyer_email.hashCode());
        final Object $buyer_mobile = this.getBuyer_mobile();
        result = result * PRIME + ($buyer_mobile == null ? 43 : $buyer_mobile.hashCode());
        final Object $buyer_address = this.getBuyer_address();
        result = result * PRIME + ($buyer_address == null ? 43 : $buyer_address.hashCode());
        final Object $affiliate_code = this.getAffiliate_code();
        result = result * PRIME + ($affiliate_code == null ? 43 : $affiliate_code.hashCode());
        final Object $transaction_status = this.getTransaction_status();
        result = result * PRIME + ($transaction_status == null ? 43 : $transaction_status.hashCode());
        final Object $transaction_id = this.getTransaction_id();
        result = result * PRIME + ($transaction_id == null ? 43 : $transaction_id.hashCode());
        // The result depends on every mutable field. If an instance is used as a HashMap key or
        // HashSet element and a setter then changes a field, lookups for it can fail until it is
        // removed and reinserted.
        return result;
    }

    /**
     * Builds a single line of the form ClassName(field=value, ...) listing all twenty-two fields
     * in declaration order. Nulls appear as the text null, and amounts appear as plain numbers.
     * All stored text, including the token and buyer contact fields, is included as it stands, so
     * any output of this string carries those values with it.
     */
    public String toString() {
        return "NganluongCheckOrderEntity(error_code=" + this.getError_code() + ", data=" + this.getData() + ", token=" + this.getToken() + ", receiver_email=" + this.getReceiver_email() + ", order_code=" + this.getOrder_code() + ", total_amount=" + this.getTotal_amount() + ", payment_method=" + this.getPayment_method() + ", bank_code=" + this.getBank_code() + ", payment_type=" + this.getPayment_type() + ", order_description=" + this.getOrder_description() + ", tax_amount=" + this.getTax_amount() + ", discount_amount=" + this.getDiscount_amount() + ", fee_shipping=" + this.getFee_shipping() + ", return_url=" + this.getReturn_url() + ", cancel_url=" + this.getCancel_url() + ", buyer_fullname=" + this.getBuyer_fullname() + ", buyer_email=" + this.getBuyer_email() + ", buyer_mobile=" + this.getBuyer_mobile() + ", buyer_address=" + this.getBuyer_address() + ", affiliate_code=" + this.getAffiliate_code() + ", transaction_status=" + this.getTransaction_status() + ", transaction_id=" + this.getTransaction_id() + ")";
    }
}
