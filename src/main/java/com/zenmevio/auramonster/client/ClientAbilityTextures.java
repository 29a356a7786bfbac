/*
 * Holds static client state that swaps GUI texture locations through redirect. While the sheet
 * flag is on, redirect maps the base abilities.png or any of the six aura sheets to the currently
 * chosen aura sheet. While the icon flag is on, it maps the base technique icon to the aura icon.
 * The execute overloads set both flags and pick the sheet from the beako, flow and chant booleans;
 * restore clears both flags and resets the sheet to the plain aura one. The state is shared by
 * every caller, and redirect returns its input unchanged until execute has run.
 */
package com.zenmevio.auramonster.client;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class ClientAbilityTextures {
	private static final ResourceLocation BASE_ABILITIES = new ResourceLocation("zenmevio",
			"textures/screens/abilities.png");
	private static final ResourceLocation BASE_TECHNIQUE_ICON = new ResourceLocation("zenmevio",
			"textures/screens/customtechicon.png");
	private static final ResourceLocation AURA_ABILITIES = new ResourceLocation("aura_monster_ct",
			"textures/screens/abilities.png");
	private static final ResourceLocation AURA_BEAKO_ABILITIES = new ResourceLocation("aura_monster_ct",
			"textures/screens/abilities_beako.png");
	private static final ResourceLocation AURA_FLOW_ABILITIES = new ResourceLocation("aura_monster_ct",
			"textures/screens/abilities_flow.png");
	private static final ResourceLocation AURA_BEAKO_FLOW_ABILITIES = new ResourceLocation("aura_monster_ct",
			"textures/screens/abilities_beako_flow.png");
	private static final ResourceLocation AURA_BEAKO_CHANT_ABILITIES = new ResourceLocation("aura_monster_ct",
			"textures/screens/abilities_beako_chant.png");
	private static final ResourceLocation AURA_BEAKO_FLOW_CHANT_ABILITIES = new ResourceLocation("aura_monster_ct",
			"textures/screens/abilities_beako_flow_chant.png");
	private static final ResourceLocation AURA_TECHNIQUE_ICON = new ResourceLocation("aura_monster_ct",
			"textures/screens/customtechniqueicon.png");
	/**
	 * Lookup list for isAbilityTexture, so a location that is already one of the aura variants is
	 * also replaced by the current choice.
	 */
	private static final ResourceLocation[] AURA_ABILITY_TEXTURES = new ResourceLocation[] {AURA_ABILITIES,
			AURA_BEAKO_ABILITIES, AURA_FLOW_ABILITIES, AURA_BEAKO_FLOW_ABILITIES,
			AURA_BEAKO_CHANT_ABILITIES, AURA_BEAKO_FLOW_CHANT_ABILITIES};

	private static boolean abilitySheetActive;
	private static boolean techniqueIconActive;
	private static ResourceLocation currentAbilityTexture = AURA_ABILITIES;

	private ClientAbilityTextures() {
	}

	public static void execute(LevelAccessor world, Entity entity) {
		execute(world, entity, false, false);
	}

	public static void execute(LevelAccessor world, Entity entity, boolean beako) {
		execute(world, entity, beako, false);
	}

	/**
	 * This overload turns the sheet redirect on; chant is false in every overload except the
	 * six-argument one.
	 */
	public static void execute(LevelAccessor world, Entity entity, boolean beako, boolean flow) {
		execute(world, entity, beako, flow, false, true);
	}

	public static void execute(LevelAccessor world, Entity entity, boolean beako, boolean flow, boolean abilitySheet) {
		execute(world, entity, beako, flow, false, abilitySheet);
	}

	public static void execute(LevelAccessor world, Entity entity, boolean beako, boolean flow, boolean chant,
			boolean abilitySheet) {
		// A null entity, or a world whose m_5776_() is false, leaves the previous state in place.
		if (entity == null || !world.m_5776_())
			return;
		abilitySheetActive = abilitySheet;
		// The icon redirect is switched on every time, even when abilitySheet is false.
		techniqueIconActive = true;
		currentAbilityTexture = abilityTexture(beako, flow, chant);
	}

	public static void restore(LevelAccessor world, Entity entity) {
		if (entity == null || !world.m_5776_())
			return;
		restore();
	}

	/**
	 * Unconditional form; the tick handler calls it when there is no local player and so no world
	 * or entity to check.
	 */
	public static void restore() {
		abilitySheetActive = false;
		techniqueIconActive = false;
		currentAbilityTexture = AURA_ABILITIES;
	}

	/**
	 * Null in gives null out. The sheet check runs first; for example, with beako and flow on, the
	 * base abilities.png becomes abilities_beako_flow.png.
	 */
	public static ResourceLocation redirect(ResourceLocation original) {
		if (original == null)
			return null;
		if (abilitySheetActive && isAbilityTexture(original))
			return currentAbilityTexture;
		if (techniqueIconActive && BASE_TECHNIQUE_ICON.equals(original))
			return AURA_TECHNIQUE_ICON;
		return original;
	}

	/**
	 * Checks run from most to least specific, and chant only counts together with beako. So flow
	 * plus chant without beako gives the flow sheet, and chant alone gives the plain sheet.
	 */
	private static ResourceLocation abilityTexture(boolean beako, boolean flow, boolean chant) {
		if (beako && flow && chant)
			return AURA_BEAKO_FLOW_CHANT_ABILITIES;
		if (beako && chant)
			return AURA_BEAKO_CHANT_ABILITIES;
		if (beako && flow)
			return AURA_BEAKO_FLOW_ABILITIES;
		if (beako)
			return AURA_BEAKO_ABILITIES;
		if (flow)
			return AURA_FLOW_ABILITIES;
		return AURA_ABILITIES;
	}

	private static boolean isAbilityTexture(ResourceLocation location) {
		if (BASE_ABILITIES.equals(location))
			return true;
		for (ResourceLocation texture : AURA_ABILITY_TEXTURES) {
			if (texture.equals(location))
				return true;
		}
		return false;
	}
}
