// Stand-in for Minecraft's ClientboundSetEntityMotionPacket (not served here): plain replacement written from this mod's callers.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** An entity's motion, sent so the client moves it at once. */
public class ClientboundSetEntityMotionPacket implements Packet<ClientGamePacketListener> {
	private final int id;
	private final Vec3 motion;

	public ClientboundSetEntityMotionPacket(Entity entity) {
		this.id = entity.m_19879_();
		this.motion = entity.m_20184_();
	}
}
