/*
 * Starts and stops a named player animation on clients by sending the entity's id to everyone
 * tracking it and to itself. Calls on a non-server level do nothing. Each play or stop writes a
 * new token into the entity's persistent data. A timed play captures its token, so its delayed
 * stop runs only if no later play or stop has replaced it. Stopping sends an empty animation name
 * with override set.
 */
package com.zenmevio.auramonster.helpers;

import com.zenmevio.auramonster.AuraMonsterMod;
import com.zenmevio.auramonster.network.AuraPlayerAnimationMessage;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.PacketDistributor;

public final class AuraPlayerAnimations {
	public static final String INVISIBLE_PROVIDENCE = "invisible_providence";
	public static final String IP_GRAB = "ip_grab";
	public static final String IP_THROW = "ip_throw";
	public static final String AURA = "aura";
	public static final String SUPERAURA = "superaura";
	private static final String TOKEN_KEY = "AuraPlayerAnimationToken";

	private AuraPlayerAnimations() {
	}

	public static void play(Entity entity, String animation, boolean override) {
		if (entity == null || animation == null || animation.isEmpty()
				|| !(entity.m_9236_() instanceof ServerLevel))
			return;
		nextToken(entity);
		send(entity, animation, override);
	}

	public static void playTimed(Entity entity, String animation, boolean override, int durationTicks) {
		if (entity == null || animation == null || animation.isEmpty()
				|| !(entity.m_9236_() instanceof ServerLevel))
			return;
		int token = nextToken(entity);
		send(entity, animation, override);
		if (durationTicks <= 0)
			return;
		// If the entity no longer passes m_6084_, or another call has changed the token, the
		// queued stop does nothing and the newer animation keeps running.
		AuraMonsterMod.queueServerWork(durationTicks, () -> {
			if (entity.m_6084_() && entity.getPersistentData().m_128451_(TOKEN_KEY) == token)
				stop(entity);
		});
	}

	public static void stop(Entity entity) {
		if (entity == null || !(entity.m_9236_() instanceof ServerLevel))
			return;
		nextToken(entity);
		send(entity, "", true);
	}

	private static void send(Entity entity, String animation, boolean override) {
		AuraMonsterMod.PACKET_HANDLER.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity),
				new AuraPlayerAnimationMessage(entity.m_19879_(), animation, override));
	}

	// Token stays positive and never 0, so a pending timed stop only fires for its own animation
	private static int nextToken(Entity entity) {
		// The mask wraps the counter within 30 bits. For example, a stored 0x3fffffff becomes
		// 0x40000000 & 0x3fffffff = 0, which is then replaced by 1.
		int token = (entity.getPersistentData().m_128451_(TOKEN_KEY) + 1) & 0x3fffffff;
		if (token == 0)
			token = 1;
		entity.getPersistentData().m_128405_(TOKEN_KEY, token);
		return token;
	}
}
