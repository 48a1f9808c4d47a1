/*
 * Declares an empty class, with no fields or methods, in the network package.
 */
package com.evromex.network;

public class NetworkQueue {
}
