/*
 * Holds only an empty nested permission class, with no permission constants.
 */
package com.evromex.rumblestars;

public final class Manifest {
    public static final class permission {
    }
}
