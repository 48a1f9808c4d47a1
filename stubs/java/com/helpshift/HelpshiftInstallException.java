package com.helpshift;

/** Stand-in for the Helpshift SDK's install error: thrown by install for an empty app id or domain. */
public class HelpshiftInstallException extends Exception {
    public HelpshiftInstallException(String message) {
        super(message);
    }
}
