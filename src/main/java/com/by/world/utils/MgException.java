package com.by.world.utils;

/**
 * A failure of the protocol layer, with the code its callers report (10).
 */
public class MgException extends RuntimeException {
    private final int code;

    public MgException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
