/*
 * Shrinks the domain-expansion entity and keeps it steady whenever it belongs to an Al Shamak
 * owner. The owner comes from the CurrentDomainOwner tag; otherwise the nearest live
 * ShadowOrbEntity in mode "AL" within 64 blocks is used. When an owner exists, the hard-coded
 * radius 27, its square 729, the inner square 676 and -27 in the block-building methods are
 * replaced with values from alshamak.radius, and the restore rate 1000 with
 * alshamak.restore_blocks_per_tick. On every tick, owner and clash tags are rewritten so the
 * domain neither counts down nor clashes.
 */
package com.zenmevio.auramonster.mixins;

import com.zenmevio.auramonster.balance.AuraBalance;
import com.zenmevio.auramonster.entity.ShadowOrbEntity;

import java.util.Comparator;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "zenmevio.entity.DomainExpansionEntityEntity", remap = false)
public abstract class AlShamakDomainRadiusMixin {

	/**
	 * Returns null off the server. A stored owner id is used only when it resolves to a loaded
	 * entity whose DomainID tag is "aura_al_shamak". An empty tag, an id that UUID.fromString
	 * rejects with IllegalArgumentException, or any other owner falls back to the nearest AL orb,
	 * which may itself be null.
	 */
	@Unique
	private Entity aura_monster_ct$alShamakOwner() {
		Entity self = (Entity) (Object) this;
		if (!(self.m_9236_() instanceof ServerLevel server)) {
			return null;
		}
		String ownerUuid = self.getPersistentData().m_128461_("CurrentDomainOwner");
		// The orb search runs before the tag is checked, so it happens on every call, even when
		// the stored owner is valid.
		Entity fallback = aura_monster_ct$nearbyAlShamakOrb(server, self);
		if (ownerUuid == null || ownerUuid.isEmpty()) {
			return fallback;
		}
		try {
			Entity owner = server.m_8791_(UUID.fromString(ownerUuid));
			return owner != null && "aura_al_shamak".equals(owner.getPersistentData().m_128461_("DomainID")) ? owner
					: fallback;
		} catch (IllegalArgumentException ignored) {
			return fallback;
		}
	}

	/**
	 * True whenever an owner is found by either route. Each constant replacement below calls this,
	 * so each one repeats the full lookup.
	 */
	@Unique
	private boolean aura_monster_ct$smallAlShamakDomain() {
		return aura_monster_ct$alShamakOwner() != null;
	}

	/**
	 * Holds the countdown tag at 0 and re-links the owner on each call. When the owner is a
	 * closing orb, only the countdown and the two clash flags are reset; any forcestopdomain
	 * already set stays set, and nearby entities are left alone.
	 */
	@Unique
	private void aura_monster_ct$stabilizeAlShamakDomain() {
		Entity owner = aura_monster_ct$alShamakOwner();
		if (owner == null) {
			return;
		}
		Entity self = (Entity) (Object) this;
		self.getPersistentData().m_128359_("CurrentDomainOwner", owner.m_20149_());
		if (owner instanceof ShadowOrbEntity orb && orb.isAlShamakClosing()) {
			self.getPersistentData().m_128347_("DomainEntityTickDown", 0.0);
			self.getPersistentData().m_128379_("DomainClashing", false);
			owner.getPersistentData().m_128379_("DomainClashing", false);
			return;
		}
		self.getPersistentData().m_128347_("DomainEntityTickDown", 0.0);
		self.getPersistentData().m_128379_("forcestopdomain", false);
		self.getPersistentData().m_128379_("DomainClashing", false);
		owner.getPersistentData().m_128379_("DomainClashing", false);
		Vec3 center = self.m_20182_();
		// The sweep reaches at least 16 blocks, and otherwise 4 beyond the configured radius. For
		// example, alshamak.radius 20 gives a box reaching 24 blocks each way from the domain's
		// position.
		double radius = Math.max(16.0, AuraBalance.get("alshamak.radius") + 4.0);
		// Each entity returned for that box has its clash and opening flags cleared and both clash
		// counters zeroed.
		for (Entity nearby : self.m_9236_().m_45933_(self, new AABB(center, center).m_82400_(radius))) {
			nearby.getPersistentData().m_128379_("DomainClashing", false);
			nearby.getPersistentData().m_128379_("DomainOpening", false);
			nearby.getPersistentData().m_128347_("DomainClashingTick", 0.0);
			nearby.getPersistentData().m_128347_("DomainAmountOfPeopleClashing", 0.0);
		}
	}

