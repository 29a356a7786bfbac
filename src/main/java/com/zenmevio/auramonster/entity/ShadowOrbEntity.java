/*
 * Runs a server-side Mob orb whose behaviour is picked by a mode string ("OL", "UL" or "AL"). The
 * mode is held in synced data and mirrored in persistent data, and the owner and target are linked
 * by UUID strings in persistent data. Each m_8119_ call first counts down AuraOrbTicks or the AL
 * lifetime and closing timers, then dispatches by mode. OL pins the target at a recorded point
 * that rises over time and pushes other entities out of the seal radius. UL swirls nearby entities
 * toward the owner and deals periodic damage, while AL keeps a domain alive, spawns tagged rabbits
 * in waves, sends state packets to nearby players and closes itself when empty or stale. All
 * cleanup goes through clearTargetSeal, whose one-shot flag means only its first call acts, so
 * interaction, timeout, closing and removal can each call it.
 */
package com.zenmevio.auramonster.entity;

import com.zenmevio.auramonster.AuraMonsterMod;
import com.zenmevio.auramonster.balance.AuraBalance;
import com.zenmevio.auramonster.helpers.AuraMonsterMusic;
import com.zenmevio.auramonster.helpers.AuraMonsterVfx;
import com.zenmevio.auramonster.helpers.AuraPhotonHooks;
import com.zenmevio.auramonster.helpers.AuraScaling;
import com.zenmevio.auramonster.helpers.ZenmeVioBridge;
import com.zenmevio.auramonster.helpers.TargetingHelper;
import com.zenmevio.auramonster.init.AuraMonsterModEntities;
import com.zenmevio.auramonster.init.AuraMonsterModSounds;
import com.zenmevio.auramonster.network.AlShamakStateMessage;
import com.zenmevio.auramonster.network.AuraMonsterModVariables;
import com.zenmevio.auramonster.procedures.AuraMoveCooldowns;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.PlayMessages;

/**
 * Most per-orb state lives in getPersistentData() under string keys rather than in fields; only
 * the mode and seal radius are synced, because client-side overrides such as m_5829_ and m_6143_
 * read them.
 */
public class ShadowOrbEntity extends Mob {
    /**
     * Synced mode string; empty until setMode runs, and getMode treats empty as "not set" and
     * falls back to persistent data.
     */
    private static final EntityDataAccessor<String> MODE = SynchedEntityData.m_135353_(ShadowOrbEntity.class, EntityDataSerializers.f_135030_);
    /**
     * Synced seal radius, written each OL call by applyOlSealVisual and read by m_6143_ and
     * repelOlIntruders.
     */
    private static final EntityDataAccessor<Float> SEAL_RADIUS = SynchedEntityData.m_135353_(ShadowOrbEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Set on the target once its original m_20145_ value has been saved, so the saved value is not
     * overwritten by later seal calls.
     */
    private static final String OL_INVISIBLE_APPLIED_KEY = "AuraOlSealInvisibleApplied";
    /**
     * Holds the target's m_20145_ value from before the seal, so clearTargetSeal can restore it.
     */
    private static final String OL_WAS_INVISIBLE_KEY = "AuraOlSealWasInvisible";
    /**
     * Marks an AL orb that has entered its closing countdown; both closeAlShamak and m_8119_ test
     * it.
     */
    private static final String AL_CLOSING_KEY = "AuraAlShamakClosing";
    /**
     * One-shot guard that makes clearTargetSeal act only on its first call per orb.
     */
    private static final String SEAL_CLEARED_KEY = "AuraSealCleared";

    /**
     * Both constructors end here, so the five setup calls apply to orbs made either by the server
     * or from a spawn message.
     */
    public ShadowOrbEntity(EntityType<ShadowOrbEntity> type, Level level) {
        super(type, level);
        m_21557_(true);
        m_20242_(true);
        m_20331_(true);
        m_20225_(true);
        m_21530_();
    }

    /**
     * The spawn message contents are not read; the orb is rebuilt from the registered SHADOW_ORB
     * type alone.
     */
    public ShadowOrbEntity(PlayMessages.SpawnEntity msg, Level level) {
        this(AuraMonsterModEntities.SHADOW_ORB.get(), level);
    }

    /**
     * Starts from Mob's base supplier and overrides five attributes with fixed constants; none of
     * them depend on the mode.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_().m_22268_(Attributes.f_22276_, 999.0)
                .m_22268_(Attributes.f_22279_, 0.0)
                .m_22268_(Attributes.f_22281_, 0.0)
                .m_22268_(Attributes.f_22277_, 8.0)
                .m_22268_(Attributes.f_22284_, 20.0);
    }

    /**
     * Delegates the spawn packet to Forge's NetworkHooks instead of building one here.
     */
    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    /**
     * Registers the defaults for both synced values: an empty mode and a 1.35 seal radius, which
     * is what m_6143_ sees until a seal sets a real one.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(MODE, "");
        this.f_19804_.m_135372_(SEAL_RADIUS, 1.35F);
    }

    /**
     * Null becomes "" so that neither store ever holds null. Writing to both stores lets getMode
     * recover the mode from persistent data when the synced value is empty.
     */
    public void setMode(String mode) {
        String safeMode = mode == null ? "" : mode;
        this.f_19804_.m_135381_(MODE, safeMode);
        this.getPersistentData().m_128359_("AuraOrbMode", safeMode);
    }

    /**
     * The synced value wins when non-empty; otherwise the persistent copy is used, which may also
     * be empty, and then no mode branch in m_8119_ matches.
     */
    public String getMode() {
        String datatrackerMode = this.f_19804_.m_135370_(MODE);
        if (datatrackerMode != null && !datatrackerMode.isEmpty()) {
            return datatrackerMode;
        }
        return this.getPersistentData().m_128461_("AuraOrbMode");
    }

    /**
     * Only synced; the radius reaches disk through m_7380_, not through persistent data.
     */
    public void setSealRadius(float radius) {
        this.f_19804_.m_135381_(SEAL_RADIUS, radius);
    }

    public float getSealRadius() {
        return this.f_19804_.m_135370_(SEAL_RADIUS);
    }

    /**
     * Saves getMode(), which may come from the persistent fallback, so a mode that only lives in
     * persistent data is still written out.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_("AuraOrbMode", this.getMode());
        tag.m_128350_("AuraSealRadius", this.getSealRadius());
    }

    /**
     * An empty saved mode falls back to the persistent copy, and setMode then writes the result
     * back into both stores.
     */
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        String mode = tag.m_128461_("AuraOrbMode");
        if (mode.isEmpty()) {
            mode = this.getPersistentData().m_128461_("AuraOrbMode");
        }
        this.setMode(mode);
        // Without a saved radius the synced default of 1.35 stays in place.
        if (tag.m_128441_("AuraSealRadius")) {
            this.setSealRadius(tag.m_128457_("AuraSealRadius"));
        }
    }

    /**
     * Reads the same key as AL_CLOSING_KEY; false when the key is absent.
     */
    public boolean isAlShamakClosing() {
        return this.getPersistentData().m_128471_("AuraAlShamakClosing");
    }

    /**
     * True only while sealing in OL mode; every other mode returns false.
     */
    @Override
    public boolean m_5829_() {
        return "OL".equals(this.getMode());
    }

