// Stand-in for ProtocolLib's WrappedWatchableObject: one metadata entry, an index and its value.
package com.comphenix.protocol.wrappers;

public class WrappedWatchableObject {
	private final int index;
	private final Object value;

	public WrappedWatchableObject(int index, Object value) {
		this.index = index;
		this.value = value;
	}

	@Override
	public String toString() {
		return "WrappedWatchableObject[index=" + index + ", value=" + value + "]";
	}
}
