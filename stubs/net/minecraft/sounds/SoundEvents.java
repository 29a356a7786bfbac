// Stand-in for Minecraft's SoundEvents (not served here): plain replacement written from this mod's callers.
package net.minecraft.sounds;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * The vanilla sounds the mod names, registered in the sound registry when this class loads. The
 * fields' vanilla ids are not known here, so each is registered under its field name; the sounds
 * the mod looks up by id string are registered under those ids.
 */
public class SoundEvents {
	private static final Registry<SoundEvent> REGISTRY = new Registry<>(ResourceKey.m_135788_(new ResourceLocation("sound_event")));

	public static final SoundEvent f_11668_ = register("f_11668_");
	public static final SoundEvent f_11678_ = register("f_11678_");
	public static final SoundEvent f_11679_ = register("f_11679_");
	public static final SoundEvent f_11713_ = register("f_11713_");
	public static final SoundEvent f_11736_ = register("f_11736_");
	public static final SoundEvent f_11847_ = register("f_11847_");
	public static final SoundEvent f_11852_ = register("f_11852_");
	public static final SoundEvent f_11862_ = register("f_11862_");
	public static final SoundEvent f_11887_ = register("f_11887_");
	public static final SoundEvent f_11913_ = register("f_11913_");
	public static final SoundEvent f_11932_ = register("f_11932_");
	public static final SoundEvent f_11983_ = register("f_11983_");
	public static final SoundEvent f_11985_ = register("f_11985_");
	public static final SoundEvent f_12286_ = register("f_12286_");
	public static final SoundEvent f_12287_ = register("f_12287_");
	public static final SoundEvent f_12288_ = register("f_12288_");
	public static final SoundEvent f_12326_ = register("f_12326_");
	public static final SoundEvent f_12346_ = register("f_12346_");
	public static final SoundEvent f_12376_ = register("f_12376_");
	public static final SoundEvent f_12442_ = register("f_12442_");
	public static final SoundEvent f_12514_ = register("f_12514_");
	public static final SoundEvent f_12517_ = register("f_12517_");
	public static final SoundEvent f_12520_ = register("f_12520_");
	public static final SoundEvent f_144243_ = register("f_144243_");
	public static final SoundEvent f_144245_ = register("f_144245_");
	public static final SoundEvent f_215750_ = register("f_215750_");
	public static final SoundEvent f_215762_ = register("f_215762_");
	public static final SoundEvent f_215771_ = register("f_215771_");
	public static final SoundEvent f_215772_ = register("f_215772_");
	public static final SoundEvent f_215778_ = register("f_215778_");
	public static final SoundEvent f_215780_ = register("f_215780_");

	static {
		register("block.amethyst_block.chime");
		register("block.anvil.place");
		register("block.portal.ambient");
		register("entity.arrow.shoot");
		register("entity.generic.hurt");
		register("entity.guardian.attack");
		register("entity.rabbit.ambient");
		register("entity.rabbit.jump");
		register("item.totem.use");
	}

	private static SoundEvent register(String id) {
		return Registry.m_122961_(REGISTRY, id, SoundEvent.m_262824_(new ResourceLocation(id)));
	}
}
