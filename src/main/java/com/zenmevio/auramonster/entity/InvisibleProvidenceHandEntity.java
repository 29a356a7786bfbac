/*
 * An AI-less, gravity-free mob animated through GeckoLib, whose server logic lives in Forge
 * persistent data and whose visible state is mirrored into four synched values. Each server
 * m_8119_ call first derives THROWING from that data and then takes one of three paths. In mode 3
 * it moves a carried block along its velocity, striking blocks or living entities. Otherwise a
 * positive throw-animation count runs down and removes the hand; failing both, "AuraHandKeepAlive"
 * counts down and removes it at zero. The animation controller reads only synched values, so the
 * client shows EXTEND, HOLD or THROW according to what the server last set.
 */
package com.zenmevio.auramonster.entity;

import com.zenmevio.auramonster.helpers.TargetingHelper;
import com.zenmevio.auramonster.init.AuraMonsterModEntities;
import com.zenmevio.auramonster.procedures.Ability2Procedure;

import java.util.UUID;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class InvisibleProvidenceHandEntity extends Mob implements GeoEntity {
	/**
	 * These are persistent-data keys read by m_8119_ and tickThrownBlock: mode 3 selects the
	 * thrown-block path, the damage is a double, and life and animation ticks drop once per server
	 * call.
	 */
	public static final String BLOCK_MODE_KEY = "AuraIPBlockMode";
	public static final String BLOCK_DAMAGE_KEY = "AuraIPBlockDamage";
	public static final String BLOCK_LIFE_KEY = "AuraIPBlockLife";
	public static final String THROW_ANIMATION_TICKS_KEY = "AuraIPThrowAnimationTicks";

	private static final RawAnimation EXTEND = RawAnimation.begin().thenPlayAndHold("animation.invisible_providence_hand.extend");
	private static final RawAnimation HOLD = RawAnimation.begin().thenLoop("animation.invisible_providence_hand.hold");
	private static final RawAnimation THROW = RawAnimation.begin().thenPlayAndHold("animation.invisible_providence_hand.throw");

	private static final EntityDataAccessor<String> OWNER = SynchedEntityData.<String>m_135353_(InvisibleProvidenceHandEntity.class, EntityDataSerializers.f_135030_);
	private static final EntityDataAccessor<Boolean> GRABBING = SynchedEntityData.<Boolean>m_135353_(InvisibleProvidenceHandEntity.class, EntityDataSerializers.f_135035_);
	private static final EntityDataAccessor<Integer> CARRIED_BLOCK = SynchedEntityData.<Integer>m_135353_(InvisibleProvidenceHandEntity.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Boolean> THROWING = SynchedEntityData.<Boolean>m_135353_(InvisibleProvidenceHandEntity.class, EntityDataSerializers.f_135035_);

	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

	public InvisibleProvidenceHandEntity(EntityType<InvisibleProvidenceHandEntity> type, Level level) {
		super(type, level);
		m_21557_(true);
		m_20242_(true);
		m_20225_(true);
		m_20331_(true);
		this.f_19794_ = true;
	}

	public InvisibleProvidenceHandEntity(PlayMessages.SpawnEntity packet, Level level) {
		this(AuraMonsterModEntities.INVISIBLE_PROVIDENCE_HAND.get(), level);
	}

	public static AttributeSupplier.Builder createAttributes() {
		return Mob.m_21552_()
			.m_22268_(Attributes.f_22276_, 1.0D)
			.m_22268_(Attributes.f_22279_, 0.0D)
			.m_22268_(Attributes.f_22281_, 0.0D)
			.m_22268_(Attributes.f_22277_, 8.0D);
	}

	@Override
	protected void m_8097_() {
		super.m_8097_();
		this.f_19804_.m_135372_(OWNER, "");
		this.f_19804_.m_135372_(GRABBING, false);
		this.f_19804_.m_135372_(CARRIED_BLOCK, 0);
		this.f_19804_.m_135372_(THROWING, false);
	}

	public void setOwnerUUID(String ownerUUID) {
		// Null is stored as an empty string, which owner() treats as having no owner.
		this.f_19804_.m_135381_(OWNER, ownerUUID == null ? "" : ownerUUID);
	}

	public String getOwnerUUID() {
		return this.f_19804_.m_135370_(OWNER);
	}

	public void setGrabbingVisual(boolean grabbing) {
		this.f_19804_.m_135381_(GRABBING, grabbing);
	}

	public boolean isGrabbingVisual() {
		return this.f_19804_.m_135370_(GRABBING);
	}

	public void setCarriedBlockStateId(int id) {
		// Negative ids are clamped to 0, and 0 counts as carrying nothing, so tickThrownBlock
		// removes the hand when it sees 0.
		this.f_19804_.m_135381_(CARRIED_BLOCK, Math.max(0, id));
	}

	public int getCarriedBlockStateId() {
		return this.f_19804_.m_135370_(CARRIED_BLOCK);
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		// THROWING wins over GRABBING. With neither set, EXTEND plays and holds its last frame,
		// while HOLD loops.
		controllers.add(new AnimationController<GeoEntity>(this, "main", state -> state.setAndContinue(this.f_19804_.m_135370_(THROWING) ? THROW : this.isGrabbingVisual() ? HOLD : EXTEND)));
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return this.cache;
	}

	@Override
	public Packet<ClientGamePacketListener> m_5654_() {
		return NetworkHooks.getEntitySpawningPacket(this);
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		m_20242_(true);
		this.f_19794_ = true;
		if (this.m_9236_().m_5776_()) return;
		// Recomputed on every server call, so the flag is true in mode 3 or while the throw count
		// is positive, and false again once both end.
		this.f_19804_.m_135381_(THROWING, this.getPersistentData().m_128451_(BLOCK_MODE_KEY) == 3 || this.getPersistentData().m_128451_(THROW_ANIMATION_TICKS_KEY) > 0);
		if (this.getPersistentData().m_128451_(BLOCK_MODE_KEY) == 3 && this.m_9236_() instanceof ServerLevel serverLevel) {
			this.tickThrownBlock(serverLevel);
			return;
		}
		int throwTicks = this.getPersistentData().m_128451_(THROW_ANIMATION_TICKS_KEY);
		// The hand is removed when the count reads 1, not 0: set to 3, it goes 3 to 2, then 2 to
		// 1, and the third call removes it. Velocity is zeroed meanwhile.
		if (throwTicks > 0) {
			if (throwTicks == 1) {
				this.m_146870_();
			} else {
				this.getPersistentData().m_128405_(THROW_ANIMATION_TICKS_KEY, throwTicks - 1);
			}
			this.m_20256_(Vec3.f_82478_);
			return;
		}
		int keepAlive = this.getPersistentData().m_128451_("AuraHandKeepAlive");
		// Reached only outside mode 3 and with no throw count. A hand whose AuraHandKeepAlive is 0
		// or missing is removed on this call, so the value must stay above 0 for the hand to
		// persist.
		if (keepAlive <= 0) {
			this.m_146870_();
		} else {
			this.getPersistentData().m_128405_("AuraHandKeepAlive", keepAlive - 1);
		}
	}

	private void tickThrownBlock(ServerLevel level) {
		int life = this.getPersistentData().m_128451_(BLOCK_LIFE_KEY);
		// The throw ends when life has run out or no block state is carried; otherwise one life is
		// spent per call.
		if (life <= 0 || this.getCarriedBlockStateId() <= 0) {
			this.m_146870_();
			return;
		}
		this.getPersistentData().m_128405_(BLOCK_LIFE_KEY, life - 1);
		Vec3 from = this.m_20182_();
		Vec3 motion = this.m_20184_();
		// A speed below 0.01 per call (squared 0.0001) ends the throw, since the step would go
		// nowhere.
		if (motion.m_82556_() < 0.0001D) {
			this.m_146870_();
			return;
		}
		Vec3 to = from.m_82549_(motion);
		// Each step covers the whole velocity and is cast against block collision shapes, ignoring
		// fluids, so it stops at the first solid surface.
		HitResult blockHit = level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
		Vec3 impact = blockHit.m_6662_() == HitResult.Type.MISS ? to : blockHit.m_82450_();
		// Entities are searched only up to the impact point, so one standing behind the hit block
		// is not struck.
		LivingEntity target = this.findThrownBlockTarget(level, from, impact);
		if (target != null) {
			Entity owner = this.owner(level);
			double damage = this.getPersistentData().m_128459_(BLOCK_DAMAGE_KEY);
			if (damage > 0.0D) Ability2Procedure.dealInvisibleProvidenceDamage(owner, target, damage);
			// Knockback is the unit direction scaled by 0.9 plus 0.18 up: motion (0, 0, 2) adds
			// (0, 0.18, 0.9) to the target's velocity.
			Vec3 launch = motion.m_82541_().m_82490_(0.9D).m_82520_(0.0D, 0.18D, 0.0D);
			target.m_20256_(target.m_20184_().m_82549_(launch));
			target.f_19864_ = true;
			this.impact(level, target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.45D, 0.0D), target);
			this.m_146870_();
			return;
		}
		// With no entity hit, the hand moves to the end of the step or to the block contact point.
		// On a block it bursts and is removed; on a miss it continues on the next call.
		this.m_7678_(impact.f_82479_, impact.f_82480_, impact.f_82481_, this.m_146908_(), this.m_146909_());
		this.f_19864_ = true;
		if (blockHit.m_6662_() != HitResult.Type.MISS) {
			this.impact(level, impact, null);
			this.m_146870_();
		}
	}

	private LivingEntity findThrownBlockTarget(ServerLevel level, Vec3 from, Vec3 to) {
		Entity owner = this.owner(level);
		LivingEntity best = null;
		double bestDistance = Double.MAX_VALUE;
		// The sweep box spans the whole step, grown by 0.75, to gather candidates. Each candidate
		// must then have its own box, grown by 0.35, contain the end point or cross the segment.
		AABB sweep = new AABB(from, to).m_82400_(0.75D);
		for (LivingEntity candidate : level.m_45976_(LivingEntity.class, sweep)) {
			if (candidate == this || candidate == owner || !candidate.m_6084_()) continue;
			if (TargetingHelper.isAuraHelperEntity(candidate) || TargetingHelper.isOlShamakSealed(candidate)) continue;
			if (candidate instanceof Player player && (player.m_5833_() || player.m_7500_())) continue;
			AABB bounds = candidate.m_20191_().m_82400_(0.35D);
			if (!bounds.m_82390_(to) && bounds.m_82371_(from, to).isEmpty()) continue;
			double distance = candidate.m_20238_(from);
			// Keeps the candidate nearest the start by squared distance; on a tie, the first one
			// listed stays.
			if (distance < bestDistance) {
				best = candidate;
				bestDistance = distance;
			}
		}
		return best;
	}

	private Entity owner(ServerLevel level) {
		// Returns null for a blank or malformed owner UUID or one with no entity on this level,
		// and that null is passed on to Ability2Procedure as is.
		String ownerUUID = this.getOwnerUUID();
		if (ownerUUID == null || ownerUUID.isEmpty()) return null;
		try {
			return level.m_8791_(java.util.UUID.fromString(ownerUUID));
		} catch (IllegalArgumentException ignored) {
			return null;
		}
	}

	private void impact(ServerLevel level, Vec3 pos, LivingEntity hit) {
		BlockState state = Block.m_49803_(this.getCarriedBlockStateId());
		// A null or air state falls back to a fixed block's default state, so the burst never uses
		// air.
		if (state == null || state.m_60795_()) state = Blocks.f_50069_.m_49966_();
		BlockParticleOption option = new BlockParticleOption(ParticleTypes.f_123794_, state);
		// Spawns 28 block particles spread 0.35 on each axis at speed 0.08, then plays a sound,
		// then runs the shared splash, with hit null for block impacts.
		level.m_8767_(option, pos.f_82479_, pos.f_82480_, pos.f_82481_, 28, 0.35D, 0.35D, 0.35D, 0.08D);
		level.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, SoundEvents.f_12442_, SoundSource.PLAYERS, 0.85F, 0.75F);
		Ability2Procedure.invisibleProvidenceBlockImpactSplash(this.owner(level), this, pos, hit);
	}

	@Override
	public boolean m_5829_() {
		return false;
	}

	@Override
	public boolean m_6094_() {
		return false;
	}

	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		return false;
	}

	@Override
	public boolean m_6673_(DamageSource source) {
		return true;
	}

	@Override
	public boolean m_5825_() {
		return true;
	}

	@Override
	protected void m_7324_(Entity entity) {
	}
}
