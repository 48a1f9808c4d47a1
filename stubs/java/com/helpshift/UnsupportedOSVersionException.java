package com.helpshift;

/** Stand-in for the Helpshift SDK's error for an OS version it cannot run on (declared by install; the stand-in runs everywhere). */
public class UnsupportedOSVersionException extends Exception {
    public UnsupportedOSVersionException(String message) {
        super(message);
    }
}