    /**
     * Same OL-only rule as m_5829_, so the two answers always agree.
     */
    @Override
    public boolean m_6087_() {
        return "OL".equals(this.getMode());
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_5825_() {
        return true;
    }

    /**
     * In OL mode the value grows with the seal: a radius of 2.17 gives 2.97, while a small radius
     * of 0.3 would give 0.8+0.3 = 1.1, which is raised to the 1.2 floor.
     */
    @Override
    public float m_6143_() {
        return "OL".equals(this.getMode()) ? Math.max(1.2F, this.getSealRadius() + 0.8F) : super.m_6143_();
    }

    /**
     * Only the owner of an OL orb, matched by comparing the player's m_20149_ string with
     * AuraOwnerUUID, can end the seal this way. Any other player, hand or mode falls through to
     * Mob's handling.
     */
    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        if ("OL".equals(this.getMode()) && player != null && player.m_20149_().equals(this.getPersistentData().m_128461_("AuraOwnerUUID"))) {
            // The seal is cleared before m_146870_, so the target's keys and flag are restored
            // while this orb is still present.
            if (!this.m_9236_().m_5776_()) {
                this.clearTargetSeal();
                this.m_146870_();
                AuraMonsterModSounds.play(player, "block.portal.ambient", SoundSource.PLAYERS, 0.55F, 0.55F);
            }
            // Returns the m_19078_ result for the side flag, so both sides report the interaction
            // as handled while only the server acts.
            return InteractionResult.m_19078_(this.m_9236_().m_5776_());
        }
        return super.m_6071_(player, hand);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // All remaining logic is server-only.
        if (this.m_9236_().m_5776_()) {
            return;
        }

        // AuraOrbTicks is the remaining lifetime and is 0 when never set. A spawner must therefore
        // set it above zero, or the first call ends the orb (or starts AL closing).
        int ttl = this.getPersistentData().m_128451_("AuraOrbTicks");
        String mode = this.getMode();
        // The AL lifetime cap uses f_19797_, not AuraOrbTicks. A non-positive
        // max_orb_lifetime_ticks turns the cap off.
        if ("AL".equals(mode) && !this.isAlShamakClosing()) {
            int maxLifetime = AuraBalance.getInt("alshamak.max_orb_lifetime_ticks");
            if (maxLifetime > 0 && this.f_19797_ >= maxLifetime) {
                this.closeAlShamak();
                return;
            }
        }
        // While closing, AuraOrbTicks holds the close countdown set by closeAlShamak. With
        // close_ticks 40 the domain-close call repeats on 40 calls and the orb is removed on the
        // 41st, when the count reads 0.
        if ("AL".equals(mode) && this.isAlShamakClosing()) {
            if (ttl <= 0) {
                this.clearTargetSeal();
                this.m_146870_();
            } else {
                this.getPersistentData().m_128405_("AuraOrbTicks", ttl - 1);
                if (this.m_9236_() instanceof ServerLevel) {
                    ZenmeVioBridge.closeAlShamakDomain(this);
                }
            }
            return;
        }

        // When the lifetime runs out, an AL orb enters the closing countdown instead of vanishing;
        // other modes clear and remove at once.
        if (ttl <= 0) {
            if ("AL".equals(mode)) {
                this.closeAlShamak();
            } else {
                this.clearTargetSeal();
                this.m_146870_();
            }
            return;
        }
        // Decrements before the level check and the mode branches, so the lifetime runs down in
        // every mode, including modes that do nothing else.
        this.getPersistentData().m_128405_("AuraOrbTicks", ttl - 1);
        if (!(this.m_9236_() instanceof ServerLevel server)) {
            return;
        }

        if ("UL".equals(mode)) {
            // In UL mode this entity is the black hole that pulls nearby entities around the owner.
            this.tickBlackhole(server);
            return;
        }

        // Both lookups return null for a missing or malformed UUID string and for an entity not
        // found in this level.
        Entity owner = this.getEntity(server, "AuraOwnerUUID");
        Entity target = this.getEntity(server, "AuraTargetUUID");
        // AL is dispatched before the target-alive test, so an AL domain keeps running without a
        // living target.
        if ("AL".equals(mode)) {
            this.tickRabbitDomain(server, target, owner);
            return;
        }

        // For modes other than OL, UL and AL, a live target just lets the countdown continue, and
        // a missing or dead target removes the orb as in OL.
        if (target != null && target.m_6084_()) {
            if ("OL".equals(mode)) {
                // The balance value is read as a flag: anything above 0.5 counts as on.
                if (AuraBalance.get("olshamak.disable_ce_regen") > 0.5) {
                    ZenmeVioBridge.stopCursedEnergyRegen(owner, 8);
                    ZenmeVioBridge.stopCursedEnergyRegen(target, 8);
                }
                // The lock point is recorded once per target, and the rise offset grows on each
                // call until it reaches rise_height.
                Vec3 locked = this.olSealLock(target).m_82520_(0.0, this.olSealRise(), 0.0);
                // The orb sits at half the target's m_20206_ above the raised lock point, which
                // keeps it centred on the target.
                this.m_7678_(locked.f_82479_, locked.f_82480_ + target.m_20206_() * 0.5, locked.f_82481_, 0.0f, 0.0f);
                // Runs every call, so the target is pulled back to the lock point whatever moved
                // it since the last call.
                this.moveSealedTarget(target, locked);
                this.applyOlSealVisual(target);
                AuraPhotonHooks.olShamakTick(this, target, this.f_19797_);
                this.repelOlIntruders(server, target);
                // Rewritten to 6 on each sealed call; clearTargetSeal removes the key when the
                // seal ends.
                target.getPersistentData().m_128405_("AuraOlShamakTicks", 6);
                // These commands give effects lasting one second, so they are reissued on every
                // call to stay on while the seal lasts.
                ZenmeVioBridge.run(target, "/effect give @s zenmevio:movement_stun 1 1 true");
                ZenmeVioBridge.run(target, "/effect give @s zenmevio:ability_disable 1 1 true");
            }
        } else {
            this.clearTargetSeal();
            this.m_146870_();
        }
    }

