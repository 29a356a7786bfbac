// Stand-in for Minecraft's RemotePlayer (not served here): plain replacement written from the host's mirror.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;

/** Another player, as this client sees it. */
public class RemotePlayer extends AbstractClientPlayer {
	public RemotePlayer(ClientLevel level, GameProfile profile) {
		super(level, profile);
	}

	/** Messages go to that player's own client, not this one. */
	@Override
	public void m_5661_(Component message, boolean overlay) {
	}
}
