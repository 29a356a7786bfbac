/*
 * Redirects the combat tracker's death-message lookup inside ServerPlayer.die. When the player's
 * persistent data carries the AuraRbdBacklashDeathMessage flag, a built message is returned in
 * place of the tracker's, and otherwise the tracker's own message passes through. A TAIL hook on
 * die touches the same key again, so the flag does not carry into a later death.
 */
package com.zenmevio.auramonster.mixins;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.CombatTracker;
import net.minecraft.world.damagesource.DamageSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces the vanilla death message with "i love you &lt;name&gt;" when the
 * RBD backlash flagged the player for it.
 */
@Mixin(ServerPlayer.class)
public abstract class ServerPlayerDeathMessageMixin {
	@Redirect(method = "die", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/damagesource/CombatTracker;getDeathMessage()Lnet/minecraft/network/chat/Component;"))
	private Component aura_monster_ct$tabooDeathMessage(CombatTracker tracker) {
		ServerPlayer player = (ServerPlayer) (Object) this;
		if (player.getPersistentData().m_128471_("AuraRbdBacklashDeathMessage")) {
			// The key is dropped before the message is built, so only this death uses the
			// replacement.
			player.getPersistentData().m_128473_("AuraRbdBacklashDeathMessage");
			// Locale.ROOT keeps the lower-casing independent of the server's default locale.
			String name = player.m_36316_().getName().toLowerCase(Locale.ROOT);
			return Component.m_237119_()
					.m_7220_(Component.m_237113_("i love you").m_130940_(ChatFormatting.BOLD))
					.m_7220_(Component.m_237113_(" " + name).m_130938_(style -> style.m_131136_(false)));
		}
		// Unflagged players get the tracker's message unchanged.
		return tracker.m_19293_();
	}

	@Inject(method = "die", at = @At("TAIL"))
	private void aura_monster_ct$clearTabooDeathMessage(DamageSource source, CallbackInfo ci) {
		((ServerPlayer) (Object) this).getPersistentData().m_128473_("AuraRbdBacklashDeathMessage");
	}
}