    /**
     * The owner is looked up again on each call. When AuraFollowOwner is set the orb is moved to
     * the held point before `center` is read, so the pull radius follows the owner.
     */
    private void tickBlackhole(ServerLevel server) {
        Entity owner = this.getEntity(server, "AuraOwnerUUID");
        if (owner != null && this.getPersistentData().m_128471_("AuraFollowOwner")) {
            Vec3 held = heldBlackholeCenter(owner);
            this.m_7678_(held.f_82479_, held.f_82480_, held.f_82481_, 0.0f, 0.0f);
        }

        Vec3 center = this.m_20182_();
        // During warm-up the orb follows the owner but pulls nothing and shows no block-lift
        // effect.
        int warmup = this.getPersistentData().m_128451_("AuraUlWarmupTicks");
        if (warmup > 0) {
            this.getPersistentData().m_128405_("AuraUlWarmupTicks", warmup - 1);
            return;
        }
        if (owner != null) {
            AuraMonsterVfx.ulShamakBlockLift(owner, center, this.f_19797_);
        }

        // The search box is centred on the orb, but the swirl aims at orbitCenter, a point on the
        // owner raised by 0.48 of the owner's m_20206_. When the owner is not found, both are the
        // orb position.
        double radius = AuraBalance.get("ulshamak.radius");
        Vec3 orbitCenter = owner == null
                ? center
                : owner.m_20182_().m_82520_(0.0, owner.m_20206_() * 0.48, 0.0);
        // The filter excludes the owner, the owner's entities and other orbs, so only outside
        // entities are pulled.
        List<Entity> pulled = server.m_6249_(this, new AABB(center, center).m_82400_(radius),
                candidate -> canUlShamakAffect(candidate, owner));
        for (Entity entity : pulled) {
            Vec3 toOrbit = orbitCenter.m_82546_(entity.m_20182_());
            Vec3 flat = new Vec3(toOrbit.f_82479_, 0.0, toOrbit.f_82481_);
            // An entity straight above or below the orbit centre has no horizontal direction, so a
            // fixed +X direction is used to avoid normalising a zero vector.
            if (flat.m_82556_() < 0.0001) {
                flat = new Vec3(1.0, 0.0, 0.0);
            }
            // Strength rises as an entity gets closer to the orb. With radius 8 and distance 3,
            // strength = 0.05+5*0.05 = 0.30; at the 0.35 distance floor it is 0.4325. The 0.58 cap
            // only applies when radius minus distance reaches 10.6.
            double dist = Math.max(0.35, entity.m_20182_().m_82554_(center));
            double strength = Math.min(0.58, 0.05 + (radius - Math.min(radius, dist)) * 0.05);
            // Pull inward is 0.42 times strength, and the sideways push at the next step is 1.05
            // times strength, so sideways motion is 2.5 times the inward motion and entities
            // circle rather than fall straight in.
            Vec3 inward = flat.m_82541_().m_82490_(strength * 0.42);
            // (-z, x) is the horizontal direction perpendicular to the inward direction, which
            // gives the orbiting component.
            Vec3 tangent = new Vec3(-flat.f_82481_, 0.0, flat.f_82479_).m_82541_().m_82490_(strength * 1.05);
            // Vertical pull is 3.5% of the height gap, clamped: an entity 3 blocks below the orb
            // gets +0.105, and one far above is limited to -0.12.
            double vertical = Mth.m_14008_((center.f_82480_ - entity.m_20186_()) * 0.035, -0.12, 0.16);
            Vec3 motion = inward.m_82549_(tangent).m_82520_(0.0, vertical, 0.0);
            if (owner != null) {
                Vec3 fromOwner = entity.m_20182_().m_82546_(orbitCenter);
                Vec3 flatFromOwner = new Vec3(fromOwner.f_82479_, 0.0, fromOwner.f_82481_);
                // A barrier radius of 0 or below turns off the push-away zone around the owner.
                double barrier = Math.max(0.0, AuraBalance.get("ulshamak.caster_barrier_radius"));
                double barrierDistance = flatFromOwner.m_82553_();
                // With barrier 2 and an entity 0.5 from the owner horizontally, push = 1.5/2 =
                // 0.75, which is then scaled by caster_barrier_push.
                if (barrier > 0.0 && barrierDistance < barrier) {
                    // An entity exactly on the owner's axis has no direction, so the owner's
                    // m_20154_ vector scaled by (-1, 0, -1) is used instead; the check after it
                    // covers that being zero too.
                    Vec3 outward = barrierDistance < 0.001
                            ? owner.m_20154_().m_82542_(-1.0, 0.0, -1.0)
                            : flatFromOwner.m_82541_();
                    if (outward.m_82556_() < 0.001) {
                        outward = new Vec3(1.0, 0.0, 0.0);
                    }
                    Vec3 guardTangent = new Vec3(-outward.f_82481_, 0.0, outward.f_82479_).m_82541_().m_82490_(strength * 0.6);
                    double push = (barrier - barrierDistance) / Math.max(0.1, barrier);
                    motion = motion
                            .m_82549_(outward.m_82490_(push * AuraBalance.get("ulshamak.caster_barrier_push")))
                            .m_82549_(guardTangent);
                }
            }
            // Adds to the existing motion rather than replacing it, so the pull builds up over
            // successive calls.
            entity.m_20256_(entity.m_20184_().m_82549_(motion));
            entity.f_19864_ = true;
            if (entity instanceof LivingEntity living) {
                // Refreshed to 4 on each call while the entity is in range.
                living.getPersistentData().m_128405_("AuraUlShamakTicks", 4);
                ZenmeVioBridge.run(living, "/effect give @s minecraft:darkness 2 0 true");
                ZenmeVioBridge.run(living, "/effect give @s zenmevio:slow_movement 2 1 true");
                // The interval is at least 1 so the modulo below never divides by zero.
                int damageInterval = Math.max(1, AuraBalance.getInt("ulshamak.damage_interval_ticks"));
                // Damage needs a live owner, a call where f_19797_ is a multiple of the interval,
                // and a distance from the orb below damage_distance.
                if (owner != null && this.f_19797_ % damageInterval == 0 && dist < AuraBalance.get("ulshamak.damage_distance")) {
                    // A multiplier stored on the orb takes precedence; only without it is one
                    // computed from the owner through the three scaling weights, each defaulting
                    // to 1.0.
                    double multiplier = this.getPersistentData().m_128441_("AuraUlShamakDamageMultiplier")
                            ? this.getPersistentData().m_128459_("AuraUlShamakDamageMultiplier")
                            : AuraScaling.splitDamageMultiplier(owner,
                                    AuraBalance.getOrDefault("ulshamak.innate_damage_scaling", 1.0),
                                    AuraBalance.getOrDefault("ulshamak.output_damage_scaling", 1.0),
                                    AuraBalance.getOrDefault("ulshamak.chant_damage_scaling", 1.0));
                    double damage = AuraScaling.damageWithMultiplier(AuraBalance.get("ulshamak.damage"), multiplier);
                    ZenmeVioBridge.dealInnate(owner, living, damage);
                }
            }
        }
    }

    /**
     * The first call for a target records its position and dimension in the target's own data.
     * Later calls return that same point, so the target stays pinned to where the seal started
     * until clearTargetSeal removes the keys.
     */
    private Vec3 olSealLock(Entity target) {
        if (!target.getPersistentData().m_128441_("AuraOlSealX")) {
            target.getPersistentData().m_128347_("AuraOlSealX", target.m_20185_());
            target.getPersistentData().m_128347_("AuraOlSealY", target.m_20186_());
            target.getPersistentData().m_128347_("AuraOlSealZ", target.m_20189_());
            target.getPersistentData().m_128359_("AuraOlSealDimension", target.m_9236_().m_46472_().m_135782_().toString());
        }
        return new Vec3(
                target.getPersistentData().m_128459_("AuraOlSealX"),
                target.getPersistentData().m_128459_("AuraOlSealY"),
                target.getPersistentData().m_128459_("AuraOlSealZ")
        );
    }

    /**
     * An ease-out curve: age counts up to rise_ticks, and progress = 1-(1-t)². With rise_ticks 20
     * and age 5, t = 0.25 and progress = 0.4375, so a height of 3 gives 1.3125.
     */
    private double olSealRise() {
        double height = Math.max(0.0, AuraBalance.get("olshamak.rise_height"));
        // When rise is off, progress is never written, so repelOlIntruders reads 0 and uses its
        // minimum radius.
        if (height <= 0.0) {
            return 0.0;
        }
        // At least 1 tick, so the division below never divides by zero.
        int ticks = Math.max(1, AuraBalance.getInt("olshamak.rise_ticks"));
        // The age is capped at ticks, so after the rise completes progress stays at 1.0.
        int age = Math.min(ticks, this.getPersistentData().m_128451_("AuraOlSealRiseAge") + 1);
        this.getPersistentData().m_128405_("AuraOlSealRiseAge", age);
        double t = Mth.m_14008_((double)age / ticks, 0.0, 1.0);
        double progress = 1.0 - (1.0 - t) * (1.0 - t);
        // Saved on the orb for repelOlIntruders, which grows the push-out radius with the rise.
        this.getPersistentData().m_128347_("AuraOlSealRiseProgress", progress);
        return height * progress;
    }

    /**
     * Grab keys are cleared first so that other holders' flags are dropped before the target is
     * placed. Motion is zeroed so nothing carries over from the previous position.
     */
    private void moveSealedTarget(Entity target, Vec3 locked) {
        this.clearExternalGrabFlags(target);
        target.m_20256_(Vec3.f_82478_);
        target.f_19789_ = 0.0f;
        target.f_19864_ = true;
        target.m_6021_(locked.f_82479_, locked.f_82480_, locked.f_82481_);
        // Players are also sent the position through their f_8906_ connection, keeping their
        // current m_146908_ and m_146909_ values.
        if (target instanceof ServerPlayer player) {
            player.f_8906_.m_9774_(locked.f_82479_, locked.f_82480_, locked.f_82481_, target.m_146908_(), target.m_146909_());
            player.m_20260_(false);
            player.m_6858_(false);
            player.m_5810_();
        }
    }

