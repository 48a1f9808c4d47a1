/*
 * Declares an empty public class with no fields or methods.
 */
package com.evromex.utils;

public class TitanConfig {}
