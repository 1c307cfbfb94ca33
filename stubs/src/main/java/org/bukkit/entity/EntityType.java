// Stand-in for Bukkit's EntityType: the kinds of entity the stand-in world holds, with their
// network type ids. A plain LivingEntity is the one mob besides the sheep: a cow.
package org.bukkit.entity;

public enum EntityType {
	SHEEP(91, Sheep.class), COW(92, LivingEntity.class), PLAYER(-1, Player.class),
	FALLING_BLOCK(70, FallingBlock.class), PRIMED_TNT(50, TNTPrimed.class);

	private final short typeId;
	private final Class<? extends Entity> entityClass;

	EntityType(int typeId, Class<? extends Entity> entityClass) {
		this.typeId = (short) typeId;
		this.entityClass = entityClass;
	}

	public short getTypeId() {
		return typeId;
	}

	public Class<? extends Entity> getEntityClass() {
		return entityClass;
	}
}
