// Stand-in for ProtocolLib's StructureModifier: the fields of one type in a packet, by index.
package com.comphenix.protocol.reflect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StructureModifier<T> {
	private final List<T> values = new ArrayList<T>();

	public StructureModifier<T> write(int index, T value) {
		while (values.size() <= index) {
			values.add(null);
		}
		values.set(index, value);
		return this;
	}

	public T read(int index) {
		return index < values.size() ? values.get(index) : null;
	}

	@Override
	public String toString() {
		return Arrays.deepToString(values.toArray());
	}
}
