// Stand-in for Minecraft's AbstractClientPlayer (not served here): plain replacement written from this mod's callers.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/** A player as the client sees it. */
public abstract class AbstractClientPlayer extends Player {
	private static final ResourceLocation WIDE_SKIN = new ResourceLocation("minecraft", "textures/entity/player/wide/steve.png");
	private static final ResourceLocation SLIM_SKIN = new ResourceLocation("minecraft", "textures/entity/player/slim/alex.png");

	protected AbstractClientPlayer(ClientLevel level, GameProfile profile) {
		super(level, new BlockPos(0, 0, 0), 0.0F, profile);
	}

	/** No skins are downloaded: the default skin, wide or slim by the UUID's hash. */
	public ResourceLocation m_108560_() {
		return (m_20148_().hashCode() & 1) == 0 ? WIDE_SKIN : SLIM_SKIN;
	}
}
