/*
 * Declares an empty abstract base class with no members.
 */
package com.evromex.utils;

public abstract class AbstractUtilBase {
}
