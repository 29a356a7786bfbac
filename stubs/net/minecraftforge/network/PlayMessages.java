// Stand-in for Forge's PlayMessages (not served here): plain replacement written from this mod's callers.
package net.minecraftforge.network;

import java.util.UUID;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class PlayMessages {
	/** What the client needs to make its copy of a mod entity: type, ids, position and facing. */
	public static class SpawnEntity implements Packet<ClientGamePacketListener> {
		private final EntityType<?> entityType;
		private final int entityId;
		private final UUID uuid;
		private final double posX;
		private final double posY;
		private final double posZ;
		private final float yaw;
		private final float pitch;

		public SpawnEntity(Entity entity) {
			this.entityType = entity.m_6095_();
			this.entityId = entity.m_19879_();
			this.uuid = entity.m_20148_();
			this.posX = entity.m_20185_();
			this.posY = entity.m_20186_();
			this.posZ = entity.m_20189_();
			this.yaw = entity.m_146908_();
			this.pitch = entity.m_146909_();
		}

		public EntityType<?> getEntityType() {
			return entityType;
		}

		public int getEntityId() {
			return entityId;
		}

		public UUID getUuid() {
			return uuid;
		}

		public double getPosX() {
			return posX;
		}

		public double getPosY() {
			return posY;
		}

		public double getPosZ() {
			return posZ;
		}

		public float getYaw() {
			return yaw;
		}

		public float getPitch() {
			return pitch;
		}
	}
}
