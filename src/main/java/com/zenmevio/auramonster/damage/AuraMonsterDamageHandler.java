/*
 * Mostly server-side Forge event listeners that run the mod's combat states, each kept as integer
 * countdowns and flags in an entity's persistent NBT: a pose freeze, an OL seal that blocks the
 * sealed entity's actions, an RBD cutscene guard, an Emm barrier that spends CE to block hits, Cor
 * Burden damage redirection between a player and a marked ally, and domain-bound Al Shamak rabbits
 * that hunt and bite. The tick handler counts these tags down and keeps each state in force every
 * tick. The attack, hurt, damage, heal, interact, item-use, teleport and death handlers read the
 * same tags to cancel, shrink or reroute events. Ability input, Emm shutdown and revival live in
 * the procedure classes, and this class only decides when to call them.
 */
package com.zenmevio.auramonster.damage;

import com.zenmevio.auramonster.balance.AuraBalance;
import com.zenmevio.auramonster.entity.BeatriceEntity;
import com.zenmevio.auramonster.entity.ShadowOrbEntity;
import com.zenmevio.auramonster.helpers.AuraPhotonHooks;
import com.zenmevio.auramonster.helpers.AuraScaling;
import com.zenmevio.auramonster.helpers.ZenmeVioBridge;
import com.zenmevio.auramonster.helpers.TargetingHelper;
import com.zenmevio.auramonster.network.AuraMonsterModVariables;
import com.zenmevio.auramonster.procedures.Ability2Procedure;
import com.zenmevio.auramonster.procedures.Ability3Procedure;
import com.zenmevio.auramonster.procedures.Ability5Procedure;
import com.zenmevio.auramonster.procedures.Ability6Procedure;
import com.zenmevio.auramonster.procedures.PlayerTicksProcedure;

import java.util.Comparator;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.EntityTeleportEvent;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Registered on the Forge event bus for mod id aura_monster_ct. Every member is static and the
 * class holds no mutable fields, so all state lives in entity persistent data, player variables
 * and balance config.
 */
@Mod.EventBusSubscriber(modid = "aura_monster_ct")
public class AuraMonsterDamageHandler {
    /**
     * Persistent-data keys for the El Minya freeze: a remaining-tick counter, the position and
     * rotations captured when the freeze starts, the mob's earlier NoAI flag to restore
     * afterwards, and an active flag that lets a freeze whose counter is gone still be cleaned up.
     */
    private static final String EL_MINYA_FREEZE_TICKS = "AuraElMinyaFreezeTicks";
    private static final String EL_MINYA_FREEZE_X = "AuraElMinyaFreezeX";
    private static final String EL_MINYA_FREEZE_Y = "AuraElMinyaFreezeY";
    private static final String EL_MINYA_FREEZE_Z = "AuraElMinyaFreezeZ";
    private static final String EL_MINYA_FREEZE_YAW = "AuraElMinyaFreezeYaw";
    private static final String EL_MINYA_FREEZE_PITCH = "AuraElMinyaFreezePitch";
    private static final String EL_MINYA_FREEZE_HEAD = "AuraElMinyaFreezeHead";
    private static final String EL_MINYA_FREEZE_BODY = "AuraElMinyaFreezeBody";
    private static final String EL_MINYA_FREEZE_NO_AI = "AuraElMinyaFreezeNoAi";
    private static final String EL_MINYA_FREEZE_ACTIVE = "AuraElMinyaFreezeActive";
    /**
     * Positive while an entity is under the RBD cutscene guard. With it set on the victim, the
     * attacker or the direct source, attacks, hurt, damage, healing and item use are blocked.
     */
    private static final String RBD_TIME_STOP_KEY = "AuraRbdTimeStopTicks";
    /**
     * Set on an entity only during the nested hurt call in transferCorDamage. The attack and hurt
     * handlers let such hits through untouched, and the damage handler records in
     * COR_BURDEN_RBD_HANDLED_KEY whether the passive revival consumed the hit.
     */
    private static final String COR_BURDEN_TRANSFER_KEY = "AuraCorBurdenTransfer";
    private static final String COR_BURDEN_RBD_HANDLED_KEY = "AuraCorBurdenRbdHandled";

