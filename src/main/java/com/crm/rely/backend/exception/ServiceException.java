/*
 * Checked business exception; both factories wrap the constructor, and the no-argument one fills
 * in the generic key system_error.
 */
package com.crm.rely.backend.exception;

/**
 * Business error; the message is a message-bundle key.
 */
public class ServiceException extends Exception {

    public ServiceException(String message) {
        super(message);
    }

    public static ServiceException exception() {
        return new ServiceException("system_error");
    }

    public static ServiceException exception(String message) {
        return new ServiceException(message);
    }
}
