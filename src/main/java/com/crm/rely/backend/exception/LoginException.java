/*
 * Checked exception carrying a message, thrown when a required login session is absent.
 */
package com.crm.rely.backend.exception;

public class LoginException extends Exception {

    public LoginException(String message) {
        super(message);
    }
}