    /**
     * Runs each living entity's per-tick upkeep on the server. The freeze and the procedure hooks
     * run before the seal counters drop, so the checks below see the decremented value: a seal
     * with 1 tick left is removed here and suppression is skipped that tick.
     */
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().m_5776_())
            return;
        tickElMinyaFreeze(entity);
        Ability6Procedure.tickTabooBeatriceVisibility(entity);
        Ability2Procedure.tickInvisibleProvidenceLandingSplash(entity);
        Ability3Procedure.tickSelfMurak(entity);
        // Each counter drops by one per tick, and its key is removed when it would reach zero.
        tickSealTag(entity, "AuraOlShamakTicks");
        tickSealTag(entity, "AuraAlShamakTicks");
        tickSealTag(entity, "AuraUlShamakTicks");
        tickSealTag(entity, "AuraBeakoZapTicks");
        tickSealTag(entity, "AuraOlReleaseInvulnTicks");
        // Motion, AI and player actions are cleared on every tick of the seal, not once, so
        // nothing the entity starts can carry on between ticks.
        if (entity.getPersistentData().m_128451_("AuraOlShamakTicks") > 0)
            suppressOlShamakActions(entity);
        // During the post-release window the target is held still and its short effects are
        // renewed each tick.
        if (entity.getPersistentData().m_128451_("AuraOlReleaseInvulnTicks") > 0)
            keepOlReleaseSafe(entity);
        // An OL-mode orb looks for nearby Jacob's ladder entities and destroys itself if one is
        // found.
        if (entity instanceof ShadowOrbEntity orb && "OL".equals(orb.getMode()))
            tickJacobOlSealBreak(orb);
        // Only rabbits tagged as Al Shamak summons run the hunting logic; other rabbits are
        // untouched.
        if (entity instanceof Rabbit rabbit && rabbit.getPersistentData().m_128471_("AuraAlShamakRabbit"))
            tickAlShamakRabbit(rabbit);
        // A player with Emm active pushes other entities out of a small radius each tick.
        if (entity instanceof Player player && activeEmm(player))
            repelEmmIntruders(player);
    }

    /**
     * Public entry that freezes a living target for at least the given number of ticks. It ignores
     * null, client-side and dead targets and non-positive durations.
     */
    public static void freezeElMinyaTarget(LivingEntity target, int ticks) {
        if (target == null || target.m_9236_().m_5776_() || ticks <= 0 || !target.m_6084_())
            return;
        CompoundTag data = target.getPersistentData();
        // The anchor pose is captured only when no freeze is running, so freezing a target again
        // keeps the original anchor instead of the place it drifted to.
        if (data.m_128451_(EL_MINYA_FREEZE_TICKS) <= 0) {
            data.m_128347_(EL_MINYA_FREEZE_X, target.m_20185_());
            data.m_128347_(EL_MINYA_FREEZE_Y, target.m_20186_());
            data.m_128347_(EL_MINYA_FREEZE_Z, target.m_20189_());
            data.m_128350_(EL_MINYA_FREEZE_YAW, target.m_146908_());
            data.m_128350_(EL_MINYA_FREEZE_PITCH, target.m_146909_());
            data.m_128350_(EL_MINYA_FREEZE_HEAD, target.m_6080_());
            data.m_128350_(EL_MINYA_FREEZE_BODY, target.f_20883_);
            // Records whether a mob was already NoAI, so clearing the freeze does not wake a mob
            // that was disabled beforehand.
            data.m_128379_(EL_MINYA_FREEZE_NO_AI, target instanceof Mob mob && mob.m_21525_());
            data.m_128379_(EL_MINYA_FREEZE_ACTIVE, true);
        }
        // Durations do not stack; the longer one wins. A target with 20 ticks left that is frozen
        // for 10 keeps 20, while a freeze of 30 raises it to 30.
        data.m_128405_(EL_MINYA_FREEZE_TICKS, Math.max(data.m_128451_(EL_MINYA_FREEZE_TICKS), ticks));
        // Applied at once, so the target stops this tick instead of waiting for its next living
        // tick.
        enforceElMinyaFreeze(target);
    }

    /**
     * Public check that is true only while the countdown is positive; the active flag alone does
     * not count.
     */
    public static boolean isElMinyaFrozen(Entity entity) {
        return entity != null && entity.getPersistentData().m_128451_(EL_MINYA_FREEZE_TICKS) > 0;
    }

    private static void tickElMinyaFreeze(LivingEntity entity) {
        CompoundTag data = entity.getPersistentData();
        int ticks = data.m_128451_(EL_MINYA_FREEZE_TICKS);
        // No countdown left. If the active flag is still set, the counter reached zero or was
        // removed without clearElMinyaFreeze, so the saved state is restored once.
        if (ticks <= 0) {
            if (data.m_128471_(EL_MINYA_FREEZE_ACTIVE))
                clearElMinyaFreeze(entity);
            return;
        }
        // The pose is enforced before the count drops, so a freeze of N ticks pins the entity on N
        // ticks: with 3 the counter goes 3→2 and 2→1, and on 1 the pose is enforced once more and
        // then cleared.
        enforceElMinyaFreeze(entity);
        if (ticks <= 1)
            clearElMinyaFreeze(entity);
        else
            data.m_128405_(EL_MINYA_FREEZE_TICKS, ticks - 1);
    }

    /**
     * Forces the entity back to the stored anchor on each call. Missing keys read as zero, so
     * freezeElMinyaTarget must store the pose first.
     */
    private static void enforceElMinyaFreeze(LivingEntity entity) {
        CompoundTag data = entity.getPersistentData();
        double x = data.m_128459_(EL_MINYA_FREEZE_X);
        double y = data.m_128459_(EL_MINYA_FREEZE_Y);
        double z = data.m_128459_(EL_MINYA_FREEZE_Z);
        float yaw = data.m_128457_(EL_MINYA_FREEZE_YAW);
        float pitch = data.m_128457_(EL_MINYA_FREEZE_PITCH);
        float head = data.m_128457_(EL_MINYA_FREEZE_HEAD);
        float body = data.m_128457_(EL_MINYA_FREEZE_BODY);
        // NoAI stops mob goals from moving or attacking while frozen; clearElMinyaFreeze restores
        // the saved value.
        if (entity instanceof Mob mob)
            mob.m_21557_(true);
        // Zero velocity and fall distance remove momentum and keep fall damage from building while
        // the position is pinned.
        entity.m_20256_(Vec3.f_82478_);
        entity.f_19789_ = 0.0F;
        entity.m_6021_(x, y, z);
        entity.m_146922_(yaw);
        entity.m_146926_(pitch);
        entity.m_5616_(head);
        entity.m_5618_(body);
        // The previous-tick rotations are set equal to the current ones, so clients show no turn
        // between frames.
        entity.f_19859_ = yaw;
        entity.f_19860_ = pitch;
        entity.f_20886_ = head;
        entity.f_20884_ = body;
        // Cancels sprinting and any item in use, and flags the entity so its zeroed velocity is
        // sent to clients.
        entity.m_6858_(false);
        entity.m_5810_();
        entity.f_19864_ = true;
    }

    /**
     * Restores the mob's saved NoAI value and removes every freeze key, the active flag included,
     * so the tick handler stops treating the entity as frozen.
     */
    private static void clearElMinyaFreeze(LivingEntity entity) {
        CompoundTag data = entity.getPersistentData();
        // A mob that was NoAI before the freeze stays NoAI; one that was free gets its AI back.
        if (entity instanceof Mob mob)
            mob.m_21557_(data.m_128471_(EL_MINYA_FREEZE_NO_AI));
        data.m_128473_(EL_MINYA_FREEZE_TICKS);
        data.m_128473_(EL_MINYA_FREEZE_X);
        data.m_128473_(EL_MINYA_FREEZE_Y);
        data.m_128473_(EL_MINYA_FREEZE_Z);
        data.m_128473_(EL_MINYA_FREEZE_YAW);
        data.m_128473_(EL_MINYA_FREEZE_PITCH);
        data.m_128473_(EL_MINYA_FREEZE_HEAD);
        data.m_128473_(EL_MINYA_FREEZE_BODY);
        data.m_128473_(EL_MINYA_FREEZE_NO_AI);
        data.m_128473_(EL_MINYA_FREEZE_ACTIVE);
        entity.m_20256_(Vec3.f_82478_);
        entity.f_19864_ = true;
    }

    /**
     * Handles hurt events on the server as an ordered chain; the first match cancels or returns,
     * so the order sets precedence. The revival guard, the RBD cutscene, a sealed attacker and
     * release invulnerability come first, then ownership and Emm checks, then the Cor Burden
     * redirect, then Invisible Providence input, and last the victim's own seal.
     */
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().m_5776_())
            return;
        // While the passive revival guard holds, the victim takes no damage.
        if (PlayerTicksProcedure.hasPassiveReturnByDeathGuard(victim)) {
            event.setCanceled(true);
            return;
        }
        // The hit is void if the victim, the attacker or the direct source entity is under the RBD
        // cutscene.
        if (rbdCutsceneProtected(victim) || rbdCutsceneProtected(event.getSource().m_7639_())
                || rbdCutsceneProtected(event.getSource().m_7640_())) {
            event.setCanceled(true);
            return;
        }
        // A sealed entity cannot deal damage, either directly or through a projectile it owns.
        if (olShamakBlockedSource(event.getSource().m_7639_()) || olShamakBlockedSource(event.getSource().m_7640_())) {
            event.setCanceled(true);
            return;
        }
        if (victim.getPersistentData().m_128451_("AuraOlReleaseInvulnTicks") > 0) {
            event.setCanceled(true);
            return;
        }
        // This hurt call is the redirected half of a Cor Burden transfer. Returning without
        // cancelling lets the damage land and skips the later steps, so it cannot start another
        // transfer.
        if (victim.getPersistentData().m_128471_("AuraCorBurdenTransfer"))
            return;
        // A Beatrice is not harmed by her owner or by any entity that carries the same owner UUID.
        if (isOwnBeatriceDamage(victim, event.getSource().m_7639_())
                || isOwnBeatriceDamage(victim, event.getSource().m_7640_())) {
            event.setCanceled(true);
            return;
        }
        // Projectile hits knock Self Murak down before any Emm check, so this happens even when
        // the barrier then blocks the damage.
        if (isProjectileDamage(event.getSource()))
            Ability3Procedure.knockSelfMurakDown(victim);
        Entity sourceEntity = event.getSource().m_7639_();
        // When the victim is a Beatrice whose owner has Emm active, the owner pays CE to block the
        // hit for her.
        Player emmOwner = emmOwner(victim);
        if (emmOwner != null && blockEmmDamage(emmOwner, victim, event.getSource(), sourceEntity, event.getAmount())) {
            event.setCanceled(true);
            return;
        }
        // Tags the enemy side of a fight that involves an active Beatrice owner, for 900 ticks.
        markBeakoZapTarget(sourceEntity, victim);
        // The Emm owner blocks their own damage the same way. blockEmmDamage returns false when
        // Jacob's ladder breaks the barrier or the owner cannot pay, and then the hit goes on.
        if (victim instanceof Player player && activeEmm(player)
                && blockEmmDamage(player, player, event.getSource(), sourceEntity, event.getAmount())) {
            event.setCanceled(true);
            return;
        }
        // A successful redirect leaves this event cancelled, since the whole amount moves to the
        // other entity.
        if (tryCorBurdenTransfer(event))
            return;
        Entity attackerEntity = event.getSource().m_7639_();
        // An attacker in Invisible Providence turns a hit into ability input 0 instead of damage,
        // except for the ability's own finisher damage. The hit is cancelled only if the procedure
        // accepts the input.
        if (!Ability2Procedure.isInvisibleProvidenceFinisherDamage(victim) && attackerEntity instanceof Player attacker
                && activeInvisibleProvidence(attacker) && Ability2Procedure.handleInvisibleProvidenceInput(attacker, 0)) {
            event.setCanceled(true);
            return;
        }
        int olTicks = victim.getPersistentData().m_128451_("AuraOlShamakTicks");
        // A sealed victim cannot be damaged. An attacker holding a configured breaker weapon lifts
        // the seal and destroys its orb, but this hit is still cancelled.
        if (olTicks > 0) {
            Entity attacker = event.getSource().m_7639_();
            if (attacker instanceof LivingEntity le && holdingOlShamakBreaker(le)) {
                victim.getPersistentData().m_128473_("AuraOlShamakTicks");
                destroyOlSeal(victim);
            }
            event.setCanceled(true);
        }
    }

    /**
     * Runs at highest priority, so these guards act before other listeners on the final damage
     * stage. It repeats the hurt-stage guards and then lets the passive revival take lethal hits
     * on players.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingDamage(LivingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().m_5776_())
            return;
        if (PlayerTicksProcedure.hasPassiveReturnByDeathGuard(victim)) {
            event.setCanceled(true);
            return;
        }
        if (rbdCutsceneProtected(victim) || rbdCutsceneProtected(event.getSource().m_7639_())
                || rbdCutsceneProtected(event.getSource().m_7640_())) {
            event.setCanceled(true);
            return;
        }
        if (olShamakBlockedSource(event.getSource().m_7639_()) || olShamakBlockedSource(event.getSource().m_7640_())) {
            event.setCanceled(true);
            return;
        }
        // During a Cor Burden redirect the Emm and ownership checks are skipped. If the redirected
        // hit is lethal and the revival takes it, a flag tells transferCorDamage to count the
        // damage as absorbed although health did not drop.
        if (victim.getPersistentData().m_128471_("AuraCorBurdenTransfer")) {
            if (tryPassiveReturnByDeath(event))
                victim.getPersistentData().m_128379_("AuraCorBurdenRbdHandled", true);
            return;
        }
        if (isOwnBeatriceDamage(victim, event.getSource().m_7639_())
                || isOwnBeatriceDamage(victim, event.getSource().m_7640_())) {
            event.setCanceled(true);
            return;
        }
        Player emmOwner = emmOwner(victim);
        if (emmOwner != null
                && blockEmmDamage(emmOwner, victim, event.getSource(), event.getSource().m_7639_(), event.getAmount())) {
            event.setCanceled(true);
            return;
        }
        if (victim instanceof Player player && activeEmm(player)
                && blockEmmDamage(player, player, event.getSource(), event.getSource().m_7639_(), event.getAmount())) {
            event.setCanceled(true);
            return;
        }
        // Last step: a lethal hit on a player may be consumed by the passive revival.
        tryPassiveReturnByDeath(event);
    }

    /**
     * Entities under the RBD cutscene guard cannot heal.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingHeal(LivingHealEvent event) {
        if (rbdCutsceneProtected(event.getEntity()))
            event.setCanceled(true);
    }

    /**
     * Consumes a lethal hit on a player when the passive revival succeeds. A hit is lethal at
     * health plus absorption or more: with 6 health and 4 absorption, 10 damage qualifies and 9.9
     * does not. Returns true only when the event was zeroed and cancelled.
     */
    private static boolean tryPassiveReturnByDeath(LivingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        if (!(victim instanceof Player player) || event.getAmount() <= 0.0F)
            return false;
        float lethalFloor = player.m_21223_() + player.m_6103_();
        if (event.getAmount() < lethalFloor)
            return false;
        // A totem of undying that can work against this source is left to vanilla, so the revival
        // is not spent.
        if (canVanillaTotemProtect(player, event.getSource()))
            return false;
        if (!PlayerTicksProcedure.tryPassiveReturnByDeath(player))
            return false;
        event.setAmount(0.0F);
        event.setCanceled(true);
        return true;
    }

    /**
     * True when a totem is in either hand and the source is not tagged to bypass invulnerability,
     * since such sources skip the totem.
     */
    private static boolean canVanillaTotemProtect(Player player, DamageSource source) {
        if (player == null)
            return false;
        if (source != null && source.m_269533_(DamageTypeTags.f_268738_))
            return false;
        return player.m_21205_().m_150930_(Items.f_42747_) || player.m_21206_().m_150930_(Items.f_42747_);
    }

    /**
     * True when the victim is a Beatrice and the source is her owner or carries the same
     * AuraOwnerUUID. An empty owner string matches nothing, so an unowned Beatrice takes all
     * damage.
     */
    private static boolean isOwnBeatriceDamage(LivingEntity victim, Entity source) {
        if (!(victim instanceof BeatriceEntity) || source == null)
            return false;
        String owner = victim.getPersistentData().m_128461_("AuraOwnerUUID");
        return owner != null && !owner.isEmpty()
                && (owner.equals(source.m_20149_()) || owner.equals(source.getPersistentData().m_128461_("AuraOwnerUUID")));
    }

    /**
     * Accepts null, so callers can pass attacker and direct-source entities that may be absent.
     */
    private static boolean rbdCutsceneProtected(Entity entity) {
        return entity != null && entity.getPersistentData().m_128451_(RBD_TIME_STOP_KEY) > 0;
    }

    /**
     * Works in two directions: a player with an aggressive Beatrice marks the victim they hit, and
     * such a player marks a living attacker that hits them. A Beatrice is never marked, and a
     * player cannot mark themself. The owner UUID and a 900-tick countdown are written into the
     * marked entity's data.
     */
    private static void markBeakoZapTarget(Entity attacker, LivingEntity victim) {
        if (attacker instanceof Player player && victim != player && !(victim instanceof BeatriceEntity)
                && activeBeatriceOwner(player)) {
            victim.getPersistentData().m_128359_("AuraBeakoZapOwner", player.m_20149_());
            victim.getPersistentData().m_128405_("AuraBeakoZapTicks", 900);
            return;
        }
        if (victim instanceof Player player && attacker instanceof LivingEntity living && !(living instanceof BeatriceEntity)
                && activeBeatriceOwner(player)) {
            living.getPersistentData().m_128359_("AuraBeakoZapOwner", player.m_20149_());
            living.getPersistentData().m_128405_("AuraBeakoZapTicks", 900);
        }
    }

    /**
     * Redirects damage for Cor Burden. In mode 1 a damaged Aura Monster player hands the damage to
     * their living marked ally. In mode 2 damage to an ally that an Aura Monster player has marked
     * goes to that player, using the first matching player. Returns true only when the original
     * event ends up cancelled.
     */
    private static boolean tryCorBurdenTransfer(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        if (!(victim.m_9236_() instanceof ServerLevel server))
            return false;
        // Mode 1 is tried first. If the player has no living ally, the scan below still runs,
        // because this player may be someone else's marked ally.
        if (victim instanceof ServerPlayer player) {
            AuraMonsterModVariables.PlayerVariables vars = AuraMonsterModVariables.get(player);
            if (isAuraMonster(player, vars) && vars.corBurdenMode == 1) {
                LivingEntity ally = Ability5Procedure.getMarkedAlly(player, vars);
                if (ally != null && ally.m_6084_()) {
                    float transferred = transferCorDamage(ally, event.getAmount(), event.getSource());
                    // Nothing was absorbed, so the victim keeps the hit and no other player is
                    // tried.
                    if (transferred <= 0.05F)
                        return false;
                    corBurdenBurst(server, player, ally);
                    finishCorTransfer(event, transferred);
                    return event.isCanceled();
                }
            }
        }
        // The stored UUID and the resolved ally must both match the victim, so a UUID that no
        // longer resolves to this entity is skipped.
        for (ServerPlayer player : server.m_6907_()) {
            AuraMonsterModVariables.PlayerVariables vars = AuraMonsterModVariables.get(player);
            if (!isAuraMonster(player, vars) || vars.corBurdenMode != 2)
                continue;
            if (!victim.m_20149_().equals(vars.markedAllyUUID))
                continue;
            LivingEntity marked = Ability5Procedure.getMarkedAlly(player, vars);
            if (marked != victim)
                continue;
            // The marked ally's damage is applied to the marking player instead.
            float transferred = transferCorDamage(player, event.getAmount(), event.getSource());
            if (transferred <= 0.05F)
                return false;
            corBurdenBurst(server, victim, player);
            finishCorTransfer(event, transferred);
            return event.isCanceled();
        }
        return false;
    }

    /**
     * Applies redirected damage through a normal hurt call and reports what the target took: the
     * full amount or 0, never a part. Dead, creative and spectator targets and non-positive
     * amounts take nothing.
     */
    private static float transferCorDamage(LivingEntity target, float amount, DamageSource source) {
        if (target == null || !target.m_6084_() || amount <= 0.0F)
            return 0.0F;
        if (target instanceof Player player && (player.m_7500_() || player.m_5833_()))
            return 0.0F;
        CompoundTag data = target.getPersistentData();
        // Flags the target so the event handlers let this nested hurt through, and clears any
        // revival marker left from an earlier transfer.
        data.m_128379_(COR_BURDEN_TRANSFER_KEY, true);
        data.m_128473_(COR_BURDEN_RBD_HANDLED_KEY);
        float before = effectiveHealth(target);
        // Resets the hurt cooldown so recent invulnerability frames do not swallow the redirected
        // hit.
        target.f_19802_ = 0;
        boolean hurt;
        try {
            hurt = target.m_6469_(source, amount);
        } finally {
            data.m_128473_(COR_BURDEN_TRANSFER_KEY);
        }
        boolean rbdHandled = data.m_128471_(COR_BURDEN_RBD_HANDLED_KEY);
        data.m_128473_(COR_BURDEN_RBD_HANDLED_KEY);
        // Counts as absorbed if the revival consumed it, or if the hurt succeeded and health plus
        // absorption fell by more than 0.05. Damage that armour, effects or other listeners reduce
        // to almost nothing therefore stays with the original victim.
        boolean absorbed = rbdHandled || (hurt && before - effectiveHealth(target) > 0.05F);
        if (absorbed)
            target.f_19864_ = true;
        return absorbed ? amount : 0.0F;
    }

    /**
     * Health plus absorption, or 0 for null.
     */
    private static float effectiveHealth(LivingEntity target) {
        return target == null ? 0.0F : target.m_21223_() + target.m_6103_();
    }

    /**
     * Lowers the original hit by what was moved, treating leftovers up to 0.05 as nothing.
     * transferCorDamage returns the full event amount whenever it gets this far, so the remainder
     * is 0 and the event is cancelled.
     */
    private static void finishCorTransfer(LivingHurtEvent event, float transferred) {
        float remaining = event.getAmount() - transferred;
        if (remaining <= 0.05F)
            event.setCanceled(true);
        else
            event.setAmount(remaining);
    }

    /**
     * A non-blank technique from the bridge decides alone, even when it names another technique;
     * the stored player variable is used only when the bridge gives nothing usable.
     */
    private static boolean isAuraMonster(Entity entity, AuraMonsterModVariables.PlayerVariables vars) {
        String technique = ZenmeVioBridge.readString(entity, "Technique");
        if (technique != null && !technique.trim().isEmpty())
            return "AuraMonster".equals(technique.trim());
        return vars != null && "AuraMonster".equals(vars.ZenmevioTechnique);
    }

    /**
     * Needs an aggressive Beatrice and a stored UUID; the Beatrice entity itself is not looked up.
     */
    private static boolean activeBeatriceOwner(Player player) {
        AuraMonsterModVariables.PlayerVariables vars = AuraMonsterModVariables.get(player);
        return isAuraMonster(player, vars) && vars.beatriceAggressive && vars.beatriceUUID != null && !vars.beatriceUUID.isEmpty();
    }

    private static boolean activeInvisibleProvidence(Player player) {
        AuraMonsterModVariables.PlayerVariables vars = AuraMonsterModVariables.get(player);
        return isAuraMonster(player, vars) && Ability2Procedure.isInvisibleProvidenceActive(vars);
    }

    /**
     * Draws 11 evenly spaced particle points between the two entities (lerp steps of 0.1 from 0 to
     * 1) at 68% of each one's height, then a burst and a sound at the receiving end.
     */
    private static void corBurdenBurst(ServerLevel server, Entity from, Entity to) {
        if (server == null || from == null || to == null)
            return;
        Vec3 start = from.m_20182_().m_82520_(0.0, from.m_20206_() * 0.68, 0.0);
        Vec3 end = to.m_20182_().m_82520_(0.0, to.m_20206_() * 0.68, 0.0);
        for (int i = 0; i <= 10; i++) {
            Vec3 point = start.m_165921_(end, i / 10.0);
            server.m_8767_(ParticleTypes.f_235898_, point.f_82479_, point.f_82480_, point.f_82481_, 2, 0.04, 0.04, 0.04,
                    0.01);
        }
        server.m_8767_(ParticleTypes.f_123750_, end.f_82479_, end.f_82480_, end.f_82481_, 4, 0.22, 0.22, 0.22, 0.02);
        server.m_6263_(null, end.f_82479_, end.f_82480_, end.f_82481_, SoundEvents.f_144243_, SoundSource.PLAYERS, 0.55F,
                0.75F);
    }

    /**
     * Attack stage, which fires before hurt. Here Emm only flashes and does not cancel, leaving
     * the CE charge to the hurt and damage handlers. When Jacob's ladder breaks the barrier, the
     * hit falls through to the later checks.
     */
    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().m_5776_())
            return;
        if (rbdCutsceneProtected(victim) || rbdCutsceneProtected(event.getSource().m_7639_())
                || rbdCutsceneProtected(event.getSource().m_7640_())) {
            event.setCanceled(true);
            return;
        }
        if (olShamakBlockedSource(event.getSource().m_7639_()) || olShamakBlockedSource(event.getSource().m_7640_())) {
            event.setCanceled(true);
            return;
        }
        if (victim.getPersistentData().m_128471_("AuraCorBurdenTransfer"))
            return;
        if (isOwnBeatriceDamage(victim, event.getSource().m_7639_())
                || isOwnBeatriceDamage(victim, event.getSource().m_7640_())) {
            event.setCanceled(true);
            return;
        }
        Entity sourceEntity = event.getSource().m_7639_();
        Player emmOwner = emmOwner(victim);
        // For a Beatrice covered by Emm, the handler flashes and returns before the seal checks;
        // the hurt stage then decides whether the hit is blocked.
        if (emmOwner != null && !breakEmmWithJacob(emmOwner, victim, event.getSource())) {
            flashEmm(emmOwner, sourceEntity);
            return;
        }
        // Release invulnerability is checked after the Beatrice case here, while the hurt handler
        // checks it first.
        if (victim.getPersistentData().m_128451_("AuraOlReleaseInvulnTicks") > 0) {
            event.setCanceled(true);
            return;
        }
        markBeakoZapTarget(sourceEntity, victim);
        if (victim instanceof Player player && activeEmm(player)) {
            if (!breakEmmWithJacob(player, player, event.getSource()))
                flashEmm(player, sourceEntity);
            return;
        }
        // Same seal rule as the hurt stage: the hit is cancelled whether or not a breaker weapon
        // frees the victim.
        if (victim.getPersistentData().m_128451_("AuraOlShamakTicks") > 0) {
            Entity attacker = event.getSource().m_7639_();
            if (attacker instanceof LivingEntity le && holdingOlShamakBreaker(le)) {
                victim.getPersistentData().m_128473_("AuraOlShamakTicks");
                destroyOlSeal(victim);
            }
            event.setCanceled(true);
        }
    }

    /**
     * A player's melee swing, fired before any damage; this handler has no client check. Order:
     * RBD cutscene, the attacker's release window, marking, Invisible Providence input, Emm flash,
     * breaking one's own seal, then seal targets.
     */
    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        Entity target = event.getTarget();
        Player player = event.getEntity();
        if (rbdCutsceneProtected(player) || rbdCutsceneProtected(target)) {
            event.setCanceled(true);
            return;
        }
        if (player.getPersistentData().m_128451_("AuraOlReleaseInvulnTicks") > 0) {
            event.setCanceled(true);
            return;
        }
        // Marking happens before the Invisible Providence cancel, so the target is tagged even
        // when the swing becomes ability input.
        if (target instanceof LivingEntity living)
            markBeakoZapTarget(player, living);
        if (activeInvisibleProvidence(player)) {
            Ability2Procedure.handleInvisibleProvidenceInput(player, 0);
            event.setCanceled(true);
            return;
        }
        // A swing at an Emm-covered player or Beatrice only flashes. The event is not cancelled,
        // so the damage reaches the hurt stage, where the barrier may block it and charge CE.
        if (target instanceof Player defender && activeEmm(defender)) {
            flashEmm(defender, player);
            return;
        }
        if (target instanceof LivingEntity living) {
            Player emmOwner = emmOwner(living);
            if (emmOwner != null) {
                flashEmm(emmOwner, player);
                return;
            }
        }
        // A sealed player holding a breaker frees themself, and the swing is spent on that.
        if (tryBreakOwnOlSeal(player)) {
            event.setCanceled(true);
            return;
        }
        // A swing at an OL orb is cancelled every time; only a breaker weapon destroys the orb.
        if (target instanceof ShadowOrbEntity orb && "OL".equals(orb.getMode())) {
            if (holdingOlShamakBreaker(player))
                destroyOlSeal(orb);
            event.setCanceled(true);
            return;
        }
        if (target instanceof LivingEntity living && living.getPersistentData().m_128451_("AuraOlShamakTicks") > 0) {
            if (holdingOlShamakBreaker(player))
                destroyOlSeal(living);
            event.setCanceled(true);
            return;
        }
        // A sealed player cannot attack anything.
        if (player.getPersistentData().m_128451_("AuraOlShamakTicks") > 0)
            event.setCanceled(true);
    }

    /**
     * Right-click on an entity. Order: the caster lifts their own seal, a sealed player breaks
     * free, Invisible Providence input 1, then the breaker rules for seals; any other interaction
     * by a sealed player is cancelled.
     */
    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        Entity target = event.getTarget();
        Player player = event.getEntity();
        if (tryOwnerCancelOlSeal(player, target)) {
            event.setCanceled(true);
            return;
        }
        if (tryBreakOwnOlSeal(player)) {
            event.setCanceled(true);
            return;
        }
        if (activeInvisibleProvidence(player)) {
            Ability2Procedure.handleInvisibleProvidenceInput(player, 1);
            event.setCanceled(true);
            return;
        }
        if (target instanceof ShadowOrbEntity orb && "OL".equals(orb.getMode())) {
            if (holdingOlShamakBreaker(player))
                destroyOlSeal(orb);
            event.setCanceled(true);
            return;
        }
        if (target instanceof LivingEntity living && living.getPersistentData().m_128451_("AuraOlShamakTicks") > 0) {
            if (holdingOlShamakBreaker(player))
                destroyOlSeal(living);
            event.setCanceled(true);
            return;
        }
        if (player.getPersistentData().m_128451_("AuraOlShamakTicks") > 0)
            event.setCanceled(true);
    }

    /**
     * Uses the first three steps of onEntityInteract for position-specific interaction, without
     * the seal-target rules.
     */
    @SubscribeEvent
    public static void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        Player player = event.getEntity();
        if (tryOwnerCancelOlSeal(player, event.getTarget())) {
            event.setCanceled(true);
            return;
        }
        if (tryBreakOwnOlSeal(player)) {
            event.setCanceled(true);
            return;
        }
        if (activeInvisibleProvidence(player)) {
            Ability2Procedure.handleInvisibleProvidenceInput(player, 1);
            event.setCanceled(true);
        }
    }

    /**
     * Item use is blocked during the RBD cutscene, and any item already in use is stopped.
     */
    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        Player player = event.getEntity();
        if (rbdCutsceneProtected(player)) {
            player.m_5810_();
            event.setCanceled(true);
            return;
        }
        if (tryBreakOwnOlSeal(player)) {
            event.setCanceled(true);
            return;
        }
        if (activeInvisibleProvidence(player)) {
            Ability2Procedure.handleInvisibleProvidenceInput(player, 1);
            event.setCanceled(true);
        }
    }

    /**
     * All three use-item stages are watched at highest priority during the cutscene: start and
     * tick are cancelled, and finish is left uncancelled but still stops the use.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onUseItemStart(LivingEntityUseItemEvent.Start event) {
        if (!rbdCutsceneProtected(event.getEntity()))
            return;
        event.getEntity().m_5810_();
        event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onUseItemTick(LivingEntityUseItemEvent.Tick event) {
        if (!rbdCutsceneProtected(event.getEntity()))
            return;
        event.getEntity().m_5810_();
        event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onUseItemFinish(LivingEntityUseItemEvent.Finish event) {
        if (rbdCutsceneProtected(event.getEntity()))
            event.getEntity().m_5810_();
    }

    /**
     * Block clicks follow the same pattern: right-click gives Invisible Providence input 1 and
     * left-click gives input 0.
     */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        if (tryBreakOwnOlSeal(player)) {
            event.setCanceled(true);
            return;
        }
        if (activeInvisibleProvidence(player)) {
            Ability2Procedure.handleInvisibleProvidenceInput(player, 1);
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        Player player = event.getEntity();
        if (tryBreakOwnOlSeal(player)) {
            event.setCanceled(true);
            return;
        }
        if (activeInvisibleProvidence(player)) {
            Ability2Procedure.handleInvisibleProvidenceInput(player, 0);
            event.setCanceled(true);
        }
    }

    /**
     * Every teleport clears Ul Minya temporary state, and sealed entities cannot teleport.
     */
    @SubscribeEvent
    public static void onTeleport(EntityTeleportEvent event) {
        if (event.getEntity() instanceof LivingEntity living)
            Ability2Procedure.clearUlMinyaTemporaryState(living);
        if (event.getEntity().getPersistentData().m_128451_("AuraOlShamakTicks") > 0)
            event.setCanceled(true);
    }

    /**
     * Dimension travel is handled like teleporting.
     */
    @SubscribeEvent
    public static void onTravelToDimension(EntityTravelToDimensionEvent event) {
        if (event.getEntity() instanceof LivingEntity living)
            Ability2Procedure.clearUlMinyaTemporaryState(living);
        if (event.getEntity().getPersistentData().m_128451_("AuraOlShamakTicks") > 0)
            event.setCanceled(true);
    }

    /**
     * Clears Ul Minya temporary state when an entity leaves the level, as on teleport and death.
     */
    @SubscribeEvent
    public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        if (event.getEntity() instanceof LivingEntity living)
            Ability2Procedure.clearUlMinyaTemporaryState(living);
    }

    /**
     * Summoned Al Shamak rabbits drop no items, and their experience is set to zero below.
     */
    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity instanceof Rabbit rabbit && rabbit.getPersistentData().m_128471_("AuraAlShamakRabbit"))
            event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onLivingExperienceDrop(LivingExperienceDropEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity instanceof Rabbit rabbit && rabbit.getPersistentData().m_128471_("AuraAlShamakRabbit"))
            event.setDroppedExperience(0);
    }

    /**
     * Highest priority, so revival can cancel the death before other listeners act. Ul Minya state
     * is cleared on every death, even one that is then cancelled.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        Ability2Procedure.clearUlMinyaTemporaryState(entity);
        // While the revival guard holds, the death is undone: the death animation counter is
        // reset, and health is raised to 1 if it reached zero.
        if (entity instanceof Player player && PlayerTicksProcedure.hasPassiveReturnByDeathGuard(player)) {
            event.setCanceled(true);
            player.f_20919_ = 0;
            if (player.m_21223_() <= 0.0F)
                player.m_21153_(1.0F);
            return;
        }
        // A death from the hardcorerevival:not_rescued_in_time damage type skips the passive
        // revival.
        if (entity instanceof Player player && !isHardcoreReviveTimerDeath(event.getSource())
                && PlayerTicksProcedure.tryPassiveReturnByDeath(player)) {
            event.setCanceled(true);
            return;
        }
        // The rest counts deaths of Al Shamak rabbits on the domain orb they belong to.
        if (!(entity instanceof Rabbit rabbit) || !rabbit.getPersistentData().m_128471_("AuraAlShamakRabbit"))
            return;
        if (!(rabbit.m_9236_() instanceof ServerLevel server))
            return;
        Entity domain = entityByUuid(server, rabbit.getPersistentData().m_128461_("AuraDomainUUID"));
        if (!(domain instanceof ShadowOrbEntity orb) || !"AL".equals(orb.getMode()))
            return;
        AuraPhotonHooks.alShamakRabbitDeath(orb, rabbit);
        // Blood deaths count every rabbit death, self-bites included; a negative stored value is
        // treated as 0 before one is added.
        int bloodDeaths = Math.max(0, orb.getPersistentData().m_128451_("AuraAlShamakBloodDeaths")) + 1;
        orb.getPersistentData().m_128405_("AuraAlShamakBloodDeaths", bloodDeaths);
        int rainDeaths = AuraBalance.getInt("alshamak.bloodrain_rabbit_deaths");
        // Blood rain plays once per orb, when the count first reaches the configured threshold; a
        // threshold of 0 or less turns it off. With threshold 5 the fifth death triggers it and
        // later deaths do not.
        if (rainDeaths > 0 && bloodDeaths >= rainDeaths && !orb.getPersistentData().m_128471_("AuraAlShamakBloodRainPlayed")) {
            orb.getPersistentData().m_128379_("AuraAlShamakBloodRainPlayed", true);
            AuraPhotonHooks.alShamakBloodRain(orb, orb.m_20182_(), AuraBalance.get("alshamak.radius"));
        }
        // Self-bite deaths are not counted as kills.
        if (rabbit.getPersistentData().m_128471_("AuraRabbitSelfBiteDeath"))
            return;
        int kills = Math.max(0, orb.getPersistentData().m_128451_("AuraAlShamakRabbitKills"));
        orb.getPersistentData().m_128405_("AuraAlShamakRabbitKills", kills + 1);
    }

    /**
     * Public check: true when either hand holds an item listed in the olshamak.break_weapon_ids
     * balance text.
     */
    public static boolean holdingOlShamakBreaker(LivingEntity entity) {
        return entity != null && (isOlShamakBreaker(entity.m_21205_()) || isOlShamakBreaker(entity.m_21206_()));
    }

    private static boolean isOlShamakBreaker(ItemStack stack) {
        if (stack.m_41619_())
            return false;
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (key == null)
            return false;
        String configured = AuraBalance.getText("olshamak.break_weapon_ids");
        // The config is split on commas and whitespace, so "a:b, c:d" and "a:b c:d" both give two
        // ids. Blank tokens are skipped, and ids that fail to parse match nothing.
        for (String token : configured.split("[,\\s]+")) {
            if (token.isBlank())
                continue;
            ResourceLocation id = ResourceLocation.m_135820_(token.trim());
            if (key.equals(id))
                return true;
        }
        return false;
    }

    /**
     * A sealed player holding a breaker destroys the seal orbs around them and loses the seal
     * counter. Returns true so the input that triggered it is cancelled.
     */
    private static boolean tryBreakOwnOlSeal(Player player) {
        if (player == null || player.m_9236_().m_5776_())
            return false;
        if (player.getPersistentData().m_128451_("AuraOlShamakTicks") <= 0 || !holdingOlShamakBreaker(player))
            return false;
        destroyOlSeal(player);
        player.getPersistentData().m_128473_("AuraOlShamakTicks");
        return true;
    }

    /**
     * Lets the caster of an OL seal lift it by interacting with the orb or the sealed target. For
     * a target, only orbs within 8 blocks that point at it and are owned by this player count, and
     * the first one found is destroyed.
     */
    private static boolean tryOwnerCancelOlSeal(Player player, Entity target) {
        if (player == null || target == null || player.m_9236_().m_5776_())
            return false;
        if (!(player.m_9236_() instanceof ServerLevel server))
            return false;
        if (target instanceof ShadowOrbEntity orb && "OL".equals(orb.getMode())) {
            if (player.m_20149_().equals(orb.getPersistentData().m_128461_("AuraOwnerUUID"))) {
                destroyOlSeal(orb);
                return true;
            }
            return false;
        }
        if (target instanceof LivingEntity living && living.getPersistentData().m_128451_("AuraOlShamakTicks") > 0) {
            String targetUuid = living.m_20149_();
            for (ShadowOrbEntity orb : server.m_6443_(ShadowOrbEntity.class, living.m_20191_().m_82400_(8.0),
                    orb -> "OL".equals(orb.getMode())
                            && targetUuid.equals(orb.getPersistentData().m_128461_("AuraTargetUUID"))
                            && player.m_20149_().equals(orb.getPersistentData().m_128461_("AuraOwnerUUID")))) {
                destroyOlSeal(orb);
                return true;
            }
        }
        return false;
    }

    /**
     * Any nonzero emmTicks value counts as active.
     */
    private static boolean activeEmm(Player player) {
        AuraMonsterModVariables.PlayerVariables vars = AuraMonsterModVariables.get(player);
        return vars.emmTicks != 0 && isAuraMonster(player, vars);
    }

    /**
     * Returns the owner of a Beatrice victim only when that owner is loaded in this level and has
     * Emm active. An empty or malformed owner UUID gives null.
     */
    private static Player emmOwner(LivingEntity victim) {
        if (!(victim instanceof BeatriceEntity beatrice) || !(victim.m_9236_() instanceof ServerLevel server))
            return null;
        String owner = beatrice.getPersistentData().m_128461_("AuraOwnerUUID");
        if (owner == null || owner.isEmpty())
            return null;
        try {
            Entity entity = server.m_8791_(UUID.fromString(owner));
            return entity instanceof Player player && activeEmm(player) ? player : null;
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * Stops the defender's Emm when the hit comes through Jacob's ladder, and returns whether it
     * did.
     */
    private static boolean breakEmmWithJacob(Player defender, LivingEntity victim, DamageSource source) {
        if (!jacobsLadderHitsEmm(victim, source))
            return false;
        Ability5Procedure.stopEmm(defender, AuraMonsterModVariables.get(defender), true, "");
        return true;
    }

    /**
     * Only innate damage can break Emm, and only when a Jacob's ladder entity within 6 blocks
     * horizontally and 22 vertically of the victim belongs to the damage's attacker.
     */
    private static boolean jacobsLadderHitsEmm(LivingEntity victim, DamageSource source) {
        if (victim == null || source == null || !isInnateDamage(source)
                || !(victim.m_9236_() instanceof ServerLevel server))
            return false;
        Entity owner = source.m_7639_();
        AABB box = victim.m_20191_().m_82377_(6.0, 22.0, 6.0);
        for (Entity entity : server.m_6249_(victim, box, AuraMonsterDamageHandler::isJacobLadderEntity)) {
            if (jacobsLadderSourceMatches(entity, owner))
                return true;
        }
        return false;
    }

    private static boolean isInnateDamage(DamageSource source) {
        String id = source.m_19385_();
        // Innate means a message id containing "innate" in any case, or the damage type key
        // zenmevio:innate.
        if (id != null && id.toLowerCase(Locale.ROOT).contains("innate"))
            return true;
        ResourceLocation key = source.m_269150_().m_203543_().map(resourceKey -> resourceKey.m_135782_()).orElse(null);
        return key != null && key.m_135827_().equals("zenmevio") && key.m_135815_().equals("innate");
    }

    /**
     * Damage counts as projectile damage when it is tagged as such or its direct source is a
     * projectile.
     */
    private static boolean isProjectileDamage(DamageSource source) {
        return source != null && (source.m_269533_(DamageTypeTags.f_268524_) || source.m_7640_() instanceof Projectile);
    }

    /**
     * True when the source is sealed, or is a projectile whose owner is sealed. A null source
     * blocks nothing.
     */
    private static boolean olShamakBlockedSource(Entity source) {
        if (source == null)
            return false;
        if (source.getPersistentData().m_128451_("AuraOlShamakTicks") > 0)
            return true;
        if (source instanceof Projectile projectile) {
            Entity owner = projectile.m_19749_();
            return owner != null && owner.getPersistentData().m_128451_("AuraOlShamakTicks") > 0;
        }
        return false;
    }

    /**
     * Cancels what a sealed entity is doing this tick: its velocity, a mob's target, path and
     * aggression, and a player's item use, sprint and crouch.
     */
    private static void suppressOlShamakActions(LivingEntity entity) {
        entity.m_20256_(Vec3.f_82478_);
        entity.f_19864_ = true;
        if (entity instanceof Mob mob) {
            mob.m_6710_(null);
            mob.m_21573_().m_26573_();
            mob.m_21561_(false);
        }
        if (entity instanceof Player player) {
            player.m_5810_();
            player.m_6858_(false);
            player.m_20260_(false);
        }
    }

    /**
     * Matches the hardcorerevival:not_rescued_in_time damage type, for which the passive revival
     * is not tried.
     */
    private static boolean isHardcoreReviveTimerDeath(DamageSource source) {
        if (source == null)
            return false;
        ResourceLocation key = source.m_269150_().m_203543_().map(resourceKey -> resourceKey.m_135782_()).orElse(null);
        return key != null && key.m_135827_().equals("hardcorerevival") && key.m_135815_().equals("not_rescued_in_time");
    }

    /**
     * Decides whether a ladder entity belongs to the damage's attacker. With no attacker, any
     * ladder counts. A tamed ladder is matched by owner first. Otherwise PlayerUUID or
     * AuraOwnerUUID in its data must equal the attacker's UUID, and a ladder with neither tag
     * matches every attacker.
     */
    private static boolean jacobsLadderSourceMatches(Entity ladder, Entity source) {
        if (ladder == null)
            return false;
        if (source == null)
            return true;
        // A tame with an owner returns here, so its NBT tags are not consulted.
        if (ladder instanceof TamableAnimal tame) {
            UUID ownerId = tame.m_21805_();
            if (ownerId != null)
                return ownerId.equals(source.m_20148_());
            LivingEntity owner = tame.m_269323_();
            if (owner != null)
                return owner.m_20148_().equals(source.m_20148_());
        }
        String sourceId = source.m_20149_();
        String playerId = ladder.getPersistentData().m_128461_("PlayerUUID");
        if (sourceId.equals(playerId))
            return true;
        String ownerId = ladder.getPersistentData().m_128461_("AuraOwnerUUID");
        if (sourceId.equals(ownerId))
            return true;
        return playerId.isEmpty() && ownerId.isEmpty();
    }

    /**
     * Charges CE to block one hit with Emm. The cost is a base plus the amount times a per-damage
     * rate, with each rate floored at 0: base 2, rate 0.5 and 8 damage cost 6. Returns false and
     * lets the hit through when Jacob's ladder breaks the barrier, or when the defender has too
     * little CE, in which case Emm is stopped.
     */
    private static boolean blockEmmDamage(Player defender, LivingEntity victim, DamageSource source, Entity attacker,
            float amount) {
        if (defender == null || victim == null)
            return false;
        if (breakEmmWithJacob(defender, victim, source))
            return false;
        double cost = Math.max(0.0, AuraBalance.get("emm.block_ce_base"))
                + Math.max(0.0F, amount) * Math.max(0.0, AuraBalance.get("emm.block_ce_per_damage"));
        // A zero cost blocks for free without reading CE.
        if (cost > 0.0) {
            double ce = ZenmeVioBridge.readCE(defender);
            // The 0.0001 allowance lets a CE total equal to the cost within float error still pay.
            if (ce + 0.0001 < cost) {
                Ability5Procedure.stopEmm(defender, AuraMonsterModVariables.get(defender), true, "");
                return false;
            }
            ZenmeVioBridge.drainCE(defender, cost);
        }
        // Every blocked hit flashes the barrier and knocks the attacker back.
        flashEmm(defender, attacker);
        return true;
    }

    /**
     * Sets a short flash counter and syncs the player variables before bouncing the attacker; on
     * the server bounceFromEmm then sets the counter to 8.
     */
    private static void flashEmm(Player defender, Entity attacker) {
        if (defender == null)
            return;
        defender.getPersistentData().m_128405_("AuraEmmFlash", 6);
        AuraMonsterModVariables.get(defender).syncPlayerVariables(defender);
        bounceFromEmm(defender, attacker);
    }

    /**
     * Plays the barrier effects and shoves the attacker away from the defender. The shove is
     * horizontal where possible, scaled to 0.72 with 0.12 upward, so an attacker 3 blocks east
     * gets velocity (0.72, 0.12, 0).
     */
    private static void bounceFromEmm(Player defender, Entity attacker) {
        if (defender == null || defender.m_9236_().m_5776_())
            return;
        defender.getPersistentData().m_128405_("AuraEmmFlash", 8);
        if (defender.m_9236_() instanceof ServerLevel server) {
            Vec3 center = defender.m_20182_().m_82520_(0.0, defender.m_20206_() * 0.72, 0.0);
            server.m_8767_(ParticleTypes.f_123810_, center.f_82479_, center.f_82480_, center.f_82481_, 36, 0.9, 0.75, 0.9,
                    0.02);
            server.m_8767_(ParticleTypes.f_123808_, center.f_82479_, center.f_82480_, center.f_82481_, 24, 0.75, 0.65,
                    0.75, 0.04);
            server.m_6263_(null, defender.m_20185_(), defender.m_20186_(), defender.m_20189_(),
                    SoundEvents.f_12346_, SoundSource.PLAYERS, 1.1F, 0.58F);
            server.m_6263_(null, defender.m_20185_(), defender.m_20186_(), defender.m_20189_(),
                    SoundEvents.f_144243_, SoundSource.PLAYERS, 0.7F, 1.45F);
        }
        if (attacker == null || attacker == defender)
            return;
        Vec3 away = attacker.m_20182_().m_82546_(defender.m_20182_());
        // An attacker at the defender's exact position is pushed opposite the defender's look
        // direction; a purely vertical offset keeps its vertical direction.
        if (away.m_82556_() < 0.0001)
            away = defender.m_20154_().m_82490_(-1.0);
        Vec3 shove = new Vec3(away.f_82479_, 0.0, away.f_82481_);
        if (shove.m_82556_() < 0.0001)
            shove = away;
        shove = shove.m_82541_().m_82490_(0.72).m_82520_(0.0, 0.12, 0.0);
        // Velocity is replaced, not added, so the attacker's current motion is dropped.
        attacker.m_20256_(shove);
        attacker.f_19864_ = true;
    }

    /**
     * Counts a tag down by one. At 1 the key is removed rather than stored as 0, and missing or
     * non-positive values are left alone.
     */
    private static void tickSealTag(LivingEntity entity, String key) {
        int ticks = entity.getPersistentData().m_128451_(key);
        if (ticks <= 0)
            return;
        if (ticks == 1)
            entity.getPersistentData().m_128473_(key);
        else
            entity.getPersistentData().m_128405_(key, ticks - 1);
    }

    /**
     * Per-tick behaviour of a summoned rabbit: lifetime countdown, domain check, target choice,
     * approach, facing and biting. The rabbit is discarded when its life reaches 0 or its domain
     * orb is missing or dead.
     */
    private static void tickAlShamakRabbit(Rabbit rabbit) {
        int life = rabbit.getPersistentData().m_128451_("AuraRabbitLife");
        if (life <= 0) {
            rabbit.m_146870_();
            return;
        }
        rabbit.getPersistentData().m_128405_("AuraRabbitLife", life - 1);
        if (!(rabbit.m_9236_() instanceof ServerLevel server))
            return;
        Entity domainEntity = entityByUuid(server, rabbit.getPersistentData().m_128461_("AuraDomainUUID"));
        if (!(domainEntity instanceof ShadowOrbEntity domain) || !domain.m_6084_()) {
            rabbit.m_146870_();
            return;
        }
        // With no target, the rabbit stops pathing and loses 40% of its velocity per tick.
        LivingEntity target = alShamakRabbitTarget(server, rabbit, domain);
        if (target == null) {
            rabbit.m_21573_().m_26573_();
            rabbit.m_6710_(null);
            rabbit.m_20256_(rabbit.m_20184_().m_82490_(0.6));
            return;
        }
        // A dying target is dropped now, and a new one is picked on the next tick.
        if (target.m_21224_()) {
            rabbit.getPersistentData().m_128473_("AuraTargetUUID");
            rabbit.m_21573_().m_26573_();
            rabbit.m_6710_(null);
            return;
        }
        // Aims a quarter of the way up the target's height; the distance is floored at 0.2.
        Vec3 toTarget = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.25, 0.0).m_82546_(rabbit.m_20182_());
        double dist = Math.max(0.2, toTarget.m_82553_());
        rabbit.m_6710_(target);
        rabbit.m_21563_().m_24960_(target, 45.0F, 45.0F);
        // Beyond 1.05 blocks the rabbit paths to the target; closer in, pathing stops and it only
        // faces and bites.
        if (dist > 1.05) {
            double speed = alShamakRabbitSpeed(domain);
            int pathInterval = Math.max(1, AuraBalance.getInt("rabbit.path_interval_ticks"));
            // Path updates are spread out by entity id, so rabbits do not all repath on the same
            // tick. With interval 4 and id 10, this rabbit repaths when its tick count mod 4 is 2,
            // or whenever it has no path.
            boolean updatePath = rabbit.f_19797_ % pathInterval == Math.floorMod(rabbit.m_19879_(), pathInterval);
            if (updatePath || !rabbit.m_21573_().m_26572_()) {
                rabbit.m_21573_().m_5624_(target, speed);
                // If navigation found no path, the move control is aimed straight at the target.
                if (!rabbit.m_21573_().m_26572_())
                    rabbit.m_21566_().m_6849_(target.m_20185_(), target.m_20186_(), target.m_20189_(), speed);
            }
            // Within 5.5 blocks, a horizontal push of 0.035 per tick toward the target is added on
            // top of pathing.
            if (dist < 5.5) {
                Vec3 nudge = new Vec3(toTarget.f_82479_, 0.0, toTarget.f_82481_);
                if (nudge.m_82556_() > 0.0001)
                    rabbit.m_20256_(rabbit.m_20184_().m_82549_(nudge.m_82541_().m_82490_(0.035)));
            }
        } else {
            rabbit.m_21573_().m_26573_();
        }
        faceTarget(rabbit, toTarget);
        rabbit.f_19864_ = true;
        // The cooldown drops each tick, but the bite test uses the value read before the drop. So
        // a cooldown of 10 makes bites land every 11 ticks.
        int biteCd = rabbit.getPersistentData().m_128451_("AuraRabbitBiteCooldown");
        if (biteCd > 0)
            rabbit.getPersistentData().m_128405_("AuraRabbitBiteCooldown", biteCd - 1);
        // Bite reach grows with both widths but is at least 1.85. Widths 0.4 and 0.6 give 1.5, so
        // 1.85 is used; widths 1.0 and 2.0 give 2.5.
        double biteRange = Math.max(1.85, (rabbit.m_20205_() + target.m_20205_()) * 0.5 + 1.0);
        if (dist < biteRange && biteCd <= 0) {
            // The domain's stored multiplier scales bite damage when present, and 1.0 is used
            // otherwise.
            double multiplier = domain.getPersistentData().m_128441_("AuraAlShamakDamageMultiplier")
                    ? domain.getPersistentData().m_128459_("AuraAlShamakDamageMultiplier") : 1.0;
            double damage = AuraScaling.damageWithMultiplier(AuraBalance.get("rabbit.damage"), multiplier);
            boolean hit = target.m_6469_(rabbit.m_269291_().m_269333_(rabbit), (float) damage);
            rabbit.getPersistentData().m_128405_("AuraRabbitBiteCooldown", Math.max(1, AuraBalance.getInt("rabbit.bite_cooldown_ticks")));
            // A failed bite, or one that leaves the target dead or dying, drops the target so
            // another is chosen.
            if (!hit || target.m_21224_() || !target.m_6084_()) {
                rabbit.getPersistentData().m_128473_("AuraTargetUUID");
                rabbit.m_6710_(null);
            }
            // After each bite the rabbit may kill itself with the configured chance, using four
            // times its max health. The flag makes the death handler count a blood death but not a
            // kill.
            if (rabbit.m_217043_().m_188500_() < AuraBalance.get("rabbit.death_chance_on_bite")) {
                rabbit.getPersistentData().m_128379_("AuraRabbitSelfBiteDeath", true);
                rabbit.m_6469_(rabbit.m_269291_().m_269264_(), rabbit.m_21233_() * 4.0F);
            }
        }
    }

    /**
     * Speed rises from start to max on a quadratic curve over the orb's age up to the ramp length,
     * then is reduced by the domain's blood move reduction. With start 1.0, max 2.0, ramp 100 and
     * orb age 50, t is 0.25 and the speed is 1.25 before the reduction.
     */
    private static double alShamakRabbitSpeed(ShadowOrbEntity domain) {
        double start = AuraBalance.get("rabbit.speed_start");
        double max = AuraBalance.get("rabbit.speed_max");
        int ramp = Math.max(1, AuraBalance.getInt("rabbit.speed_ramp_ticks"));
        double t = Math.max(0.0, Math.min(1.0, domain.f_19797_ / (double) ramp));
        t *= t;
        return (start + (max - start) * t) * (1.0 - domain.alShamakBloodMoveReduction());
    }

    /**
     * Checks on every second tick for any Jacob's ladder entity within 7 blocks horizontally and
     * 22 vertically of the orb; who owns the ladder does not matter here.
     */
    private static void tickJacobOlSealBreak(ShadowOrbEntity orb) {
        if (!(orb.m_9236_() instanceof ServerLevel server) || orb.f_19797_ % 2 != 0)
            return;
        AABB box = orb.m_20191_().m_82377_(7.0, 22.0, 7.0);
        if (!server.m_6249_(orb, box, AuraMonsterDamageHandler::isJacobLadderEntity).isEmpty())
            destroyOlSeal(orb);
    }

    /**
     * Recognises Jacob's ladder by registry id in the zenmevio namespace, by a
     * zenmevio_roslon_angel roslon_fx_entity_6 in mode 2 or 3, or by a class name containing both
     * "jacobs" and "ladder". That roslon entity in any other mode returns false without the
     * class-name check.
     */
    private static boolean isJacobLadderEntity(Entity entity) {
        if (entity == null)
            return false;
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        if (key != null) {
            String ns = key.m_135827_();
            String path = key.m_135815_();
            if ("zenmevio".equals(ns) && (path.equals("jacobs_ladder")
                    || path.equals("domain_jacobs_ladder") || path.equals("mutual_love_katana_jacobs_ladder_mob_geckolib")))
                return true;
            if ("zenmevio_roslon_angel".equals(ns) && path.equals("roslon_fx_entity_6")) {
                String mode = entity.getPersistentData().m_128461_("Roslon6Mode");
                return mode.equals("2") || mode.equals("3");
            }
        }
        String name = entity.getClass().getName().toLowerCase();
        return name.contains("jacobs") && name.contains("ladder");
    }

    /**
     * Keeps a just-released target still and unharmed on each tick of the window: zero motion, no
     * fall distance, at least 10 invulnerability ticks, and resistance 255 for one second,
     * no-fall-damage for two and a one-second stun, renewed through commands.
     */
    private static void keepOlReleaseSafe(LivingEntity target) {
        target.m_20334_(0.0, 0.0, 0.0);
        target.f_19789_ = 0.0F;
        target.f_19864_ = true;
        target.f_19802_ = Math.max(target.f_19802_, 10);
        ZenmeVioBridge.run(target, "/effect give @s minecraft:resistance 1 255 true");
        ZenmeVioBridge.run(target, "/effect give @s zenmevio:no_fall_damage 2 0 true");
        ZenmeVioBridge.run(target, "/effect give @s zenmevio:movement_stun 1 4 true");
    }

    /**
     * Keeps the stored target while it is still valid. Otherwise it clears it and picks the
     * nearest valid living entity in the domain-radius box around the orb, storing its UUID, or
     * none.
     */
    private static LivingEntity alShamakRabbitTarget(ServerLevel server, Rabbit rabbit, ShadowOrbEntity domain) {
        LivingEntity current = livingByUuid(server, rabbit.getPersistentData().m_128461_("AuraTargetUUID"));
        if (validAlShamakRabbitTarget(current, rabbit, domain))
            return current;
        rabbit.getPersistentData().m_128473_("AuraTargetUUID");
        rabbit.m_6710_(null);
        LivingEntity picked = server.m_6443_(LivingEntity.class,
                domain.m_20191_().m_82400_(AuraBalance.get("alshamak.radius")),
                entity -> validAlShamakRabbitTarget(entity, rabbit, domain)).stream()
                .min(Comparator.comparingDouble(entity -> entity.m_20280_(rabbit)))
                .orElse(null);
        if (picked != null)
            rabbit.getPersistentData().m_128359_("AuraTargetUUID", picked.m_20149_());
        else
            rabbit.getPersistentData().m_128473_("AuraTargetUUID");
        return picked;
    }

    /**
     * Excludes the rabbit, the orb, other summoned rabbits, orbs and domain-like entities,
     * spectators and creative players, Beatrices with a creative or spectator owner, and anything
     * TargetingHelper says the orb's owner owns. The rest must lie within the radius horizontally
     * and within the radius plus 4 vertically: with radius 10, that is 10 blocks out and 14 up or
     * down.
     */
    private static boolean validAlShamakRabbitTarget(LivingEntity entity, Rabbit rabbit, ShadowOrbEntity domain) {
        if (entity == null || !entity.m_6084_() || entity.m_21224_() || entity == rabbit || entity == domain)
            return false;
        if (entity instanceof Rabbit other && other.getPersistentData().m_128471_("AuraAlShamakRabbit"))
            return false;
        if (entity instanceof ShadowOrbEntity || isDomainLikeEntity(entity))
            return false;
        if (entity instanceof Player player && (player.m_5833_() || player.m_7500_()))
            return false;
        if (entity instanceof BeatriceEntity beatrice && beatriceOwnerIsCreative(beatrice))
            return false;
        if (TargetingHelper.isOwnedByUuid(entity, domain.getPersistentData().m_128461_("AuraOwnerUUID")))
            return false;
        double radius = AuraBalance.get("alshamak.radius");
        double dx = entity.m_20185_() - domain.m_20185_();
        double dz = entity.m_20189_() - domain.m_20189_();
        return dx * dx + dz * dz <= radius * radius
                && Math.abs(entity.m_20186_() - domain.m_20186_()) <= radius + 4.0;
    }

    /**
     * True when the Beatrice's owner is loaded and in creative or spectator mode; a missing or
     * malformed owner UUID gives false.
     */
    private static boolean beatriceOwnerIsCreative(BeatriceEntity beatrice) {
        if (!(beatrice.m_9236_() instanceof ServerLevel server))
            return false;
        String owner = beatrice.getPersistentData().m_128461_("AuraOwnerUUID");
        if (owner == null || owner.isEmpty())
            return false;
        try {
            Entity entity = server.m_8791_(UUID.fromString(owner));
            return entity instanceof Player player && (player.m_7500_() || player.m_5833_());
        } catch (IllegalArgumentException ignored) {
            return false;
        }
    }

    /**
     * Any entity whose class name contains "domain" counts; a non-living entity also counts when
     * tagged DomainID or CurrentDomainOwner.
     */
    private static boolean isDomainLikeEntity(Entity entity) {
        String name = entity.getClass().getName().toLowerCase(Locale.ROOT);
        if (name.contains("domain"))
            return true;
        return !(entity instanceof LivingEntity)
                && (entity.getPersistentData().m_128441_("DomainID")
                        || entity.getPersistentData().m_128441_("CurrentDomainOwner"));
    }

    /**
     * Pushes nearby entities out of the Emm barrier each tick. The search box is the centre point
     * grown by 3.2 blocks, but only entities whose horizontal centre lies within 1.8 plus half
     * their width (at least 0.36) are moved. Spectators, orbs and the defender's own Beatrice are
     * skipped.
     */
    private static void repelEmmIntruders(Player defender) {
        if (!(defender.m_9236_() instanceof ServerLevel server))
            return;
        Vec3 center = defender.m_20182_().m_82520_(0.0, defender.m_20206_() * 0.56, 0.0);
        double radius = 1.8;
        AABB box = new AABB(center.f_82479_, center.f_82480_, center.f_82481_, center.f_82479_, center.f_82480_,
                center.f_82481_)
                .m_82400_(radius + 1.4);
        for (Entity entity : server.m_6249_(defender, box,
                e -> e.m_6084_() && e != defender && !(e instanceof ShadowOrbEntity))) {
            if (entity instanceof Player player && player.m_5833_())
                continue;
            if (entity instanceof BeatriceEntity && defender.m_20149_()
                    .equals(entity.getPersistentData().m_128461_("AuraOwnerUUID")))
                continue;
            Vec3 entityCenter = entity.m_20191_().m_82399_();
            Vec3 away = new Vec3(entityCenter.f_82479_ - center.f_82479_, 0.0,
                    entityCenter.f_82481_ - center.f_82481_);
            // Example: width 0.6 gives min 2.16. An entity 1.08 blocks away has depth 0.5, so it
            // is moved 0.25 blocks and given an outward push of 0.57.
            double min = radius + Math.max(0.36, entity.m_20205_() * 0.5);
            if (away.m_82556_() >= min * min)
                continue;
            // Fallbacks for an entity at the exact centre: opposite the look direction, or +X if
            // the look is straight up or down.
            if (away.m_82556_() < 0.0001)
                away = new Vec3(-defender.m_20154_().f_82479_, 0.0, -defender.m_20154_().f_82481_);
            if (away.m_82556_() < 0.0001)
                away = new Vec3(1.0, 0.0, 0.0);
            Vec3 dir = away.m_82541_();
            double dist = Math.max(0.01, Math.sqrt(away.m_82556_()));
            double depth = Mth.m_14008_((min - dist) / min, 0.0, 1.0);
            double move = 0.12 + depth * 0.26;
            double push = 0.36 + depth * 0.42;
            // The direct move shifts the entity out at once. The new velocity keeps 35% of the
            // horizontal and 55% of the vertical motion, then adds the push and a 0.07 lift.
            entity.m_6478_(MoverType.SELF, new Vec3(dir.f_82479_ * move, 0.0, dir.f_82481_ * move));
            entity.m_20256_(entity.m_20184_().m_82542_(0.35, 0.55, 0.35).m_82549_(dir.m_82490_(push))
                    .m_82520_(0.0, 0.07, 0.0));
            entity.f_19864_ = true;
            // The flash counter is refreshed for each entity pushed.
            defender.getPersistentData().m_128405_("AuraEmmFlash", 5);
        }
    }

    /**
     * Turns the rabbit toward the offset and copies the angle into the body, head and
     * previous-tick fields so no turn is interpolated. Yaw is atan2(z, x) in degrees minus 90, so
     * an offset of (0, 0, 1) gives yaw 0; pitch is clamped to ±50 degrees.
     */
    private static void faceTarget(Rabbit rabbit, Vec3 toTarget) {
        if (toTarget.m_82556_() <= 0.0001)
            return;
        float yaw = (float) (Mth.m_14136_(toTarget.f_82481_, toTarget.f_82479_) * 57.29577951308232) - 90.0F;
        double flat = Math.sqrt(toTarget.f_82479_ * toTarget.f_82479_ + toTarget.f_82481_ * toTarget.f_82481_);
        float pitch = (float) -(Mth.m_14136_(toTarget.f_82480_, flat) * 57.29577951308232);
        pitch = Mth.m_14036_(pitch, -50.0F, 50.0F);
        rabbit.m_146922_(yaw);
        rabbit.m_5618_(yaw);
        rabbit.m_5616_(yaw);
        rabbit.m_146926_(pitch);
        rabbit.f_19859_ = yaw;
        rabbit.f_20884_ = yaw;
        rabbit.f_20886_ = yaw;
        rabbit.f_19860_ = pitch;
    }

    /**
     * Destroys each OL orb within 8 blocks whose stored target is this entity.
     */
    private static void destroyOlSeal(LivingEntity target) {
        if (!(target.m_9236_() instanceof ServerLevel server))
            return;
        String targetUuid = target.m_20149_();
        for (ShadowOrbEntity orb : server.m_6443_(ShadowOrbEntity.class, target.m_20191_().m_82400_(8.0),
                orb -> "OL".equals(orb.getMode())
                        && targetUuid.equals(orb.getPersistentData().m_128461_("AuraTargetUUID")))) {
            destroyOlSeal(orb);
        }
    }

    /**
     * Plays the break effects at the orb, releases its target if it is loaded, then discards the
     * orb. The target gets the configured release window, an upward launch of 0.34, at least 40
     * invulnerability ticks and short effects through commands.
     */
    private static void destroyOlSeal(ShadowOrbEntity orb) {
        if (!(orb.m_9236_() instanceof ServerLevel server))
            return;
        LivingEntity target = livingByUuid(server, orb.getPersistentData().m_128461_("AuraTargetUUID"));
        server.m_8767_(ParticleTypes.f_123789_, orb.m_20185_(), orb.m_20186_(), orb.m_20189_(), 140, 1.35, 1.35, 1.35,
                0.22);
        server.m_8767_(ParticleTypes.f_123810_, orb.m_20185_(), orb.m_20186_(), orb.m_20189_(), 70, 1.05, 1.05, 1.05,
                0.1);
        server.m_8767_(ParticleTypes.f_235898_, orb.m_20185_(), orb.m_20186_(), orb.m_20189_(), 80, 1.1, 1.1, 1.1, 0.08);
        server.m_6263_(null, orb.m_20185_(), orb.m_20186_(), orb.m_20189_(), SoundEvents.f_11983_,
                SoundSource.PLAYERS, 1.55F, 0.38F);
        server.m_6263_(null, orb.m_20185_(), orb.m_20186_(), orb.m_20189_(), SoundEvents.f_215778_,
                SoundSource.PLAYERS, 1.25F, 0.46F);
        if (target != null) {
            Vec3 center = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.62, 0.0);
            // This counter drives keepOlReleaseSafe in the tick handler, and while it is positive
            // it blocks damage to the target and melee swings by a player who holds it.
            target.getPersistentData().m_128405_("AuraOlReleaseInvulnTicks", AuraBalance.getInt("olshamak.release_invuln_ticks"));
            target.m_20334_(0.0, 0.34, 0.0);
            target.f_19789_ = 0.0F;
            target.f_19802_ = Math.max(target.f_19802_, 40);
            target.f_19864_ = true;
            ZenmeVioBridge.run(target, "/effect give @s minecraft:levitation 1 0 true");
            ZenmeVioBridge.run(target, "/effect give @s minecraft:resistance 4 255 true");
            ZenmeVioBridge.run(target, "/effect give @s zenmevio:no_fall_damage 5 0 true");
            ZenmeVioBridge.run(target, "/effect give @s zenmevio:movement_stun 4 4 true");
            server.m_8767_(ParticleTypes.f_123747_, center.f_82479_, center.f_82480_, center.f_82481_, 1, 0.0, 0.0, 0.0,
                    0.0);
            server.m_8767_(ParticleTypes.f_123810_, center.f_82479_, center.f_82480_, center.f_82481_, 50, 0.45, 0.75,
                    0.45, 0.12);
        }
        orb.m_146870_();
    }

    /**
     * Resolves a stored UUID string to a living entity in this level, or null.
     */
    private static LivingEntity livingByUuid(ServerLevel server, String uuid) {
        Entity entity = entityByUuid(server, uuid);
        return entity instanceof LivingEntity living ? living : null;
    }

    /**
     * Null, empty or malformed UUID strings return null instead of throwing.
     */
    private static Entity entityByUuid(ServerLevel server, String uuid) {
        if (uuid == null || uuid.isEmpty())
            return null;
        try {
            return server.m_8791_(UUID.fromString(uuid));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }
}
