// Stand-in for ProtocolLib's PacketContainer: a packet id and the fields written into it, by type.
package com.comphenix.protocol.events;

import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.WrappedDataWatcher;

/**
 * Each modifier starts empty and holds only what is written, unlike ProtocolLib's, which reach a
 * real packet's fields.
 */
public class PacketContainer {
	private final int id;
	private final StructureModifier<Integer> integers = new StructureModifier<Integer>();
	private final StructureModifier<Byte> bytes = new StructureModifier<Byte>();
	private final StructureModifier<int[]> integerArrays = new StructureModifier<int[]>();
	private final StructureModifier<WrappedDataWatcher> watchers = new StructureModifier<WrappedDataWatcher>();

	public PacketContainer(int id) {
		this.id = id;
	}

	public int getID() {
		return id;
	}

	public StructureModifier<Integer> getIntegers() {
		return integers;
	}

	public StructureModifier<Byte> getBytes() {
		return bytes;
	}

	public StructureModifier<int[]> getIntegerArrays() {
		return integerArrays;
	}

	public StructureModifier<WrappedDataWatcher> getDataWatcherModifier() {
		return watchers;
	}

	@Override
	public String toString() {
		return "packet " + id + " integers " + integers + " bytes " + bytes + " integer arrays "
				+ integerArrays;
	}
}
