/*
 * Holds the latest deep link set and hands it once to native code, clearing it after.
 */
package com.evromex.rumblestars;

public class DeepLinkHelper {
	
	private static String pendingLink;
	
	public static void setPendingLink(String link) {
		pendingLink = link;
	}
	
	public void handlePendingLink() {
		if (pendingLink != null) {
			NativeInterface.nativeHandleDeepLink(pendingLink);
			pendingLink = null;
		}
	}
}