    /**
     * The push-out radius grows with rise progress: a seal radius of 2.0 at progress 0.5 gives
     * max(0.35, 1.0)+0.45 = 1.45. The search box adds 1.25 so that wide entities whose centres are
     * outside the radius are still found.
     */
    private void repelOlIntruders(ServerLevel server, Entity target) {
        Vec3 center = this.m_20182_();
        double progress = Mth.m_14008_(this.getPersistentData().m_128459_("AuraOlSealRiseProgress"), 0.0, 1.0);
        double radius = Math.max(0.35, this.getSealRadius() * progress) + 0.45;
        String targetUuid = target.m_20149_();
        // The sealed target and all orbs are left alone; only other entities are pushed.
        for (Entity entity : server.m_6249_(this, new AABB(center, center).m_82400_(radius + 1.25),
                e -> e.m_6084_() && e != this && !targetUuid.equals(e.m_20149_()) && !(e instanceof ShadowOrbEntity))) {
            // Players for whom m_5833_ is true are skipped.
            if (entity instanceof Player player && player.m_5833_()) {
                continue;
            }
            Vec3 entityCenter = entity.m_20191_().m_82399_();
            // Adds half the entity's width, at least 0.35, so contact is measured from its edge
            // rather than its centre.
            double overlapRadius = radius + Math.max(0.35, entity.m_20205_() * 0.5);
            // Compares squared 3D distances, so entities well above or below the orb are not
            // pushed.
            if (entityCenter.m_82557_(center) > overlapRadius * overlapRadius) {
                continue;
            }
            Vec3 flat = new Vec3(entityCenter.f_82479_ - center.f_82479_, 0.0, entityCenter.f_82481_ - center.f_82481_);
            if (flat.m_82556_() < 0.0001) {
                flat = new Vec3(1.0, 0.0, 0.0);
            }
            // Falls back to +X for an entity straight above or below the centre, as in the UL
            // loop.
            Vec3 dir = flat.m_82541_();
            // Places the entity 0.16 beyond the overlap distance on the horizontal line from the
            // centre, keeping its height. With overlap 1.8 it lands 1.96 away.
            Vec3 next = new Vec3(
                    center.f_82479_ + dir.f_82479_ * (overlapRadius + 0.16),
                    entity.m_20186_(),
                    center.f_82481_ + dir.f_82481_ * (overlapRadius + 0.16)
            );
            entity.m_6021_(next.f_82479_, next.f_82480_, next.f_82481_);
            if (entity instanceof ServerPlayer movedPlayer) {
                movedPlayer.f_8906_.m_9774_(next.f_82479_, next.f_82480_, next.f_82481_, entity.m_146908_(), entity.m_146909_());
            }
            // The outward velocity plus a small upward part is set after the move, so the entity
            // keeps drifting away.
            entity.m_20256_(dir.m_82490_(0.34).m_82520_(0.0, 0.06, 0.0));
            entity.f_19864_ = true;
        }
    }

    /**
     * The key set is copied before iterating so that removing keys does not change the collection
     * being looped over.
     */
    private void clearExternalGrabFlags(Entity target) {
        var data = target.getPersistentData();
        for (String key : new ArrayList<>(data.m_128431_())) {
            if (key.endsWith("Grab") || key.endsWith("LavaPalmGrab") || key.endsWith("ServerdSoulGrab")) {
                data.m_128473_(key);
            }
        }
        // Also removes keys built from the names of players within 48 blocks of the target.
        if (this.m_9236_() instanceof ServerLevel server) {
            for (ServerPlayer player : server.m_45976_(ServerPlayer.class, target.m_20191_().m_82400_(48.0))) {
                String name = player.m_7755_().getString();
                data.m_128473_(name + "Grab");
                data.m_128473_(name + "LavaPalmGrab");
                data.m_128473_(name + "ServerdSoulGrab");
            }
        }
    }

