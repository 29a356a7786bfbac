/*
 * Spawns server-side particle effects and short-lived block_display animations for the mod's
 * abilities. Each public method resolves a ServerLevel through server() and does nothing when
 * there is none. Particle shapes come from ring, verticalRing and spiralLine. The shockwave and
 * lift effects work in two steps. First they sample ground positions with groundBlock. Then a
 * spawn helper queues a summon, one or more data merge commands and a kill through
 * AuraMonsterMod.queueServerWork, and each display is tied to its commands by a random tag. Sizes
 * and counts come from AuraBalance keys. The only shared state is the constant dust options and
 * the level's random source.
 */
package com.zenmevio.auramonster.helpers;

import com.zenmevio.auramonster.AuraMonsterMod;
import com.zenmevio.auramonster.balance.AuraBalance;
import com.zenmevio.auramonster.init.AuraMonsterModParticleTypes;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class AuraMonsterVfx {
	/**
	 * Each dust option is an RGB colour with components from 0 to 1 plus a size, and one instance
	 * is reused by every call.
	 */
	private static final DustParticleOptions YIN = new DustParticleOptions(new Vector3f(0.15F, 0.03F, 0.25F), 1.35F);
	private static final DustParticleOptions YIN_SOFT = new DustParticleOptions(new Vector3f(0.33F, 0.16F, 0.55F), 1.05F);
	private static final DustParticleOptions BLACK = new DustParticleOptions(new Vector3f(0.0F, 0.0F, 0.0F), 2.4F);
	private static final DustParticleOptions CONTRACT = new DustParticleOptions(new Vector3f(0.95F, 0.72F, 0.3F), 1.1F);
	private static final DustParticleOptions ICE = new DustParticleOptions(new Vector3f(0.62F, 0.88F, 1.0F), 1.1F);
	private static final DustParticleOptions BLOOD = new DustParticleOptions(new Vector3f(0.42F, 0.02F, 0.05F), 1.15F);
	private static final DustParticleOptions HEART_RED = new DustParticleOptions(new Vector3f(1.00F, 0.02F, 0.06F), 1.65F);

	/**
	 * Private constructor so the class is used only through its static methods.
	 */
	private AuraMonsterVfx() {
	}

	public static void subaruPose(Entity caster) {
		ServerLevel server = server(caster);
		if (server == null) {
			return;
		}
		// The centre is raised by 0.55 of the value from m_20206_. The ground ring sits just 0.08
		// above the position so it is not drawn inside the floor.
		Vec3 center = caster.m_20182_().m_82520_(0.0, caster.m_20206_() * 0.55, 0.0);
		ring(server, caster.m_20182_().m_82520_(0.0, 0.08, 0.0), 1.65, CONTRACT, 58);
		// The vertical ring is oriented from the caster's m_20154_ vector, so it faces the same
		// way as the caster.
		verticalRing(server, center, caster.m_20154_(), 1.05, HEART_RED, 36);
		server.m_8767_(ParticleTypes.f_123767_, center.f_82479_, center.f_82480_, center.f_82481_, 44, 0.55, 0.72, 0.55, 0.08);
		server.m_8767_(ParticleTypes.f_123810_, center.f_82479_, center.f_82480_ + 0.2, center.f_82481_, 26, 0.42, 0.50, 0.42, 0.035);
	}

	public static void beakoSpark(Entity owner, Entity beatrice, LivingEntity target) {
		ServerLevel server = server(owner);
		if (server == null || beatrice == null || target == null) {
			return;
		}
		// The spiral starts 0.75 above the beatrice entity and ends 0.55 of the way up the target,
		// with 17 points because spiralLine includes both ends.
		Vec3 start = beatrice.m_20182_().m_82520_(0.0, 0.75, 0.0);
		Vec3 end = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.55, 0.0);
		spiralLine(server, start, end, YIN_SOFT, 16, 0.12, 0.65);
		server.m_8767_(ParticleTypes.f_123810_, end.f_82479_, end.f_82480_, end.f_82481_, 8, 0.18, 0.24, 0.18, 0.035);
	}

	public static void invisibleProvidenceGrip(Entity caster, LivingEntity target, Vec3 hold, int tick) {
		ServerLevel server = server(caster);
		if (server == null || target == null) {
			return;
		}
		Vec3 center = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.55, 0.0);
		// A null hold falls back to the target centre, so the last burst still has a position.
		Vec3 focus = hold == null ? center : hold;
		// The radius pulses between 0.44 and 0.60 as tick grows. For example, tick 9 gives
		// sin(1.62) of about 1.0, so the radius is about 0.60.
		double pulse = 0.52 + Math.sin(tick * 0.18) * 0.08;
		ring(server, center, pulse, YIN, 30);
		verticalRing(server, center, target.m_20154_(), pulse * 0.78, YIN_SOFT, 24);
		// Five claw points sit 0.4π (72°) apart, so together they cover one full turn. Their
		// radius alternates between 0.42 and 0.54, and their height climbs from -0.35 to 0.37 in
		// 0.18 steps. The tick * 0.11 term turns the whole set between calls.
		for (int i = 0; i < 5; i++) {
			double angle = tick * 0.11 + i * Math.PI * 0.4;
			double radius = 0.42 + (i % 2) * 0.12;
			Vec3 claw = center.m_82520_(Math.cos(angle) * radius, -0.35 + i * 0.18, Math.sin(angle) * radius);
			server.m_8767_(YIN, claw.f_82479_, claw.f_82480_, claw.f_82481_, 3, 0.025, 0.025, 0.025, 0.0);
			server.m_8767_(ParticleTypes.f_235898_, claw.f_82479_, claw.f_82480_, claw.f_82481_, 1, 0.015, 0.015, 0.015, 0.0);
		}
		server.m_8767_(ParticleTypes.f_123789_, center.f_82479_, center.f_82480_, center.f_82481_, 18, 0.26, 0.42, 0.26, 0.025);
		server.m_8767_(ParticleTypes.f_123765_, focus.f_82479_, focus.f_82480_, focus.f_82481_, 8, 0.16, 0.18, 0.16, 0.006);
	}

	public static void invisibleProvidenceRelease(Entity caster, LivingEntity target, boolean drag) {
		ServerLevel server = server(caster);
		if (server == null || target == null) {
			return;
		}
		Vec3 center = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.55, 0.0);
		// Each ring size, ring count and burst count is picked by drag, and drag gives the
		// smaller, tighter figure (for example a radius of 0.80 against 1.15).
		ring(server, center, drag ? 0.80 : 1.15, YIN, drag ? 34 : 48);
		verticalRing(server, center, target.m_20154_(), drag ? 0.55 : 0.95, BLOOD, drag ? 26 : 38);
		server.m_8767_(drag ? ParticleTypes.f_123765_ : ParticleTypes.f_123798_, center.f_82479_, center.f_82480_, center.f_82481_,
				drag ? 34 : 22, 0.32, 0.42, 0.32, drag ? 0.018 : 0.08);
		server.m_8767_(ParticleTypes.f_235898_, center.f_82479_, center.f_82480_, center.f_82481_, drag ? 42 : 28, 0.35, 0.42, 0.35, 0.025);
	}

	public static void elMinyaGate(Entity caster, Vec3 origin, int index) {
		ServerLevel server = server(caster);
		if (server == null || origin == null) {
			return;
		}
		// index % 3 cycles the ice ring radius through 0.42, 0.46 and 0.50. A negative index gives
		// a negative remainder in Java, so the ring comes out smaller, for example 0.38.
		verticalRing(server, origin, caster.m_20154_(), 0.42 + (index % 3) * 0.04, ICE, 22);
		verticalRing(server, origin, caster.m_20154_(), 0.30, CONTRACT, 14);
		server.m_8767_(ParticleTypes.f_175821_, origin.f_82479_, origin.f_82480_, origin.f_82481_, 16, 0.18, 0.18, 0.18, 0.01);
	}

	public static void elMinyaImpact(Entity caster, Vec3 impact) {
		ServerLevel server = server(caster);
		if (server == null || impact == null) {
			return;
		}
		ring(server, impact.m_82520_(0.0, 0.10, 0.0), 0.75, ICE, 28);
		server.m_8767_(ParticleTypes.f_123810_, impact.f_82479_, impact.f_82480_, impact.f_82481_, 10, 0.30, 0.45, 0.30, 0.05);
		server.m_8767_(AuraMonsterModParticleTypes.MINYA_SHATTER.get(),
				impact.f_82479_, impact.f_82480_, impact.f_82481_, 12, 0.25, 0.35, 0.25, 0.08);
	}

	public static void vitaBlockShockwave(Entity caster, LivingEntity target, double fallHeight) {
		ServerLevel server = server(caster);
		// When the caster has no server level, the target's level is used instead, and later the
		// target also stands in as the command executor.
		if (server == null) {
			server = server(target);
		}
		// Falls shorter than the configured minimum produce no shockwave at all.
		if (server == null || target == null || fallHeight < AuraBalance.get("vita.shockwave_min_fall")) {
			return;
		}
		Vec3 center = target.m_20182_();
		// A configured maximum of zero or less caps the radius at 3.4. Since 3.4 is also the
		// floor, the radius is then always exactly 3.4.
		double configuredMax = Math.max(0.0, AuraBalance.get("vita.shockwave_radius_max"));
		double radius = Math.max(3.4, Math.min(configuredMax <= 0.0 ? 3.4 : configuredMax,
				AuraBalance.get("vita.shockwave_radius_base") + fallHeight * AuraBalance.get("vita.shockwave_radius_per_block")));
		RandomSource random = server.f_46441_;
		int minRings = Math.max(1, AuraBalance.getInt("vita.shockwave_ring_min"));
		int maxRings = Math.max(minRings, AuraBalance.getInt("vita.shockwave_ring_max"));
		// There is roughly one ring per 1.6 blocks of radius, kept within the configured minimum
		// and maximum. For example, base 2, 0.5 per block and a fall of 6 give a radius of 5.0,
		// ceil(5 / 1.6) = 4 rings, ring radii of 1.25, 2.5, 3.75 and 5.0, and a floor of 12 blocks
		// per ring.
		int rings = Math.max(minRings, Math.min(maxRings, (int) Math.ceil(radius / 1.6)));
		double blockDensity = Math.max(0.0, AuraBalance.get("vita.shockwave_block_density"));
		double blockHeight = Math.max(0.0, AuraBalance.get("vita.shockwave_block_height"));
		double blockScale = Math.max(0.1, AuraBalance.get("vita.shockwave_block_scale"));
		for (int ring = 1; ring <= rings; ring++) {
			double ringRadius = radius * ring / rings;
			// With a density of 4, the first ring's 1.25 radius rounds to 5 blocks, which the
			// floor raises to 12. Density therefore only matters once ringRadius * density exceeds
			// 12.
			int count = Math.max(12, (int) Math.round(ringRadius * blockDensity));
			for (int i = 0; i < count; i++) {
				// Up to 0.08 radians of random jitter breaks the even angular spacing.
				double angle = Math.PI * 2.0 * i / count + random.m_188500_() * 0.08;
				double x = center.f_82479_ + Math.cos(angle) * ringRadius;
				double z = center.f_82481_ + Math.sin(angle) * ringRadius;
				BlockPos pos = groundBlock(server, x, center.f_82480_ + 1.5, z);
				if (pos == null) {
					continue;
				}
				BlockState state = server.m_8055_(pos);
				// Block states that pass m_60795_, and the block Blocks.f_50375_, are skipped, so
				// no display is made from them.
				if (state.m_60795_() || state.m_60713_(Blocks.f_50375_)) {
					continue;
				}
				spawnShockBlock(caster == null ? target : caster, state, pos, ring, random, blockHeight, blockScale);
			}
		}
	}

	public static void ulMinyaLaserShockwave(Entity caster, Vec3 center) {
		ServerLevel server = server(caster);
		if (server == null || center == null) {
			return;
		}
		double radius = AuraBalance.get("ulminya.shockwave_radius");
		int count = AuraBalance.getInt("ulminya.shockwave_blocks");
		// A radius or block budget of zero or less disables the effect entirely.
		if (radius <= 0.0 || count <= 0) {
			return;
		}
		RandomSource random = server.f_46441_;
		// There are at least 4 rings, about one per 1.65 blocks. For example, radius 10 gives
		// ceil(6.06) = 7 rings.
		int rings = Math.max(4, (int) Math.ceil(radius / 1.65));
		// The block budget is split evenly, and then outer rings get more of it. With a budget of
		// 120 over 7 rings, perRing is 17.14. Ring 1 gets round(17.14 * 0.779) = 13 directions and
		// ring 7 gets round(17.14 * 1.55) = 27, with a floor of 8.
		double perRing = count / (double) rings;
		for (int ring = 1; ring <= rings; ring++) {
			double ringRadius = radius * ring / rings;
			// Each ring starts 2 delay units after the previous one, so the wave travels outward.
			// Ring 7 starts at 12.
			int delay = Math.max(0, (ring - 1) * 2);
			int directions = Math.max(8, (int) Math.round(perRing * (0.65 + ring / (double) rings * 0.90)));
			for (int i = 0; i < directions; i++) {
				// Even rings are shifted by half an angular step, so neighbouring rings interleave
				// instead of lining up radially.
				double angle = Math.PI * 2.0 * i / directions + (ring % 2 == 0 ? Math.PI / directions : 0.0) + random.m_188500_() * 0.055;
				double x = center.f_82479_ + Math.cos(angle) * ringRadius;
				double z = center.f_82481_ + Math.sin(angle) * ringRadius;
				// The ground search starts 4.5 above the centre, so targets on slightly higher
				// terrain are still found within groundBlock's 12-block descent.
				BlockPos pos = groundBlock(server, x, center.f_82480_ + 4.5, z);
				if (pos == null) {
					continue;
				}
				BlockState state = server.m_8055_(pos);
				if (state.m_60795_() || state.m_60713_(Blocks.f_50375_)) {
					continue;
				}
				spawnUlMinyaShockBlock(caster, state, pos, delay, ring, random);
			}
		}
	}
	public static void ulShamakBlockLift(Entity executor, Vec3 center, int tick) {
		ServerLevel server = server(executor);
		if (server == null || center == null) {
			return;
		}
		int interval = Math.max(1, AuraBalance.getInt("ulshamak.block_lift_interval"));
		// Work is done only on ticks that are multiples of the interval. The interval is forced to
		// at least 1, which also keeps the modulo from dividing by zero.
		if (tick % interval != 0) {
			return;
		}
		double radius = AuraBalance.get("ulshamak.block_lift_radius");
		if (radius <= 0.0) {
			return;
		}
		RandomSource random = server.f_46441_;
		double countScale = AuraBalance.get("ulshamak.block_lift_count_scale");
		int maxBlocks = AuraBalance.getInt("ulshamak.block_lift_max_blocks");
		if (countScale <= 0.0 || maxBlocks <= 0) {
			return;
		}
		double height = Math.max(0.0, AuraBalance.get("ulshamak.block_lift_height"));
		double scale = Math.max(0.1, AuraBalance.get("ulshamak.block_lift_scale"));
		// The number of blocks is radius * countScale, rounded and clamped between 1 and
		// maxBlocks. For example, radius 6 and scale 2.5 give 15, which a maximum of 12 cuts to
		// 12.
		int count = Math.max(1, Math.min(maxBlocks, (int) Math.round(radius * countScale)));
		for (int i = 0; i < count; i++) {
			// Blocks are spread evenly around the circle, turned by tick * 0.16 and jittered by up
			// to 0.30 radians. The distance from the centre falls between 0.75 and 0.75 + radius.
			double angle = tick * 0.16 + i * Math.PI * 2.0 / count + random.m_188500_() * 0.30;
			double r = 0.75 + random.m_188500_() * radius;
			double x = center.f_82479_ + Math.cos(angle) * r;
			double z = center.f_82481_ + Math.sin(angle) * r;
			BlockPos pos = groundBlock(server, x, center.f_82480_ + 2.0, z);
			if (pos == null) {
				continue;
			}
			BlockState state = server.m_8055_(pos);
			if (state.m_60795_() || state.m_60713_(Blocks.f_50375_)) {
				continue;
			}
			spawnBlackholeLiftBlock(executor, state, pos, center, tick, random, i, height, scale, radius);
		}
	}

	public static void shamakMist(Entity caster, Vec3 center, double radius) {
		ServerLevel server = server(caster);
		if (server == null || center == null) {
			return;
		}
		// Black curtain built from stacked rings and dense smoke clouds.
		ring(server, center.m_82520_(0.0, 0.08, 0.0), radius, BLACK, 72);
		// Each layer is higher and narrower than the one below: 0.08, 1.05 and 2.00 above the
		// centre at 1.0, 0.74 and 0.50 of the radius. This gives the curtain a tapering outline.
		ring(server, center.m_82520_(0.0, 1.05, 0.0), radius * 0.74, BLACK, 58);
		ring(server, center.m_82520_(0.0, 2.00, 0.0), radius * 0.50, YIN, 38);
		server.m_8767_(ParticleTypes.f_123765_, center.f_82479_, center.f_82480_ + 1.0, center.f_82481_,
				210, radius * 0.72, 1.80, radius * 0.72, 0.018);
		server.m_8767_(ParticleTypes.f_123755_, center.f_82479_, center.f_82480_ + 0.95, center.f_82481_,
				150, radius * 0.82, 1.65, radius * 0.82, 0.006);
		server.m_8767_(ParticleTypes.f_123783_, center.f_82479_, center.f_82480_ + 1.20, center.f_82481_,
				120, radius * 0.80, 1.60, radius * 0.80, 0.000);
		server.m_8767_(BLACK, center.f_82479_, center.f_82480_ + 1.10, center.f_82481_,
				120, radius * 0.66, 1.35, radius * 0.66, 0.000);
		// Five extra puffs sit 72° apart at 0.42 of the radius to fill the interior between the
		// outer ring and the centre.
		for (int i = 0; i < 5; i++) {
			double angle = Math.PI * 2.0 * i / 5.0;
			double x = center.f_82479_ + Math.cos(angle) * radius * 0.42;
			double z = center.f_82481_ + Math.sin(angle) * radius * 0.42;
			server.m_8767_(ParticleTypes.f_123765_, x, center.f_82480_ + 0.90, z,
					46, radius * 0.20, 1.12, radius * 0.20, 0.012);
		}
	}

	public static void corLink(Entity caster, Entity ally) {
		ServerLevel server = server(caster);
		if (server == null || ally == null) {
			return;
		}
		Vec3 start = caster.m_20182_().m_82520_(0.0, caster.m_20206_() * 0.75, 0.0);
		Vec3 end = ally.m_20182_().m_82520_(0.0, ally.m_20206_() * 0.75, 0.0);
		// The spiral phase comes from caster.f_19797_ * 0.15, so successive calls draw the twist
		// at different angles whenever that value changes.
		spiralLine(server, start, end, CONTRACT, 18, 0.10, caster.f_19797_ * 0.15);
		server.m_8767_(ParticleTypes.f_123750_, end.f_82479_, end.f_82480_, end.f_82481_, 5, 0.25, 0.3, 0.25, 0.02);
	}

	/**
	 * Walks downward one block per iteration, at most 12 times and only while above the m_141937_
	 * bound. It returns the first position whose m_60812_ shape fails the m_83281_ emptiness
	 * check. The mutable cursor is converted with m_7949_ before being returned, and null means
	 * nothing was found in range.
	 */
	private static BlockPos groundBlock(ServerLevel server, double x, double y, double z) {
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
		for (int i = 0; i < 12 && pos.m_123342_() > server.m_141937_(); i++) {
			if (!server.m_8055_(pos).m_60812_(server, pos).m_83281_()) {
				return pos.m_7949_();
			}
			pos.m_122184_(0, -1, 0);
		}
		return null;
	}

	private static void spawnShockBlock(Entity executor, BlockState state, BlockPos pos, int ring,
			RandomSource random, double height, double scale) {
		// A null executor means no command can be issued, so no display is scheduled.
		if (executor == null) {
			return;
		}
		double x = pos.m_123341_() + 0.5;
		// The display is placed at the block's horizontal centre and just above its top face, so
		// it overlays the ground block.
		double y = pos.m_123342_() + 1.015;
		double z = pos.m_123343_() + 0.5;
		String block = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).toString();
		// A random 64-bit tag in hex lets the later selectors find this one display among others
		// spawned in the same burst.
		String tag = "AuraVitaShock" + Long.toHexString(random.m_188505_());
		// The timeline is summon at liftDelay, rise at +1, fall at +hang and kill at +hang+fall+4.
		// For example, ring 2 with random draws of 1, 1 and 0 gives liftDelay 3, hang 4 and fall
		// 10. That is a summon at 3, a rise at 4, a fall at 7 and a kill at 21. Outer rings
		// therefore start and settle later.
		int liftDelay = ring + random.m_188503_(2);
		int hang = 3 + random.m_188503_(3);
		int fall = 8 + ring + random.m_188503_(3);
		double base = 0.68 * scale;
		double top = 0.78 * scale;
		double flat = 0.60 * scale;
		double rise = -0.62 + height;
		// Each translation of minus half the scale keeps the scaled block centred on the entity
		// horizontally while the size changes.
		AuraMonsterMod.queueServerWork(liftDelay, () -> ZenmeVioBridge.run(executor,
				"/summon minecraft:block_display " + x + " " + y + " " + z
						+ " {block_state:{Name:\"" + block + "\"},transformation:{translation:["
						+ (-base / 2.0) + "f,-0.72f," + (-base / 2.0) + "f],scale:["
						+ base + "f,0.46f," + base + "f],left_rotation:[0f,0f,0f,1f],right_rotation:[0f,0f,0f,1f]},interpolation_duration:2,view_range:96f,Tags:[\"" + tag + "\"]}"));
		AuraMonsterMod.queueServerWork(liftDelay + 1, () -> ZenmeVioBridge.run(executor,
				"/data merge entity @e[type=minecraft:block_display,tag=" + tag
						+ ",limit=1,sort=nearest] {interpolation_duration:5,start_interpolation:0,transformation:{translation:["
						+ (-top / 2.0) + "f," + rise + "f," + (-top / 2.0) + "f],scale:["
						+ top + "f,0.62f," + top + "f],left_rotation:[0f,0f,0f,1f],right_rotation:[0f,0f,0f,1f]}}"));
		AuraMonsterMod.queueServerWork(liftDelay + hang, () -> ZenmeVioBridge.run(executor,
				"/data merge entity @e[type=minecraft:block_display,tag=" + tag
						+ ",limit=1,sort=nearest] {interpolation_duration:" + fall
						+ ",start_interpolation:0,transformation:{translation:["
						+ (-flat / 2.0) + "f,-0.86f," + (-flat / 2.0) + "f],scale:["
						+ flat + "f,0.2f," + flat + "f],left_rotation:[0f,0f,0f,1f],right_rotation:[0f,0f,0f,1f]}}"));
		AuraMonsterMod.queueServerWork(liftDelay + hang + fall + 4, () -> ZenmeVioBridge.run(executor,
				"/kill @e[type=minecraft:block_display,tag=" + tag + ",distance=..96]"));
	}

	/**
	 * Follows the same summon, rise, flatten and kill pattern as spawnShockBlock, but with wider,
	 * taller random sizes. The rise height grows with the ring number.
	 */
	private static void spawnUlMinyaShockBlock(Entity executor, BlockState state, BlockPos pos, int delay,
			int ring, RandomSource random) {
		if (executor == null) {
			return;
		}
		double x = pos.m_123341_() + 0.5;
		double y = pos.m_123342_() + 1.02;
		double z = pos.m_123343_() + 0.5;
		String block = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).toString();
		String tag = "AuraUlMinyaShock" + Long.toHexString(random.m_188505_());
		double base = 0.88 + random.m_188500_() * 0.26;
		double top = 1.10 + random.m_188500_() * 0.32;
		double flat = 0.56;
		// rise is 0.85 + 0.15 per ring plus up to 0.28 at random, so outer rings throw blocks
		// higher.
		double rise = 0.85 + ring * 0.15 + random.m_188500_() * 0.28;
		AuraMonsterMod.queueServerWork(delay, () -> ZenmeVioBridge.run(executor,
				"/summon minecraft:block_display " + x + " " + y + " " + z
						+ " {block_state:{Name:\"" + block + "\"},transformation:{translation:["
						+ (-base / 2.0) + "f,-0.88f," + (-base / 2.0) + "f],scale:["
						+ base + "f,0.32f," + base + "f],left_rotation:[0f,0f,0f,1f],right_rotation:[0f,0f,0f,1f]},interpolation_duration:1,view_range:128f,Tags:[\"" + tag + "\"]}"));
		AuraMonsterMod.queueServerWork(delay + 1, () -> ZenmeVioBridge.run(executor,
				"/data merge entity @e[type=minecraft:block_display,tag=" + tag
						+ ",limit=1,sort=nearest] {interpolation_duration:3,start_interpolation:0,transformation:{translation:["
						+ (-top / 2.0) + "f," + rise + "f," + (-top / 2.0) + "f],scale:["
						+ top + "f,0.66f," + top + "f],left_rotation:[0f,0f,0f,1f],right_rotation:[0f,0f,0f,1f]}}"));
		// The flatten time uses integer division on ring. For example, ring 5 with delay 8 gives a
		// summon at 8, a rise at 9, a flatten at 10 lasting 6, and a kill at 33.
		AuraMonsterMod.queueServerWork(delay + 5 + ring / 2, () -> ZenmeVioBridge.run(executor,
				"/data merge entity @e[type=minecraft:block_display,tag=" + tag
						+ ",limit=1,sort=nearest] {interpolation_duration:" + (5 + ring / 3)
						+ ",start_interpolation:0,transformation:{translation:["
						+ (-flat / 2.0) + "f,-1.03f," + (-flat / 2.0) + "f],scale:["
						+ flat + "f,0.07f," + flat + "f],left_rotation:[0f,0f,0f,1f],right_rotation:[0f,0f,0f,1f]}}"));
		AuraMonsterMod.queueServerWork(delay + 20 + ring, () -> ZenmeVioBridge.run(executor,
				"/kill @e[type=minecraft:block_display,tag=" + tag + ",distance=..96]"));
	}

	/**
	 * The display entity is summoned at the vortex centre, and every position is expressed as a
	 * translation relative to that centre. Each step then places the block on an orbit by changing
	 * the translation alone.
	 */
	private static void spawnBlackholeLiftBlock(Entity executor, BlockState state, BlockPos pos, Vec3 center,
			int ageTick, RandomSource random, int index, double height, double scale, double maxRadius) {
		if (executor == null) {
			return;
		}
		double blockX = pos.m_123341_() + 0.5;
		double blockY = pos.m_123342_() + 1.012;
		double blockZ = pos.m_123343_() + 0.5;
		String block = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).toString();
		String tag = "AuraUlLift" + Long.toHexString(random.m_188505_());
		int liftDelay = index % 4;

		double base = 0.74 * scale;
		double shard = 0.56 * scale;
		double startX = blockX - center.f_82479_;
		double startY = blockY - center.f_82480_;
		double startZ = blockZ - center.f_82481_;
		double measuredRadius = Math.sqrt(startX * startX + startZ * startZ);
		// A block almost under the centre gets a random radius from 0.6 to 1.4, so the orbit never
		// collapses to a point.
		if (measuredRadius < 0.6) {
			measuredRadius = 0.6 + random.m_188500_() * 0.8;
		}
		double startRadius = Math.min(Math.max(0.6, maxRadius), measuredRadius);
		double phase = Math.atan2(startZ, startX) + random.m_188500_() * 0.45;
		// age grows from 0 to 1 over ageTick values 0 to 220. A larger age gives faster spin and a
		// tighter pull radius. For example, startRadius 4 and age 0.5 give spin 1.615 and
		// pullRadius max(0.52, 4 * 0.28) = 1.12.
		double age = Math.min(1.0, Math.max(0.0, ageTick / 220.0));
		double spin = 0.44 + age * 2.35;
		double pullRadius = Math.max(0.52, startRadius * (0.34 - age * 0.12));
		double orbitY = -0.25 + height + random.m_188500_() * 0.72;
		int steps = 7;
		int stepTicks = 3;
		AuraMonsterMod.queueServerWork(liftDelay, () -> ZenmeVioBridge.run(executor,
				"/summon minecraft:block_display " + n(center.f_82479_) + " " + n(center.f_82480_) + " " + n(center.f_82481_)
						+ " {block_state:{Name:\"" + block + "\"},transformation:{translation:["
						+ n(startX - base / 2.0) + "f," + n(startY - 0.90) + "f," + n(startZ - base / 2.0) + "f],scale:["
						+ n(base) + "f,0.32f," + n(base) + "f],left_rotation:[0f,0f,0f,1f],right_rotation:[0f,0f,0f,1f]},interpolation_duration:2,view_range:128f,Tags:[\"" + tag + "\"]}"));
		// Seven updates run 3 delay units apart, at liftDelay + 3 through liftDelay + 21. Each
		// update's 3-unit interpolation covers the gap until the next one, and the kill follows at
		// liftDelay + 28.
		for (int step = 1; step <= steps; step++) {
			// The loop variable is copied to a final local so the lambda can capture it.
			int stepIndex = step;
			AuraMonsterMod.queueServerWork(liftDelay + step * stepTicks, () -> {
				// The eased progress at step 1 is smooth(1/7) = 0.0204 * 2.714, about 0.055.
				// Movement therefore starts slowly and reaches the pull radius and shard size at
				// step 7.
				double progress = smooth(stepIndex / (double) steps);
				double stepAge = age + stepIndex * 0.065;
				double angle = phase + stepIndex * stepTicks * (spin + stepAge * 0.42);
				double radius = lerp(startRadius, pullRadius, progress);
				double x = Math.cos(angle) * radius;
				double z = Math.sin(angle) * radius;
				double y = lerp(startY - 0.90, orbitY + Math.sin(angle * 0.80) * 0.34, progress);
				double size = lerp(base, shard, progress);
				ZenmeVioBridge.run(executor,
						"/data merge entity @e[type=minecraft:block_display,tag=" + tag
								+ ",limit=1,sort=nearest] {interpolation_duration:" + stepTicks
								+ ",start_interpolation:0,transformation:{translation:["
								+ n(x - size / 2.0) + "f," + n(y) + "f," + n(z - size / 2.0) + "f],scale:["
								+ n(size) + "f," + n(0.30 + 0.28 * progress) + "f," + n(size)
								+ "f],left_rotation:[0f,0f,0f,1f],right_rotation:[0f,0f,0f,1f]}}");
			});
		}
		AuraMonsterMod.queueServerWork(liftDelay + steps * stepTicks + 7,
				() -> ZenmeVioBridge.run(executor,
						"/kill @e[type=minecraft:block_display,tag=" + tag + ",distance=..96]"));
	}

	private static double lerp(double from, double to, double progress) {
		return from + (to - from) * progress;
	}

	/**
	 * The cubic ease 3v² - 2v³ on a clamped input maps 0 to 0, 0.5 to 0.5 and 1 to 1, with zero
	 * slope at both ends.
	 */
	private static double smooth(double value) {
		value = Math.max(0.0, Math.min(1.0, value));
		return value * value * (3.0 - 2.0 * value);
	}

	/**
	 * Locale.ROOT keeps '.' as the decimal separator in the command text whatever the default
	 * locale. Three fixed decimals also mean tiny values such as 0.0000123 print as 0.000.
	 */
	private static String n(double value) {
		return String.format(Locale.ROOT, "%.3f", value);
	}

	/**
	 * Returns null when the entity is null or its m_9236_ level is not a ServerLevel. Every public
	 * method then returns without effect.
	 */
	private static ServerLevel server(Entity entity) {
		return entity != null && entity.m_9236_() instanceof ServerLevel server ? server : null;
	}

	private static void spiralLine(ServerLevel server, Vec3 start, Vec3 end, ParticleOptions particle,
			int steps, double radius, double phase) {
		Vec3 dir = end.m_82546_(start);
		Vec3 flat = new Vec3(dir.f_82479_, 0.0, dir.f_82481_);
		// side is the horizontal perpendicular to the path. When start and end are nearly vertical
		// to each other, it falls back to the x axis, because normalising a near-zero vector would
		// be unusable.
		Vec3 side = flat.m_82556_() < 0.0001 ? new Vec3(1.0, 0.0, 0.0) : new Vec3(-flat.f_82481_, 0.0, flat.f_82479_).m_82541_();
		Vec3 up = new Vec3(0.0, 1.0, 0.0);
		// The loop is inclusive, so steps + 1 points are drawn. steps of 0 draws one point at the
		// end instead of dividing by zero.
		for (int i = 0; i <= steps; i++) {
			double t = steps == 0 ? 1.0 : i / (double) steps;
			// Over the full length the angle advances 5π, which is two and a half turns around the
			// line.
			double angle = phase + t * Math.PI * 5.0;
			Vec3 pos = start.m_165921_(end, t)
					.m_82549_(side.m_82490_(Math.cos(angle) * radius))
					.m_82549_(up.m_82490_(Math.sin(angle) * radius));
			server.m_8767_(particle, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.01, 0.01, 0.01, 0.0);
		}
	}

	private static void ring(ServerLevel server, Vec3 center, double radius, ParticleOptions particle, int points) {
		rotatingRing(server, center, radius, particle, points, 0.0);
	}

	/**
	 * Points lie on a horizontal circle at the centre's height, evenly spaced from the phase
	 * angle.
	 */
	private static void rotatingRing(ServerLevel server, Vec3 center, double radius, ParticleOptions particle, int points, double phase) {
		for (int i = 0; i < points; i++) {
			double angle = phase + Math.PI * 2.0 * i / points;
			double x = center.f_82479_ + Math.cos(angle) * radius;
			double z = center.f_82481_ + Math.sin(angle) * radius;
			server.m_8767_(particle, x, center.f_82480_, z, 1, 0.0, 0.0, 0.0, 0.0);
		}
	}

	/**
	 * The circle lies in the plane spanned by up and the horizontal perpendicular of look, so it
	 * faces along look's horizontal direction. A straight-up or straight-down look falls back to
	 * the x axis.
	 */
	private static void verticalRing(ServerLevel server, Vec3 center, Vec3 look, double radius, ParticleOptions particle, int points) {
		Vec3 flat = new Vec3(look.f_82479_, 0.0, look.f_82481_);
		Vec3 side = flat.m_82556_() < 0.0001 ? new Vec3(1.0, 0.0, 0.0) : new Vec3(-flat.f_82481_, 0.0, flat.f_82479_).m_82541_();
		Vec3 up = new Vec3(0.0, 1.0, 0.0);
		for (int i = 0; i < points; i++) {
			double angle = Math.PI * 2.0 * i / points;
			Vec3 pos = center.m_82549_(side.m_82490_(Math.cos(angle) * radius)).m_82549_(up.m_82490_(Math.sin(angle) * radius));
			server.m_8767_(particle, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
		}
	}
}
