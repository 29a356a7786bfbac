// Stand-in for Minecraft's DeathScreen (not served here): plain replacement written from this mod's callers.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/** Shown while the local player is dead. */
public class DeathScreen extends Screen {
	public DeathScreen(Component causeOfDeath, boolean hardcore) {
		super(Component.m_237113_(hardcore ? "Game Over!" : "You Died!"));
	}
}
