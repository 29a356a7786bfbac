package com.zenmevio.auramonster;

import static com.zenmevio.auramonster.GameFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.systems.RenderSystem;
import com.zenmevio.auramonster.mixins.EntitySharedFlagsAccessor;
import com.zenmevio.auramonster.network.AuraMonsterModVariables;
import com.zenmevio.auramonster.network.TabooSceneMessage;

import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

import zenmevio.network.ZenmevioModVariables;


/** Job 19: the mixins into vanilla classes (targeting, Warden, death message, entity flags, fog and sky). */
class VanillaHooksTest {
	private static final EntityType<Creeper> CREEPER = EntityType.Builder.<Creeper>m_20704_(Creeper::new, MobCategory.MISC)
			.m_20699_(0.6F, 1.7F).m_20712_("creeper");
	private static final EntityType<Warden> WARDEN = EntityType.Builder.<Warden>m_20704_(Warden::new, MobCategory.MISC)
			.m_20699_(0.9F, 2.9F).m_20712_("warden");

	@Test
	void job19_shamakHidesItsCasterFromMobsAndTheWarden() throws Exception {
		auraMonster(100000);
		dismissBeatrice();
		int x = 7000, z = 7000;
		standAt(x, z);
		Creeper creeper = spawn(CREEPER, x + 0.5, 100, z + 7.5);
		Warden warden = spawn(WARDEN, x + 5.5, 100, z + 0.5);
		try {
			tick(1);
			assertSame(player(), creeper.m_5448_(), "without Shamak the creeper targets Dev");
			onServer(p -> creeper.m_6710_(null));

			cast(116);
			for (int i = 0; i < 70; i++) {
				tick(1);
				assertNull(creeper.m_5448_(), "tick " + i + ": Shamak hides Dev from the creeper");
			}
			assertNull(warden.m_5448_(), "the Warden grows no anger at Dev");
		} finally {
			onServer(p -> {
				creeper.m_146870_();
				warden.m_146870_();
			});
			tick(1);
			command("/zenmevio ResetCooldown Dev");
		}
	}

	@Test
	void job19_returnByDeathBacklashDeathSaysILoveYou() throws Exception {
		game();
		// another technique, so passive Return by Death does not undo the death
		command("/zenmevio Addon SetTechnique Dev Flame");
		tick(2);
		standAt(7200, 7000);
		try {
			onServer(p -> {
				p.getPersistentData().m_128379_("AuraRbdBacklashDeathMessage", true);
				p.m_6469_(p.m_269291_().m_269264_(), 1000.0F);
			});
			assertTrue(player().m_21224_(), "Dev died");
			assertTrue(player().received.contains("chat: i love you dev"), player().received.toString());
			assertFalse(player().getPersistentData().m_128441_("AuraRbdBacklashDeathMessage"), "for this one death only");
		} finally {
			respawnIfDead();
			command("/zenmevio SetTechnique AuraMonster Dev");
			tick(2);
		}
	}

	@Test
	void job19_corLeonisGlowIsShownOnlyToTheCaster() throws Exception {
		auraMonster(100000);
		dismissBeatrice();
		int x = 7400, z = 7000;
		standAt(x, z);
		Rabbit ally = serverGet(p -> {
			Rabbit rabbit = EntityType.f_20517_.m_20615_(p.m_284548_());
			rabbit.m_7678_(x + 0.5, 100, z + 4.5, 0.0F, 0.0F);
			p.m_284548_().m_7967_(rabbit);
			return rabbit;
		});
		try {
			cast(117);
			tick(12);
			assertEquals(ally.m_20149_(), AuraMonsterModVariables.get(player()).markedAllyUUID);
			byte flags = serverGet(p -> ally.m_20088_().m_135370_(EntitySharedFlagsAccessor.aura_monster_ct$sharedFlags()));
			assertEquals(0, flags & (1 << 6), "the glow goes to the caster's client alone, not into the rabbit's own flags");
		} finally {
			onServer(p -> ally.m_146870_());
			tick(3);
			command("/zenmevio ResetCooldown Dev");
		}
	}

	@Test
	void job19_returnByDeathBlindnessClosesTheSkyFog() throws Exception {
		game();
		try {
			onServer(p -> AuraMonsterMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> p),
					new TabooSceneMessage(400, -1, 300, 6.0F, 0x2B004F)));
			tick(150);
			// a frame's sky fog, as the level renderer sets it up
			FogRenderer.setupFog(game().client.f_91063_.m_109153_(), FogRenderer.FogMode.FOG_SKY, 192.0F, false, 1.0F);
			assertEquals(0.0F, RenderSystem.getShaderFogStart(), 1e-4);
			assertEquals(6.0F * 0.8F, RenderSystem.getShaderFogEnd(), 0.05F, "the sky closes in with the blindness");
		} finally {
			onServer(p -> AuraMonsterMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> p),
					new TabooSceneMessage(1, -1, 1, 256.0F, 0x2B004F)));
			tick(3);
		}
		FogRenderer.setupFog(game().client.f_91063_.m_109153_(), FogRenderer.FogMode.FOG_SKY, 192.0F, false, 1.0F);
		assertEquals(192.0F, RenderSystem.getShaderFogEnd(), 1e-3, "vanilla sky fog once the scene is over");
	}

	// --- helpers ---

	private interface ServerWork<T> {
		T run(ServerPlayer player) throws Exception;
	}

	private interface ServerAction {
		void run(ServerPlayer player) throws Exception;
	}

	private static <T> T serverGet(ServerWork<T> work) throws Exception {
		return game().onServer(() -> work.run(player()));
	}

	private static void onServer(ServerAction work) throws Exception {
		game().onServer(() -> {
			work.run(player());
			return null;
		});
	}

	private static <T extends Mob> T spawn(EntityType<T> type, double x, double y, double z) throws Exception {
		return serverGet(p -> {
			T mob = type.m_20615_(p.m_284548_());
			mob.m_7678_(x, y, z, 0.0F, 0.0F);
			p.m_284548_().m_7967_(mob);
			return mob;
		});
	}

	private static void respawnIfDead() throws Exception {
		if (player().m_21224_() || !player().m_6084_()) {
			onServer(p -> p.m_20194_().m_6846_().m_11236_(p, false));
			tick(2);
		}
	}

	private static void dismissBeatrice() throws Exception {
		onServer(p -> {
			ZenmevioModVariables.PlayerVariables vars = ZenmevioModVariables.get(p);
			vars.Chant = false;
			vars.Flow = false;
			vars.syncPlayerVariables(p);
			p.m_20260_(false);
		});
		if (!AuraMonsterModVariables.get(player()).beatriceUUID.isEmpty()) {
			command("/zenmevio ResetCooldown Dev");
			onServer(p -> p.m_20260_(true));
			cast(113);
			tick(3);
			onServer(p -> p.m_20260_(false));
			command("/zenmevio ResetCooldown Dev");
		}
		assertTrue(AuraMonsterModVariables.get(player()).beatriceUUID.isEmpty(), "Beatrice dismissed");
	}

	/** Dev stands on a stone floor at (x, 100, z), looking along +z. */
	private static void standAt(int x, int z) throws Exception {
		onServer(p -> {
			for (int dx = -10; dx <= 10; dx++)
				for (int dz = -10; dz <= 10; dz++)
					p.m_284548_().m_7731_(new BlockPos(x + dx, 99, z + dz), Blocks.f_50069_.m_49966_(), 3);
			p.f_8906_.m_9774_(x + 0.5, 100, z + 0.5, 0.0F, 0.0F);
			p.received.clear();
		});
		tick(1);
	}
}
