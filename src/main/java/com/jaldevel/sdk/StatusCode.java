/*
 * Enumerates lock states, each bound to a fixed integer code; declaration order does not follow
 * code order.
 */
package com.jaldevel.sdk;

public enum StatusCode {
    UNLOCKED(3),
    LOCKED(1),
    LOCKED_OPENED(10),
    UNLOCKED_OPENED(9),
    LOCKED_CLOSED(12),
    UNLOCKED_CLOSED(11),
    JAMMED(6);

    private int code;

    public int getCode() {
        return code;
    }

    private StatusCode(int code) {
        this.code = code;
    }
}
