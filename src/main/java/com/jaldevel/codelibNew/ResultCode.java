package com.jaldevel.codelibNew;

/**
 * Result codes written into the returnCode entry of a decoded sninfo.
 */
public enum ResultCode {
    OK(200);

    private int code;

    ResultCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
