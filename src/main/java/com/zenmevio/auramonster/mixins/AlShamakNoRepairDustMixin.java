/*
 * Stops an external entity-tick procedure from running while the entity stands inside the area of
 * a live "AL" ShadowOrbEntity. The check uses the entity's own position, or the passed coordinates
 * when the entity is null. A wide box query first gathers candidate orbs, then a per-orb cylinder
 * test decides. With require = 0 a missing target method does not fail loading.
 */
package com.zenmevio.auramonster.mixins;

import com.zenmevio.auramonster.balance.AuraBalance;
import com.zenmevio.auramonster.entity.ShadowOrbEntity;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "zenmevio.procedures.DomainClashingEntityOnEntityTickUpdateProcedure", remap = false)
public abstract class AlShamakNoRepairDustMixin {
	@Inject(method = "execute", at = @At("HEAD"), cancellable = true, require = 0, remap = false)
	private static void aura_monster_ct$stopAlShamakRepairDust(LevelAccessor world, double x, double y, double z,
			Entity entity, CallbackInfo ci) {
		// Non-server levels are left to the original procedure, since the orb query needs a
		// ServerLevel.
		if (!(world instanceof ServerLevel serverLevel))
			return;
		Vec3 entityPos = entity != null ? entity.m_20182_() : new Vec3(x, y, z);
		if (aura_monster_ct$insideAlShamak(serverLevel, entityPos))
			ci.cancel();
	}

	@Unique
	private static boolean aura_monster_ct$insideAlShamak(ServerLevel level, Vec3 entityPos) {
		// The search box must reach every orb that the cylinder test in aura_monster_ct$inside
		// could accept. It extends radius + 48 on each side, against at most radius + 16, and is
		// never under 64; a radius of 20 gives 68.
		double range = Math.max(64.0D, AuraBalance.get("alshamak.radius") + 48.0D);
		List<ShadowOrbEntity> orbs = level.m_6443_(ShadowOrbEntity.class,
				new AABB(entityPos, entityPos).m_82400_(range),
				orb -> "AL".equals(orb.getMode()) && orb.m_6084_() && aura_monster_ct$inside(orb, entityPos));
		return !orbs.isEmpty();
	}

	@Unique
	private static boolean aura_monster_ct$inside(ShadowOrbEntity orb, Vec3 entityPos) {
		// The horizontal radius is the balance radius plus 8, never below 4. A radius of 20 gives
		// 28 across and allows up to 36 vertically.
		double radius = Math.max(4.0D, AuraBalance.get("alshamak.radius") + 8.0D);
		double dx = entityPos.f_82479_ - orb.m_20185_();
		double dz = entityPos.f_82481_ - orb.m_20189_();
		// The area is a vertical cylinder: a squared distance on x/z against the radius, and a
		// height band of radius + 8 around the orb's y.
		return dx * dx + dz * dz <= radius * radius && Math.abs(entityPos.f_82480_ - orb.m_20186_()) <= radius + 8.0D;
	}
}
