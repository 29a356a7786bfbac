/*
 * Floating companion mob bound to a player owner through a UUID string in its persistent data,
 * animated with GeckoLib from three synced values: an Emm lock flag, a spell animation id and that
 * animation's remaining ticks. On the server, m_8119_ counts the spell animation down, reapplies
 * balance-driven attributes on a timer, resolves the owner and then picks one behaviour per call:
 * summon freeze, RCT anchor, Emm pin, or following the first-phase or wandering companion anchor,
 * with an optional zap in aggressive mode. Without a live owner it holds still until a stray limit
 * removes it. The owner's PlayerVariables mirror the custom name, domestication tag and aggressive
 * flag, and death clears the owner's record and starts a summon cooldown.
 */
package com.zenmevio.auramonster.entity;

import com.zenmevio.auramonster.balance.AuraBalance;
import com.zenmevio.auramonster.helpers.AuraDomesticationInnovationCompat;
import com.zenmevio.auramonster.helpers.AuraMonsterVfx;
import com.zenmevio.auramonster.helpers.AuraPhotonHooks;
import com.zenmevio.auramonster.helpers.ZenmeVioBridge;
import com.zenmevio.auramonster.helpers.TargetingHelper;
import com.zenmevio.auramonster.init.AuraMonsterModEntities;
import com.zenmevio.auramonster.init.AuraMonsterModSounds;
import com.zenmevio.auramonster.network.AuraMonsterModVariables;
import com.zenmevio.auramonster.network.AuraMonsterModVariables.PlayerVariables;
import com.zenmevio.auramonster.procedures.AuraMoveCooldowns;
import com.zenmevio.auramonster.procedures.BeakoPocketDoorProcedure;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class BeatriceEntity extends TamableAnimal implements GeoEntity {
	/**
	 * Limit for strayTicks. tickStray discards the entity when the count reaches it, and m_8119_
	 * resets the count to 0 on every call that finds a live owner.
	 */
	private static final int STRAY_LIFETIME_TICKS = 6000;
	/**
	 * Ids stored in SPELL_ANIMATION. activeAnimation maps 1, 2 and 3 to clips, and 0 or any other
	 * value falls back to IDLE.
	 */
	public static final int ANIMATION_EL_MINYA = 1;
	public static final int ANIMATION_UL_FIRST_PHASE = 2;
	public static final int ANIMATION_UL_SHOOT = 3;
	private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle_floating_obv");
	private static final RawAnimation EL_MINYA = RawAnimation.begin().thenPlay("elminya");
	/**
	 * Plays once and holds the last pose, so the raised pose stays until SPELL_ANIMATION changes.
	 */
	private static final RawAnimation UL_FIRST_PHASE = RawAnimation.begin().thenPlayAndHold("ul-firstphase");
	/** Shoot clip, then holds the raised first-phase pose. */
	private static final RawAnimation UL_SHOOT = RawAnimation.begin()
			.thenPlay("ul_vfx_shoot")
			.thenPlayAndHold("ul-firstphase");
	/**
	 * Plays the EMM clip once, then loops the freeze clip. activeAnimation picks it whenever
	 * EMM_LOCKED is true, ahead of any spell animation.
	 */
	private static final RawAnimation EMM = RawAnimation.begin()
			.thenPlay("EMM")
			.thenLoop("EMMfreeze");

	/**
	 * Registered as synced entity data, so the client's animation controller reads the same values
	 * the server writes.
	 */
	private static final EntityDataAccessor<Boolean> EMM_LOCKED = SynchedEntityData.m_135353_(BeatriceEntity.class, EntityDataSerializers.f_135035_);
	private static final EntityDataAccessor<Integer> SPELL_ANIMATION = SynchedEntityData.m_135353_(BeatriceEntity.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> SPELL_ANIMATION_TICKS = SynchedEntityData.m_135353_(BeatriceEntity.class, EntityDataSerializers.f_135028_);
	/**
	 * Persistent-data keys for the captured Emm position. While the lock flag is set, emmAnchor
	 * returns the stored point instead of tracking the owner, and m_8119_ removes the flag once
	 * Emm ends.
	 */
	private static final java.lang.String EMM_SPIRIT_LOCKED_KEY = "AuraEmmSpiritLocked";
	private static final java.lang.String EMM_SPIRIT_X_KEY = "AuraEmmSpiritX";
	private static final java.lang.String EMM_SPIRIT_Y_KEY = "AuraEmmSpiritY";
	private static final java.lang.String EMM_SPIRIT_Z_KEY = "AuraEmmSpiritZ";
	/**
	 * Persistent-data countdown read by tickSummonFreeze. The key is removed when the count
	 * reaches 1.
	 */
	public static final java.lang.String SUMMON_FREEZE_KEY = "AuraBeakoSummonFreezeTicks";
	/**
	 * Keys in the save tag that m_7380_ writes and m_7378_ reads back.
	 */
	private static final java.lang.String SAVED_OWNER_KEY = "AuraBeakoOwnerUUID";
	private static final java.lang.String SAVED_HEALTH_KEY = "AuraBeakoHealth";
	private static final java.lang.String SAVED_ANIMATION_KEY = "AuraBeakoAnimation";
	private static final java.lang.String SAVED_ANIMATION_TICKS_KEY = "AuraBeakoAnimationTicks";
	private static final java.lang.String SAVED_EMM_KEY = "AuraBeakoEmm";
	private static final java.lang.String AGGRESSIVE_KEY = "AuraBeakoAggressive";
	/**
	 * Same string as AGGRESSIVE_KEY. This one names the entry in the save tag, and the other names
	 * the entry in persistent data.
	 */
	private static final java.lang.String SAVED_AGGRESSIVE_KEY = "AuraBeakoAggressive";
	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
	/**
	 * Wander state rolled by updateSpiritMovement and held for spiritMoveTicks calls.
	 * companionAnchor turns these values into a point around the owner. None of them are saved, so
	 * they are rerolled after a reload.
	 */
	private int spiritMoveTicks;
	private double spiritSideOffset;
	private double spiritForwardOffset;
	private double spiritHeightOffset;
	private boolean spiritOrbit;
	private double spiritOrbitSpeed;
	private double spiritOrbitRadius;
	/**
	 * Set by playDeathDismissal, so its effects and cooldown run once even if it is reached again.
	 */
	private boolean deathDismissed;
	private int strayTicks;

	public BeatriceEntity(EntityType<BeatriceEntity> type, Level world) {
		super(type, world);
		this.m_7105_(true);
		this.m_21557_(true);
		this.m_20242_(true);
		this.m_21530_();
	}

	/**
	 * Client spawn-packet constructor. It ignores the packet's contents and builds the entity from
	 * the registered BEATRICE type.
	 */
	public BeatriceEntity(PlayMessages.SpawnEntity packet, Level world) {
		this(AuraMonsterModEntities.BEATRICE.get(), world);
	}

	/**
	 * The f_22276_, f_22284_ and f_22285_ values set here are only starting values.
	 * applyBalanceAttributes overwrites them with balance values on every 40th update.
	 */
	public static AttributeSupplier.Builder createAttributes() {
		return Mob.m_21552_()
				.m_22268_(Attributes.f_22276_, 90.0)
				.m_22268_(Attributes.f_22279_, 0.25)
				.m_22268_(Attributes.f_22281_, 4.0)
				.m_22268_(Attributes.f_22277_, 32.0)
				.m_22268_(Attributes.f_22284_, 70.0)
				.m_22268_(Attributes.f_22285_, 25.0);
	}

	@Override
	public Packet<ClientGamePacketListener> m_5654_() {
		return NetworkHooks.getEntitySpawningPacket(this);
	}

	/**
	 * The owner string in persistent data wins over the inherited value. An empty or malformed
	 * string such as "abc" makes UUID.fromString throw, the exception is swallowed, and super's
	 * UUID is returned instead.
	 */
	@Override
	public UUID m_21805_() {
		java.lang.String ownerUuid = this.getPersistentData().m_128461_("AuraOwnerUUID");
		if (ownerUuid != null && !ownerUuid.isEmpty()) {
			try {
				return UUID.fromString(ownerUuid);
			} catch (IllegalArgumentException ignored) {
			}
		}
		return super.m_21805_();
	}

	@Override
	public LivingEntity m_269323_() {
		// Looks the owner up by UUID only on a server level. On the client, when the UUID is
		// missing, or when the found entity is not a LivingEntity, it returns null.
		if (this.m_9236_() instanceof ServerLevel sl) {
			UUID ownerUuid = this.m_21805_();
			if (ownerUuid == null) {
				return null;
			}
			Entity owner = sl.m_8791_(ownerUuid);
			return owner instanceof LivingEntity le ? le : null;
		}
		return null;
	}

	@Override
	public AgeableMob m_142606_(ServerLevel level, AgeableMob otherParent) {
		return null;
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllerRegistrar) {
		// Single controller that calls activeAnimation on every pass, so setting the synced values
		// on the server is enough to switch clips.
		controllerRegistrar.add(new AnimationController<>(this, "main", state -> state.setAndContinue(activeAnimation())));
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return this.cache;
	}

	@Override
	protected void m_8097_() {
		// Defaults: unlocked, animation id 0 (IDLE) and 0 remaining ticks.
		super.m_8097_();
		this.f_19804_.m_135372_(EMM_LOCKED, false);
		this.f_19804_.m_135372_(SPELL_ANIMATION, 0);
		this.f_19804_.m_135372_(SPELL_ANIMATION_TICKS, 0);
	}

	public boolean isEmmLockedVisual() {
		return this.f_19804_.m_135370_(EMM_LOCKED);
	}

	/**
	 * Any non-positive id or duration resets both values to 0, so playSpellAnimation(2, 0) returns
	 * to idle. Otherwise tickSpellAnimation counts the duration down and clears the id when it
	 * runs out.
	 */
	public void playSpellAnimation(int animation, int ticks) {
		if (ticks <= 0 || animation <= 0) {
			this.f_19804_.m_135381_(SPELL_ANIMATION, 0);
			this.f_19804_.m_135381_(SPELL_ANIMATION_TICKS, 0);
			return;
		}
		this.f_19804_.m_135381_(SPELL_ANIMATION, animation);
		this.f_19804_.m_135381_(SPELL_ANIMATION_TICKS, ticks);
	}

	/**
	 * Blank or missing name JSON clears the custom name. JSON that throws or parses to null leaves
	 * the current name unchanged. The domestication tag and aggressive flag are then applied from
	 * vars.
	 */
	public void restorePersistentState(PlayerVariables vars) {
		if (vars == null) {
			return;
		}
		java.lang.String customName = vars.beatriceCustomNameJson == null ? "" : vars.beatriceCustomNameJson.trim();
		if (customName.isEmpty()) {
			this.m_6593_(null);
		} else {
			try {
				Component name = Component.Serializer.m_130701_(customName);
				if (name != null) {
					this.m_6593_(name);
				}
			} catch (Exception ignored) {
			}
		}
		com.zenmevio.auramonster.helpers.AuraDomesticationInnovationCompat.restore(this, vars.beatriceDomesticationTag);
		this.setAggressiveMode(vars.beatriceAggressive);
	}

	/**
	 * Each field is compared with what vars already holds, and a null stored name or tag counts as
	 * "" or an empty CompoundTag. The sync is sent only when something changed and syncTarget is
	 * non-null. m_8119_ calls this every 20th update, and death dismissal calls it once.
	 */
	public void rememberPersistentState(PlayerVariables vars, Entity syncTarget) {
		if (vars == null) {
			return;
		}
		boolean dirty = false;
		Component customName = this.m_7770_();
		java.lang.String nextName = customName == null ? "" : Component.Serializer.m_130703_(customName);
		java.lang.String currentName = vars.beatriceCustomNameJson == null ? "" : vars.beatriceCustomNameJson;
		if (!nextName.equals(currentName)) {
			vars.beatriceCustomNameJson = nextName;
			dirty = true;
		}
		CompoundTag diTag = com.zenmevio.auramonster.helpers.AuraDomesticationInnovationCompat.capture(this);
		CompoundTag currentDiTag = vars.beatriceDomesticationTag == null ? new CompoundTag() : vars.beatriceDomesticationTag;
		if (!diTag.equals(currentDiTag)) {
			vars.beatriceDomesticationTag = diTag;
			dirty = true;
		}
		boolean aggressive = this.isAggressiveMode();
		if (vars.beatriceAggressive != aggressive) {
			vars.beatriceAggressive = aggressive;
			dirty = true;
		}
		if (dirty && syncTarget != null) {
			vars.syncPlayerVariables(syncTarget);
		}
	}

	/**
	 * The Emm lock overrides any spell id.
	 */
	private RawAnimation activeAnimation() {
		if (this.f_19804_.m_135370_(EMM_LOCKED)) {
			return EMM;
		}
		return switch (this.f_19804_.m_135370_(SPELL_ANIMATION)) {
			case ANIMATION_EL_MINYA -> EL_MINYA;
			case ANIMATION_UL_FIRST_PHASE -> UL_FIRST_PHASE;
			case ANIMATION_UL_SHOOT -> UL_SHOOT;
			default -> IDLE;
		};
	}

	@Override
	public boolean m_5829_() {
		return false;
	}

	@Override
	public boolean m_6087_() {
		return true;
	}

	@Override
	public boolean m_7337_(Entity entity) {
		return false;
	}

	@Override
	public boolean m_6094_() {
		return false;
	}

	@Override
	protected void m_7324_(Entity entity) {
	}

	@Override
	public boolean m_5825_() {
		return true;
	}

	@Override
	public void m_7380_(CompoundTag tag) {
		super.m_7380_(tag);
		java.lang.String ownerUuid = this.getPersistentData().m_128461_("AuraOwnerUUID");
		if (ownerUuid != null && !ownerUuid.isEmpty()) {
			tag.m_128359_(SAVED_OWNER_KEY, ownerUuid);
		}
		tag.m_128350_(SAVED_HEALTH_KEY, this.m_21223_());
		tag.m_128405_(SAVED_ANIMATION_KEY, this.f_19804_.m_135370_(SPELL_ANIMATION));
		tag.m_128405_(SAVED_ANIMATION_TICKS_KEY, this.f_19804_.m_135370_(SPELL_ANIMATION_TICKS));
		tag.m_128379_(SAVED_EMM_KEY, this.f_19804_.m_135370_(EMM_LOCKED));
		tag.m_128379_(SAVED_AGGRESSIVE_KEY, this.isAggressiveMode());
	}

	@Override
	public void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		if (tag.m_128441_(SAVED_OWNER_KEY)) {
			// The owner is restored into persistent data first, because m_21805_ reads it from
			// there before passing it to m_21816_.
			this.getPersistentData().m_128359_("AuraOwnerUUID", tag.m_128461_(SAVED_OWNER_KEY));
			UUID ownerUuid = this.m_21805_();
			if (ownerUuid != null) {
				this.m_21816_(ownerUuid);
			}
		}
		if (tag.m_128441_(SAVED_HEALTH_KEY)) {
			this.m_21153_(Math.max(1.0F, Math.min(tag.m_128457_(SAVED_HEALTH_KEY), this.m_21233_())));
		}
		this.f_19804_.m_135381_(SPELL_ANIMATION, Math.max(0, tag.m_128451_(SAVED_ANIMATION_KEY)));
		this.f_19804_.m_135381_(SPELL_ANIMATION_TICKS, Math.max(0, tag.m_128451_(SAVED_ANIMATION_TICKS_KEY)));
		this.f_19804_.m_135381_(EMM_LOCKED, tag.m_128471_(SAVED_EMM_KEY));
		this.setAggressiveMode(!tag.m_128441_(SAVED_AGGRESSIVE_KEY) || tag.m_128471_(SAVED_AGGRESSIVE_KEY));
	}

	@Override
	public InteractionResult m_6071_(Player player, InteractionHand hand) {
		// Only the owner, with player.m_6144_() true and using the main hand, reaches the toggle.
		// Everyone else falls through to super.
		if (player != null && hand == InteractionHand.MAIN_HAND && player.m_6144_()) {
			UUID ownerUuid = this.m_21805_();
			if (ownerUuid != null && ownerUuid.equals(player.m_20148_())) {
				// The state change happens only on the server. Switching to passive also strips
				// existing zap marks and targets, and the new mode is written to the owner's
				// variables so restorePersistentState agrees with it later.
				if (!this.m_9236_().m_5776_()) {
					boolean nextMode = !this.isAggressiveMode();
					this.setAggressiveMode(nextMode);
					if (!nextMode) {
						this.clearLoadedAggression(player);
					}
					PlayerVariables vars = AuraMonsterModVariables.get(player);
					vars.beatriceAggressive = nextMode;
					vars.syncPlayerVariables(player);
					player.m_5661_(Component.m_237113_(nextMode ? "beako: aggressive" : "beako: passive"), true);
				}
				return InteractionResult.m_19078_(this.m_9236_().m_5776_());
			}
			return super.m_6071_(player, hand);
		}
		return super.m_6071_(player, hand);
	}

	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		// Five damage types are refused outright by returning false before super. Every other
		// source, including null, goes to super.
		if (source != null
				&& (source.m_276093_(DamageTypes.f_268671_) || source.m_276093_(DamageTypes.f_268631_) || source.m_276093_(DamageTypes.f_268468_)
						|| source.m_276093_(DamageTypes.f_268546_) || source.m_276093_(DamageTypes.f_268722_))) {
			return false;
		}
		return super.m_6469_(source, amount);
	}

	@Override
	public void m_6667_(DamageSource source) {
		// Server-only. It closes the pocket door, runs the dismissal, and then removes the entity
		// through m_146870_ instead of leaving a corpse.
		if (this.m_9236_().m_5776_()) {
			return;
		}
		BeakoPocketDoorProcedure.closePocketForBeatrice(this);
		this.playDeathDismissal();
		this.m_146870_();
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		// The spell countdown runs before any owner checks, so animations still expire while stray
		// or frozen.
		if (!this.m_9236_().m_5776_()) {
			this.tickSpellAnimation();
		}
		if (this.m_9236_().m_5776_()) {
			return;
		}
		if (!(this.m_9236_() instanceof ServerLevel sl)) {
			return;
		}
		if (this.f_19797_ % 40 == 0) {
			this.applyBalanceAttributes();
		}
		Entity owner = this.getOwnerEntity(sl);
		// A found owner must also pass m_6084_(), or the entity is handled as stray.
		if (owner instanceof LivingEntity ownerEntity && owner.m_6084_()) {
			this.syncTameOwner(ownerEntity);
			this.strayTicks = 0;
			PlayerVariables vars = owner instanceof Player player ? AuraMonsterModVariables.get(player) : null;
			if (vars != null && this.f_19797_ % 20 == 0) {
				this.rememberPersistentState(vars, owner);
			}
			// When the owner's record names a different Beatrice UUID, this copy removes itself,
			// which leaves one companion per owner. A null or empty record keeps it.
			if (vars != null && vars.beatriceUUID != null && !vars.beatriceUUID.isEmpty() && !this.m_20149_().equals(vars.beatriceUUID)) {
				this.m_146870_();
				return;
			}
			// While the summon freeze is counting down, anchors and zapping are skipped.
			if (this.tickSummonFreeze(ownerEntity)) {
				return;
			}
			// Emm and the Ultimate Elminya animation pin the anchor; otherwise a
			// stored RCT anchor takes priority over the companion wander.
			boolean emmAnchor = vars != null && vars.emmTicks != 0;
			// Removing the lock flag once Emm is over lets the next Emm capture a fresh position
			// instead of reusing the old one.
			if (!emmAnchor) {
				this.getPersistentData().m_128473_(EMM_SPIRIT_LOCKED_KEY);
			}
			boolean ulMinyaAnchor = this.f_19804_.m_135370_(SPELL_ANIMATION) == BeatriceEntity.ANIMATION_UL_FIRST_PHASE
					|| this.f_19804_.m_135370_(SPELL_ANIMATION) == BeatriceEntity.ANIMATION_UL_SHOOT;
			// tickRctAnchor both consumes one anchor count and positions the entity. It is only
			// consulted when neither pinning animation is active.
			if (!emmAnchor && !ulMinyaAnchor && this.tickRctAnchor()) {
				return;
			}
			Vec3 anchor = emmAnchor ? this.emmAnchor(ownerEntity) : ulMinyaAnchor ? this.ulMinyaAnchor(ownerEntity) : this.companionAnchor(ownerEntity);
			double distance = this.m_20238_(anchor);
			// Emm pins the entity on every call: it snaps to the fixed point with the owner's yaw,
			// zeroes velocity, passes a stun command to ZenmeVioBridge and returns before any zap.
			if (emmAnchor) {
				this.f_19804_.m_135381_(EMM_LOCKED, true);
				this.m_7678_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_, owner.m_146908_(), 0.0F);
				this.m_5618_(owner.m_146908_());
				this.m_5616_(owner.m_146908_());
				this.m_20256_(Vec3.f_82478_);
				ZenmeVioBridge.run(this, "/effect give @s zenmevio:movement_stun 1 9 true");
				return;
			}
			this.f_19804_.m_135381_(EMM_LOCKED, false);
			this.followAnchor(anchor, ownerEntity, distance);
			// Clamped to at least 1 so the modulo below never divides by zero. A balance value of
			// 0 becomes 1, which zaps on every call.
			int zapInterval = Math.max(1, AuraBalance.getInt("beako.zap_interval_ticks"));
			if (this.isAggressiveMode() && this.f_19797_ % zapInterval == 0) {
				// Candidates come from TargetingHelper around the owner, minus this entity, shadow
				// orbs and the owner. The first candidate that passes shouldZap is hit, so the
				// order depends on TargetingHelper.
				LivingEntity target = TargetingHelper.livingAround(ownerEntity, AuraBalance.get("beako.zap_range")).stream()
						.filter(e -> e != this)
						.filter(e -> !(e instanceof ShadowOrbEntity))
						.filter(e -> !e.m_20149_().equals(ownerEntity.m_20149_()))
						.filter(e -> shouldZap(ownerEntity, e))
						.findFirst()
						.orElse(null);
				if (target != null) {
					target.m_6469_(this.m_269291_().m_269333_(this), (float) AuraBalance.get("beako.zap_damage"));
					// A hit mob whose m_5448_() is null is pointed at this entity through m_6710_.
					if (target instanceof Mob mob && mob.m_5448_() == null) {
						mob.m_6710_(this);
					}
					com.zenmevio.auramonster.helpers.AuraMonsterVfx.beakoSpark(ownerEntity, this, target);
					com.zenmevio.auramonster.helpers.AuraPhotonHooks.beakoZap(ownerEntity, this, target);
				}
			}
		} else {
			this.tickStray();
		}
	}

	/**
	 * Counts 3, 2, 1, then clears both values, so a duration of 3 gives three animated calls
	 * before idle. Non-positive counts leave both values untouched.
	 */
	private void tickSpellAnimation() {
		int ticks = this.f_19804_.m_135370_(SPELL_ANIMATION_TICKS);
		if (ticks <= 0) {
			return;
		}
		if (ticks == 1) {
			this.f_19804_.m_135381_(SPELL_ANIMATION, 0);
			this.f_19804_.m_135381_(SPELL_ANIMATION_TICKS, 0);
		} else {
			this.f_19804_.m_135381_(SPELL_ANIMATION_TICKS, ticks - 1);
		}
	}

	/**
	 * A target qualifies if it is a Mob whose m_5448_() has the owner's UUID. It also qualifies if
	 * it carries an AuraBeakoZapOwner mark equal to the owner's UUID together with a positive
	 * AuraBeakoZapTicks.
	 */
	private static boolean shouldZap(LivingEntity ownerEntity, LivingEntity target) {
		if (target instanceof Mob mob && mob.m_5448_() != null && ownerEntity.m_20149_().equals(mob.m_5448_().m_20149_())) {
			return true;
		}
		return ownerEntity.m_20149_().equals(target.getPersistentData().m_128461_("AuraBeakoZapOwner"))
				&& target.getPersistentData().m_128451_("AuraBeakoZapTicks") > 0;
	}

	/**
	 * A missing key counts as aggressive, so a new entity zaps until it is toggled.
	 */
	private boolean isAggressiveMode() {
		CompoundTag data = this.getPersistentData();
		return !data.m_128441_(AGGRESSIVE_KEY) || data.m_128471_(AGGRESSIVE_KEY);
	}

	private void setAggressiveMode(boolean aggressive) {
		this.getPersistentData().m_128379_(AGGRESSIVE_KEY, aggressive);
	}

	/**
	 * Clears this entity's own m_6710_ target, then scans every loaded entity in the level. It
	 * removes zap marks tied to this owner and clears m_6710_ on mobs whose m_5448_ is this
	 * entity. The cost grows with the number of loaded entities.
	 */
	private void clearLoadedAggression(Player owner) {
		this.m_6710_(null);
		java.lang.String ownerUuid = owner.m_20149_();
		if (!(this.m_9236_() instanceof ServerLevel sl)) {
			return;
		}
		for (Entity loaded : sl.m_8583_()) {
			if (loaded instanceof LivingEntity living && ownerUuid.equals(living.getPersistentData().m_128461_("AuraBeakoZapOwner"))) {
				living.getPersistentData().m_128473_("AuraBeakoZapOwner");
				living.getPersistentData().m_128473_("AuraBeakoZapTicks");
			}
			if (loaded instanceof Mob mob && mob.m_5448_() == this) {
				mob.m_6710_(null);
			}
		}
	}

	/**
	 * Maximum health is max(1, beako.health) plus a non-negative owner bonus, capped at base times
	 * the multiplier when that multiplier is above 0. For example, base 90, bonus 60 and cap 1.5
	 * give min(150, 135) = 135, and a cap of 0 gives 150. Current health is then cut down to the
	 * new maximum if needed.
	 */
	private void applyBalanceAttributes() {
		double healthBonus = 0.0;
		if (this.m_9236_() instanceof ServerLevel sl) {
			Entity owner = this.getOwnerEntity(sl);
			if (owner instanceof Player player) {
				healthBonus = Math.max(0.0, AuraMonsterModVariables.get(player).beakoGospelHealthBonus);
			}
		}
		if (this.m_21051_(Attributes.f_22276_) != null) {
			double baseHealth = Math.max(1.0, AuraBalance.get("beako.health"));
			double maxHealth = baseHealth + healthBonus;
			double cap = AuraBalance.get("beako.gospel_health_cap_multiplier");
			if (cap > 0.0) {
				maxHealth = Math.min(maxHealth, baseHealth * cap);
			}
			this.m_21051_(Attributes.f_22276_).m_22100_(maxHealth);
			if (this.m_21223_() > this.m_21233_()) {
				this.m_21153_(this.m_21233_());
			}
		}
		if (this.m_21051_(Attributes.f_22284_) != null) {
			this.m_21051_(Attributes.f_22284_).m_22100_(AuraBalance.get("beako.armor"));
		}
		if (this.m_21051_(Attributes.f_22285_) != null) {
			this.m_21051_(Attributes.f_22285_).m_22100_(AuraBalance.get("beako.toughness"));
		}
	}

	/**
	 * Without a live loaded owner the spirit holds still and is discarded once it has been stray
	 * for STRAY_LIFETIME_TICKS.
	 */
	private void tickStray() {
		this.f_19804_.m_135381_(EMM_LOCKED, false);
		this.m_20256_(Vec3.f_82478_);
		if (++this.strayTicks >= STRAY_LIFETIME_TICKS) {
			this.m_146870_();
		}
	}

	/**
	 * The offsets are added straight to world x and z, so they do not turn with the owner. Height
	 * is 0.75 of owner.m_20206_() plus 0.25 plus the rolled offset and bob; a value of 1.8 gives a
	 * 1.6 base before those extras. The bob phase is shifted by m_19879_() * 7, and an orbit adds
	 * a circle of spiritOrbitRadius.
	 */
	private Vec3 companionAnchor(LivingEntity owner) {
		this.updateSpiritMovement();
		double bob = Math.sin((this.f_19797_ + this.m_19879_() * 7) * 0.13) * 0.18;
		double forward = this.spiritForwardOffset;
		double side = this.spiritSideOffset;
		if (this.spiritOrbit) {
			double phase = this.f_19797_ * this.spiritOrbitSpeed;
			forward += Math.cos(phase) * this.spiritOrbitRadius;
			side += Math.sin(phase) * this.spiritOrbitRadius;
		}
		return owner.m_20182_().m_82520_(forward, owner.m_20206_() * 0.75 + 0.25 + this.spiritHeightOffset + bob, side);
	}

	/**
	 * Holds a point 1.75 along the owner's flat look and 0.72 along sideVector, at 0.48 of
	 * m_20206_() plus 0.18, with a smaller 0.08 bob.
	 */
	private Vec3 ulMinyaAnchor(LivingEntity owner) {
		Vec3 look = flatLook(owner);
		Vec3 side = sideVector(look);
		double bob = Math.sin(this.f_19797_ * 0.11) * 0.08;
		return owner.m_20182_()
			.m_82549_(look.m_82490_(1.75))
			.m_82549_(side.m_82490_(0.72))
			.m_82520_(0.0, owner.m_20206_() * 0.48 + 0.18 + bob, 0.0);
	}

	/**
	 * Holds the current offsets until spiritMoveTicks runs out, then rerolls all of them. A roll
	 * inside the 0.7 by 0.9 box around the owner has one axis pushed out, keeping its sign: side
	 * 0.3 and forward -0.5 become either side 1.15 or forward -1.1.
	 */
	private void updateSpiritMovement() {
		if (this.spiritMoveTicks > 0) {
			this.spiritMoveTicks--;
			return;
		}
		this.spiritMoveTicks = 55 + this.f_19796_.m_188503_(75);
		this.spiritSideOffset = -1.9 + this.f_19796_.m_188500_() * 3.8;
		this.spiritForwardOffset = -1.6 + this.f_19796_.m_188500_() * 3.4;
		if (Math.abs(this.spiritSideOffset) < 0.7 && Math.abs(this.spiritForwardOffset) < 0.9) {
			if (this.f_19796_.m_188499_()) {
				this.spiritSideOffset = this.spiritSideOffset < 0.0 ? -1.15 : 1.15;
			} else {
				this.spiritForwardOffset = this.spiritForwardOffset < 0.0 ? -1.1 : 1.1;
			}
		}
		this.spiritHeightOffset = this.f_19796_.m_188500_() * 0.45;
		this.spiritOrbit = this.f_19796_.m_188501_() < 0.32F;
		this.spiritOrbitRadius = 0.18 + this.f_19796_.m_188500_() * 0.28;
		// The sign of the orbit speed sets the orbit direction. companionAnchor multiplies it by
		// f_19797_ to get the phase.
		this.spiritOrbitSpeed = this.f_19796_.m_188499_() ? 0.075 : -0.075;
	}

	/**
	 * Above 64 it teleports and keeps its old facing. Above 0.09 it moves by a fraction of the
	 * gap: 22% with a 0.65 length cap above 9, otherwise 11% with a 0.28 cap. For example, a gap
	 * of (4, 0, 0) with a value above 9 gives 0.88, which is cut to 0.65. Closer than that,
	 * velocity decays to 35% per call.
	 */
	private void followAnchor(Vec3 anchor, LivingEntity owner, double distance) {
		if (distance > 64.0) {
			this.m_7678_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_, owner.m_146908_(), 0.0F);
			this.m_20256_(Vec3.f_82478_);
			return;
		} else if (distance > 0.09) {
			Vec3 step = anchor.m_82546_(this.m_20182_()).m_82490_(distance > 9.0 ? 0.22 : 0.11);
			double maxStep = distance > 9.0 ? 0.65 : 0.28;
			if (step.m_82556_() > maxStep * maxStep) {
				step = step.m_82541_().m_82490_(maxStep);
			}
			this.m_6478_(MoverType.SELF, step);
			this.m_20256_(step);
		} else {
			this.m_20256_(this.m_20184_().m_82490_(0.35));
		}
		this.faceOwner(owner);
	}

	/** Turns body and head toward the owner; the stored yaw is atan2 minus 90 degrees. */
	private void faceOwner(LivingEntity owner) {
		// Very small gaps are skipped, leaving the old facing. For an owner straight along +z,
		// atan2 gives 90 and the yaw becomes 0.
		Vec3 toward = owner.m_20182_().m_82546_(this.m_20182_());
		if (toward.m_82556_() <= 0.0001) {
			return;
		}
		float faceYaw = (float) (Math.atan2(toward.f_82481_, toward.f_82479_) * (180.0 / Math.PI)) - 90.0F;
		this.m_146922_(faceYaw);
		this.m_5618_(faceYaw);
		this.m_5616_(faceYaw);
	}

	/**
	 * Builds a horizontal unit vector from the owner's m_146908_() in degrees: 0 gives (0, 0, 1)
	 * and 90 gives (-1, 0, 0).
	 */
	private static Vec3 flatLook(LivingEntity owner) {
		double yaw = Math.toRadians(owner.m_146908_());
		return new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw)).m_82541_();
	}

	/**
	 * Rotates the horizontal look by a quarter turn as (-z, 0, x), so a look of (0, 0, 1) gives a
	 * side vector of (-1, 0, 0).
	 */
	private static Vec3 sideVector(Vec3 look) {
		return new Vec3(-look.f_82481_, 0.0, look.f_82479_).m_82541_();
	}

	/**
	 * The first call captures a point 0.48 behind the owner's flat look, at 0.86 of m_20206_()
	 * minus 0.5 (1.048 for a height of 1.8), and stores it. Later calls return the stored point
	 * until m_8119_ removes the lock flag.
	 */
	private Vec3 emmAnchor(LivingEntity owner) {
		if (this.getPersistentData().m_128471_(EMM_SPIRIT_LOCKED_KEY)) {
			return new Vec3(this.getPersistentData().m_128459_(EMM_SPIRIT_X_KEY), this.getPersistentData().m_128459_(EMM_SPIRIT_Y_KEY),
					this.getPersistentData().m_128459_(EMM_SPIRIT_Z_KEY));
		}
		Vec3 look = flatLook(owner);
		Vec3 anchor = owner.m_20182_().m_82549_(look.m_82490_(-0.48)).m_82520_(0.0, owner.m_20206_() * 0.86 - 0.5, 0.0);
		this.getPersistentData().m_128379_(EMM_SPIRIT_LOCKED_KEY, true);
		this.getPersistentData().m_128347_(EMM_SPIRIT_X_KEY, anchor.f_82479_);
		this.getPersistentData().m_128347_(EMM_SPIRIT_Y_KEY, anchor.f_82480_);
		this.getPersistentData().m_128347_(EMM_SPIRIT_Z_KEY, anchor.f_82481_);
		return anchor;
	}

	/**
	 * Returns false for a count of 0 or less. Otherwise each call uses up one count and snaps to
	 * the stored point and yaw with zero velocity, which returns true and makes m_8119_ skip
	 * wandering and zapping.
	 */
	private boolean tickRctAnchor() {
		int ticks = this.getPersistentData().m_128451_("AuraRctAnchorTicks");
		if (ticks <= 0) {
			return false;
		}
		Vec3 anchor = new Vec3(this.getPersistentData().m_128459_("AuraRctAnchorX"), this.getPersistentData().m_128459_("AuraRctAnchorY"),
				this.getPersistentData().m_128459_("AuraRctAnchorZ"));
		float yaw = this.getPersistentData().m_128457_("AuraRctAnchorYaw");
		this.getPersistentData().m_128405_("AuraRctAnchorTicks", ticks - 1);
		this.f_19804_.m_135381_(EMM_LOCKED, false);
		this.m_7678_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_, yaw, 0.0F);
		this.m_5618_(yaw);
		this.m_5616_(yaw);
		this.m_20256_(Vec3.f_82478_);
		return true;
	}

	/**
	 * Parses the same owner string as m_21805_ but without the super fallback. It returns null on
	 * an empty or malformed string, and the result may be any Entity type.
	 */
	private Entity getOwnerEntity(ServerLevel sl) {
		java.lang.String ownerUuid = this.getPersistentData().m_128461_("AuraOwnerUUID");
		if (ownerUuid == null || ownerUuid.isEmpty()) {
			return null;
		}
		try {
			return sl.m_8791_(UUID.fromString(ownerUuid));
		} catch (IllegalArgumentException ignored) {
			return null;
		}
	}

	/**
	 * Compares against super.m_21805_(), not the persistent-data override, so the inherited owner
	 * value is kept equal to the resolved owner's UUID.
	 */
	private void syncTameOwner(LivingEntity ownerEntity) {
		if (ownerEntity == null) {
			return;
		}
		UUID ownerUuid = ownerEntity.m_20148_();
		if (!this.m_21824_()) {
			this.m_7105_(true);
		}
		if (!ownerUuid.equals(super.m_21805_())) {
			this.m_21816_(ownerUuid);
		}
	}

	/**
	 * Visuals use the owner when one is found and fall back to this entity. The owner's record is
	 * cleared only if it still names this UUID. The stored cooldown becomes max(current, cooldown
	 * * 20): a balance value of 30 stores 600 unless a larger value is already there. The raw
	 * value also goes to AuraMoveCooldowns.
	 */
	private void playDeathDismissal() {
		if (this.deathDismissed) {
			return;
		}
		this.deathDismissed = true;
		Entity owner = this.m_9236_() instanceof ServerLevel sl ? this.getOwnerEntity(sl) : null;
		Entity vfxOwner = owner != null ? owner : this;
		com.zenmevio.auramonster.helpers.AuraPhotonHooks.dismissBeako(vfxOwner, this);
		this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), AuraMonsterModSounds.BEAKO_SUBARU_2.get(), SoundSource.PLAYERS,
				1.3F, 1.0F);
		if (owner instanceof Player player) {
			PlayerVariables vars = AuraMonsterModVariables.get(player);
			this.rememberPersistentState(vars, player);
			if (this.m_20149_().equals(vars.beatriceUUID)) {
				vars.beatriceUUID = "";
				vars.beakoBaseMoveset = false;
				int cooldown = AuraBalance.getInt("beako.death_cooldown");
				vars.beatriceDeathCooldownTicks = Math.max(vars.beatriceDeathCooldownTicks, cooldown * 20);
				vars.syncPlayerVariables(player);
				com.zenmevio.auramonster.procedures.AuraMoveCooldowns.set(player, "beako_summon", 1, cooldown);
			}
		}
	}

	/**
	 * A count of 3 gives three frozen calls: 3 to 2, 2 to 1, then the key is removed. Each frozen
	 * call clears the Emm lock, zeroes velocity, faces the owner and returns true so m_8119_ stops
	 * there.
	 */
	private boolean tickSummonFreeze(LivingEntity ownerEntity) {
		int freezeTicks = this.getPersistentData().m_128451_(SUMMON_FREEZE_KEY);
		if (freezeTicks <= 0) {
			return false;
		}
		if (freezeTicks == 1) {
			this.getPersistentData().m_128473_(SUMMON_FREEZE_KEY);
		} else {
			this.getPersistentData().m_128405_(SUMMON_FREEZE_KEY, freezeTicks - 1);
		}
		this.f_19804_.m_135381_(EMM_LOCKED, false);
		this.m_20256_(Vec3.f_82478_);
		this.faceOwner(ownerEntity);
		return true;
	}
}
