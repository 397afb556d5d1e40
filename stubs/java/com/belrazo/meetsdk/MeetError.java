// Stand-in for the meet engine's SDK (com.belrazo.meetsdk), which can't be had here: written from its callers.
package com.belrazo.meetsdk;

/**
 * Error of a meet call: a code and a message.
 */
public class MeetError {

    private final int code;
    private final String message;

    public MeetError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "MeetError{" + code + ", " + message + "}";
    }
}
