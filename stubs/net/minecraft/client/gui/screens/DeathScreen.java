// Stand-in for Minecraft's DeathScreen (not served here): plain replacement written from this mod's callers.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** Shown while the local player is dead; its button asks for the respawn. */
public class DeathScreen extends Screen {
	public DeathScreen(Component causeOfDeath, boolean hardcore) {
		super(Component.m_237113_(hardcore ? "Game Over!" : "You Died!"));
	}

	@Override
	protected void m_7856_() {
		m_142416_(Button.m_253074_(Component.m_237113_("Respawn"), button -> {
			f_96541_.f_91074_.respawn();
			button.f_93623_ = false;
		}).m_252987_(f_96543_ / 2 - 100, f_96544_ / 4 + 72, 200, 20).m_253136_());
	}
}
