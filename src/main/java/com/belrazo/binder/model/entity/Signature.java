package com.belrazo.binder.model.entity;

/**
 * The signature a signer puts into a signature element; the data is held until it is sent.
 */
public class Signature extends BaseEntity {

    private String signatureData;

    public String getSignatureData() {
        return signatureData;
    }

    public void setSignatureData(String signatureData) {
        this.signatureData = signatureData;
    }
}
