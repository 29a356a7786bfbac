/*
 * Copies and restores a living entity's Citadel data tag through reflection, so the calls still
 * run when Citadel or Domestication Innovation is absent. Method handles are looked up once per
 * library on first use and cached; a failed lookup leaves them null and is not retried. restore
 * writes a copy back through Citadel. Then, if the hooks were found, it asks Domestication
 * Innovation to sync that tag and run its enchant update.
 */
package com.zenmevio.auramonster.helpers;

import java.lang.reflect.Method;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

public final class AuraDomesticationInnovationCompat {
	private static final String CITADEL_ENTITY_DATA = "com.github.alexthe666.citadel.server.entity.CitadelEntityData";
	private static final String DI_TAMEABLE_UTILS = "com.github.alexthe668.domesticationinnovation.server.entity.TameableUtils";
	private static Method getCitadelTag;
	private static Method setCitadelTag;
	private static Method syncDiTag;
	private static Method updateDiEnchants;
	private static boolean lookedUpCitadel;
	private static boolean lookedUpDi;

	private AuraDomesticationInnovationCompat() {
	}

	/**
	 * Returns a copy of the tag, or an empty tag when the entity is null, Citadel is unavailable
	 * or the call fails, so callers never receive null.
	 */
	public static CompoundTag capture(LivingEntity entity) {
		Method getter = getCitadelGetter();
		if (entity == null || getter == null)
			return new CompoundTag();
		try {
			Object result = getter.invoke(null, entity);
			return result instanceof CompoundTag compound ? compound.m_6426_() : new CompoundTag();
		} catch (ReflectiveOperationException | RuntimeException ignored) {
			return new CompoundTag();
		}
	}

	public static void restore(LivingEntity entity, CompoundTag saved) {
		// An empty saved tag is treated as nothing to restore and skipped before any lookup.
		if (entity == null || saved == null || saved.m_128456_())
			return;
		Method setter = getCitadelSetter();
		if (setter == null)
			return;
		CompoundTag copy = saved.m_6426_();
		try {
			setter.invoke(null, entity, copy);
			Method sync = getDiSync();
			if (sync != null)
				sync.invoke(null, entity, copy);
			Method update = getDiEnchantUpdate();
			if (update != null)
				update.invoke(null, null, entity);
		} catch (ReflectiveOperationException | RuntimeException ignored) {
			// Optional compatibility hooks; failures are ignored.
		}
	}

	private static Method getCitadelGetter() {
		lookupCitadel();
		return getCitadelTag;
	}

	private static Method getCitadelSetter() {
		lookupCitadel();
		return setCitadelTag;
	}

	private static Method getDiSync() {
		lookupDi();
		return syncDiTag;
	}

	private static Method getDiEnchantUpdate() {
		lookupDi();
		return updateDiEnchants;
	}

	private static void lookupCitadel() {
		if (lookedUpCitadel)
			return;
		// Set before the attempt, so a missing class is searched for only once.
		lookedUpCitadel = true;
		try {
			Class<?> citadel = Class.forName(CITADEL_ENTITY_DATA);
			getCitadelTag = citadel.getMethod("getOrCreateCitadelTag", LivingEntity.class);
			setCitadelTag = citadel.getMethod("setCitadelTag", LivingEntity.class, CompoundTag.class);
		} catch (ReflectiveOperationException | LinkageError ignored) {
			getCitadelTag = null;
			setCitadelTag = null;
		}
	}

	private static void lookupDi() {
		if (lookedUpDi)
			return;
		lookedUpDi = true;
		try {
			Class<?> utils = Class.forName(DI_TAMEABLE_UTILS);
			// Uses getDeclaredMethod plus setAccessible because these methods need not be public,
			// unlike the Citadel ones found with getMethod.
			syncDiTag = utils.getDeclaredMethod("sync", LivingEntity.class, CompoundTag.class);
			syncDiTag.setAccessible(true);
			updateDiEnchants = utils.getDeclaredMethod("onUpdateEnchants", Map.class, LivingEntity.class);
			updateDiEnchants.setAccessible(true);
		} catch (ReflectiveOperationException | LinkageError ignored) {
			syncDiTag = null;
			updateDiEnchants = null;
		}
	}
}
