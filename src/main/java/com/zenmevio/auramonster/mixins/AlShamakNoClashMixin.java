/*
 * Stops a new domain expansion from clashing with an active Al Shamak domain. Before
 * StartDomainExpansionProcedure runs, it finds the nearest domain-expansion entity within 104
 * blocks of the start point, then that domain's Al Shamak owner. If such an owner exists and is
 * not the starting entity, the domain's owner tag is rewritten, clash tags are cleared on the
 * domain, its owner and the starter, and the start is cancelled. If any step finds nothing, or the
 * world is not a server, the procedure runs normally.
 */
package com.zenmevio.auramonster.mixins;

import com.zenmevio.auramonster.entity.ShadowOrbEntity;

import java.util.Comparator;
import java.util.UUID;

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
@Mixin(targets = "zenmevio.procedures.StartDomainExpansionProcedure", remap = false)
public abstract class AlShamakNoClashMixin {

	@Inject(method = "execute", at = @At("HEAD"), cancellable = true, require = 0, remap = false)
	private static void aura_monster_ct$blockAlShamakClash(LevelAccessor world, double x, double y, double z,
			Entity entity, CallbackInfo ci) {
		if (entity == null || !(world instanceof ServerLevel server)) {
			return;
		}
		Entity domain = aura_monster_ct$nearestDomain(server, x, y, z, 104.0);
		if (domain == null) {
			return;
		}
		Entity owner = aura_monster_ct$alShamakOwner(server, domain);
		if (owner == null) {
			return;
		}
		// The owner restarting its own domain is let through. Ids are compared as strings.
		if (owner.m_20149_().equals(entity.m_20149_())) {
			return;
		}
		domain.getPersistentData().m_128359_("CurrentDomainOwner", owner.m_20149_());
		aura_monster_ct$clearClash(domain);
		aura_monster_ct$clearClash(owner);
		aura_monster_ct$clearClash(entity);
		ci.cancel();
	}

	/**
	 * Matches by exact runtime class name, so subclasses of the domain entity are not picked up.
	 * Among the matches, the one with the smallest squared distance to the start point wins.
	 */
	@Unique
	private static Entity aura_monster_ct$nearestDomain(ServerLevel server, double x, double y, double z, double radius) {
		Vec3 center = new Vec3(x, y, z);
		return server.m_6443_(Entity.class, new AABB(center, center).m_82400_(radius),
				AlShamakNoClashMixin::aura_monster_ct$isDomainEntity).stream()
				.min(Comparator.comparingDouble(entity -> entity.m_20238_(center)))
				.orElse(null);
	}

	@Unique
	private static boolean aura_monster_ct$isDomainEntity(Entity entity) {
		return entity != null
				&& "zenmevio.entity.DomainExpansionEntityEntity".equals(entity.getClass().getName());
	}

	/**
	 * Follows the same lookup as the radius mixin with two differences. A stored owner that is a
	 * closing ShadowOrbEntity yields null, so a closing Al Shamak domain no longer blocks other
	 * starts. The orb fallback also skips closing orbs.
	 */
	@Unique
	private static Entity aura_monster_ct$alShamakOwner(ServerLevel server, Entity domain) {
		String ownerUuid = domain.getPersistentData().m_128461_("CurrentDomainOwner");
		Entity fallback = aura_monster_ct$nearbyAlShamakOrb(server, domain);
		if (ownerUuid == null || ownerUuid.isEmpty()) {
			return fallback;
		}
		try {
			Entity owner = server.m_8791_(UUID.fromString(ownerUuid));
			if (owner instanceof ShadowOrbEntity orb && orb.isAlShamakClosing()) {
				return null;
			}
			return owner != null && "aura_al_shamak".equals(owner.getPersistentData().m_128461_("DomainID")) ? owner
					: fallback;
		} catch (IllegalArgumentException ignored) {
			return fallback;
		}
	}

	@Unique
	private static Entity aura_monster_ct$nearbyAlShamakOrb(ServerLevel server, Entity domain) {
		Vec3 center = domain.m_20182_();
		return server.m_6443_(ShadowOrbEntity.class, new AABB(center, center).m_82400_(64.0),
				orb -> "AL".equals(orb.getMode()) && orb.m_6084_() && !orb.isAlShamakClosing()).stream()
				.min(Comparator.comparingDouble(orb -> orb.m_20238_(center)))
				.orElse(null);
	}

	/**
	 * Resets the same four clash and opening tags that the radius mixin clears on nearby entities.
	 * A null entity is ignored.
	 */
	@Unique
	private static void aura_monster_ct$clearClash(Entity entity) {
		if (entity == null) {
			return;
		}
		entity.getPersistentData().m_128379_("DomainClashing", false);
		entity.getPersistentData().m_128379_("DomainOpening", false);
		entity.getPersistentData().m_128347_("DomainClashingTick", 0.0);
		entity.getPersistentData().m_128347_("DomainAmountOfPeopleClashing", 0.0);
	}
}
