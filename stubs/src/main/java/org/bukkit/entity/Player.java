// Stand-in for Bukkit's Player: a named living entity with an inventory, a game mode, hunger and
// potion effects. What it is told, hears and its client is sent is kept; messages and sounds are
// printed too.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Player extends LivingEntity implements CommandSender {
	private final String name;
	private volatile boolean op;
	private final PlayerInventory inventory = new PlayerInventory();
	private final Map<PotionEffectType, PotionEffect> effects = new ConcurrentHashMap<PotionEffectType, PotionEffect>();
	private final List<String> messages = new CopyOnWriteArrayList<String>();
	private final List<Sound> sounds = new CopyOnWriteArrayList<Sound>();
	private final List<Object> clientPackets = Collections.synchronizedList(new ArrayList<Object>());
	private volatile GameMode gameMode = GameMode.SURVIVAL;
	private volatile int foodLevel = 20;

	public Player(Location location, String name, boolean op) {
		super(location);
		this.name = name;
		this.op = op;
		setHealth(20);
	}

	public String getName() {
		return name;
	}

	public boolean isOp() {
		return op;
	}

	public void setOp(boolean value) {
		op = value;
	}

	/** No permission is granted in the stand-in; an operator holds them all. */
	public boolean hasPermission(String permission) {
		return op;
	}

	public void sendMessage(String message) {
		messages.add(message);
		Bukkit.getServer().print("to " + name + ": " + message);
	}

	public List<String> getMessages() {
		return messages;
	}

	public void playSound(Location location, Sound sound, float volume, float pitch) {
		sounds.add(sound);
		Bukkit.getServer().print(name + " hears " + sound + " at " + location + " (volume " + volume
				+ ", pitch " + pitch + ")");
	}

	public List<Sound> getSounds() {
		return sounds;
	}

	/** Every packet sent to this player's client, oldest first. */
	public List<Object> getClientPackets() {
		return clientPackets;
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	public GameMode getGameMode() {
		return gameMode;
	}

	public void setGameMode(GameMode mode) {
		gameMode = mode;
	}

	public int getFoodLevel() {
		return foodLevel;
	}

	public void setFoodLevel(int level) {
		foodLevel = level;
	}

	/** As in Bukkit, an effect of a type the player already has is not added. */
	public boolean addPotionEffect(PotionEffect effect) {
		return effects.putIfAbsent(effect.getType(), effect) == null;
	}

	public void removePotionEffect(PotionEffectType type) {
		effects.remove(type);
	}

	public Collection<PotionEffect> getActivePotionEffects() {
		return new ArrayList<PotionEffect>(effects.values());
	}

	@Override
	public String toString() {
		return name + " #" + getEntityId();
	}
}