    /**
     * Rules out, in order, the orb itself and other orbs, then the live owner and its entities,
     * then the owner by UUID string. The UUID checks still protect the owner's side when the owner
     * entity is not loaded.
     */
    private boolean canUlShamakAffect(Entity entity, Entity owner) {
        if (entity == null || !entity.m_6084_() || entity == this || entity instanceof ShadowOrbEntity) {
            return false;
        }
        String ownerUuid = this.getPersistentData().m_128461_("AuraOwnerUUID");
        if (owner != null && entity == owner) {
            return false;
        }
        if (owner != null && TargetingHelper.isOwnedBy(entity, owner)) {
            return false;
        }
        if (ownerUuid != null && !ownerUuid.isEmpty()) {
            if (ownerUuid.equals(entity.m_20149_())) {
                return false;
            }
            if (TargetingHelper.isOwnedByUuid(entity, ownerUuid)) {
                return false;
            }
            // A BeatriceEntity whose own AuraOwnerUUID matches this orb's owner is also spared.
            if (entity instanceof BeatriceEntity
                    && ownerUuid.equals(entity.getPersistentData().m_128461_("AuraOwnerUUID"))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 0.95 blocks along the owner's normalised m_20154_ vector from m_146892_, dropped by 0.16.
     */
    private static Vec3 heldBlackholeCenter(Entity owner) {
        Vec3 look = owner.m_20154_().m_82541_();
        return owner.m_146892_().m_82549_(look.m_82490_(0.95)).m_82492_(0.0, 0.16, 0.0);
    }

    /**
     * The target is only used to place the ambient sound; victims are found by area scans. The
     * closing test repeats the one in m_8119_ so that no direct call runs during closing.
     */
    private void tickRabbitDomain(ServerLevel server, Entity target, Entity owner) {
        if (this.isAlShamakClosing()) {
            return;
        }
        // After 40 ticks of age a missing domain is restarted, on the first miss and then on every
        // 80th consecutive miss (1, 80, 160, ...). The counter is removed once the domain is found
        // again.
        if (this.f_19797_ > 40 && !ZenmeVioBridge.hasOwnDomain(this, 51.0)) {
            int missing = this.getPersistentData().m_128451_("AuraAlShamakMissingDomainTicks") + 1;
            this.getPersistentData().m_128405_("AuraAlShamakMissingDomainTicks", missing);
            if (missing == 1 || missing % 80 == 0) {
                ZenmeVioBridge.clearDomainStartupState(this);
                ZenmeVioBridge.startDomainExpansionAt(this, this.m_20185_(), this.m_20186_(), this.m_20189_());
                AuraMonsterMusic.startAlShamak(server, this.m_20148_(), this.m_20182_());
            }
        } else {
            this.getPersistentData().m_128473_("AuraAlShamakMissingDomainTicks");
        }
        // Refreshed on every call, whether or not a restart just happened.
        ZenmeVioBridge.refreshOwnDomain(this, 51.0);
        Vec3 center = this.m_20182_();
        double radius = alRadius();
        int openTicks = AuraBalance.getInt("alshamak.open_ticks");
        // Client state is only sent when f_19797_ is a multiple of 4, and the blood-rain sync only
        // after it has played once.
        if (this.f_19797_ % 4 == 0) {
            this.syncAlShamakClients(server, center, radius, openTicks, false);
            if (this.getPersistentData().m_128471_("AuraAlShamakBloodRainPlayed")) {
                AuraPhotonHooks.syncAlShamakBloodRain(this, center, radius);
            }
        }
        // Entities more than radius-2 from the centre in 3D are pulled back. With radius 30 that
        // is 28 blocks.
        double maxDist = radius - 2.0;
        // The tracked target is added to both lists, and under a wider limit, so a target just
        // outside the circle still counts toward pressure and occupancy.
        List<LivingEntity> victims = this.includeTrackedTarget(server, this.domainVictims(server, owner), owner);
        List<LivingEntity> occupants = this.includeTrackedTarget(server, this.domainOccupants(server), owner);
        int pressureTargets = this.rabbitPressureTargets(victims, owner);
        this.refreshRabbitDomainDamageClock(server, victims);
        // The reason text is not used; any non-null value closes the domain.
        String endReason = this.rabbitDomainEndReason(server, owner, occupants);
        if (endReason != null) {
            this.closeAlShamak();
            return;
        }
        for (LivingEntity victim : this.domainEffectTargets(server, center, radius, owner)) {
            Vec3 toCenter = center.m_82546_(victim.m_20182_());
            if (toCenter.m_82556_() > maxDist * maxDist) {
                // Adds 0.9 toward the centre on each call while outside, which keeps victims from
                // leaving the domain.
                victim.m_20256_(victim.m_20184_().m_82549_(toCenter.m_82541_().m_82490_(0.9)));
                victim.f_19864_ = true;
            }
            victim.getPersistentData().m_128405_("AuraAlShamakTicks", 4);
            ZenmeVioBridge.run(victim, "/effect give @s minecraft:blindness 2 0 true");
        }
        this.applyBloodSeaDrag(server, center, radius);
        // Opening phase: waves start at age 70 and get denser in four steps. At age 200 the
        // interval is 28, the base cap 14 and the base wave 1, so rabbits spawn at ages 84, 112,
        // ... as long as fewer than the scaled cap are alive.
        if (this.f_19797_ < openTicks) {
            AuraPhotonHooks.alShamakTick(this, center, this.f_19797_);
            int livingRabbits = this.countDomainRabbits(server);
            int interval = this.f_19797_ < 120 ? 45 : this.f_19797_ < 260 ? 28 : this.f_19797_ < 330 ? 14 : 7;
            // The base cap is scaled by enemy count and then by the global cap multiplier. The
            // base wave is scaled by its own multiplier only.
            int cap = targetScaledCap(this.f_19797_ < 120 ? 6 : this.f_19797_ < 260 ? 14 : this.f_19797_ < 330 ? 26 : 42, pressureTargets);
            int wave = scaledWave(this.f_19797_ < 260 ? 1 : this.f_19797_ < 330 ? 2 : 4);
            if (this.f_19797_ >= 70 && this.f_19797_ % interval == 0 && livingRabbits < cap) {
                // The wave never exceeds the room left under the cap.
                this.spawnDomainRabbits(server, owner, Math.min(wave, cap - livingRabbits));
            }
            return;
        }
        // After opening, ramp counts from 0 at openTicks. At ramp 1 a wave is forced whatever the
        // interval, then caps and waves keep rising in steps up to a base of 170 and 7.
        int ramp = this.f_19797_ - openTicks;
        int livingRabbits = this.countDomainRabbits(server);
        int cap = targetScaledCap(ramp < 120 ? 60 : ramp < 260 ? 95 : ramp < 520 ? 130 : 170, pressureTargets);
        if (livingRabbits < cap) {
            int interval = ramp < 120 ? 8 : ramp < 260 ? 7 : ramp < 520 ? 6 : 4;
            if (ramp == 1 || this.f_19797_ % interval == 0) {
                int wave = scaledWave(ramp < 120 ? 3 : ramp < 260 ? 4 : ramp < 520 ? 5 : 7);
                this.spawnDomainRabbits(server, owner, Math.min(wave, cap - livingRabbits));
            }
        }
        AuraPhotonHooks.alShamakTick(this, center, this.f_19797_);
        // Ambient rabbit sound when f_19797_ is a multiple of 30, placed at a live target or else
        // at the orb.
        if (this.f_19797_ % 30 == 0) {
            Entity soundAt = target != null && target.m_6084_() ? target : this;
            AuraMonsterMusic.playAlShamakRabbit(server, soundAt.m_20182_(), center, radius,
                    "entity.rabbit.ambient", 0.55f, 0.8f);
        }
    }

    /**
     * Each rabbit is tagged with this orb's UUID, and countDomainRabbits and clearTargetSeal find
     * them by that tag. A count of 0 or less spawns nothing and plays no sound.
     */
    private void spawnDomainRabbits(ServerLevel server, Entity owner, int count) {
        if (count <= 0) {
            return;
        }
        for (int i = 0; i < count; ++i) {
            Rabbit rabbit = AuraMonsterModEntities.AL_SHAMAK_RABBIT.get().m_20615_(server);
            // Falls back to EntityType.f_20517_ when the mod's rabbit type returns null; a rabbit
            // still missing after that is skipped without stopping the loop.
            if (rabbit == null) {
                rabbit = EntityType.f_20517_.m_20615_(server);
            }
            if (rabbit == null) {
                continue;
            }
            double angle = this.f_19796_.m_188500_() * Math.PI * 2.0;
            // Spawns in a ring from 3 blocks out. With radius 30 the distance falls in 3 to 28,
            // and the max(1.0, ...) keeps a 1-block band when the radius is 6 or less.
            double radius = 3.0 + this.f_19796_.m_188500_() * Math.max(1.0, alRadius() - 5.0);
            double x = this.m_20185_() + Math.cos(angle) * radius;
            double z = this.m_20189_() + Math.sin(angle) * radius;
            rabbit.m_7678_(x, this.m_20186_(), z, this.f_19796_.m_188501_() * 360.0f, 0.0f);
            rabbit.m_21530_();
            rabbit.getPersistentData().m_128379_("AuraAlShamakRabbit", true);
            // Each rabbit gets the victim nearest its spawn point, so rabbits spread over several
            // victims; with no victims, no target key is written.
            LivingEntity target = this.nearestDomainTarget(server, rabbit.m_20182_());
            if (target != null) {
                rabbit.getPersistentData().m_128359_("AuraTargetUUID", target.m_20149_());
            }
            rabbit.getPersistentData().m_128359_("AuraDomainUUID", this.m_20149_());
            if (owner != null) {
                rabbit.getPersistentData().m_128359_("AuraOwnerUUID", owner.m_20149_());
            }
            // Every rabbit gets the same rabbit_life_ticks value from balance.
            rabbit.getPersistentData().m_128405_("AuraRabbitLife", AuraBalance.getInt("alshamak.rabbit_life_ticks"));
            server.m_7967_(rabbit);
            AuraPhotonHooks.alShamakRabbitSpawn(this, rabbit);
        }
        // One jump sound per batch, not per rabbit.
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            AuraMonsterMusic.playAlShamakRabbit(serverLevel, this.m_20182_(), this.m_20182_(), alRadius(),
                    "entity.rabbit.jump", 0.65f, 0.75f);
        }
    }

    /**
     * Counts only rabbits tagged with this orb, in a box 8 blocks wider than the domain so that
     * rabbits near the edge still count toward the cap.
     */
    private int countDomainRabbits(ServerLevel server) {
        String uuid = this.m_20149_();
        return server.m_6443_(Rabbit.class, this.m_20191_().m_82400_(alRadius() + 8.0),
                rabbit -> uuid.equals(rabbit.getPersistentData().m_128461_("AuraDomainUUID"))).size();
    }

    /**
     * Victims: entities passing isDomainVictim and not owned by the owner, inside the domain
     * cylinder. Creative and spectator players, orbs, domain rabbits and domain-like entities are
     * excluded.
     */
    private List<LivingEntity> domainVictims(ServerLevel server, Entity owner) {
        Vec3 center = this.m_20182_();
        double radius = alRadius();
        return server.m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(radius),
                entity -> this.isDomainVictim(entity)
                        && !this.isRabbitDomainAlly(entity, owner)
                        && this.insideRabbitDomain(entity, center, radius));
    }

    /**
     * Occupants differ from victims in keeping allies and players for whom m_7500_ is true; only
     * m_5833_ players are dropped. That lets allies keep the domain from counting as empty.
     */
    private List<LivingEntity> domainOccupants(ServerLevel server) {
        Vec3 center = this.m_20182_();
        double radius = alRadius();
        return server.m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(radius),
                entity -> this.isDomainOccupant(entity)
                        && this.insideRabbitDomain(entity, center, radius));
    }

