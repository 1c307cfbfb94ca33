/*
 * Shows a sheep to players as a client-side entity through ProtocolLib packets, with no
 * server-side entity kept alive for it. The constructor copies metadata from a briefly spawned
 * sheep, then sends a spawn-style packet to every online player. Teleport only changes the stored
 * location, Update broadcasts that location, and remove tells each online player to drop the
 * entity. Every packet reuses the id of the entity the metadata came from, encodes positions in
 * 32nds of a block and encodes angles in 256ths of a turn.
 */
package me.bram0101.goatcraft.entity;

import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.WrappedDataWatcher;
import com.comphenix.protocol.wrappers.WrappedWatchableObject;

import java.lang.reflect.InvocationTargetException;

import me.bram0101.goatcraft.GoatCraft;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

public class CraftGoat {

	private Location location;

	private String name;
	
	private ProtocolManager protocolManager;
	/**
	 * Metadata copied from a real sheep; its getEntity() supplies the entity id written into every
	 * packet this class sends.
	 */
	private WrappedDataWatcher SheepWatcher;

	public CraftGoat(Location location) {
		this.location = location;
		this.protocolManager = ProtocolLibrary.getProtocolManager();
		
		this.SheepWatcher = getDefaultWatcher(location.getWorld(), EntityType.SHEEP);
		
		if(GoatCraft.DEBUG) {
			for(WrappedWatchableObject object:this.SheepWatcher) {
				GoatCraft.plugin.getLogger().info("Added goat: " + object);
			}
		}

		// Only players online at this moment see the goat; anyone joining later needs sendPacket
		// called for them.
		for(Player p:Bukkit.getOnlinePlayers()) {
			sendPacket(p);
		}
	}
	
	public WrappedDataWatcher getDefaultWatcher(World world, EntityType type) {
        // The sheep exists only until the remove two lines down, so only its id and the cloned
        // metadata outlive this method.
        Entity entity = world.spawnEntity(new Location(world, 0, 256, 0), type); //Spawn the entity
        // The deep clone keeps the snapshot usable after the source entity is removed.
        WrappedDataWatcher watcher = WrappedDataWatcher.getEntityWatcher(entity).deepClone();
        entity.remove(); //Remove the entity
        return watcher;
    }
	
	public Location getLocation() {
		return location;
	}

	/**
	 * Nothing is sent here; players keep seeing the old position until Update runs.
	 */
	public void Teleport(Location location) {
		this.location = location;
		
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;		
	}
	
	public void remove() {
		for(Player p:Bukkit.getOnlinePlayers()) {
			// Destroy entity packet
			PacketContainer destroy = protocolManager.createPacket(29);
			destroy.getBytes().write(0, (byte) 0);
			// The array holds one id, the same one sent when the goat was shown.
			destroy.getIntegerArrays().write(0, new int[]{SheepWatcher.getEntity().getEntityId()});
			try {
				protocolManager.sendServerPacket(p, destroy);
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void Update() {
		for(Player p:Bukkit.getOnlinePlayers()) {
			// Entity teleport packet
			PacketContainer tp = protocolManager.createPacket(34);
			// Positions are fixed point in 32nds of a block, so x = 10.5 becomes 336; the int cast
			// drops any finer remainder.
			tp.getIntegers().write(0, SheepWatcher.getEntity().getEntityId()).write(1, (int)(this.getLocation().getX() * 32)).write(2, (int)(this.getLocation().getY() * 32)).write(3, (int)(this.getLocation().getZ() * 32));
			// Angles go out in 256ths of a turn, yaw before pitch as in the spawn packet.
			tp.getBytes().write(0, (byte)(int)(location.getYaw() * 256 / 360)).write(1, (byte)(int)(location.getPitch() * 256 / 360));
					
			try {
				protocolManager.sendServerPacket(p, tp);
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void sendPacket(Player p) {
		PacketContainer newPacket = new PacketContainer(24); 
		newPacket.getIntegers()
			.write(0, SheepWatcher.getEntity().getEntityId())//EntityID
			.write(1, (int)EntityType.SHEEP.getTypeId()) //entity type
			.write(2, (int)(this.getLocation().getX() * 32))
			.write(3, (int)(this.getLocation().getY() * 32))
			.write(4, (int)(this.getLocation().getZ() * 32));
		// Yaw 90 gives 64, while yaw 270 gives 192, which the byte cast stores as -64 with the
		// same bit pattern.
		newPacket.getBytes().write(0, (byte)(int)(location.getYaw() * 256 / 360)).write(1, (byte)(int)(location.getPitch() * 256 / 360));
		newPacket.getDataWatcherModifier().write(0, SheepWatcher);
	
		try {
			ProtocolLibrary.getProtocolManager().sendServerPacket(p, newPacket);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

}
