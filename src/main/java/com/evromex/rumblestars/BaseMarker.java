/*
 * Declares an empty abstract class that has no fields, methods or constructors of its own.
 */
package com.evromex.rumblestars;

public abstract class BaseMarker {
}
