// Stand-in for Minecraft's ClientboundSetEntityDataPacket (not served here): plain replacement written from this mod's callers.
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;

/** New synced data values of one entity. */
public record ClientboundSetEntityDataPacket(int id, List<SynchedEntityData.DataValue<?>> packedItems)
		implements Packet<ClientGamePacketListener> {
	/** The client's entity of that id takes the values; one the client does not have is skipped. */
	@Override
	public void handle(ClientLevel level) {
		Entity entity = level.m_6815_(id);
		if (entity != null)
			entity.m_20088_().assignValues(packedItems);
	}
}
