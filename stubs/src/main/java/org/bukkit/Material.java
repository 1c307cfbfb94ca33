// Stand-in for Bukkit's Material: the block types the plugin names, with their numeric ids.
package org.bukkit;

public enum Material {
	AIR(0), STONE(1), GRASS(2), DIRT(3), COBBLESTONE(4), WOOD(5), BEDROCK(7), WATER(8),
	STATIONARY_WATER(9), LAVA(10), STATIONARY_LAVA(11), SAND(12), GRAVEL(13), GOLD_ORE(14),
	IRON_ORE(15), COAL_ORE(16), LOG(17), LEAVES(18), GLASS(20), LAPIS_ORE(21), LAPIS_BLOCK(22),
	SANDSTONE(24), NOTE_BLOCK(25), WOOL(35), GOLD_BLOCK(41), IRON_BLOCK(42), STEP(44), TNT(46),
	BOOKSHELF(47), CHEST(54), DIAMOND_ORE(56), DIAMOND_BLOCK(57), ICE(79), SNOW_BLOCK(80),
	STAINED_GLASS(95), THIN_GLASS(102), EMERALD_ORE(129), EMERALD_BLOCK(133), ANVIL(145),
	STAINED_GLASS_PANE(160), COAL_BLOCK(173), PACKED_ICE(174);

	private final int id;

	Material(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	/**
	 * Ids of materials left out here, such as 6, give null, where Bukkit knows them.
	 */
	public static Material getMaterial(int id) {
		for (Material material : values()) {
			if (material.id == id) {
				return material;
			}
		}
		return null;
	}
}
