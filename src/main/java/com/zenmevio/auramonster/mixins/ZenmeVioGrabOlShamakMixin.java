/*
 * Blocks the external grab procedure when the caster is itself sealed by Ol-Shamak, or when the
 * point it would grab touches a sealed entity or an "OL" orb. A blocked grab has its grab and
 * arm-render flags cleared and its grab counters zeroed.
 */
package com.zenmevio.auramonster.mixins;

import com.zenmevio.auramonster.entity.ShadowOrbEntity;
import com.zenmevio.auramonster.helpers.ZenmeVioBridge;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "zenmevio.procedures.GrabProcedure", remap = false)
public abstract class ZenmeVioGrabOlShamakMixin {
	@Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
	private static void aura_monster_ct$cancelGrabOnOlShamak(LevelAccessor world, double x, double y, double z,
			Entity entity, CallbackInfo ci) {
		// A null entity or a non-Level accessor lets the original grab run unchanged.
		if (entity == null || !(world instanceof Level level))
			return;
		// A missing AuraOlShamakTicks key reads as 0, so only a positive tick count counts as
		// sealed.
		if (entity.getPersistentData().m_128451_("AuraOlShamakTicks") > 0 || grabWouldTouchOlSeal(level, entity)) {
			// These resets run before cancelling, so no grab flag or counter from this attempt
			// stays set.
			ZenmeVioBridge.writeBool(entity, "GrabBool", false);
			ZenmeVioBridge.writeBool(entity, "ArmRenderBool", false);
			entity.getPersistentData().m_128347_("GrabNum", 0.0D);
			entity.getPersistentData().m_128347_("GrabNum2", 0.0D);
			ci.cancel();
		}
	}

	private static boolean grabWouldTouchOlSeal(Level level, Entity caster) {
		// The probe point is 2 blocks ahead along the look vector on x and z, but only 1 on y.
		// Looking along +x from (10, 64, 10) gives (12, 64, 10).
		Vec3 look = caster.m_20154_();
		Vec3 target = new Vec3(caster.m_20185_() + look.f_82479_ * 2.0D, caster.m_20186_() + look.f_82480_,
				caster.m_20189_() + look.f_82481_ * 2.0D);
		// The probe box spreads 2.15 around that point, so for the example above x runs from 9.85
		// to 14.15. The caster is excluded, and any sealed entity or "OL" orb inside it blocks the
		// grab.
		return !level
				.m_6249_(caster, new AABB(target, target).m_82400_(2.15D),
						e -> e != caster && (e.getPersistentData().m_128451_("AuraOlShamakTicks") > 0
								|| e instanceof ShadowOrbEntity orb && "OL".equals(orb.getMode())))
				.isEmpty();
	}
}