    /**
     * Same filter as domainVictims, but the box reaches 4 blocks higher and lower, matching the
     * vertical band in insideRabbitDomain.
     */
    private List<LivingEntity> domainEffectTargets(ServerLevel server, Vec3 center, double radius, Entity owner) {
        return server.m_6443_(LivingEntity.class, new AABB(center, center).m_82377_(radius, radius + 4.0, radius),
                entity -> this.isDomainVictim(entity)
                        && !this.isRabbitDomainAlly(entity, owner)
                        && this.insideRabbitDomain(entity, center, radius));
    }

    /**
     * Never changes the passed list; the target is added to a new copy only when it is a non-ally
     * victim within radius+8 and not already listed by UUID.
     */
    private List<LivingEntity> includeTrackedTarget(ServerLevel server, List<LivingEntity> entities, Entity owner) {
        LivingEntity target = this.trackedAlShamakTarget(server);
        if (target == null || !this.isDomainVictim(target) || this.isRabbitDomainAlly(target, owner)) {
            return entities;
        }
        Vec3 center = this.m_20182_();
        double radius = alRadius() + 8.0;
        if (!this.insideRabbitDomain(target, center, radius)) {
            return entities;
        }
        if (entities.stream().anyMatch(entity -> entity.m_20148_().equals(target.m_20148_()))) {
            return entities;
        }
        List<LivingEntity> fixed = new ArrayList<>(entities);
        fixed.add(target);
        return fixed;
    }

    private LivingEntity trackedAlShamakTarget(ServerLevel server) {
        Entity target = this.getEntity(server, "AuraTargetUUID");
        return target instanceof LivingEntity living ? living : null;
    }

    /**
     * A vertical cylinder: horizontal distance up to radius and a height gap up to radius+4. With
     * radius 30 and centre y 64, y from 30 to 98 counts.
     */
    private boolean insideRabbitDomain(Entity entity, Vec3 center, double radius) {
        double dx = entity.m_20185_() - center.f_82479_;
        double dz = entity.m_20189_() - center.f_82481_;
        return dx * dx + dz * dz <= radius * radius && Math.abs(entity.m_20186_() - center.f_82480_) <= radius + 4.0;
    }

    /**
     * Nearest by squared distance; null when there are no victims.
     */
    private LivingEntity nearestDomainTarget(ServerLevel server, Vec3 point) {
        Entity owner = this.getEntity(server, "AuraOwnerUUID");
        return this.domainVictims(server, owner).stream()
                .min(Comparator.comparingDouble(entity -> entity.m_20238_(point)))
                .orElse(null);
    }

    /**
     * Dead or dying entities, this orb, domain rabbits, other orbs, domain-like entities and a
     * BeatriceEntity whose owner is a creative or spectator player are never victims.
     */
    private boolean isDomainVictim(LivingEntity entity) {
        if (entity == null || !entity.m_6084_() || entity.m_21224_() || entity == this) {
            return false;
        }
        if (entity instanceof Rabbit rabbit && rabbit.getPersistentData().m_128471_("AuraAlShamakRabbit")) {
            return false;
        }
        if (entity instanceof ShadowOrbEntity) {
            return false;
        }
        if (this.isDomainLikeEntity(entity)) {
            return false;
        }
        if (entity instanceof BeatriceEntity beatrice && this.beatriceOwnerIsCreative(beatrice)) {
            return false;
        }
        // Players for whom either m_5833_ or m_7500_ is true are not victims.
        return !(entity instanceof Player player && (player.m_5833_() || player.m_7500_()));
    }

    private boolean isDomainOccupant(LivingEntity entity) {
        if (entity == null || !entity.m_6084_() || entity.m_21224_() || entity == this) {
            return false;
        }
        if (entity instanceof Rabbit rabbit && rabbit.getPersistentData().m_128471_("AuraAlShamakRabbit")) {
            return false;
        }
        if (entity instanceof ShadowOrbEntity) {
            return false;
        }
        if (this.isDomainLikeEntity(entity)) {
            return false;
        }
        if (entity instanceof BeatriceEntity beatrice && this.beatriceOwnerIsCreative(beatrice)) {
            return false;
        }
        // Unlike isDomainVictim, only m_5833_ players are excluded here.
        return !(entity instanceof Player player && player.m_5833_());
    }

    /**
     * False when there is no owner string, when not on a server level, or when the string is not a
     * valid UUID.
     */
    private boolean beatriceOwnerIsCreative(BeatriceEntity beatrice) {
        String owner = beatrice.getPersistentData().m_128461_("AuraOwnerUUID");
        if (owner == null || owner.isEmpty() || !(this.m_9236_() instanceof ServerLevel server)) {
            return false;
        }
        try {
            Entity entity = server.m_8791_(UUID.fromString(owner));
            return entity instanceof Player player && (player.m_7500_() || player.m_5833_());
        } catch (IllegalArgumentException ignored) {
            return false;
        }
    }

    /**
     * The class-name test is case-insensitive. The persistent-data keys are only checked for
     * non-living entities, so for the LivingEntity callers in this class only the name test can
     * match.
     */
    private boolean isDomainLikeEntity(Entity entity) {
        String name = entity.getClass().getName().toLowerCase(Locale.ROOT);
        if (name.contains("domain")) {
            return true;
        }
        return !(entity instanceof LivingEntity)
                && (entity.getPersistentData().m_128441_("DomainID")
                || entity.getPersistentData().m_128441_("CurrentDomainOwner"));
    }

    /**
     * The damage clock is reset when the opening phase ends and on the first call. After that it
     * is restamped with the game time whenever any victim's f_20916_ is above zero.
     */
    private void refreshRabbitDomainDamageClock(ServerLevel server, List<LivingEntity> victims) {
        if (this.f_19797_ == AuraBalance.getInt("alshamak.open_ticks")
                || !this.getPersistentData().m_128441_("AuraAlShamakLastDamageTick")) {
            this.getPersistentData().m_128356_("AuraAlShamakLastDamageTick", server.m_46467_());
        }
        for (LivingEntity victim : victims) {
            // One victim is enough, so the loop stops at the first hit.
            if (victim.f_20916_ > 0) {
                this.getPersistentData().m_128356_("AuraAlShamakLastDamageTick", server.m_46467_());
                return;
            }
        }
    }

