package com.zenmevio.auramonster.entity;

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

	private static final EntityDataAccessor<Integer> VISUAL_VARIANT = SynchedEntityData.defineId(MinyaStakeEntity.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<Float> VISUAL_ROLL = SynchedEntityData.defineId(MinyaStakeEntity.class, EntityDataSerializers.FLOAT);
	private static final EntityDataAccessor<Float> VISUAL_SCALE = SynchedEntityData.defineId(MinyaStakeEntity.class, EntityDataSerializers.FLOAT);
	private static final EntityDataAccessor<Float> VISUAL_STRETCH = SynchedEntityData.defineId(MinyaStakeEntity.class, EntityDataSerializers.FLOAT);

	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

	public MinyaStakeEntity(EntityType<? extends MinyaStakeEntity> type, Level world) {
		super(type, world);
		setNoGravity(true);
		noPhysics = true;
	}

	public MinyaStakeEntity(PlayMessages.SpawnEntity packet, Level world) {
		this(AuraMonsterModEntities.MINYA_STAKE.get(), world);
	}

	@Override
	protected void defineSynchedData() {
		this.entityData.define(VISUAL_VARIANT, 0);
		this.entityData.define(VISUAL_ROLL, 0.0F);
		this.entityData.define(VISUAL_SCALE, 1.0F);
		this.entityData.define(VISUAL_STRETCH, 1.0F);
	}

	@Override
	protected void readAdditionalSaveData(CompoundTag tag) {
		// Missing tags read as 0, which setVisuals turns into scale and stretch of 1.
		setVisuals(tag.getInt("AuraStakeVariant"), tag.getFloat("AuraStakeRoll"),
				tag.getFloat("AuraStakeScale"), tag.getFloat("AuraStakeStretch"));
	}

	@Override
	protected void addAdditionalSaveData(CompoundTag tag) {
		tag.putInt("AuraStakeVariant", visualVariant());
		tag.putFloat("AuraStakeRoll", visualRoll());
		tag.putFloat("AuraStakeScale", visualScale());
		tag.putFloat("AuraStakeStretch", visualStretch());
	}

	@Override
	public Packet<ClientGamePacketListener> getAddEntityPacket() {
		return NetworkHooks.getEntitySpawningPacket(this);
	}

	@Override
	public boolean isPushable() {
		return false;
	}

	@Override
	public boolean canBeCollidedWith() {
		return false;
	}

	@Override
	public void tick() {
		super.tick();
		// These are reapplied every tick because the stake is placed directly with moveTo rather
		// than moved by physics.
		setNoGravity(true);
		this.noPhysics = true;
		// Only the server runs the stake's logic; clients just see the resulting position.
		if (!(level() instanceof ServerLevel server))
			return;

		// Ticks run in strict phases: a stuck countdown, then following the caster while held,
		// then a single release, then flight. Each phase returns early so only one runs per tick.
		int stuck = getPersistentData().getInt("AuraStakeStuckTicks");
		if (stuck > 0) {
			getPersistentData().putInt("AuraStakeStuckTicks", stuck - 1);
			setDeltaMovement(Vec3.ZERO);
			if (stuck <= 1) {
				playImpactFx(server, position());
				discard();
			}
			return;
		}

		int hold = getPersistentData().getInt("AuraStakeHoldTicks");
		if (hold > 0) {
			followCasterAim(server);
			getPersistentData().putInt("AuraStakeHoldTicks", hold - 1);
			setDeltaMovement(Vec3.ZERO);
			return;
		}
		// This runs once, when the hold ends. It fixes the target and speed from the caster's aim
		// at that moment.
		if (!getPersistentData().getBoolean("AuraStakeReleased")) {
			releaseCasterAim(server);
			getPersistentData().putBoolean("AuraStakeReleased", true);
		}

		int life = getPersistentData().getInt("AuraStakeLife");
		// A missing life tag reads as 0, so the stake is discarded on its first tick after
		// release.
		if (life <= 0) {
			discard();
			return;
		}
		getPersistentData().putInt("AuraStakeLife", life - 1);

		Vec3 target = new Vec3(
				getPersistentData().getDouble("AuraStakeTargetX"),
				getPersistentData().getDouble("AuraStakeTargetY"),
				getPersistentData().getDouble("AuraStakeTargetZ"));
		Vec3 toTarget = target.subtract(position());
		// 0.16 is 0.4 squared, so within 0.4 blocks of the target counts as arrival.
		if (toTarget.lengthSqr() <= 0.16D) {
			playImpactFx(server, target);
			discard();
			return;
		}

		double speed = getPersistentData().getDouble("AuraStakeSpeed");
		if (speed <= 0.0D)
			speed = 1.2D;
		double distance = toTarget.length();
		// Capping the step at the remaining distance keeps the stake from overshooting the target.
		Vec3 step = toTarget.normalize().scale(Math.min(speed, distance));
		Vec3 next = position().add(step);
		LivingEntity entityHit = entityImpact(server, position(), next);
		if (entityHit != null) {
			// The impact point is where the path enters the target's widened box. If the clip
			// finds nothing, it falls back to the target's mid-height.
			Vec3 hitPoint = entityHit.getBoundingBox().inflate(hitRadius()).clip(position(), next).orElse(entityHit.position().add(0.0D, entityHit.getBbHeight() * 0.5D, 0.0D));
			moveTo(hitPoint.x, hitPoint.y, hitPoint.z, yaw(step), pitch(step));
			playImpactFx(server, hitPoint);
			damageTarget(server, entityHit);
			discard();
			return;
		}
		// This step reaches the target: distance is within one step plus a 0.02 tolerance. With a
		// linger of N ticks the stake sits here for N ticks, and the stuck branch plays the impact
		// and discards it when the count reaches 1.
		if (distance <= speed + 0.02D) {
			moveTo(target.x, target.y, target.z, yaw(step), pitch(step));
			int linger = getPersistentData().getInt("AuraStakeMissLingerTicks");
			if (linger > 0) {
				getPersistentData().putInt("AuraStakeStuckTicks", linger);
				setDeltaMovement(Vec3.ZERO);
			} else {
				playImpactFx(server, target);
				discard();
			}
			return;
		}
		moveTo(next.x, next.y, next.z, yaw(step), pitch(step));
		setDeltaMovement(step);
	}

	public void setVisuals(int variant, float roll, float scale, float stretch) {
		this.entityData.set(VISUAL_VARIANT, variant);
		this.entityData.set(VISUAL_ROLL, roll);
		// Non-positive scale and stretch become 1. The values are kept both in synced data and in
		// persistent data.
		this.entityData.set(VISUAL_SCALE, scale <= 0.0F ? 1.0F : scale);
		this.entityData.set(VISUAL_STRETCH, stretch <= 0.0F ? 1.0F : stretch);
		getPersistentData().putInt("AuraStakeVariant", variant);
		getPersistentData().putFloat("AuraStakeRoll", roll);
		getPersistentData().putFloat("AuraStakeScale", scale <= 0.0F ? 1.0F : scale);
		getPersistentData().putFloat("AuraStakeStretch", stretch <= 0.0F ? 1.0F : stretch);
	}

	public int visualVariant() {
		return this.entityData.get(VISUAL_VARIANT);
	}

	public float visualRoll() {
		return this.entityData.get(VISUAL_ROLL);
	}

	public float visualScale() {
		return this.entityData.get(VISUAL_SCALE);
	}

	public float visualStretch() {
		return this.entityData.get(VISUAL_STRETCH);
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return this.cache;
	}

	private static float yaw(Vec3 dir) {
		// atan2 measures from +X, while yaw 0 faces +Z. For example, direction (0,0,1) gives 90 -
		// 90 = 0.
		return (float) (Mth.atan2(dir.z, dir.x) * (180.0D / Math.PI)) - 90.0F;
	}

	private static float pitch(Vec3 dir) {
		// The result is negated so that upward gives negative pitch. For example, (0,1,0) gives
		// -90.
		return (float) (-(Mth.atan2(dir.y, Math.sqrt(dir.x * dir.x + dir.z * dir.z)) * (180.0D / Math.PI)));
	}

	private void followCasterAim(ServerLevel server) {
		Entity caster = caster(server);
		if (caster == null)
			return;
		Vec3 origin = followOrigin(caster);
		Vec3 target = aimPoint(caster, getPersistentData().getDouble("AuraStakeAimRange"));
		Vec3 dir = target.subtract(origin);
		if (dir.lengthSqr() < 1.0E-4D)
			dir = caster.getLookAngle();
		moveTo(origin.x, origin.y, origin.z, yaw(dir), pitch(dir));
	}

	private void releaseCasterAim(ServerLevel server) {
		Entity caster = caster(server);
		if (caster == null)
			return;
		Vec3 target = aimPoint(caster, getPersistentData().getDouble("AuraStakeAimRange"));
		Vec3 dir = target.subtract(position());
		if (dir.lengthSqr() < 1.0E-4D)
			dir = caster.getLookAngle();
		dir = dir.normalize();
		// Flight speed is the distance to the aim point divided by 8, kept within 0.85 to 1.55.
		// For example, 28 blocks gives 3.5, clamped to 1.55; 4 blocks gives 0.5, raised to 0.85.
		double speed = Mth.clamp(position().distanceTo(target) / 8.0D, 0.85D, 1.55D);
		getPersistentData().putDouble("AuraStakeTargetX", target.x);
		getPersistentData().putDouble("AuraStakeTargetY", target.y);
		getPersistentData().putDouble("AuraStakeTargetZ", target.z);
		getPersistentData().putDouble("AuraStakeSpeed", speed);
		setDeltaMovement(dir.scale(speed));
		moveTo(getX(), getY(), getZ(), yaw(dir), pitch(dir));
	}

	private Entity caster(ServerLevel server) {
		String uuid = getPersistentData().getString("AuraStakeCasterUUID");
		if (uuid == null || uuid.isEmpty())
			return null;
		try {
			return server.getEntity(UUID.fromString(uuid));
		} catch (IllegalArgumentException ignored) {
			return null;
		}
	}

	private LivingEntity entityImpact(ServerLevel server, Vec3 start, Vec3 end) {
		Entity caster = caster(server);
		double radius = hitRadius();
		// The extra 0.5 lets candidates whose widened box crosses the path enter the broad search.
		AABB search = new AABB(start, end).inflate(radius + 0.5D);
		LivingEntity closest = null;
		double closestDistance = Double.MAX_VALUE;
		for (LivingEntity target : server.getEntitiesOfClass(LivingEntity.class, search, candidate -> candidate.isAlive()
				&& candidate != caster
				&& !TargetingHelper.isAuraHelperEntity(candidate)
				&& !TargetingHelper.isOlShamakSealed(candidate)
				&& !TargetingHelper.isOwnedBy(candidate, caster)
				&& !(candidate instanceof Player player && (player.isCreative() || player.isSpectator())))) {
			Vec3 hit = target.getBoundingBox().inflate(radius).clip(start, end).orElse(null);
			if (hit == null)
				continue;
			// Squared distance is enough to pick the first body met along the path.
			double distance = hit.distanceToSqr(start);
			if (distance < closestDistance) {
				closestDistance = distance;
				closest = target;
			}
		}
		return closest;
	}

	private double hitRadius() {
		double radius = getPersistentData().getDouble("AuraStakeHitRadius");
		return radius <= 0.0D ? 0.45D : radius;
	}

	private void damageTarget(ServerLevel server, LivingEntity target) {
		if (target == null || !target.isAlive())
			return;
		double damage = getPersistentData().getDouble("AuraStakeDamage");
		if (damage <= 0.0D)
			return;
		Entity caster = caster(server);
		// There is no damage if the caster is gone, or if the target is the caster or owned by it.
		if (caster == null || target == caster || TargetingHelper.isOwnedBy(target, caster))
			return;
		Ability2Procedure.damageElMinyaStakeImpact(caster, target, damage,
				Math.max(0, getPersistentData().getInt("AuraStakeFreezeTicks")));
	}

	private void playImpactFx(ServerLevel server, Vec3 point) {
		// The impact effect plays at most once. A missing effect name skips it without setting the
		// flag.
		if (server == null || point == null || getPersistentData().getBoolean("AuraStakeImpactPlayed"))
			return;
		String fx = getPersistentData().getString("AuraStakeImpactFx");
		if (fx == null || fx.isEmpty())
			return;
		getPersistentData().putBoolean("AuraStakeImpactPlayed", true);
		double scale = getPersistentData().getDouble("AuraStakeImpactScale");
		if (scale <= 0.0D)
			scale = 1.0D;
		Entity executor = caster(server);
		// Without a caster, the stake itself runs the effect.
		if (executor == null)
			executor = this;
		ZenmeVioBridge.photonBlock(executor, point, fx,
				0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D,
				scale, scale, scale, 0, false, true, false);
	}

	private Vec3 followOrigin(Entity caster) {
		Vec3 look = caster.getLookAngle().normalize();
		if (look.lengthSqr() < 1.0E-4D)
			look = new Vec3(0.0D, 0.0D, 1.0D);
		// This is horizontal and perpendicular to the look direction. It is zero when looking
		// straight up or down, so it is then rebuilt from yaw.
		Vec3 side = new Vec3(-look.z, 0.0D, look.x);
		if (side.lengthSqr() < 1.0E-4D) {
			double yaw = Math.toRadians(caster.getYRot());
			side = new Vec3(-Math.cos(yaw), 0.0D, -Math.sin(yaw));
		}
		side = side.normalize();
		// Up is perpendicular to both the side and look directions, so the height offset follows
		// the caster's pitch.
		Vec3 up = side.cross(look).normalize();
		if (up.lengthSqr() < 1.0E-4D)
			up = new Vec3(0.0D, 1.0D, 0.0D);
		return caster.getEyePosition()
				.add(look.scale(-getPersistentData().getDouble("AuraStakeBackOffset")))
				.add(side.scale(getPersistentData().getDouble("AuraStakeSideOffset")))
				.add(up.scale(getPersistentData().getDouble("AuraStakeHeightOffset")));
	}

	private Vec3 aimPoint(Entity caster, double range) {
		// A non-positive range falls back to 28 blocks.
		double actualRange = range <= 0.0D ? 28.0D : range;
		Vec3 eye = caster.getEyePosition();
		Vec3 look = caster.getLookAngle().normalize();
		if (look.lengthSqr() < 1.0E-4D)
			look = new Vec3(0.0D, 0.0D, 1.0D);
		Vec3 end = eye.add(look.scale(actualRange));
		HitResult hit = caster.level().clip(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
		// The ray stops at block colliders and ignores fluids. On a miss, the full-range end point
		// is used.
		return hit.getType() == HitResult.Type.MISS ? end : hit.getLocation();
	}
}
