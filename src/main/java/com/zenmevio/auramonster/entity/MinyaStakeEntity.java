/*
 * Drives a stake projectile entirely on the server tick. It first hovers at an offset around its
 * caster and turns to face where the caster looks, then on release fixes a target point and flies
 * to it in straight steps. All tuning and progress live in the entity's persistent data tag, read
 * with zero defaults, and each tick runs one phase in order: stuck countdown, hold countdown, a
 * one-time release, then flight under a life countdown. Each flight step sweeps for living
 * entities; on a hit it plays impact effects once, hands damage to the ability procedure and
 * removes itself. Variant, roll, scale and stretch reach clients as synched data and are also
 * saved with the entity.
 */
package com.zenmevio.auramonster.entity;

import com.zenmevio.auramonster.helpers.AuraMonsterVfx;
import com.zenmevio.auramonster.helpers.ZenmeVioBridge;
import com.zenmevio.auramonster.helpers.TargetingHelper;
import com.zenmevio.auramonster.init.AuraMonsterModEntities;
import com.zenmevio.auramonster.procedures.Ability2Procedure;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class MinyaStakeEntity extends Entity implements GeoEntity {

	/**
	 * Four values synced to clients for rendering; the server tick logic never reads them.
	 */
	private static final EntityDataAccessor<Integer> VISUAL_VARIANT = SynchedEntityData.m_135353_(MinyaStakeEntity.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Float> VISUAL_ROLL = SynchedEntityData.m_135353_(MinyaStakeEntity.class, EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Float> VISUAL_SCALE = SynchedEntityData.m_135353_(MinyaStakeEntity.class, EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Float> VISUAL_STRETCH = SynchedEntityData.m_135353_(MinyaStakeEntity.class, EntityDataSerializers.f_135029_);

	/**
	 * GeckoLib animation cache, which GeoEntity requires even though no controllers are
	 * registered.
	 */
	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

	public MinyaStakeEntity(EntityType<? extends MinyaStakeEntity> type, Level world) {
		super(type, world);
		// No gravity and no block collision, because the tick places the stake directly each step
		// instead of relying on physics.
		m_20242_(true);
		f_19794_ = true;
	}

	/**
	 * Client-side factory used with the Forge spawn packet from m_5654_; it ignores the packet
	 * contents and builds the registered stake type.
	 */
	public MinyaStakeEntity(PlayMessages.SpawnEntity packet, Level world) {
		this(AuraMonsterModEntities.MINYA_STAKE.get(), world);
	}

	@Override
	protected void m_8097_() {
		// Defaults are variant 0, no roll, and unit scale and stretch, matching what setVisuals
		// falls back to for non-positive sizes.
		this.f_19804_.m_135372_(VISUAL_VARIANT, 0);
		this.f_19804_.m_135372_(VISUAL_ROLL, 0.0F);
		this.f_19804_.m_135372_(VISUAL_SCALE, 1.0F);
		this.f_19804_.m_135372_(VISUAL_STRETCH, 1.0F);
	}

	@Override
	protected void m_7378_(CompoundTag tag) {
		// Missing keys read as zero, so setVisuals turns an absent scale or stretch into 1 rather
		// than 0.
		setVisuals(tag.m_128451_("AuraStakeVariant"), tag.m_128457_("AuraStakeRoll"),
				tag.m_128457_("AuraStakeScale"), tag.m_128457_("AuraStakeStretch"));
	}

	@Override
	protected void m_7380_(CompoundTag tag) {
		tag.m_128405_("AuraStakeVariant", visualVariant());
		tag.m_128350_("AuraStakeRoll", visualRoll());
		tag.m_128350_("AuraStakeScale", visualScale());
		tag.m_128350_("AuraStakeStretch", visualStretch());
	}

	@Override
	public Packet<ClientGamePacketListener> m_5654_() {
		return NetworkHooks.getEntitySpawningPacket(this);
	}

	@Override
	public boolean m_6094_() {
		return false;
	}

	@Override
	public boolean m_5829_() {
		return false;
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		// Re-applied every tick so both flags stay in force even if something resets them after
		// spawn or load.
		m_20242_(true);
		this.f_19794_ = true;
		// Clients only render; everything below needs the server level for entity lookup, damage
		// and effects.
		if (!(m_9236_() instanceof ServerLevel server))
			return;

		// Stuck phase, entered when a missed stake reaches its target with linger ticks set. With
		// linger 5 the counter reads 5, 4, 3, 2, 1 on successive ticks, and the stake is removed
		// on the tick it reads 1, holding still the whole time.
		int stuck = getPersistentData().m_128451_("AuraStakeStuckTicks");
		if (stuck > 0) {
			getPersistentData().m_128405_("AuraStakeStuckTicks", stuck - 1);
			m_20256_(Vec3.f_82478_);
			if (stuck <= 1) {
				playImpactFx(server, m_20182_());
				m_146870_();
			}
			return;
		}

		// Hold phase: the stake is repositioned beside the caster each tick and leaves this branch
		// on the tick after the counter reaches 0.
		int hold = getPersistentData().m_128451_("AuraStakeHoldTicks");
		if (hold > 0) {
			followCasterAim(server);
			getPersistentData().m_128405_("AuraStakeHoldTicks", hold - 1);
			m_20256_(Vec3.f_82478_);
			return;
		}
		// Release runs once and fixes target and speed; the flag stops later ticks from
		// recomputing them from the caster's new aim. It also runs on the first tick when no hold
		// was set.
		if (!getPersistentData().m_128471_("AuraStakeReleased")) {
			releaseCasterAim(server);
			getPersistentData().m_128379_("AuraStakeReleased", true);
		}

		// Life counts flight ticks; a zero or absent life removes the stake on its first flight
		// tick without impact effects.
		int life = getPersistentData().m_128451_("AuraStakeLife");
		if (life <= 0) {
			m_146870_();
			return;
		}
		getPersistentData().m_128405_("AuraStakeLife", life - 1);

		Vec3 target = new Vec3(
				getPersistentData().m_128459_("AuraStakeTargetX"),
				getPersistentData().m_128459_("AuraStakeTargetY"),
				getPersistentData().m_128459_("AuraStakeTargetZ"));
		Vec3 toTarget = target.m_82546_(m_20182_());
		// A squared length of 0.16 means anything within 0.4 blocks of the target counts as
		// arrival.
		if (toTarget.m_82556_() <= 0.16D) {
			playImpactFx(server, target);
			m_146870_();
			return;
		}

		// Speed is normally written by releaseCasterAim; 1.2 covers a zero or missing value.
		double speed = getPersistentData().m_128459_("AuraStakeSpeed");
		if (speed <= 0.0D)
			speed = 1.2D;
		double distance = toTarget.m_82553_();
		// The step never overshoots: with speed 1.2 and 0.9 blocks left, the step is 0.9.
		Vec3 step = toTarget.m_82541_().m_82490_(Math.min(speed, distance));
		Vec3 next = m_20182_().m_82549_(step);
		// The sweep tests the whole segment from the current to the next position, so a long step
		// cannot skip over a body lying between them.
		LivingEntity entityHit = entityImpact(server, m_20182_(), next);
		if (entityHit != null) {
			// The impact point is where the segment enters the target's box inflated by the hit
			// radius; the fallback is the target's mid-height.
			Vec3 hitPoint = entityHit.m_20191_().m_82400_(hitRadius()).m_82371_(m_20182_(), next).orElse(entityHit.m_20182_().m_82520_(0.0D, entityHit.m_20206_() * 0.5D, 0.0D));
			m_7678_(hitPoint.f_82479_, hitPoint.f_82480_, hitPoint.f_82481_, yaw(step), pitch(step));
			playImpactFx(server, hitPoint);
			damageTarget(server, entityHit);
			m_146870_();
			return;
		}
		// Within 0.02 of a full step, the stake snaps exactly onto the target instead of stopping
		// just short of it.
		if (distance <= speed + 0.02D) {
			m_7678_(target.f_82479_, target.f_82480_, target.f_82481_, yaw(step), pitch(step));
			// Linger ticks turn a miss into the stuck phase; without them the miss plays effects
			// and removes the stake at once.
			int linger = getPersistentData().m_128451_("AuraStakeMissLingerTicks");
			if (linger > 0) {
				getPersistentData().m_128405_("AuraStakeStuckTicks", linger);
				m_20256_(Vec3.f_82478_);
			} else {
				playImpactFx(server, target);
				m_146870_();
			}
			return;
		}
		m_7678_(next.f_82479_, next.f_82480_, next.f_82481_, yaw(step), pitch(step));
		// The motion vector mirrors the step just applied and does not itself move the stake,
		// since the position is set explicitly each tick.
		m_20256_(step);
	}

	/**
	 * A non-positive scale or stretch becomes 1 in both the synched data and the persistent tag.
	 * Both copies are written together so they stay equal.
	 */
	public void setVisuals(int variant, float roll, float scale, float stretch) {
		this.f_19804_.m_135381_(VISUAL_VARIANT, variant);
		this.f_19804_.m_135381_(VISUAL_ROLL, roll);
		this.f_19804_.m_135381_(VISUAL_SCALE, scale <= 0.0F ? 1.0F : scale);
		this.f_19804_.m_135381_(VISUAL_STRETCH, stretch <= 0.0F ? 1.0F : stretch);
		getPersistentData().m_128405_("AuraStakeVariant", variant);
		getPersistentData().m_128350_("AuraStakeRoll", roll);
		getPersistentData().m_128350_("AuraStakeScale", scale <= 0.0F ? 1.0F : scale);
		getPersistentData().m_128350_("AuraStakeStretch", stretch <= 0.0F ? 1.0F : stretch);
	}

	public int visualVariant() {
		return this.f_19804_.m_135370_(VISUAL_VARIANT);
	}

	public float visualRoll() {
		return this.f_19804_.m_135370_(VISUAL_ROLL);
	}

	public float visualScale() {
		return this.f_19804_.m_135370_(VISUAL_SCALE);
	}

	public float visualStretch() {
		return this.f_19804_.m_135370_(VISUAL_STRETCH);
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return this.cache;
	}

	/**
	 * Yaw in degrees, with +Z as 0: direction (0,0,1) gives 90-90=0, and (1,0,0) gives 0-90=-90.
	 */
	private static float yaw(Vec3 dir) {
		return (float) (Mth.m_14136_(dir.f_82481_, dir.f_82479_) * (180.0D / Math.PI)) - 90.0F;
	}

	/**
	 * Pitch is negative when pointing up: (0,1,0) gives -90.
	 */
	private static float pitch(Vec3 dir) {
		return (float) (-(Mth.m_14136_(dir.f_82480_, Math.sqrt(dir.f_82479_ * dir.f_82479_ + dir.f_82481_ * dir.f_82481_)) * (180.0D / Math.PI)));
	}

	/**
	 * With no caster the stake is not moved, so during hold it stays where it last was.
	 */
	private void followCasterAim(ServerLevel server) {
		Entity caster = caster(server);
		if (caster == null)
			return;
		Vec3 origin = followOrigin(caster);
		Vec3 target = aimPoint(caster, getPersistentData().m_128459_("AuraStakeAimRange"));
		Vec3 dir = target.m_82546_(origin);
		// If the aim point coincides with the hold origin, the caster's look direction is used
		// instead, avoiding a zero-length facing.
		if (dir.m_82556_() < 1.0E-4D)
			dir = caster.m_20154_();
		m_7678_(origin.f_82479_, origin.f_82480_, origin.f_82481_, yaw(dir), pitch(dir));
	}

	private void releaseCasterAim(ServerLevel server) {
		Entity caster = caster(server);
		// Without a caster, the stake keeps flying along its own last facing.
		if (caster == null)
			caster = this;
		Vec3 target = aimPoint(caster, getPersistentData().m_128459_("AuraStakeAimRange"));
		Vec3 dir = target.m_82546_(m_20182_());
		if (dir.m_82556_() < 1.0E-4D)
			dir = caster.m_20154_();
		dir = dir.m_82541_();
		// Speed is one eighth of the target distance per tick, clamped: 10 blocks gives 1.25, 4
		// blocks gives 0.5 raised to 0.85, and 28 blocks gives 3.5 capped at 1.55.
		double speed = Mth.m_14008_(m_20182_().m_82554_(target) / 8.0D, 0.85D, 1.55D);
		getPersistentData().m_128347_("AuraStakeTargetX", target.f_82479_);
		getPersistentData().m_128347_("AuraStakeTargetY", target.f_82480_);
		getPersistentData().m_128347_("AuraStakeTargetZ", target.f_82481_);
		getPersistentData().m_128347_("AuraStakeSpeed", speed);
		m_20256_(dir.m_82490_(speed));
		m_7678_(m_20185_(), m_20186_(), m_20189_(), yaw(dir), pitch(dir));
	}

	private Entity caster(ServerLevel server) {
		// A missing key reads as an empty string. An empty or malformed UUID yields no caster
		// rather than an exception, and the lookup only searches this server level.
		String uuid = getPersistentData().m_128461_("AuraStakeCasterUUID");
		if (uuid == null || uuid.isEmpty())
			return null;
		try {
			return server.m_8791_(UUID.fromString(uuid));
		} catch (IllegalArgumentException ignored) {
			return null;
		}
	}

	private LivingEntity entityImpact(ServerLevel server, Vec3 start, Vec3 end) {
		Entity caster = caster(server);
		double radius = hitRadius();
		// A broad box around the segment, padded by the radius plus 0.5, collects candidates; each
		// candidate then gets an exact segment test.
		AABB search = new AABB(start, end).m_82400_(radius + 0.5D);
		LivingEntity closest = null;
		double closestDistance = Double.MAX_VALUE;
		// Dead entities, the caster, helper and sealed entities, anything the caster owns, and
		// creative or spectator players are excluded. The caster may be null here.
		for (LivingEntity target : server.m_6443_(LivingEntity.class, search, candidate -> candidate.m_6084_()
				&& candidate != caster
				&& !TargetingHelper.isAuraHelperEntity(candidate)
				&& !TargetingHelper.isOlShamakSealed(candidate)
				&& !TargetingHelper.isOwnedBy(candidate, caster)
				&& !(candidate instanceof Player player && (player.m_7500_() || player.m_5833_())))) {
			Vec3 hit = target.m_20191_().m_82400_(radius).m_82371_(start, end).orElse(null);
			if (hit == null)
				continue;
			// The squared distance from the segment start to each entry point picks the first body
			// the stake would reach.
			double distance = hit.m_82557_(start);
			if (distance < closestDistance) {
				closestDistance = distance;
				closest = target;
			}
		}
		return closest;
	}

	private double hitRadius() {
		double radius = getPersistentData().m_128459_("AuraStakeHitRadius");
		// A non-positive or missing radius falls back to 0.45 blocks.
		return radius <= 0.0D ? 0.45D : radius;
	}

	private void damageTarget(ServerLevel server, LivingEntity target) {
		// Damage needs a live target, a positive amount and a resolvable caster, and it never
		// applies to the caster or to entities the caster owns. Freeze ticks are clamped to at
		// least 0 before the hand-off.
		if (target == null || !target.m_6084_())
			return;
		double damage = getPersistentData().m_128459_("AuraStakeDamage");
		if (damage <= 0.0D)
			return;
		Entity caster = caster(server);
		if (caster == null || target == caster || TargetingHelper.isOwnedBy(target, caster))
			return;
		Ability2Procedure.damageElMinyaStakeImpact(caster, target, damage,
				Math.max(0, getPersistentData().m_128451_("AuraStakeFreezeTicks")));
	}

	private void playImpactFx(ServerLevel server, Vec3 point) {
		// Effects play at most once per stake, guarded by the played flag. The flag is only set
		// when an effect id exists; with no id nothing plays, including the built-in impact.
		if (server == null || point == null || getPersistentData().m_128471_("AuraStakeImpactPlayed"))
			return;
		String fx = getPersistentData().m_128461_("AuraStakeImpactFx");
		if (fx == null || fx.isEmpty())
			return;
		getPersistentData().m_128379_("AuraStakeImpactPlayed", true);
		double scale = getPersistentData().m_128459_("AuraStakeImpactScale");
		if (scale <= 0.0D)
			scale = 1.0D;
		// Effects are attributed to the caster when it is found, otherwise to the stake itself.
		Entity executor = caster(server);
		if (executor == null)
			executor = this;
		AuraMonsterVfx.elMinyaImpact(executor, point);
		ZenmeVioBridge.photonBlock(executor, point, fx,
				0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D,
				scale, scale, scale, 0, false, true, false);
	}

	/**
	 * Builds a frame from the caster's look: side is the horizontal perpendicular (-z,0,x) and up
	 * is side cross look. Looking along +Z gives side (-1,0,0) and up (0,1,0). The origin is the
	 * eye, moved back along the look by the back offset, then out by the side offset and up by the
	 * height offset.
	 */
	private Vec3 followOrigin(Entity caster) {
		Vec3 look = caster.m_20154_().m_82541_();
		if (look.m_82556_() < 1.0E-4D)
			look = new Vec3(0.0D, 0.0D, 1.0D);
		Vec3 side = new Vec3(-look.f_82481_, 0.0D, look.f_82479_);
		// Looking straight up or down leaves side at zero, so it is rebuilt from the caster's yaw
		// rotation.
		if (side.m_82556_() < 1.0E-4D) {
			double yaw = Math.toRadians(caster.m_146908_());
			side = new Vec3(-Math.cos(yaw), 0.0D, -Math.sin(yaw));
		}
		side = side.m_82541_();
		Vec3 up = side.m_82537_(look).m_82541_();
		if (up.m_82556_() < 1.0E-4D)
			up = new Vec3(0.0D, 1.0D, 0.0D);
		return caster.m_146892_()
				.m_82549_(look.m_82490_(-getPersistentData().m_128459_("AuraStakeBackOffset")))
				.m_82549_(side.m_82490_(getPersistentData().m_128459_("AuraStakeSideOffset")))
				.m_82549_(up.m_82490_(getPersistentData().m_128459_("AuraStakeHeightOffset")));
	}

	private Vec3 aimPoint(Entity caster, double range) {
		// Range defaults to 28 blocks. The ray from the eye stops at the first block collider and
		// ignores fluids; a miss uses the full-range end point.
		double actualRange = range <= 0.0D ? 28.0D : range;
		Vec3 eye = caster.m_146892_();
		Vec3 look = caster.m_20154_().m_82541_();
		if (look.m_82556_() < 1.0E-4D)
			look = new Vec3(0.0D, 0.0D, 1.0D);
		Vec3 end = eye.m_82549_(look.m_82490_(actualRange));
		HitResult hit = caster.m_9236_().m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
		return hit.m_6662_() == HitResult.Type.MISS ? end : hit.m_82450_();
	}
}