    /**
     * Never ends the domain in the first 40 ticks. Because isRabbitDomainEnemy accepts every
     * non-ally victim, `remaining` holds the occupants that are enemies.
     */
    private String rabbitDomainEndReason(ServerLevel server, Entity owner, List<LivingEntity> occupants) {
        if (this.f_19797_ <= 40) {
            return null;
        }
        List<LivingEntity> remaining = occupants.stream()
                .filter(enemy -> this.isRabbitDomainEnemy(enemy, owner))
                .toList();
        if (remaining.isEmpty()) {
            if (!occupants.isEmpty()) {
                // Other occupants are still inside, so the domain does not count as empty.
                this.getPersistentData().m_128473_("AuraAlShamakEmptyTicks");
                return null;
            }
            // Counts consecutive calls with no occupants at all. With empty_end_ticks 60 the
            // domain ends on the 60th such call, and any occupant resets the count.
            int emptyTicks = this.getPersistentData().m_128451_("AuraAlShamakEmptyTicks") + 1;
            this.getPersistentData().m_128405_("AuraAlShamakEmptyTicks", emptyTicks);
            return emptyTicks >= AuraBalance.getInt("alshamak.empty_end_ticks")
                    ? "no enemy occupants for " + emptyTicks + " ticks"
                    : null;
        }
        this.getPersistentData().m_128473_("AuraAlShamakEmptyTicks");
        // The stale-damage rule applies only after the opening phase, and one enemy for whom
        // usingInfinityOrEmm is true stops it.
        if (this.f_19797_ < AuraBalance.getInt("alshamak.open_ticks")) {
            return null;
        }
        for (LivingEntity victim : remaining) {
            if (this.usingInfinityOrEmm(victim)) {
                return null;
            }
        }
        long last = this.getPersistentData().m_128454_("AuraAlShamakLastDamageTick");
        // When no timestamp exists, stale is -1 and this rule never fires. With stale_ticks 200,
        // last 1000 and time 1205, stale is 205 and the domain ends.
        long stale = last > 0L ? server.m_46467_() - last : -1L;
        return stale >= AuraBalance.getInt("alshamak.stale_ticks")
                ? "no damage inside for " + stale + " ticks"
                : null;
    }

    /**
     * Ownership goes by UUID string. The orb's stored owner is preferred, with the live owner's
     * UUID as a fallback, and with neither nothing is an ally.
     */
    private boolean isRabbitDomainAlly(LivingEntity entity, Entity owner) {
        if (entity == null) {
            return false;
        }
        String ownerUuid = this.getPersistentData().m_128461_("AuraOwnerUUID");
        if ((ownerUuid == null || ownerUuid.isEmpty()) && owner != null) {
            ownerUuid = owner.m_20149_();
        }
        if (ownerUuid != null && !ownerUuid.isEmpty()) {
            return TargetingHelper.isOwnedByUuid(entity, ownerUuid);
        }
        return false;
    }

    /**
     * Tracked target or not, the result is the same; the target check only returns earlier.
     */
    private boolean isRabbitDomainEnemy(LivingEntity entity, Entity owner) {
        if (!this.isDomainVictim(entity)) {
            return false;
        }
        if (this.isRabbitDomainAlly(entity, owner)) {
            return false;
        }
        String targetUuid = this.getPersistentData().m_128461_("AuraTargetUUID");
        if (targetUuid != null && !targetUuid.isEmpty() && targetUuid.equals(entity.m_20149_())) {
            return true;
        }
        // Every non-ally victim counts as an enemy, whether or not it is the tracked target.
        return true;
    }

    /**
     * At least 1, so targetScaledCap always scales as if one enemy were present even when none is.
     */
    private int rabbitPressureTargets(List<LivingEntity> victims, Entity owner) {
        int count = 0;
        for (LivingEntity victim : victims) {
            if (this.isRabbitDomainEnemy(victim, owner)) {
                ++count;
            }
        }
        return Math.max(1, count);
    }

    /**
     * Only players qualify: either of two bridge flags, or a non-zero emmTicks together with the
     * AuraMonster technique.
     */
    private boolean usingInfinityOrEmm(LivingEntity entity) {
        if (entity instanceof Player player) {
            if (ZenmeVioBridge.readBool(player, "InfinityToggled") || ZenmeVioBridge.readBool(player, "EvoInfinity")) {
                return true;
            }
            AuraMonsterModVariables.PlayerVariables vars = AuraMonsterModVariables.get(player);
            return vars.emmTicks != 0 && isAuraTechnique(player, vars);
        }
        return false;
    }

    /**
     * A non-blank bridge value decides alone, after trimming; only a blank or null one falls back
     * to the stored ZenmevioTechnique.
     */
    private static boolean isAuraTechnique(Player player, AuraMonsterModVariables.PlayerVariables vars) {
        String technique = ZenmeVioBridge.readString(player, "Technique");
        if (technique != null && !technique.trim().isEmpty()) {
            return "AuraMonster".equals(technique.trim());
        }
        return vars != null && "AuraMonster".equals(vars.ZenmevioTechnique);
    }

    /**
     * The original m_20145_ value is saved once, on the first seal call, before m_6842_(true) is
     * applied on every call.
     */
    private void applyOlSealVisual(Entity target) {
        if (target == null) {
            return;
        }
        if (!target.getPersistentData().m_128471_(OL_INVISIBLE_APPLIED_KEY)) {
            target.getPersistentData().m_128379_(OL_WAS_INVISIBLE_KEY, target.m_20145_());
            target.getPersistentData().m_128379_(OL_INVISIBLE_APPLIED_KEY, true);
        }
        target.m_6842_(true);
        // The seal radius follows target size, clamped to 1.6..4.8. With width 0.6 and height 1.8:
        // 1.8*0.9+0.55 = 2.17.
        float radius = (float) Math.max(1.6, Math.min(4.8, Math.max(target.m_20205_(), target.m_20206_()) * 0.9 + 0.55));
        this.setSealRadius(radius);
    }

