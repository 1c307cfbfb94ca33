// Stand-in for Bukkit's PotionEffect: a type and an amplifier (0 is level I). Time does not run
// out in the stand-in, so the duration is not kept.
package org.bukkit.potion;

public class PotionEffect {
	private final PotionEffectType type;
	private final int amplifier;

	public PotionEffect(PotionEffectType type, int duration, int amplifier) {
		this.type = type;
		this.amplifier = amplifier;
	}

	public PotionEffectType getType() {
		return type;
	}

	@Override
	public String toString() {
		return type + ":" + amplifier;
	}
}
