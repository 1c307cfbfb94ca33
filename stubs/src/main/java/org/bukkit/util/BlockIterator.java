// Stand-in for Bukkit's BlockIterator: the blocks a line of sight passes through, from the eye
// outwards, up to a distance. It steps along the line a twentieth of a block at a time.
package org.bukkit.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.LivingEntity;

public class BlockIterator implements Iterator<Block> {
	private final Iterator<Block> blocks;

	public BlockIterator(LivingEntity entity, int maxDistance) {
		Location eye = entity.getEyeLocation();
		Vector direction = eye.getDirection();
		List<Block> passed = new ArrayList<Block>();
		for (double d = 0; d <= maxDistance; d += 0.05) {
			Block block = eye.clone().add(direction.getX() * d, direction.getY() * d,
					direction.getZ() * d).getBlock();
			if (passed.isEmpty() || passed.get(passed.size() - 1) != block) {
				passed.add(block);
			}
		}
		blocks = passed.iterator();
	}

	public boolean hasNext() {
		return blocks.hasNext();
	}

	public Block next() {
		return blocks.next();
	}
}
