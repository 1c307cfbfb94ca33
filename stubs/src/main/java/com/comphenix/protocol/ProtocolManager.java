// Stand-in for ProtocolLib's ProtocolManager: makes packets by their numeric id and hands each one
// to the player it is sent to, whose client keeps it.
package com.comphenix.protocol;

import java.lang.reflect.InvocationTargetException;

import org.bukkit.entity.Player;

import com.comphenix.protocol.events.PacketContainer;

public class ProtocolManager {
	public PacketContainer createPacket(int id) {
		return new PacketContainer(id);
	}

	public void sendServerPacket(Player receiver, PacketContainer packet)
			throws InvocationTargetException {
		receiver.getClientPackets().add(packet);
	}
}