    /**
     * Server-side cleanup runs before the superclass handles removal. clearTargetSeal does nothing
     * here if a timeout or interaction already ran it.
     */
    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        if (!this.m_9236_().m_5776_()) {
            if ("AL".equals(this.getMode())) {
                AuraPhotonHooks.alShamakBloodRainEnd(this, this.m_20182_());
            }
            this.clearTargetSeal();
        }
        super.m_142687_(reason);
    }

    /**
     * Runs once per orb; the closing flag makes later calls return at once. A wider domain
     * refresh, the end of the blood rain and a final sync with closing=true go out before the
     * countdown starts.
     */
    private void closeAlShamak() {
        if (this.isAlShamakClosing()) {
            return;
        }
        if (this.m_9236_() instanceof ServerLevel server) {
            ZenmeVioBridge.refreshOwnDomain(this, Math.max(64.0, alRadius() + 40.0));
            AuraPhotonHooks.alShamakBloodRainEnd(this, this.m_20182_());
            this.syncAlShamakClients(server, this.m_20182_(), alRadius(), AuraBalance.getInt("alshamak.open_ticks"), true);
        }
        this.getPersistentData().m_128379_(AL_CLOSING_KEY, true);
        // Reuses AuraOrbTicks as the close countdown that the closing branch of m_8119_ reads.
        this.getPersistentData().m_128405_("AuraOrbTicks", AuraBalance.getInt("alshamak.close_ticks"));
        // Clears at the start of closing, so rabbits and music stop at once while the domain-close
        // calls continue through the countdown.
        this.clearTargetSeal();
    }

    /**
     * Builds one message per call and sends the same instance to each player found.
     */
    private void syncAlShamakClients(ServerLevel server, Vec3 center, double radius, int openTicks, boolean closing) {
        if (server == null || center == null) {
            return;
        }
        AlShamakStateMessage message = new AlShamakStateMessage(
                center.f_82479_,
                center.f_82480_,
                center.f_82481_,
                radius,
                AuraBalance.get("alshamak.reverse_fog_radius"),
                this.f_19797_,
                openTicks,
                AuraBalance.getInt("alshamak.reverse_fog_ticks"),
                Math.max(0, this.getPersistentData().m_128451_("AuraAlShamakRabbitKills")),
                AuraBalance.getInt("alshamak.rabbit_dread_start_kills"),
                AuraBalance.getInt("alshamak.rabbit_red_start_kills"),
                closing ? AuraBalance.getInt("alshamak.death_quiet_ticks") : 0,
                (float) AuraBalance.get("alshamak.sound_muffle"),
                AuraBalance.getInt("alshamak.inside_dread_ticks"),
                (float) AuraBalance.get("alshamak.inside_dread_muffle"),
                (float) AuraBalance.get("alshamak.inside_music_dread_volume"),
                (float) AuraBalance.get("alshamak.inside_dread_per_rabbit_kill"),
                (float) AuraBalance.get("alshamak.inside_dread_pitch_drop"),
                (float) AuraBalance.get("alshamak.inside_dread_pitch_wobble"),
                (float) AuraBalance.get("alshamak.outside_sound_muffle"),
                (float) AuraBalance.get("alshamak.wall_parallax")
        );
        // Players within radius+max(2.5, outside_audio_radius) horizontally also receive it: with
        // radius 30 and outside radius 10, up to 40 blocks.
        double scan = radius + Math.max(2.5, AuraBalance.get("alshamak.outside_audio_radius"));
        for (ServerPlayer player : server.m_45976_(ServerPlayer.class, new AABB(center, center).m_82377_(scan, radius + 5.0, scan))) {
            if (!this.insideRabbitDomain(player, center, scan)) {
                continue;
            }
            AuraMonsterMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player), message);
        }
    }

    public void requestAlShamakClose() {
        this.closeAlShamak();
    }

    /**
     * Blank or malformed strings return null instead of throwing, so callers only need a null
     * check.
     */
    private Entity getEntity(ServerLevel server, String key) {
        String uuid = this.getPersistentData().m_128461_(key);
        if (uuid == null || uuid.isEmpty()) {
            return null;
        }
        try {
            return server.m_8791_(UUID.fromString(uuid));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * The flag is set before the level check, so even a call that cannot act still marks the orb
     * as cleared.
     */
    private void clearTargetSeal() {
        if (this.getPersistentData().m_128471_(SEAL_CLEARED_KEY)) {
            return;
        }
        this.getPersistentData().m_128379_(SEAL_CLEARED_KEY, true);
        if (!(this.m_9236_() instanceof ServerLevel server)) {
            return;
        }
        Entity target = this.getEntity(server, "AuraTargetUUID");
        // Only OL mode sets the owner's "alshamak" cooldown entry from olshamak.cooldown and fires
        // the break hook.
        if ("OL".equals(this.getMode())) {
            Entity owner = this.getEntity(server, "AuraOwnerUUID");
            if (owner != null) {
                AuraMoveCooldowns.set(owner, "alshamak", 6, AuraBalance.getInt("olshamak.cooldown"));
            }
            AuraPhotonHooks.olShamakBreak(this, target);
        }
        // Removes both modes' markers and the lock point, so a later seal on the same target
        // records a fresh position.
        if (target != null) {
            target.getPersistentData().m_128473_("AuraOlShamakTicks");
            target.getPersistentData().m_128473_("AuraAlShamakTicks");
            target.getPersistentData().m_128473_("AuraOlSealX");
            target.getPersistentData().m_128473_("AuraOlSealY");
            target.getPersistentData().m_128473_("AuraOlSealZ");
            target.getPersistentData().m_128473_("AuraOlSealDimension");
            // m_6842_(false) is called only when the saved value was false, so a target that had
            // m_20145_ true before the seal keeps it.
            if (target.getPersistentData().m_128471_(OL_INVISIBLE_APPLIED_KEY)) {
                boolean wasInvisible = target.getPersistentData().m_128471_(OL_WAS_INVISIBLE_KEY);
                if (!wasInvisible) {
                    target.m_6842_(false);
                }
                target.getPersistentData().m_128473_(OL_INVISIBLE_APPLIED_KEY);
                target.getPersistentData().m_128473_(OL_WAS_INVISIBLE_KEY);
            }
        }
        String uuid = this.m_20149_();
        if ("AL".equals(this.getMode())) {
            ZenmeVioBridge.closeAlShamakDomain(this);
        }
        // Both music tracks are stopped whatever the mode.
        AuraMonsterMusic.stopAlShamak(server, this.m_20148_(), this.m_20182_());
        AuraMonsterMusic.stopUlShamak(server, this.m_20148_());
        // Rabbits tagged with this orb within radius+8 are removed.
        for (Rabbit rabbit : server.m_45976_(Rabbit.class, this.m_20191_().m_82400_(alRadius() + 8.0))) {
            if (uuid.equals(rabbit.getPersistentData().m_128461_("AuraDomainUUID"))) {
                rabbit.m_146870_();
            }
        }
    }

    /**
     * Read from balance on every call, so a changed value takes effect on the next call.
     */
    private static double alRadius() {
        return AuraBalance.get("alshamak.radius");
    }

    /**
     * Drag grows with rabbit kills beyond rabbit_red_start_kills. With 300 kills and start 150:
     * red = 1-e^-1 = 0.632, redness = 0.392, cover = 0.676, and smoothstep gives 0.753, which is
     * then scaled by blood_move_reduction and capped at 0.9.
     */
    public double alShamakBloodMoveReduction() {
        int kills = Math.max(0, this.getPersistentData().m_128451_("AuraAlShamakRabbitKills"));
        int start = Math.max(0, AuraBalance.getInt("alshamak.rabbit_red_start_kills"));
        double red = 1.0 - Math.exp(-Math.max(0.0, kills - start) / 150.0);
        // Redness reaches its 0.58 cap once red is about 0.935, about 411 kills past the start.
        double redness = Mth.m_14008_(red * 0.62, 0.0, 0.58);
        double cover = Mth.m_14008_(redness / 0.58, 0.0, 1.0);
        double strength = cover * cover * (3.0 - 2.0 * cover);
        return Mth.m_14008_(strength * AuraBalance.get("alshamak.blood_move_reduction"), 0.0, 0.9);
    }

    /**
     * Horizontal motion of every living entity in the cylinder is scaled by 1-reduction, which
     * includes the owner and allies; only creative and spectator players are skipped. Vertical
     * motion is kept.
     */
    private void applyBloodSeaDrag(ServerLevel server, Vec3 center, double radius) {
        double reduction = this.alShamakBloodMoveReduction();
        // Nearly zero reduction skips the scan entirely.
        if (reduction <= 0.001) {
            return;
        }
        double factor = 1.0 - reduction;
        for (LivingEntity entity : server.m_6443_(LivingEntity.class,
                new AABB(center, center).m_82377_(radius, radius + 4.0, radius),
                candidate -> candidate != this
                        && candidate.m_6084_()
                        && this.insideRabbitDomain(candidate, center, radius))) {
            if (entity instanceof Player player && (player.m_7500_() || player.m_5833_())) {
                continue;
            }
            Vec3 motion = entity.m_20184_();
            entity.m_20334_(motion.f_82479_ * factor, motion.f_82480_, motion.f_82481_ * factor);
            entity.f_19864_ = true;
        }
    }

    /**
     * Rounds after applying the global cap multiplier, never below 0.
     */
    private static int scaledCap(int value) {
        return Math.max(0, (int)Math.round(value * AuraBalance.get("alshamak.rabbit_cap_multiplier")));
    }

    /**
     * The scale is base + targets*perTarget, clamped to 0..max. With base 0.5, per 0.5, max 2 and
     * 3 targets, the scale is 2.0, so 14 becomes 28 before scaledCap.
     */
    private static int targetScaledCap(int value, int targets) {
        double base = AuraBalance.get("alshamak.rabbit_target_base_scale");
        double perTarget = AuraBalance.get("alshamak.rabbit_target_scale");
        double max = AuraBalance.get("alshamak.rabbit_target_max_scale");
        double scale = Math.max(0.0, Math.min(max, base + Math.max(1, targets) * perTarget));
        return scaledCap(Math.max(0, (int)Math.round(value * scale)));
    }

    /**
     * Wave sizes use their own multiplier and are rounded the same way, never below 0.
     */
    private static int scaledWave(int value) {
        return Math.max(0, (int)Math.round(value * AuraBalance.get("alshamak.rabbit_wave_multiplier")));
    }
}
