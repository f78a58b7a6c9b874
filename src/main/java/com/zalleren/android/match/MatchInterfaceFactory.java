/*
 * Holds one DefaultMatchInterface, created when the class loads and returned to every caller.
 */
package com.zalleren.android.match;

/**
 * Gives the build's MatchInterface.
 */
public final class MatchInterfaceFactory {

    private static final MatchInterface sMatchInterface = new DefaultMatchInterface();

    private MatchInterfaceFactory() {
    }

    public static MatchInterface getMatchInterface() {
        return sMatchInterface;
    }
}
