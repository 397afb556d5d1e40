package com.belrazo.binder.ui.annotation.model;

import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.service.ProfileInteractorImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * State of the annotation screen: its mode (0 viewing, 1 assigning signature fields, 2 signing
 * offline, 4 signing digitally), the signature data drawn for each element and the member each
 * signature element is assigned to.
 */
public class AnnotationManager {

    private static AnnotationManager instance;

    private int mode;
    private final Map<String, String> signatureData = new HashMap<>();
    private final Map<String, BaseMember> assignees = new HashMap<>();

    public static synchronized AnnotationManager getInstance() {
        if (instance == null) {
            instance = new AnnotationManager();
        }
        return instance;
    }

    public int getMode() {
        return mode;
    }

    /** The page screen sets the mode as the user views, places signature fields or signs. */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * While a page is being signed (modes 2 and 4) it takes no new annotations.
     */
    public boolean isReadOnly() {
        return mode == 2 || mode == 4;
    }

    public BaseMember getCurrentUser() {
        return ProfileInteractorImpl.getInstance().getCurrentUser();
    }

    public String getSignatureData(String elementId) {
        return signatureData.get(elementId);
    }

    /** The signature the user drew for an element, kept until the element is signed. */
    public void setSignatureData(String elementId, String data) {
        signatureData.put(elementId, data);
    }

    public void assignElement(String elementId, BaseMember assignee) {
        assignees.put(elementId, assignee);
    }

    public BaseMember getAssignedElement(String elementId) {
        return assignees.get(elementId);
    }
}
