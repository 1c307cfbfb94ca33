// Stand-in for ProtocolLib's entry point: the one ProtocolManager of the server. A server has the
// ProtocolLib plugin only when the stand-in console is asked to install it.
package com.comphenix.protocol;

public class ProtocolLibrary {
	private static final ProtocolManager manager = new ProtocolManager();

	public static ProtocolManager getProtocolManager() {
		return manager;
	}
}
