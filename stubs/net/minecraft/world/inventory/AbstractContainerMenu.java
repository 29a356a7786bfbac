// Stand-in for Minecraft's AbstractContainerMenu (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;

/** A menu a player has open; the player's containerMenu field points at it. */
public abstract class AbstractContainerMenu {
	public final int f_38840_;

	protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
		this.f_38840_ = containerId;
	}

	public abstract boolean m_6875_(Player player);
}
