package com.belrazo.core;

/**
 * The core of the SDK: the logged-in session.
 */
public class Core {

    private static final Core INSTANCE = new Core();

    public static Core getInstance() {
        return INSTANCE;
    }

    public CoreSession getSession() {
        return CoreSession.getInstance();
    }
}
