/*
 * Fixed SDK error codes, each paired with a message, that MepClient passes to ApiCallback.onError.
 */
package com.belrazo.mepsdk;

/**
 * error code of mep sdk
 *
 */
public enum MepError {
    MEPDomainsError(101, "domains not found"),
    MEPInvalidAccountError(102, "invalid account"),
    MEPNotLinkedError(103, "account not linked"),
    MEPContactAlreadyExistError(104, "contact already existing"),
    MEPObjectNotFoundError(107, "object not found"),
    MEPAddContactError(105, "add contact failed"),
    MEPMeetEndedError(108, "meet already ended"),
    MEPPermissionError(109, "permission denied");


    /**
     * getCode returns these explicit numbers, not ordinal(). They are not in declaration order;
     * for example, 107 is declared before 105.
     */
    private int code;
    private String message;

    MepError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
