// Stand-in for Forge's EntityTeleportEvent (not served here): plain replacement written from this mod's callers.
package net.minecraftforge.event.entity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.phys.HitResult;

/** Canceling stops the teleport. */
public class EntityTeleportEvent extends EntityEvent {
	private final double targetX;
	private final double targetY;
	private final double targetZ;

	public EntityTeleportEvent(Entity entity, double targetX, double targetY, double targetZ) {
		super(entity);
		this.targetX = targetX;
		this.targetY = targetY;
		this.targetZ = targetZ;
	}

	public double getTargetX() {
		return targetX;
	}

	public double getTargetY() {
		return targetY;
	}

	public double getTargetZ() {
		return targetZ;
	}

	/** A player's thrown pearl landing. */
	public static class EnderPearl extends EntityTeleportEvent {
		public EnderPearl(ServerPlayer entity, double targetX, double targetY, double targetZ, ThrownEnderpearl pearlEntity,
				float attackDamage, HitResult hitResult) {
			super(entity, targetX, targetY, targetZ);
		}
	}

	/** A living entity eating chorus fruit. */
	public static class ChorusFruit extends EntityTeleportEvent {
		public ChorusFruit(LivingEntity entity, double targetX, double targetY, double targetZ) {
			super(entity, targetX, targetY, targetZ);
		}
	}
}
