package com.belrazo.binder.base.event;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.Binder3;

/**
 * Asks the binder's screen to make a whiteboard: the local binder it was asked in, the binder it
 * was synced to, the folder and the file name.
 */
public class WhiteboardEvent {

    public enum Type {
        CREATE_WHITEBOARD
    }

    private final Type type;
    private final String localBinderId;
    private final Binder3 binder;
    private Binder folder;
    private String fileName;

    public WhiteboardEvent(Type type, String localBinderId, Binder3 binder) {
        this.type = type;
        this.localBinderId = localBinderId;
        this.binder = binder;
    }

    public Type getType() {
        return type;
    }

    public String getLocalBinderId() {
        return localBinderId;
    }

    public Binder3 getBinder3() {
        return binder;
    }

    public Binder getBinder() {
        return folder;
    }

    public void setBinder(Binder folder) {
        this.folder = folder;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
