// Stand-in for Minecraft's ClientboundSetEntityDataPacket (not served here): plain replacement written from this mod's callers.
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.syncher.SynchedEntityData;

/** New synced data values of one entity. */
public record ClientboundSetEntityDataPacket(int id, List<SynchedEntityData.DataValue<?>> packedItems)
		implements Packet<ClientGamePacketListener> {
}
