package com.belrazo.binder.mvp.annotation.signature;

/**
 * Element types of the signature fields a page can carry.
 */
public final class SignatureTypes {

    public static final int SIGNATURE = 100;
    public static final int INITIALS = 101;

    private SignatureTypes() {
    }

    public static boolean isSignature(int elementType) {
        return elementType == SIGNATURE || elementType == INITIALS;
    }
}