	/**
	 * Picks the orb with the smallest squared distance among live AL-mode orbs in a box reaching
	 * 64 blocks each way. Unlike AlShamakNoClashMixin's version, it does not skip closing orbs.
	 */
	@Unique
	private Entity aura_monster_ct$nearbyAlShamakOrb(ServerLevel server, Entity self) {
		Vec3 center = self.m_20182_();
		return server.m_6443_(ShadowOrbEntity.class, new AABB(center, center).m_82400_(64.0),
				orb -> "AL".equals(orb.getMode()) && orb.m_6084_()).stream()
				.min(Comparator.comparingDouble(orb -> orb.m_20238_(center)))
				.orElse(null);
	}

	/**
	 * require = 0 lets both method names be listed without failing when one of them is absent.
	 * Hooking both head and tail resets the tags before and after the tick body runs.
	 */
	@Inject(method = { "m_6075_", "tick" }, at = @At("HEAD"), require = 0, remap = false)
	private void aura_monster_ct$stabilizeAlShamakDomainHead(CallbackInfo ci) {
		aura_monster_ct$stabilizeAlShamakDomain();
	}

	@Inject(method = { "m_6075_", "tick" }, at = @At("TAIL"), require = 0, remap = false)
	private void aura_monster_ct$stabilizeAlShamakDomainTail(CallbackInfo ci) {
		aura_monster_ct$stabilizeAlShamakDomain();
	}

	/**
	 * Replaces the literal 27 in each listed method. With alshamak.radius 10.4 the radius becomes
	 * 10, while domains without an Al Shamak owner keep 27.
	 */
	@ModifyConstant(method = {
			"buildOutwardExpansion",
			"buildVertical",
			"startBlockReplacement",
			"replaceBlockType"
	}, constant = @Constant(intValue = 27), require = 0)
	private int aura_monster_ct$domainRadius(int original) {
		return aura_monster_ct$smallAlShamakDomain() ? aura_monster_ct$radius() : original;
	}

	/**
	 * 729 is 27 squared; with a radius of 10 it becomes 100.
	 */
	@ModifyConstant(method = {
			"buildVertical",
			"isOuterLayer",
			"startBlockReplacement",
			"replaceBlockType"
	}, constant = @Constant(intValue = 729), require = 0)
	private int aura_monster_ct$domainRadiusSquared(int original) {
		return aura_monster_ct$smallAlShamakDomain() ? aura_monster_ct$radiusSquared() : original;
	}

	/**
	 * 676 is 26 squared, one block inside the edge. With a radius of 10 it becomes 81, so
	 * isOuterLayer compares against 9 squared and 10 squared.
	 */
	@ModifyConstant(method = "isOuterLayer", constant = @Constant(intValue = 676), require = 0)
	private int aura_monster_ct$domainInnerRadiusSquared(int original) {
		return aura_monster_ct$smallAlShamakDomain() ? aura_monster_ct$innerRadiusSquared() : original;
	}

	@ModifyConstant(method = {
			"buildVertical",
			"startBlockReplacement",
			"replaceBlockType"
	}, constant = @Constant(intValue = -27), require = 0)
	private int aura_monster_ct$negativeDomainRadius(int original) {
		return aura_monster_ct$smallAlShamakDomain() ? -aura_monster_ct$radius() : original;
	}

	/**
	 * The configured blocks-per-tick replaces 1000 and is raised to at least 1, so restoration
	 * always moves forward.
	 */
	@ModifyConstant(method = "restoreDomainProgress", constant = @Constant(intValue = 1000), require = 0)
	private int aura_monster_ct$restoreBlocksPerTick(int original) {
		return aura_monster_ct$smallAlShamakDomain()
				? Math.max(1, AuraBalance.getInt("alshamak.restore_blocks_per_tick"))
				: original;
	}

	/**
	 * Rounds the configured radius to the nearest int and floors it at 4, so a setting of 2.0
	 * still yields 4 and an inner radius of 3.
	 */
	@Unique
	private int aura_monster_ct$radius() {
		return Math.max(4, (int) Math.round(AuraBalance.get("alshamak.radius")));
	}

	@Unique
	private int aura_monster_ct$radiusSquared() {
		int radius = aura_monster_ct$radius();
		return radius * radius;
	}

	@Unique
	private int aura_monster_ct$innerRadiusSquared() {
		int radius = Math.max(1, aura_monster_ct$radius() - 1);
		return radius * radius;
	}
}
