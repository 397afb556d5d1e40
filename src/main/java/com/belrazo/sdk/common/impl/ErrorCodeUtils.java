package com.belrazo.sdk.common.impl;

/**
 * Turns the error codes of the server and the transport into the SDK's error codes and messages.
 * Codes the SDK does not know become 500.
 */
public final class ErrorCodeUtils {

    private ErrorCodeUtils() {
    }

    public static int convertToSDKErrorCode(int errorCode) {
        switch (errorCode) {
            case 400:
            case 401:
            case 403:
            case 404:
            case 408:
            case 409:
            case 3000:
                return errorCode;
            default:
                return 500;
        }
    }

    public static String convertToSDKErrorMessage(int sdkErrorCode) {
        switch (sdkErrorCode) {
            case 400:
                return "bad request";
            case 401:
                return "not authorized";
            case 403:
                return "permission denied";
            case 404:
                return "object not found";
            case 408:
                return "request timed out";
            case 409:
                return "conflict";
            case 3000:
                return "network error";
            default:
                return "server error";
        }
    }
}
