// Stand-in for Minecraft's LocalPlayer (not served here): plain replacement written from this mod's callers.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkLoopback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The player this client controls; its input comes from the movement keys. */
public class LocalPlayer extends AbstractClientPlayer {
	private static final Logger LOGGER = LoggerFactory.getLogger(LocalPlayer.class);

	public Input f_108618_ = new Input();

	public LocalPlayer(ClientLevel level, GameProfile profile) {
		super(level, profile);
	}

	/** Reads the keys into the input before the player ticks. */
	@Override
	public void m_8119_() {
		f_108618_.tick(Minecraft.m_91087_().f_91066_);
		m_20260_(f_108618_.f_108573_);
		m_6862_(f_108618_.f_108572_);
		super.m_8119_();
	}

	/** The death screen's respawn request: the server's player list replaces the dead player. */
	public void respawn() {
		NetworkLoopback.serverThread.execute(() -> {
			ServerPlayer player = NetworkLoopback.clientPlayer.get();
			player.f_8924_.m_6846_().m_11236_(player, false);
		});
	}

	/** Chat lines and action-bar messages go to the log. */
	@Override
	public void m_5661_(Component message, boolean overlay) {
		LOGGER.info("[{}] {}", overlay ? "action bar" : "chat", message.getString());
	}
}
