/*
 * Checked exception with a message; the static exception factory builds the same thing as the
 * constructor.
 */
package com.crm.rely.backend.exception;

public class PayValidatedException extends Exception {

    public PayValidatedException(String message) {
        super(message);
    }

    public static PayValidatedException exception(String message) {
        return new PayValidatedException(message);
    }
}
