/*
 * Unchecked exception for business-rule failures, so it needs no throws clause; both constructors
 * pass message and cause to RuntimeException.
 */
package org.lanvitia.manager.base.exception;

/**
 * 业务异常
 */
public class BusinessException extends RuntimeException {

    public BusinessException(String message) {
        super(message);
    }

    public BusinessException(String message, Throwable cause) {
        super(message, cause);
    }
}
