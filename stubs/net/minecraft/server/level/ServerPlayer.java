// Stand-in for Minecraft's ServerPlayer (not served here): plain replacement written from this mod's callers.
package net.minecraft.server.level;

import java.util.List;
import java.util.ArrayList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
	private static final Logger LOGGER = LoggerFactory.getLogger("ServerPlayer");
	public final MinecraftServer f_8924_;
	public ServerGamePacketListenerImpl f_8906_;
	public final ServerPlayerGameMode f_8941_ = new ServerPlayerGameMode();
	private boolean disconnected;

	public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
		super(level, level.m_220360_(), 0.0F, profile);
		this.f_8924_ = server;
		new ServerGamePacketListenerImpl(this);
	}

	public ServerLevel m_284548_() {
		return (ServerLevel) m_9236_();
	}

	@Override
	public boolean m_20310_(int level) {
		return f_8924_.m_6846_().m_11303_(m_36316_()) || level <= 0;
	}

	public boolean m_9232_() {
		return disconnected;
	}

	public void m_9230_() {
		this.disconnected = true;
	}

	/** What reached this player's screen, as "chat: text" or "action bar: text" (read by the host and its tests). */
	public final List<String> received = new ArrayList<>();

	/** Chat and action bar lines go to the game's log, where the player's script can read them. */
	@Override
	public void m_5661_(Component message, boolean overlay) {
		received.add((overlay ? "action bar: " : "chat: ") + message.getString());
		LOGGER.info("[{}] {}: {}", overlay ? "action bar" : "chat", m_36316_().getName(), message.getString());
	}

	/** Command feedback shows in the player's chat. */
	@Override
	public void m_213846_(Component message) {
		m_5661_(message, false);
	}

	/** Moves to the spot, changing level (with Forge's dimension events) when it is another one. */
	public void m_8999_(ServerLevel target, double x, double y, double z, float yRot, float xRot) {
		ServerLevel from = m_284548_();
		if (target == from) {
			f_8906_.m_9774_(x, y, z, yRot, xRot);
			return;
		}
		if (MinecraftForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(this, target.m_46472_())))
			return;
		from.removeEntity(this);
		setLevel(target);
		m_7678_(x, y, z, yRot, xRot);
		target.m_7967_(this);
		MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.m_46472_(),
				target.m_46472_()));
	}

	@Override
	public void m_6667_(DamageSource source) {
		die(source);
	}

	/** Forge's death event, then the combat tracker's death message goes to every player. */
	public void die(DamageSource source) {
		if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source)))
			return;
		Component message = m_21231_().getDeathMessage();
		for (ServerPlayer player : f_8924_.m_6846_().m_11314_())
			player.m_5661_(message, false);
		this.f_20890_ = true;
		dropAllDeathLoot(source);
	}

	@Override
	protected void tickDeath() {
		// A dead player stays until the player list respawns a fresh copy.
		f_20919_++;
	}
}
