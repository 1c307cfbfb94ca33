// Stand-in for ProtocolLib's WrappedDataWatcher: the metadata of one entity as a client sees it,
// index to value: 6 its health and, for a sheep, 16 its wool (16 when sheared).
package com.comphenix.protocol.wrappers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Sheep;

public class WrappedDataWatcher implements Iterable<WrappedWatchableObject> {
	private final Entity entity;
	private final List<WrappedWatchableObject> objects;

	private WrappedDataWatcher(Entity entity, List<WrappedWatchableObject> objects) {
		this.entity = entity;
		this.objects = objects;
	}

	public static WrappedDataWatcher getEntityWatcher(Entity entity) {
		List<WrappedWatchableObject> objects = new ArrayList<WrappedWatchableObject>();
		if (entity instanceof LivingEntity) {
			objects.add(new WrappedWatchableObject(6, (float) ((LivingEntity) entity).getHealth()));
		}
		if (entity instanceof Sheep) {
			objects.add(new WrappedWatchableObject(16, (byte) (((Sheep) entity).isSheared() ? 16 : 0)));
		}
		return new WrappedDataWatcher(entity, objects);
	}

	public Entity getEntity() {
		return entity;
	}

	public WrappedDataWatcher deepClone() {
		return new WrappedDataWatcher(entity, new ArrayList<WrappedWatchableObject>(objects));
	}

	public Iterator<WrappedWatchableObject> iterator() {
		return objects.iterator();
	}
}
