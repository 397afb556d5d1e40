// Stand-in for the meet engine's SDK (com.belrazo.meetsdk), which can't be had here: written from its callers.
package com.belrazo.meetsdk.config;

/**
 * Configuration of a meet. The callers use it as a type only.
 */
public class MeetConfig {

    /**
     * An option of a meet action (e.g. of a recording).
     */
    public static class Option {
    }
}
