/*
 * A BusinessException whose printStackTrace prints nothing, keeping not-logged-in failures out of
 * console stack dumps.
 */
package org.lanvitia.manager.base.exception;

public class NotLoginException extends BusinessException {

    public NotLoginException(String message) {
        super(message);
    }

    @Override
    public void printStackTrace() {
        // 不打印栈
    }

}
