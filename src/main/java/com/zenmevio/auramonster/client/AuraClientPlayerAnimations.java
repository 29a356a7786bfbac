/*
 * Registers an animation layer for each player at client setup, then plays named keyframe
 * animations on that layer when asked. play finds the player entity by id and fetches its layer.
 * It then either fades the layer to nothing or fades in the named animation.
 */
package com.zenmevio.auramonster.client;

import dev.kosmx.playerAnim.api.firstPerson.FirstPersonConfiguration;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractFadeModifier;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.util.Ease;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationFactory;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "aura_monster_ct", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class AuraClientPlayerAnimations {
	/**
	 * The same key registers the layer factory and later fetches the layer in play, so the two
	 * must match.
	 */
	private static final ResourceLocation LAYER = new ResourceLocation("aura_monster_ct",
			"player_animation");
	private static final int FADE_TICKS = 8;

	private AuraClientPlayerAnimations() {
	}

	/**
	 * Runs on the mod bus during client setup. The factory gives each player an empty
	 * ModifierLayer at priority 1000.
	 */
	@SubscribeEvent
	public static void setup(FMLClientSetupEvent event) {
		PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(LAYER, 1000,
				player -> new ModifierLayer());
	}

	/**
	 * Returns without effect when f_91073_ is null, when the id is not an AbstractClientPlayer, or
	 * when that player has no layer.
	 */
	public static void play(int entityId, String animationName, boolean replaceCurrent) {
		ClientLevel level = Minecraft.m_91087_().f_91073_;
		if (level == null)
			return;
		Entity entity = level.m_6815_(entityId);
		if (!(entity instanceof AbstractClientPlayer player))
			return;
		ModifierLayer layer = (ModifierLayer) PlayerAnimationAccess.getPlayerAssociatedData(player).get(LAYER);
		if (layer == null)
			return;
		// A null or empty name stops the current animation by fading to a null animation over
		// FADE_TICKS.
		if (animationName == null || animationName.isEmpty()) {
			layer.replaceAnimationWithFade(AbstractFadeModifier.standardFadeIn(FADE_TICKS, Ease.OUTSINE), null);
			return;
		}
		// When replaceCurrent is false, an animation that is already playing is never interrupted.
		if (!replaceCurrent && layer.isActive())
			return;
		// The name is looked up in the mod's namespace, so "spin" becomes aura_monster_ct:spin. An
		// unknown name does nothing.
		KeyframeAnimation animation = PlayerAnimationRegistry
				.getAnimation(new ResourceLocation("aura_monster_ct", animationName));
		if (animation == null)
			return;
		// In first person the animated model shows both arms but hides held items.
		FirstPersonConfiguration cfg = new FirstPersonConfiguration()
				.setShowRightArm(true)
				.setShowLeftArm(true)
				.setShowRightItem(false)
				.setShowLeftItem(false);
		layer.replaceAnimationWithFade(
				AbstractFadeModifier.standardFadeIn(FADE_TICKS, Ease.OUTSINE),
				new KeyframeAnimationPlayer(animation)
						.setFirstPersonMode(FirstPersonMode.THIRD_PERSON_MODEL)
						.setFirstPersonConfiguration(cfg));
	}
}
