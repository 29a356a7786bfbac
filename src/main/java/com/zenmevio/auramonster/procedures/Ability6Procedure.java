/*
 * Runs the sixth ability slot on the server. It chooses one of two spell families: a Shamak seal
 * when the caster is using Beatrice moves, otherwise the Taboo scene. Taboo freezes every living
 * entity within a sphere around the caster–victim midpoint and then plays out a tick-scheduled
 * timeline: grayscale windup, stopped-time effects, heartbeats, a heart crush that damages the
 * victim (and sometimes kills the caster as backlash), and finally a release. All Taboo steps
 * share state through persistent-data keys on each entity: scene id, owner, time-stop ticks,
 * cleanup ticks and Beatrice hide flags. Every scheduled step first checks that the caster still
 * holds the same scene id, so clearing that id cancels whatever remains of the timeline. Al Shamak
 * is a toggled domain; while it is active, tickAlShamak must be called each tick to keep the orb
 * alive and drain CE once every 20 calls.
 */
package com.zenmevio.auramonster.procedures;

import com.zenmevio.auramonster.AuraMonsterMod;
import com.zenmevio.auramonster.balance.AuraBalance;
import com.zenmevio.auramonster.entity.BeatriceEntity;
import com.zenmevio.auramonster.entity.ShadowOrbEntity;
import com.zenmevio.auramonster.helpers.AuraMonsterMusic;
import com.zenmevio.auramonster.helpers.AuraPhotonHooks;
import com.zenmevio.auramonster.helpers.AuraScaling;
import com.zenmevio.auramonster.helpers.ZenmeVioBridge;
import com.zenmevio.auramonster.helpers.TargetingHelper;
import com.zenmevio.auramonster.init.AuraMonsterModEntities;
import com.zenmevio.auramonster.init.AuraMonsterModSounds;
import com.zenmevio.auramonster.network.AuraMonsterModVariables;
import com.zenmevio.auramonster.network.AuraMonsterModVariables.PlayerVariables;
import com.zenmevio.auramonster.network.TabooSceneMessage;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

public class Ability6Procedure {

    /**
     * Written to the Al Shamak orb's AuraOrbTicks when it is cast and written again on every
     * tickAlShamak call, so the counter is topped back up each tick while the caster keeps ticking
     * it.
     */
    private static final int AL_SHAMAK_TICK_BUFFER = 80;
    /**
     * Ticks written by RbdFrozenEntity.tag on each frozen entity; rbdMarkerTicks reads it to
     * decide how long an effect may be and still be stripped as scene-caused.
     */
    private static final String RBD_TIME_STOP_KEY = "AuraRbdTimeStopTicks";
    /**
     * Countdown decremented by tickRbdCleanupMarker; when it reaches 1, the entity's Taboo photon
     * state is cleaned up.
     */
    private static final String RBD_CLEANUP_KEY = "AuraRbdSceneCleanupTicks";
    /**
     * Scene id held by the caster and by every frozen entity; activeRbdScene compares it to tell
     * whether a scheduled step still belongs to the live scene.
     */
    private static final String RBD_SCENE_KEY = "AuraRbdSceneId";
    /**
     * Caster's UUID string, stored on frozen entities so a cancel raised from any participant can
     * reach the owner.
     */
    private static final String RBD_SCENE_OWNER_KEY = "AuraRbdSceneOwner";
    /**
     * Scene id kept on a player whose death the crush or backlash causes; copyRbdDeathPhotonMarker
     * carries it to the respawned clone and cleanupRbdDeathPhotonOnRespawn consumes it.
     */
    private static final String RBD_KEEP_PHOTON_KEY = "AuraRbdKeepPhotonScene";
    /**
     * Set while the owner's Beatrice is hidden for a scene; restoreTabooBeatriceVisibility only
     * acts when this flag is present.
     */
    private static final String RBD_BEATRICE_HIDDEN_KEY = "AuraRbdBeatriceHidden";
    /**
     * Invisibility state of the Beatrice before hiding, recorded once so that a restore puts back
     * exactly what was there before.
     */
    private static final String RBD_BEATRICE_WAS_INVISIBLE_KEY = "AuraRbdBeatriceWasInvisible";
    public static final String RBD_BACKLASH_DEATH_MESSAGE_KEY = "AuraRbdBacklashDeathMessage";
    /**
     * Used both as the half-size of the search box and as a squared-distance bound, so the frozen
     * region is a sphere of this radius.
     */
    private static final double RBD_FREEZE_RADIUS = 15.0;
    /**
     * Added to the Aishiteru start tick together with one pause to give the earliest allowed crush
     * tick (audioCrushTick).
     */
    private static final int AISHITERU_TICKS = 267;
    private static final int AISHITERU_PAUSE_TICKS = 4;
    /**
     * Extra ticks that photon presence and start hooks stay alive past the crush tick, so they
     * outlast the death moment.
     */
    private static final int RBD_DEATH_PHOTON_BUFFER_TICKS = 120;
    private static final int TABOO_SKY_COLOR = 2818127;

    public static void execute(Entity entity) {
        // Does nothing on a null entity or off the server level.
        if (entity == null || entity.m_9236_().m_5776_())
            return;
        PlayerVariables vars = AuraMonsterModVariables.get(entity);
        boolean beako = AbilitySupport.usingBeatriceMoves(entity, vars);
        // The Flow flag only matters on the Shamak path, where it selects Ol Shamak over Al
        // Shamak.
        boolean flow = ZenmeVioBridge.readBool(entity, "Flow");
        if (beako) {
            castShamakSeal(entity, flow);
            return;
        }
        castTaboo(entity);
    }

    private static void castTaboo(Entity entity) {
        // Cost is scaled from the configured base. If it falls short, the message rounds up, so a
        // cost of 12.3 reads "Need 13 CE."
        double cost = AuraScaling.cost(entity, "taboo", AuraBalance.get("taboo.cost"));
        if (ZenmeVioBridge.readCE(entity) < cost) {
            AbilitySupport.actionbar(entity, "Need " + (int) Math.ceil(cost) + " CE.");
            return;
        }

        LivingEntity target = findTabooTarget(entity);
        // A miss sets only a 1-tick cooldown on slot 6 and takes no CE, so the player can retry
        // almost at once.
        if (target == null) {
            AbilitySupport.actionbar(entity, "No target.");
            ZenmeVioBridge.setCooldown(entity, 6, 1);
            return;
        }

        // CE is drained and the full cooldown set only after a target is confirmed.
        ZenmeVioBridge.drainCE(entity, cost);
        ZenmeVioBridge.setCooldown(entity, 6, AuraBalance.getInt("taboo.cooldown"));
        // Backlash chance drops by a fixed amount per chant stack and is floored at zero. For
        // example, base 0.3 with 2 stacks at 0.1 each gives 0.1, and 4 stacks give 0.
        double backlashChance = Math.max(0.0, AuraBalance.get("taboo.backlash_chance")
                - AuraScaling.chantStacks(entity) * AuraBalance.get("taboo.backlash_chant_reduction"));
        // Backlash needs a living caster because killRbdBacklash works on health; any other caster
        // never backlashes.
        boolean backlash = entity.m_9236_().f_46441_.m_188500_() < backlashChance && entity instanceof LivingEntity;
        runTabooScene(entity, target, backlash);
        AbilitySupport.actionbar(entity, "Taboo.");
    }

    /**
     * Tries a direct raycast first. If that hits nothing valid, it sweeps a box along the look
     * line, inflated by 1.4, and keeps valid entities whose bounding box, inflated by 0.72,
     * crosses the eye-to-end segment. The one with the smallest squared distance to the eye wins.
     * The wider second pass catches targets the narrow raycast just missed; null means nothing
     * qualifies.
     */
    private static LivingEntity findTabooTarget(Entity caster) {
        double range = AuraBalance.get("taboo.range");
        LivingEntity direct = TargetingHelper.findRaycast(caster, range, 0.55);
        if (validTabooTarget(caster, direct))
            return direct;
        Vec3 eye = caster.m_146892_();
        Vec3 dir = caster.m_20154_().m_82541_();
        Vec3 end = eye.m_82549_(dir.m_82490_(range));
        return caster.m_9236_().m_6443_(LivingEntity.class, new AABB(eye, end).m_82400_(1.4),
                        entity -> validTabooTarget(caster, entity) && entity.m_20191_().m_82400_(0.72).m_82371_(eye, end).isPresent())
                .stream()
                .min(Comparator.comparingDouble(entity -> entity.m_20238_(eye)))
                .orElse(null);
    }

    /**
     * Rejects null or dead entities, the caster itself (matched by UUID), anything closer than the
     * 1.1 threshold, Ol-Shamak-sealed targets and aura helper entities.
     */
    private static boolean validTabooTarget(Entity caster, LivingEntity target) {
        if (caster == null || target == null || !target.m_6084_())
            return false;
        if (target.m_20148_().equals(caster.m_20148_()))
            return false;
        if (target.m_20280_(caster) < 1.1)
            return false;
        if (TargetingHelper.isOlShamakSealed(target) || TargetingHelper.isAuraHelperEntity(target))
            return false;
        // The config value acts as a switch: at 0.5 or above, a target with SimpleDomain set is
        // immune.
        if (AuraBalance.get("taboo.simple_domain_blocks") >= 0.5 && ZenmeVioBridge.readBool(target, "SimpleDomain"))
            return false;
        // Non-player targets pass here. A player passes only when neither m_5833_ nor m_7500_
        // holds for them.
        return !(target instanceof ServerPlayer player) || (!player.m_5833_() && !player.m_7500_());
    }

    /**
     * Builds the whole Taboo timeline up front as delayed server work. With effectsStartTick 160:
     * Aishiteru start = max(125, 145) = 145, audioCrushTick = 145 + 267 + 4 = 416, and crushTick
     * is the configured crush tick clamped into [416, 420]. timeStopTicks is at least crushTick +
     * 52 (468 here), so the freeze always outlasts the crush.
     */
    private static void runTabooScene(Entity caster, LivingEntity victim, boolean backlash) {
        if (!(caster.m_9236_() instanceof ServerLevel server))
            return;
        int configuredTimeStopTicks = AuraBalance.getInt("taboo.timestop_ticks");
        int effectsStartTick = AuraBalance.getInt("taboo.effects_start_tick");
        int aishiteruStartTick = Math.max(125, effectsStartTick - 15);
        int audioCrushTick = aishiteruStartTick + AISHITERU_TICKS + AISHITERU_PAUSE_TICKS;
        int crushTick = Math.max(audioCrushTick,
                Math.min(AuraBalance.getInt("taboo.crush_tick"), audioCrushTick + AISHITERU_PAUSE_TICKS));
        int timeStopTicks = Math.max(configuredTimeStopTicks, crushTick + 52);
        // A fresh random id per cast. Casting again overwrites the caster's key, and every task
        // left from the earlier cast then fails activeRbdScene and returns.
        String sceneId = UUID.randomUUID().toString();
        caster.getPersistentData().m_128359_(RBD_SCENE_KEY, sceneId);

        // Only the caster and a player victim get the scene packet here; other players in range
        // get theirs in the freeze loop below.
        sendTabooScene(caster, victim, timeStopTicks, crushTick);
        // The freeze sphere is centred halfway between caster and victim, so either one is frozen
        // too whenever it lies within the radius of that point.
        Vec3 origin = caster.m_20182_().m_82549_(victim.m_20182_()).m_82490_(0.5);
        // Collected into a mutable ArrayList because freezeRbdEntrants appends late arrivals and
        // crushRbdHeart may remove the caster.
        List<RbdFrozenEntity> frozen = server.m_6443_(LivingEntity.class, new AABB(origin, origin).m_82400_(RBD_FREEZE_RADIUS),
                (LivingEntity living) -> living.m_6084_() && living.m_20238_(origin) <= RBD_FREEZE_RADIUS * RBD_FREEZE_RADIUS)
                .stream()
                .map(RbdFrozenEntity::new)
                .collect(Collectors.toCollection(ArrayList::new));

        for (RbdFrozenEntity stop : frozen) {
            // The tag lasts 12 ticks past the freeze and the cleanup marker 160 ticks past it, so
            // leftover scene state clears itself even if the release task never runs.
            stop.tag(timeStopTicks + 12, sceneId, caster.m_20149_());
            markRbdCleanup(stop.entity(), timeStopTicks + 160);
            // The first hold snapshots where the entity stands right now; every later hold snaps
            // it back to this spot.
            stop.hold();
            // Grayscale covers the windup until the Aishiteru stage, which removes it explicitly.
            applyWindupGrayscale(stop.entity(), aishiteruStartTick);
            sendTabooSceneToEntrant(stop.entity(), caster, victim, timeStopTicks, timeStopTicks, crushTick);
        }
        server.m_6263_(null, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(),
                AuraMonsterModSounds.RBD_DEATH_CHIME.get(), SoundSource.PLAYERS, 0.78f, 0.55f);
        server.m_6263_(null, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(), SoundEvents.f_215762_,
                SoundSource.PLAYERS, 1.0f, 0.38f);
        // The first stage adds 4-second stopped-time effects and two sounds. Like every stage, it
        // is skipped if the scene was replaced or the victim is already dead.
        AuraMonsterMod.queueServerWork(effectsStartTick, () -> {
            if (!activeRbdScene(caster, sceneId))
                return;
            if (!victim.m_6084_())
                return;
            for (RbdFrozenEntity stopped : frozen) {
                if (stopped.entity().m_6084_())
                    applyStoppedTimeEffects(stopped.entity(), 4);
            }
            server.m_6263_(null, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(), SoundEvents.f_215750_,
                    SoundSource.PLAYERS, 1.45f, 0.48f);
            server.m_6263_(null, victim.m_20185_(), victim.m_20186_(), victim.m_20189_(), SoundEvents.f_215772_,
                    SoundSource.PLAYERS, 0.95f, 0.32f);
        });
        AuraMonsterMod.queueServerWork(aishiteruStartTick, () -> {
            if (!activeRbdScene(caster, sceneId))
                return;
            if (!victim.m_6084_())
                return;
            // Photon duration runs from this stage to the crush plus the buffer, floored at 1.
            // With the numbers above: 416 − 145 + 120 = 391 ticks.
            int photonTicks = Math.max(1, crushTick - aishiteruStartTick + RBD_DEATH_PHOTON_BUFFER_TICKS);
            AuraPhotonHooks.tabooStart(caster, victim, sceneId, photonTicks);
            for (RbdFrozenEntity stopped : frozen) {
                if (stopped.entity().m_6084_()) {
                    // Presence visuals go to bystanders only; Beatrice, the caster and the victim
                    // are left out.
                    if (!(stopped.entity() instanceof BeatriceEntity)
                            && !stopped.entity().m_20148_().equals(caster.m_20148_())
                            && !stopped.entity().m_20148_().equals(victim.m_20148_())) {
                        AuraPhotonHooks.tabooPresence(caster, stopped.entity(), sceneId, photonTicks);
                    }
                    clearGrayscale(stopped.entity());
                    // Blindness is sized to the rest of the freeze plus 12 ticks. For a freeze of
                    // 468 ticks from tick 145, that is 335 ticks, which applySceneVision turns
                    // into 18 seconds.
                    applySceneVision(stopped.entity(), timeStopTicks - aishiteruStartTick + 12);
                }
            }
            server.m_6263_(null, victim.m_20185_(), victim.m_20186_(), victim.m_20189_(),
                    AuraMonsterModSounds.AISHITERU.get(), SoundSource.PLAYERS, 1.15f, 1.0f);
            server.m_6263_(null, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(),
                    AuraMonsterModSounds.AISHITERU.get(), SoundSource.PLAYERS, 0.85f, 1.0f);
        });
        // Holds are queued at ticks 1, 5, 9 and so on up to timeStopTicks. Between holds an entity
        // can drift for up to 3 ticks before it is snapped back.
        for (int tick = 1; tick <= timeStopTicks; tick += 4) {
            int stopTick = tick;
            AuraMonsterMod.queueServerWork(stopTick, () -> tickRbdStoppedTime(caster, victim, frozen, stopTick,
                    effectsStartTick, crushTick, timeStopTicks, sceneId));
        }
        // Most beats sit at fixed ticks, and the last two lead the crush by 42 and 20 ticks. Pitch
        // rises with the tick: beat 148 plays at 0.55 + 148 × 0.02 = 3.51.
        for (int beat : new int[]{148, 174, 200, 226, 254, 284, 316, 348, crushTick - 42, crushTick - 20}) {
            AuraMonsterMod.queueServerWork(beat, () -> {
                if (!activeRbdScene(caster, sceneId))
                    return;
                if (!victim.m_6084_())
                    return;
                AuraPhotonHooks.rbdHeartBeat(victim, beat);
                victim.m_9236_().m_6263_(null, victim.m_20185_(), victim.m_20186_(), victim.m_20189_(),
                        SoundEvents.f_215762_, SoundSource.PLAYERS, 1.25f, 0.55f + beat * 0.02f);
            });
        }
        AuraMonsterMod.queueServerWork(crushTick, () -> crushRbdHeart(caster, victim, backlash, frozen, sceneId));
        // Scene cleanup is repeated at several delays after the crush, so photon scene state
        // re-created in the ticks right after the crush is also removed.
        for (int tick : new int[]{crushTick + 1, crushTick + 5, crushTick + 10, crushTick + 20}) {
            AuraMonsterMod.queueServerWork(tick, () -> AuraPhotonHooks.tabooCleanupScene(caster, sceneId));
        }
        // Blindness is lifted 30 ticks after the crush, well before the freeze itself ends.
        AuraMonsterMod.queueServerWork(crushTick + 30, () -> {
            for (RbdFrozenEntity stopped : frozen) {
                if (stopped.entity().m_6084_())
                    clearSceneVision(stopped.entity());
            }
        });
        // Release runs even if the scene was cancelled, because it clears tags and effects on
        // every entity that was frozen.
        AuraMonsterMod.queueServerWork(timeStopTicks, () -> releaseRbdStoppedTime(caster, victim, frozen, sceneId));
    }

    /**
     * One hold step: it first folds in entities that have newly entered the sphere, then pins
     * every living frozen entity back to its snapshot. Once effectsStartTick is reached, it also
     * adds 1-second stopped-time effects. If the victim dies or the scene id no longer matches,
     * the step does nothing, but the release still runs later.
     */
    private static void tickRbdStoppedTime(Entity caster, LivingEntity victim, List<RbdFrozenEntity> frozen,
            int elapsedTicks, int effectsStartTick, int crushTick, int timeStopTicks, String sceneId) {
        if (caster == null || victim == null || !victim.m_6084_())
            return;
        if (!activeRbdScene(caster, sceneId))
            return;
        freezeRbdEntrants(caster, victim, frozen, sceneId, elapsedTicks, effectsStartTick, crushTick, timeStopTicks);
        for (RbdFrozenEntity stopped : frozen) {
            if (stopped.entity().m_6084_()) {
                stopped.hold();
                if (elapsedTicks >= effectsStartTick)
                    applyStoppedTimeEffects(stopped.entity(), 1);
            }
        }
        AuraPhotonHooks.tabooTick(caster, victim, elapsedTicks);
    }

    private static void freezeRbdEntrants(Entity caster, LivingEntity victim, List<RbdFrozenEntity> frozen,
            String sceneId, int elapsedTicks, int effectsStartTick, int crushTick, int timeStopTicks) {
        if (!(caster.m_9236_() instanceof ServerLevel server) || frozen == null)
            return;
        // The origin is recomputed from the current caster and victim positions, which stay near
        // their snapshots because both are held whenever they are in the frozen list.
        Vec3 origin = caster.m_20182_().m_82549_(victim.m_20182_()).m_82490_(0.5);
        // Late entrants get timings sized to what is left of the freeze. At elapsed 401 of 468:
        // remaining 67, tag 79, cleanup 227, where 67 + 160 = 227 clears the 180 floor.
        int remainingTimeStopTicks = Math.max(1, timeStopTicks - elapsedTicks);
        int tagTicks = Math.max(20, remainingTimeStopTicks + 12);
        int cleanupTicks = Math.max(180, timeStopTicks - elapsedTicks + 160);
        for (LivingEntity living : server.m_6443_(LivingEntity.class,
                new AABB(origin, origin).m_82400_(RBD_FREEZE_RADIUS),
                (LivingEntity candidate) -> candidate.m_6084_()
                        && candidate.m_20238_(origin) <= RBD_FREEZE_RADIUS * RBD_FREEZE_RADIUS)) {
            // Entities already in the list are skipped, so each one is tagged and given its
            // snapshot only once.
            if (isRbdFrozen(frozen, living))
                continue;
            RbdFrozenEntity stopped = new RbdFrozenEntity(living);
            stopped.tag(tagTicks, sceneId, caster.m_20149_());
            markRbdCleanup(living, cleanupTicks);
            stopped.hold();
            // Before the effects stage, an entrant gets grayscale lasting until that stage; after
            // it, 2-second stopped-time effects that the next 4-tick holds keep refreshing.
            if (elapsedTicks < effectsStartTick)
                applyWindupGrayscale(living, effectsStartTick - elapsedTicks);
            else
                applyStoppedTimeEffects(living, 2);
            sendTabooSceneToEntrant(living, caster, victim, timeStopTicks, remainingTimeStopTicks, crushTick);
            int aishiteruStartTick = Math.max(125, effectsStartTick - 15);
            // Presence is only sent while the Aishiteru stage is running, i.e. from its start up
            // to (not including) the crush tick, sized to last until the crush plus the buffer.
            if (!(living instanceof BeatriceEntity) && elapsedTicks >= aishiteruStartTick && elapsedTicks < crushTick)
                AuraPhotonHooks.tabooPresence(caster, living, sceneId, Math.max(1, crushTick - elapsedTicks + RBD_DEATH_PHOTON_BUFFER_TICKS));
            // Appending to the shared list means later holds, the crush and the release all treat
            // this entrant like an original member.
            frozen.add(stopped);
        }
    }

    /**
     * Matches by UUID with a linear scan; the list holds only the entities within the sphere.
     */
    private static boolean isRbdFrozen(List<RbdFrozenEntity> frozen, LivingEntity entity) {
        UUID id = entity.m_20148_();
        for (RbdFrozenEntity stopped : frozen) {
            if (stopped.entity().m_20148_().equals(id))
                return true;
        }
        return false;
    }

    private static void sendTabooScene(Entity caster, LivingEntity victim, int timeStopTicks, int crushTick) {
        // Fog radius is the caster–victim distance plus the configured padding, floored at 1. For
        // example, 8 blocks apart with padding 6 gives 14.
        float fogRadius = (float) Math.max(1.0, caster.m_20270_(victim) + AuraBalance.get("taboo.fog_padding"));
        if (caster instanceof ServerPlayer player) {
            AuraMonsterMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player),
                    new TabooSceneMessage(timeStopTicks, victim.m_19879_(), crushTick, fogRadius, TABOO_SKY_COLOR));
        }
        // The reference check keeps a caster who is also the victim from being sent the packet
        // twice.
        if (victim instanceof ServerPlayer targetPlayer && targetPlayer != caster) {
            AuraMonsterMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> targetPlayer),
                    new TabooSceneMessage(timeStopTicks, victim.m_19879_(), crushTick, fogRadius, TABOO_SKY_COLOR));
        }
    }

    private static void sendTabooSceneToEntrant(LivingEntity entrant, Entity caster, LivingEntity victim,
            int fullTimeStopTicks, int remainingTimeStopTicks, int crushTick) {
        // Caster and victim already got the packet from sendTabooScene, so only other players are
        // handled here.
        if (!(entrant instanceof ServerPlayer player) || player == caster || player == victim)
            return;
        float fogRadius = (float) Math.max(1.0, caster.m_20270_(victim) + AuraBalance.get("taboo.fog_padding"));
        // Unlike sendTabooScene, this packet also carries the remaining ticks (at least 1), so a
        // late entrant's client can join partway through.
        AuraMonsterMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player),
                new TabooSceneMessage(fullTimeStopTicks, victim.m_19879_(), crushTick, fogRadius, TABOO_SKY_COLOR,
                        Math.max(1, remainingTimeStopTicks)));
    }

    /**
     * Does nothing if the victim is already dead or the scene was cancelled. Non-players take mob
     * damage unless their entity type is on the exception list; players take player damage. A
     * backlash then runs on the caster.
     */
    private static void crushRbdHeart(Entity caster, LivingEntity victim, boolean backlash,
            List<RbdFrozenEntity> frozen, String sceneId) {
        if (caster == null || victim == null || !victim.m_6084_())
            return;
        if (!activeRbdScene(caster, sceneId))
            return;
        AuraPhotonHooks.rbdHeartCrush(caster, victim, sceneId);
        victim.m_9236_().m_6263_(null, victim.m_20185_(), victim.m_20186_(), victim.m_20189_(),
                AuraMonsterModSounds.RBD_ALT_DEATH_CHIME.get(), SoundSource.PLAYERS, 1.35f, 1.0f);
        AuraMonsterModSounds.play(victim, "item.totem.use", SoundSource.PLAYERS, 0.85f, 0.72f);
        victim.m_9236_().m_6263_(null, victim.m_20185_(), victim.m_20186_(), victim.m_20189_(), SoundEvents.f_215778_,
                SoundSource.PLAYERS, 2.0f, 0.45f);
        if (!(victim instanceof ServerPlayer)) {
            if (!rbdMobDamageExcepted(victim))
                applyRbdDamage(victim, tabooMobDamage(victim));
            // killRbdBacklash returns true only when the caster was saved by a return, and in that
            // case the caster is removed from the frozen list so the release does not touch them
            // again.
            if (backlash && caster instanceof LivingEntity living && killRbdBacklash(living, sceneId) && frozen != null)
                frozen.removeIf(stopped -> stopped.entity().m_20148_().equals(living.m_20148_()));
            return;
        }
        double damage = tabooPlayerDamage(victim);
        // The marker is set before damage is applied, so a killing blow already has the photon
        // scene retained through death and respawn.
        if (damage >= victim.m_21223_()) {
            keepRbdPhotonThroughDeath((ServerPlayer) victim, sceneId);
        }
        applyRbdDamage(victim, damage);
        if (backlash && caster instanceof LivingEntity living && killRbdBacklash(living, sceneId) && frozen != null)
            frozen.removeIf(stopped -> stopped.entity().m_20148_().equals(living.m_20148_()));
    }

    /**
     * Returns true when a player caster was saved by the passive return. In that case the caster's
     * scene state is wiped and a closing scene packet (1, -1, 1, 256) is sent so their client ends
     * the scene. Otherwise the caster is forced to die and false is returned.
     */
    private static boolean killRbdBacklash(LivingEntity caster, String sceneId) {
        if (caster instanceof ServerPlayer player && PlayerTicksProcedure.tryPassiveReturnByDeath(player)) {
            AuraPhotonHooks.tabooCleanupScene(player, player.getPersistentData().m_128461_(RBD_SCENE_KEY));
            cancelRbdScene(player);
            AuraPhotonHooks.tabooCleanup(player);
            player.getPersistentData().m_128473_(RBD_TIME_STOP_KEY);
            clearRbdCleanup(player);
            AuraMonsterMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player),
                    new TabooSceneMessage(1, -1, 1, 256.0F, TABOO_SKY_COLOR));
            return true;
        }
        // Blocks the passive return for 80 ticks so the forced death below cannot be cancelled by
        // it.
        PlayerTicksProcedure.blockPassiveReturnByDeath(caster, 80);
        if (caster instanceof ServerPlayer player)
            keepRbdPhotonThroughDeath(player, sceneId);
        // Public flag that lets other code recognise this death as a Taboo backlash.
        caster.getPersistentData().m_128379_(RBD_BACKLASH_DEATH_MESSAGE_KEY, true);
        // Invulnerability ticks are reset before health is set to zero and damage applied. If the
        // entity is somehow still alive afterwards, the removal path runs as a second attempt.
        caster.f_19802_ = 0;
        caster.m_21153_(0.0F);
        caster.m_6667_(caster.m_269291_().m_287172_());
        if (caster.m_6084_()) {
            caster.f_19802_ = 0;
            caster.m_6074_();
            caster.m_21153_(0.0F);
        }
        return false;
    }

    /**
     * Damage scales with health already lost, with a minimum. For example, max 20 and current 6
     * give missing 14; at fraction 0.5 that is 7, so a minimum of 10 wins. A full-health victim
     * always takes the minimum.
     */
    private static double tabooPlayerDamage(LivingEntity victim) {
        return Math.max(AuraBalance.get("taboo.min_damage"), missingHealth(victim) * AuraBalance.get("taboo.health_fraction"));
    }

    private static double tabooMobDamage(LivingEntity victim) {
        return Math.max(AuraBalance.get("taboo.mob_min_damage"),
                missingHealth(victim) * AuraBalance.get("taboo.mob_health_fraction"));
    }

    /**
     * Floored at zero so current health above max never produces negative damage.
     */
    private static double missingHealth(LivingEntity victim) {
        return Math.max(0.0, victim.m_21233_() - victim.m_21223_());
    }

    /**
     * Compares the victim's entity type key against the configured id list, split on commas and
     * whitespace; blank entries are skipped. A type with no registry key, or an empty list, is
     * never excepted.
     */
    private static boolean rbdMobDamageExcepted(LivingEntity victim) {
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(victim.m_6095_());
        if (key == null)
            return false;
        String exceptions = AuraBalance.getText("taboo.mob_damage_exception_ids");
        if (exceptions.isBlank())
            return false;
        for (String raw : exceptions.split("[,\\s]+")) {
            if (raw.isBlank())
                continue;
            // Each entry is trimmed and parsed on its own; a parse result that differs from the
            // victim's key simply does not match.
            ResourceLocation exception = ResourceLocation.m_135820_(raw.trim());
            if (key.equals(exception))
                return true;
        }
        return false;
    }

    /**
     * The target health is fixed once from current health minus damage, with damage capped at
     * 100000 and health floored at 0. Re-applying it on the next two ticks undoes any healing that
     * lands in between.
     */
    private static void applyRbdDamage(LivingEntity victim, double damage) {
        float before = victim.m_21223_();
        victim.f_19802_ = 0;
        float targetHealth = Math.max(0.0f, before - (float) Math.min(damage, 100000.0));
        forceRbdDamage(victim, targetHealth);
        AuraMonsterMod.queueServerWork(1, () -> forceRbdDamage(victim, targetHealth));
        AuraMonsterMod.queueServerWork(2, () -> forceRbdDamage(victim, targetHealth));
    }

    /**
     * Only ever lowers health: it returns once health is within 0.05 of the target, so repeated
     * calls are harmless. Reaching zero health triggers a death through damage, with a forced
     * removal as a backup.
     */
    private static void forceRbdDamage(LivingEntity victim, float targetHealth) {
        if (victim == null || !victim.m_6084_())
            return;
        // The 0.05 margin absorbs float rounding from the earlier set.
        if (victim.m_21223_() <= targetHealth + 0.05f)
            return;
        victim.f_19802_ = 0;
        victim.m_21153_(targetHealth);
        victim.f_19864_ = true;
        if (targetHealth <= 0.0f) {
            victim.m_6667_(victim.m_269291_().m_269425_());
            if (victim.m_6084_()) {
                victim.m_6074_();
                victim.m_21153_(0.0f);
            }
        }
    }

    /**
     * Whether the scene was still active is recorded first, because cancelRbdScene below removes
     * the caster's scene id.
     */
    private static void releaseRbdStoppedTime(Entity caster, LivingEntity victim, List<RbdFrozenEntity> frozen, String sceneId) {
        boolean active = activeRbdScene(caster, sceneId);
        AuraPhotonHooks.tabooCleanupScene(caster, sceneId);
        for (RbdFrozenEntity stopped : frozen) {
            // Marker ticks must be read before clearTag removes the time-stop key; read
            // afterwards, they could drop to 0 and no effect would be stripped.
            int markerTicks = rbdMarkerTicks(stopped.entity());
            AuraPhotonHooks.tabooCleanup(stopped.entity());
            stopped.clearTag();
            if (stopped.entity().m_6084_())
                clearStoppedTimeEffects(stopped.entity(), markerTicks);
            // The victim keeps its cleanup marker and gets a new 180-tick one below, so its photon
            // cleanup runs later through tickRbdCleanupMarker; everyone else's marker is cleared
            // now.
            if (victim == null || !stopped.entity().m_20148_().equals(victim.m_20148_()))
                clearRbdCleanup(stopped.entity());
        }
        cancelRbdScene(caster);
        // Lingering slowness and ability lock are applied only when the scene ran to completion
        // and the victim survived. Their amplifiers (slowness 5, slow_movement 4, ability_disable
        // 1) are ones clearStoppedTimeEffects knows how to remove.
        if (active && victim != null && victim.m_6084_()) {
            ZenmeVioBridge.run(victim, "/effect give @s minecraft:slowness 7 5 true");
            ZenmeVioBridge.run(victim, "/effect give @s zenmevio:slow_movement 7 4 true");
            ZenmeVioBridge.run(victim, "/effect give @s zenmevio:ability_disable 2 1 true");
            markRbdCleanup(victim, 180);
        }
    }

    /**
     * Amplifiers here (stun and ability lock 9, cutscene and slowness 0) match those
     * clearStoppedTimeEffects accepts, so releases only strip effects of this shape.
     */
    private static void applyStoppedTimeEffects(LivingEntity entity, int seconds) {
        ZenmeVioBridge.run(entity, "/effect give @s zenmevio:movement_stun " + seconds + " 9 true");
        ZenmeVioBridge.run(entity, "/effect give @s zenmevio:ability_disable " + seconds + " 9 true");
        ZenmeVioBridge.run(entity, "/effect give @s zenmevio:cutscene " + seconds + " 0 true");
        ZenmeVioBridge.run(entity, "/effect give @s minecraft:slowness " + seconds + " 0 true");
    }

    private static void applySceneVision(LivingEntity entity, int ticks) {
        // Converts ticks to seconds with 2 extra seconds of margin and a minimum of 2: 335 ticks
        // becomes 16 + 2 = 18 seconds.
        int seconds = Math.max(2, ticks / 20 + 2);
        ZenmeVioBridge.run(entity, "/effect give @s minecraft:blindness " + seconds + " 0 true");
    }

    private static void applyWindupGrayscale(LivingEntity entity, int ticks) {
        // Whole seconds plus one, minimum 1: 145 ticks becomes 7 + 1 = 8 seconds.
        int seconds = Math.max(1, ticks / 20 + 1);
        ZenmeVioBridge.run(entity, "/effect give @s zenmevio:grayscale " + seconds + " 0 true");
    }

    private static void clearGrayscale(LivingEntity entity) {
        // With no marker ticks left on the entity, removeRbdEffect returns early and the grayscale
        // stays.
        removeRbdEffect(entity, effect("zenmevio:grayscale"), rbdMarkerTicks(entity), 0);
    }

    private static void clearSceneVision(LivingEntity entity) {
        removeRbdEffect(entity, MobEffects.f_19610_, rbdMarkerTicks(entity), 0);
    }

    /**
     * Public teardown for a single entity. It does nothing unless the entity still carries a
     * marker or a scene id. The marker is floored at 20 so that effects are still stripped after
     * the marker keys have run down.
     */
    public static void clearRbdSceneEffects(LivingEntity entity) {
        if (entity == null)
            return;
        int markerTicks = rbdMarkerTicks(entity);
        String sceneId = entity.getPersistentData().m_128461_(RBD_SCENE_KEY);
        if (markerTicks <= 0 && sceneId.isEmpty())
            return;
        AuraPhotonHooks.tabooCleanup(entity);
        entity.getPersistentData().m_128473_(RBD_TIME_STOP_KEY);
        cancelRbdSceneFor(entity);
        clearRbdCleanup(entity);
        clearStoppedTimeEffects(entity, Math.max(markerTicks, 20));
    }

    /**
     * Cancels a scene starting from any participant. It first aborts the scene on every tagged
     * entity and the owning player, then clears this entity's own keys. Last, it cancels the owner
     * found in this level if the owner still holds the same scene id, which stops the caster's
     * remaining scheduled steps. A malformed owner UUID is ignored.
     */
    public static void cancelRbdSceneFor(Entity entity) {
        if (entity == null)
            return;
        String sceneId = entity.getPersistentData().m_128461_(RBD_SCENE_KEY);
        String ownerUuid = entity.getPersistentData().m_128461_(RBD_SCENE_OWNER_KEY);
        if (!sceneId.isEmpty() && entity.m_9236_() instanceof ServerLevel level)
            abortRbdScene(level, sceneId, ownerUuid);
        cancelRbdScene(entity);
        if (sceneId.isEmpty() || ownerUuid.isEmpty() || !(entity.m_9236_() instanceof ServerLevel level))
            return;
        try {
            Entity owner = level.m_8791_(UUID.fromString(ownerUuid));
            if (owner != null && sceneId.equals(owner.getPersistentData().m_128461_(RBD_SCENE_KEY)))
                cancelRbdScene(owner);
        } catch (IllegalArgumentException ignored) {
        }
    }

    /**
     * Sweeps every level the server reports and every entity in it. Each living entity tagged with
     * this scene id is fully untagged, stripped of effects and, if it is a player, sent the
     * closing scene packet. The owning player is then looked up by UUID and given the same
     * treatment if they still hold the id.
     */
    private static void abortRbdScene(ServerLevel origin, String sceneId, String ownerUuid) {
        if (origin == null || sceneId == null || sceneId.isEmpty())
            return;
        AuraPhotonHooks.tabooCleanupScene(origin, sceneId);
        for (ServerLevel level : origin.m_7654_().m_129785_()) {
            for (Entity candidate : level.m_8583_()) {
                if (!(candidate instanceof LivingEntity living))
                    continue;
                if (!sceneId.equals(living.getPersistentData().m_128461_(RBD_SCENE_KEY)))
                    continue;
                // Floored at 20 so that effects are still removed when the marker keys have
                // already run down.
                int markerTicks = Math.max(20, rbdMarkerTicks(living));
                AuraPhotonHooks.tabooCleanup(living);
                living.getPersistentData().m_128473_(RBD_TIME_STOP_KEY);
                cancelRbdScene(living);
                clearRbdCleanup(living);
                clearStoppedTimeEffects(living, markerTicks);
                if (living instanceof ServerPlayer player) {
                    AuraMonsterMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player),
                            new TabooSceneMessage(1, -1, 1, 256.0F, TABOO_SKY_COLOR));
                }
            }
        }
        if (ownerUuid == null || ownerUuid.isEmpty())
            return;
        try {
            ServerPlayer owner = origin.m_7654_().m_6846_().m_11259_(UUID.fromString(ownerUuid));
            if (owner == null || !sceneId.equals(owner.getPersistentData().m_128461_(RBD_SCENE_KEY)))
                return;
            int markerTicks = Math.max(20, rbdMarkerTicks(owner));
            AuraPhotonHooks.tabooCleanup(owner);
            owner.getPersistentData().m_128473_(RBD_TIME_STOP_KEY);
            cancelRbdScene(owner);
            clearRbdCleanup(owner);
            clearStoppedTimeEffects(owner, markerTicks);
            AuraMonsterMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> owner),
                    new TabooSceneMessage(1, -1, 1, 256.0F, TABOO_SKY_COLOR));
        } catch (IllegalArgumentException ignored) {
        }
    }

    /**
     * Expected once per tick per living entity. A value of 3 goes 2, then 1, then triggers cleanup
     * on the third call. A missing or zero key does nothing.
     */
    public static void tickRbdCleanupMarker(LivingEntity entity) {
        if (entity == null)
            return;
        int ticks = entity.getPersistentData().m_128451_(RBD_CLEANUP_KEY);
        if (ticks > 1)
            entity.getPersistentData().m_128405_(RBD_CLEANUP_KEY, ticks - 1);
        else if (ticks == 1) {
            AuraPhotonHooks.tabooCleanup(entity);
            clearRbdCleanup(entity);
        }
    }

    /**
     * Keeps the larger of the existing and requested values, so overlapping scenes never shorten
     * an entity's cleanup window.
     */
    private static void markRbdCleanup(LivingEntity entity, int ticks) {
        entity.getPersistentData().m_128405_(RBD_CLEANUP_KEY,
                Math.max(entity.getPersistentData().m_128451_(RBD_CLEANUP_KEY), ticks));
    }

    private static void clearRbdCleanup(LivingEntity entity) {
        entity.getPersistentData().m_128473_(RBD_CLEANUP_KEY);
    }

    /**
     * Stores the scene id and asks the photon hooks to keep the scene for 12000 ticks, long enough
     * to span death and respawn; empty or null ids are ignored.
     */
    private static void keepRbdPhotonThroughDeath(ServerPlayer player, String sceneId) {
        if (player == null || sceneId == null || sceneId.isEmpty())
            return;
        player.getPersistentData().m_128359_(RBD_KEEP_PHOTON_KEY, sceneId);
        AuraPhotonHooks.retainTabooScene(player, sceneId, 12000);
    }

    /**
     * Copies the death marker from the dying entity onto its clone so the respawned player still
     * knows which scene to clean up.
     */
    public static void copyRbdDeathPhotonMarker(Entity original, Entity clone) {
        if (original == null || clone == null)
            return;
        String sceneId = original.getPersistentData().m_128461_(RBD_KEEP_PHOTON_KEY);
        if (!sceneId.isEmpty())
            clone.getPersistentData().m_128359_(RBD_KEEP_PHOTON_KEY, sceneId);
    }

    public static void cleanupRbdDeathPhotonOnRespawn(Entity entity) {
        if (entity == null)
            return;
        String sceneId = entity.getPersistentData().m_128461_(RBD_KEEP_PHOTON_KEY);
        if (sceneId.isEmpty())
            return;
        // The key is removed before cleanup is called, so a second respawn event cannot run the
        // cleanup twice.
        entity.getPersistentData().m_128473_(RBD_KEEP_PHOTON_KEY);
        AuraPhotonHooks.tabooCleanupScene(entity, sceneId);
    }

    /**
     * A scene stays active only while the caster is alive and still holds this exact id; caster
     * death alone halts all remaining guarded steps.
     */
    private static boolean activeRbdScene(Entity caster, String sceneId) {
        return caster != null && caster.m_6084_() && sceneId != null
                && sceneId.equals(caster.getPersistentData().m_128461_(RBD_SCENE_KEY));
    }

    private static void cancelRbdScene(Entity caster) {
        if (caster == null)
            return;
        // The id is read before the keys are removed, because restoring Beatrices needs it to find
        // the entities tagged with it.
        String sceneId = caster.getPersistentData().m_128461_(RBD_SCENE_KEY);
        if (!sceneId.isEmpty() && caster.m_9236_() instanceof ServerLevel level)
            restoreTabooBeatrices(level, sceneId);
        if (caster instanceof LivingEntity living)
            restoreTabooBeatriceVisibility(living);
        caster.getPersistentData().m_128473_(RBD_SCENE_KEY);
        caster.getPersistentData().m_128473_(RBD_SCENE_OWNER_KEY);
    }

    /**
     * Per-tick guard for a Beatrice hidden by a scene. It restores visibility once the owner is
     * missing, dead, or no longer holds the same scene id, and re-hides it if something made it
     * visible while the scene is still live.
     */
    public static void tickTabooBeatriceVisibility(LivingEntity entity) {
        if (!(entity instanceof BeatriceEntity) || !entity.getPersistentData().m_128471_(RBD_BEATRICE_HIDDEN_KEY))
            return;
        if (!(entity.m_9236_() instanceof ServerLevel level))
            return;
        String sceneId = entity.getPersistentData().m_128461_(RBD_SCENE_KEY);
        String ownerUuid = entity.getPersistentData().m_128461_(RBD_SCENE_OWNER_KEY);
        Entity owner = null;
        try {
            if (!ownerUuid.isEmpty())
                owner = level.m_8791_(UUID.fromString(ownerUuid));
        } catch (IllegalArgumentException ignored) {
        }
        if (owner == null || !owner.m_6084_() || sceneId.isEmpty() || !sceneId.equals(owner.getPersistentData().m_128461_(RBD_SCENE_KEY)))
            restoreTabooBeatriceVisibility(entity);
        else if (!entity.m_20145_())
            entity.m_6842_(true);
    }

    private static void restoreTabooBeatrices(ServerLevel level, String sceneId) {
        if (level == null || sceneId == null || sceneId.isEmpty())
            return;
        for (Entity candidate : level.m_8583_()) {
            if (!(candidate instanceof BeatriceEntity beatrice))
                continue;
            if (!sceneId.equals(beatrice.getPersistentData().m_128461_(RBD_SCENE_KEY)))
                continue;
            restoreTabooBeatriceVisibility(beatrice);
        }
    }

    /**
     * Only hides a Beatrice whose AuraOwnerUUID matches the scene owner. The earlier invisibility
     * is recorded only when the entity is not yet hidden, so a second hide cannot overwrite the
     * original state.
     */
    private static void hideTabooBeatrice(LivingEntity entity, String ownerUuid) {
        if (!(entity instanceof BeatriceEntity) || ownerUuid == null || ownerUuid.isEmpty())
            return;
        if (!ownerUuid.equals(entity.getPersistentData().m_128461_("AuraOwnerUUID")))
            return;
        if (!entity.getPersistentData().m_128471_(RBD_BEATRICE_HIDDEN_KEY))
            entity.getPersistentData().m_128379_(RBD_BEATRICE_WAS_INVISIBLE_KEY, entity.m_20145_());
        entity.getPersistentData().m_128379_(RBD_BEATRICE_HIDDEN_KEY, true);
        entity.m_6842_(true);
    }

    /**
     * Puts back the recorded invisibility and clears both flags. A Beatrice that was never hidden
     * by a scene is left alone.
     */
    private static void restoreTabooBeatriceVisibility(LivingEntity entity) {
        if (!(entity instanceof BeatriceEntity) || !entity.getPersistentData().m_128471_(RBD_BEATRICE_HIDDEN_KEY))
            return;
        entity.m_6842_(entity.getPersistentData().m_128471_(RBD_BEATRICE_WAS_INVISIBLE_KEY));
        entity.getPersistentData().m_128473_(RBD_BEATRICE_HIDDEN_KEY);
        entity.getPersistentData().m_128473_(RBD_BEATRICE_WAS_INVISIBLE_KEY);
    }

    /**
     * The larger of the two marker keys; missing keys read as 0, which makes removeRbdEffect skip
     * removal.
     */
    private static int rbdMarkerTicks(LivingEntity entity) {
        return Math.max(entity.getPersistentData().m_128451_(RBD_TIME_STOP_KEY),
                entity.getPersistentData().m_128451_(RBD_CLEANUP_KEY));
    }

    /**
     * Each effect is listed with the amplifiers this file applies to it, so same-named effects at
     * other strengths are kept.
     */
    private static void clearStoppedTimeEffects(LivingEntity entity, int markerTicks) {
        removeRbdEffect(entity, effect("zenmevio:movement_stun"), markerTicks, 4, 9);
        removeRbdEffect(entity, effect("zenmevio:ability_disable"), markerTicks, 1, 9);
        removeRbdEffect(entity, effect("zenmevio:grayscale"), markerTicks, 0);
        removeRbdEffect(entity, effect("zenmevio:cutscene"), markerTicks, 0);
        removeRbdEffect(entity, effect("zenmevio:red_dark_sky"), markerTicks, 0);
        removeRbdEffect(entity, MobEffects.f_19610_, markerTicks, 0);
        removeRbdEffect(entity, MobEffects.f_19597_, markerTicks, 0, 5);
        removeRbdEffect(entity, effect("zenmevio:slow_movement"), markerTicks, 4);
    }

    /**
     * Removes an effect only when all of these hold: it is present, its amplifier is one of those
     * listed, and a marker is still set. Calling with no amplifiers never removes anything.
     */
    private static void removeRbdEffect(LivingEntity entity, MobEffect effect, int markerTicks, int... amplifiers) {
        if (effect == null || markerTicks <= 0)
            return;
        MobEffectInstance active = entity.m_21124_(effect);
        if (active == null || !amplifierMatches(active.m_19564_(), amplifiers))
            return;
        // Only strip effects short enough to have come from this scene
        if (active.m_19557_() <= Math.max(100, markerTicks + 100))
            entity.m_21195_(effect);
    }

    private static boolean amplifierMatches(int amplifier, int[] amplifiers) {
        for (int expected : amplifiers) {
            if (amplifier == expected)
                return true;
        }
        return false;
    }

    private static MobEffect effect(String id) {
        // Registry lookup by id; removeRbdEffect returns without doing anything if this gives
        // null.
        return ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation(id));
    }

    /**
     * Chooses the Ol cost when Flow is set and the Al start cost otherwise.
     */
    private static void castShamakSeal(Entity entity, boolean flow) {
        double cost = AuraScaling.cost(entity, flow ? "olshamak" : "alshamak",
                flow ? AuraBalance.get("olshamak.cost") : AuraBalance.get("alshamak.start_cost"));
        PlayerVariables vars = AuraMonsterModVariables.get(entity);
        // Casting Al Shamak while its orb is active, or while the caster's own domain is found
        // within 51, toggles it off instead. That path has no CE check and applies the full
        // cooldown.
        if (!flow && (activeAlShamakOrb(entity, vars) != null || ZenmeVioBridge.hasOwnDomain(entity, 51.0))) {
            stopAlShamak(entity, vars, true);
            vars.syncPlayerVariables(entity);
            return;
        }
        if (ZenmeVioBridge.readCE(entity) < cost) {
            AbilitySupport.actionbar(entity, "Need " + (int) Math.ceil(cost) + " CE.");
            return;
        }

        double range = flow ? AuraBalance.get("olshamak.range") : AuraBalance.get("alshamak.range");
        // A cone search comes first. If it finds nothing, the nearest entity within 5 of the point
        // where the look ray hits a block (or reaches full range) is used.
        LivingEntity target = TargetingHelper.findInCone(entity, range, 35.0);
        if (target == null) {
            target = TargetingHelper.nearestAroundPoint(entity, aimedPoint(entity, range), 5.0);
        }
        if (target == null) {
            AbilitySupport.actionbar(entity, "No target.");
            ZenmeVioBridge.setCooldown(entity, 6, 1);
            return;
        }
        // Targets the caster owns are treated as no target, with the same short retry cooldown.
        if (TargetingHelper.isOwnedBy(target, entity)) {
            AbilitySupport.actionbar(entity, "No target.");
            ZenmeVioBridge.setCooldown(entity, 6, 1);
            return;
        }
        if (!(entity.m_9236_() instanceof ServerLevel level))
            return;
        // Al Shamak goes off to its own domain setup; only Ol Shamak continues past here.
        if (!flow) {
            castAlShamakDomain(entity, target, level, vars);
            return;
        }

        // Only one Ol Shamak orb per caster: any live OL orb owned by the caster within the 128
        // search box blocks a new cast.
        if (activeOlShamakOrb(entity, level) != null) {
            AbilitySupport.actionbar(entity, "Ol Shamak is active.");
            return;
        }

        // If orb creation fails, the cast is refused with a 1-tick cooldown and no CE is spent.
        ShadowOrbEntity orb = AuraMonsterModEntities.SHADOW_ORB.get().m_20615_(level);
        if (orb == null) {
            AbilitySupport.actionbar(entity, "Shamak failed to form.");
            ZenmeVioBridge.setCooldown(entity, 6, 1);
            return;
        }
        ZenmeVioBridge.drainCE(entity, cost);
        if (!flow)
            ZenmeVioBridge.startDomainExpansion(entity, target);

        // The orb is placed at half the target's height so it sits at the target's middle.
        orb.m_7678_(target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(), 0.0f, 0.0f);
        orb.getPersistentData().m_128359_("AuraOwnerUUID", entity.m_20149_());
        orb.getPersistentData().m_128359_("AuraTargetUUID", target.m_20149_());
        orb.setMode(flow ? "OL" : "AL");
        orb.getPersistentData().m_128405_("AuraOrbTicks",
                flow ? AuraBalance.getInt("olshamak.duration_ticks") : 240);
        level.m_7967_(orb);
        AuraPhotonHooks.olShamakStart(entity, target, orb);
        if (!flow)
            ZenmeVioBridge.setCooldown(entity, 6, AuraBalance.getInt("alshamak.cooldown"));
        AuraMonsterModSounds.play(target, "entity.arrow.shoot", SoundSource.PLAYERS, 0.65f, 0.58f);
        AuraMonsterModSounds.play(target, "block.portal.ambient", SoundSource.PLAYERS, 0.5f, 0.62f);
        entity.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(), SoundEvents.f_215780_,
                SoundSource.PLAYERS, 1.0f, 0.5f);
        AbilitySupport.actionbar(entity, flow ? "Ol Shamak." : "Al Shamak.");
    }

    /**
     * Sets up the Al Shamak domain around an orb anchored on the ground under the target.
     * Blindness and darkness are checked before the domain starts, so the vision protection later
     * only clears effects the domain itself added. The ground centre is stored on the caster and
     * the radius, damage multiplier and counters on the orb. The orb's UUID goes into the player
     * variables, which is what makes tickAlShamak treat the domain as running.
     */
    private static void castAlShamakDomain(Entity entity, LivingEntity target, ServerLevel level, PlayerVariables vars) {
        ShadowOrbEntity orb = AuraMonsterModEntities.SHADOW_ORB.get().m_20615_(level);
        if (orb == null) {
            AbilitySupport.actionbar(entity, "Al Shamak failed to form.");
            ZenmeVioBridge.setCooldown(entity, 6, 1);
            return;
        }

        Vec3 center = domainCenter(level, target);
        boolean hadBlindness = entity instanceof LivingEntity living && living.m_21023_(MobEffects.f_19610_);
        boolean hadDarkness = entity instanceof LivingEntity living && living.m_21023_(MobEffects.f_216964_);
        // The cost is computed again with the same scaling and key as the cast check, and drained
        // only after the orb exists.
        ZenmeVioBridge.drainCE(entity, AuraScaling.cost(entity, "alshamak", AuraBalance.get("alshamak.start_cost")));
        orb.m_7678_(center.f_82479_, center.f_82480_ + 0.1, center.f_82481_, 0.0f, 0.0f);
        entity.getPersistentData().m_128347_("AuraAlShamakCenterX", center.f_82479_);
        entity.getPersistentData().m_128347_("AuraAlShamakCenterY", center.f_82480_);
        entity.getPersistentData().m_128347_("AuraAlShamakCenterZ", center.f_82481_);
        orb.getPersistentData().m_128359_("AuraOwnerUUID", entity.m_20149_());
        orb.getPersistentData().m_128359_("AuraTargetUUID", target.m_20149_());
        orb.getPersistentData().m_128347_("AuraAlShamakRadius", AuraBalance.get("alshamak.radius"));
        orb.getPersistentData().m_128347_("AuraAlShamakDamageMultiplier", AuraScaling.splitDamageMultiplier(entity,
                AuraBalance.getOrDefault("rabbit.innate_damage_scaling", 1.0),
                AuraBalance.getOrDefault("rabbit.output_damage_scaling", 1.0),
                AuraBalance.getOrDefault("rabbit.chant_damage_scaling", 1.0)));
        // Counters start at zero; the rabbit kill count later raises the per-second drain in
        // alShamakDrain.
        orb.getPersistentData().m_128405_("AuraAlShamakRabbitKills", 0);
        orb.getPersistentData().m_128405_("AuraAlShamakBloodDeaths", 0);
        orb.getPersistentData().m_128379_("AuraAlShamakBloodRainPlayed", false);
        ZenmeVioBridge.configureDomain(orb, "aura_al_shamak", "aura_monster_ct:silence", "aura_monster_ct:al_shamak_snow",
                "minecraft:black_concrete", 0.0);
        orb.setMode("AL");
        // The orb itself is hidden; the domain expansion started at the centre carries the
        // visuals.
        orb.m_6842_(true);
        orb.getPersistentData().m_128405_("AuraOrbTicks", AL_SHAMAK_TICK_BUFFER);
        level.m_7967_(orb);
        ZenmeVioBridge.startDomainExpansionAt(orb, center.f_82479_, center.f_82480_, center.f_82481_);
        protectAlShamakCasterVision(entity, center, AuraBalance.get("alshamak.radius"), hadBlindness, hadDarkness);
        AuraMonsterMusic.startAlShamak(level, orb.m_20148_(), center);
        AuraPhotonHooks.alShamakStart(entity, target, orb, center);
        vars.alShamakOrbUUID = orb.m_20149_();
        // The drain counter is reset so the first drain falls a full 20 ticks after the cast.
        vars.alShamakDrainTicker = 0;
        vars.syncPlayerVariables(entity);
        entity.m_9236_().m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_215780_,
                SoundSource.PLAYERS, 1.0f, 0.5f);
        AbilitySupport.actionbar(entity, "Al Shamak.");
    }

    /**
     * Only checks that a UUID string is stored; it does not check that the orb still exists.
     */
    public static boolean isAlShamakActive(PlayerVariables vars) {
        return vars != null && vars.alShamakOrbUUID != null && !vars.alShamakOrbUUID.isEmpty();
    }

    /**
     * Resolves the stored orb UUID in the caster's level. The orb is returned only if it is live,
     * in AL mode and not closing. Any other outcome, including a malformed UUID, clears the stored
     * UUID and drain counter as a side effect.
     */
    private static ShadowOrbEntity activeAlShamakOrb(Entity entity, PlayerVariables vars) {
        if (entity == null || vars == null || vars.alShamakOrbUUID == null || vars.alShamakOrbUUID.isEmpty())
            return null;
        if (!(entity.m_9236_() instanceof ServerLevel level))
            return null;
        try {
            Entity candidate = level.m_8791_(UUID.fromString(vars.alShamakOrbUUID));
            if (candidate instanceof ShadowOrbEntity orb && orb.m_6084_()
                    && "AL".equals(orb.getMode()) && !orb.isAlShamakClosing())
                return orb;
        } catch (IllegalArgumentException ignored) {
        }
        vars.alShamakOrbUUID = "";
        vars.alShamakDrainTicker = 0;
        return null;
    }

    /**
     * Searches a box inflated by 128 around the caster for live OL orbs owned by it and returns
     * the nearest, or null if there is none.
     */
    private static ShadowOrbEntity activeOlShamakOrb(Entity entity, ServerLevel level) {
        if (entity == null || level == null)
            return null;
        String ownerUuid = entity.m_20149_();
        return level.m_6443_(ShadowOrbEntity.class, entity.m_20191_().m_82400_(128.0),
                        orb -> orb.m_6084_() && "OL".equals(orb.getMode())
                                && ownerUuid.equals(orb.getPersistentData().m_128461_("AuraOwnerUUID")))
                .stream()
                .min(Comparator.comparingDouble(orb -> orb.m_20280_(entity)))
                .orElse(null);
    }

    /**
     * Returns false only for null input or a caster off the server level, and true otherwise. A
     * missing or dead orb closes the domain through the fallback and clears the variables. A
     * closing orb just clears them. Both of those cases apply the Al Shamak cooldown.
     */
    public static boolean tickAlShamak(Entity entity, PlayerVariables vars) {
        if (entity == null || vars == null || !(entity.m_9236_() instanceof ServerLevel level))
            return false;

        Entity orbEntity = null;
        try {
            orbEntity = level.m_8791_(UUID.fromString(vars.alShamakOrbUUID));
        } catch (IllegalArgumentException ignored) {
        }
        if (!(orbEntity instanceof ShadowOrbEntity orb) || !orb.m_6084_()) {
            closeAlShamakFallback(entity);
            vars.alShamakOrbUUID = "";
            vars.alShamakDrainTicker = 0;
            AuraMoveCooldowns.set(entity, "alshamak", 6, AuraBalance.getInt("alshamak.cooldown"));
            return true;
        }
        if (orb.isAlShamakClosing()) {
            vars.alShamakOrbUUID = "";
            vars.alShamakDrainTicker = 0;
            AuraMoveCooldowns.set(entity, "alshamak", 6, AuraBalance.getInt("alshamak.cooldown"));
            return true;
        }

        // Rewrites the orb's tick counter every call, so the orb's counter keeps being reset to
        // the buffer for as long as this method is called each tick.
        orb.getPersistentData().m_128405_("AuraOrbTicks", AL_SHAMAK_TICK_BUFFER);
        if (AuraBalance.get("alshamak.disable_ce_regen") > 0.5)
            ZenmeVioBridge.stopCursedEnergyRegen(entity, 8);
        vars.alShamakDrainTicker++;
        // Drain happens once every 20 calls. If the caster cannot pay the full amount, the domain
        // is stopped with cooldown instead of taking a partial payment.
        if (vars.alShamakDrainTicker >= 20) {
            vars.alShamakDrainTicker = 0;
            double drain = alShamakDrain(entity, orb);
            if (ZenmeVioBridge.readCE(entity) >= drain)
                ZenmeVioBridge.drainCE(entity, drain);
            else
                stopAlShamak(entity, vars, true);
        }

        return true;
    }

    /**
     * Scaled base drain plus a fixed amount per rabbit kill recorded on the orb. For example, base
     * 4 with 3 kills at 1.5 each gives 8.5 per second.
     */
    private static double alShamakDrain(Entity entity, ShadowOrbEntity orb) {
        int rabbitKills = Math.max(0, orb.getPersistentData().m_128451_("AuraAlShamakRabbitKills"));
        return AuraScaling.drain(entity, "alshamak", AuraBalance.get("alshamak.drain_per_second"))
                + rabbitKills * AuraBalance.get("alshamak.drain_per_rabbit_kill");
    }

    /**
     * If the stored orb is found, it is asked to close itself. Otherwise the caster's own domain
     * is closed directly and the stored centre removed. The cooldown is applied in both cases when
     * requested, and the player variables are always reset.
     */
    public static void stopAlShamak(Entity entity, PlayerVariables vars, boolean applyCooldown) {
        boolean closedActiveOrb = false;
        if (entity != null && entity.m_9236_() instanceof ServerLevel level && vars != null
                && vars.alShamakOrbUUID != null && !vars.alShamakOrbUUID.isEmpty()) {
            try {
                Entity orb = level.m_8791_(UUID.fromString(vars.alShamakOrbUUID));
                if (orb instanceof ShadowOrbEntity shadowOrb) {
                    shadowOrb.requestAlShamakClose();
                    closedActiveOrb = true;
                }
            } catch (IllegalArgumentException ignored) {
            }
        }
        if (entity != null && !closedActiveOrb) {
            closeAlShamakFallback(entity);
            if (applyCooldown)
                AuraMoveCooldowns.set(entity, "alshamak", 6, AuraBalance.getInt("alshamak.cooldown"));
        } else if (entity != null && applyCooldown) {
            AuraMoveCooldowns.set(entity, "alshamak", 6, AuraBalance.getInt("alshamak.cooldown"));
        }
        if (vars != null) {
            vars.alShamakOrbUUID = "";
            vars.alShamakDrainTicker = 0;
        }
    }

    private static void closeAlShamakFallback(Entity entity) {
        if (entity == null)
            return;
        ZenmeVioBridge.closeOwnDomain(entity);
        entity.getPersistentData().m_128473_("AuraAlShamakCenterX");
        entity.getPersistentData().m_128473_("AuraAlShamakCenterY");
        entity.getPersistentData().m_128473_("AuraAlShamakCenterZ");
    }

    /**
     * Scans down from the block under the target's feet, at most 12 blocks and never below the
     * level's minimum height, for the first block with a non-empty collision shape. The centre
     * goes on top of it: a target standing on a block at y 69 gives a centre at y 70. If nothing
     * is found, the target's own position is used.
     */
    private static Vec3 domainCenter(ServerLevel level, LivingEntity target) {
        BlockPos below = BlockPos.m_274561_(target.m_20185_(), target.m_20186_(), target.m_20189_()).m_7495_();
        for (int drop = 0; drop < 12 && below.m_123342_() > level.m_141937_(); drop++, below = below.m_7495_()) {
            if (!level.m_8055_(below).m_60812_(level, below).m_83281_()) {
                return new Vec3(target.m_20185_(), below.m_123342_() + 1.0, target.m_20189_());
            }
        }
        return new Vec3(target.m_20185_(), target.m_20186_(), target.m_20189_());
    }

    /**
     * Checks again at 1, 3, 8, 16, 28 and 40 ticks after the cast. If the caster is outside the
     * area, short level-0 blindness or darkness (80 ticks or less) is removed, unless the caster
     * already had that effect before casting.
     */
    private static void protectAlShamakCasterVision(Entity caster, Vec3 center, double radius, boolean hadBlindness, boolean hadDarkness) {
        int[] delays = new int[]{1, 3, 8, 16, 28, 40};
        for (int delay : delays) {
            AuraMonsterMod.queueServerWork(delay, () -> {
                if (!(caster instanceof LivingEntity living) || !living.m_6084_())
                    return;
                if (insideAlShamakArea(living, center, radius))
                    return;
                if (!hadBlindness)
                    clearShortEffect(living, MobEffects.f_19610_, 80);
                if (!hadDarkness)
                    clearShortEffect(living, MobEffects.f_216964_, 80);
            });
        }
    }

    /**
     * Horizontal distance is checked against the radius; the vertical allowance is the radius plus
     * 4, so the area is a cylinder rather than a sphere.
     */
    private static boolean insideAlShamakArea(Entity entity, Vec3 center, double radius) {
        if (entity == null || center == null || radius <= 0.0)
            return false;
        double dx = entity.m_20185_() - center.f_82479_;
        double dz = entity.m_20189_() - center.f_82481_;
        return dx * dx + dz * dz <= radius * radius
                && Math.abs(entity.m_20186_() - center.f_82480_) <= radius + 4.0;
    }

    private static void clearShortEffect(LivingEntity entity, MobEffect effect, int maxTicks) {
        MobEffectInstance instance = entity.m_21124_(effect);
        // Only weak (amplifier 0 or less), short effects are removed, so longer or stronger ones
        // from other sources stay.
        if (instance != null && instance.m_19564_() <= 0 && instance.m_19557_() <= maxTicks)
            entity.m_21195_(effect);
    }

    /**
     * Casts a block-outline ray along the look direction up to range; a miss gives the ray's end
     * point instead of a hit.
     */
    private static Vec3 aimedPoint(Entity entity, double range) {
        Vec3 eye = entity.m_146892_();
        Vec3 end = eye.m_82549_(entity.m_20154_().m_82541_().m_82490_(range));
        HitResult hit = entity.m_9236_().m_45547_(new ClipContext(eye, end,
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, entity));
        return hit.m_6662_() == HitResult.Type.MISS ? end : hit.m_82450_();
    }

    /**
     * Snapshot of an entity's position and rotation when it was frozen, plus helpers to pin it
     * there and to tag or untag it for a scene.
     */
    private record RbdFrozenEntity(LivingEntity entity, double x, double y, double z, float yaw, float pitch) {
        RbdFrozenEntity(LivingEntity entity) {
            this(entity, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity.m_146908_(), entity.m_146909_());
        }

        /**
         * Zeroes motion and fall distance, turns off sprinting and regen, then snaps the entity
         * back to the snapshot. Players are repositioned through their connection; other entities
         * have position and rotation set directly.
         */
        void hold() {
            entity.m_20256_(Vec3.f_82478_);
            entity.f_19789_ = 0.0f;
            entity.f_19864_ = true;
            entity.m_6858_(false);
            entity.m_5810_();
            ZenmeVioBridge.stopCursedEnergyRegen(entity, 8);
            if (entity instanceof ServerPlayer player)
                player.f_8906_.m_9774_(x, y, z, yaw, pitch);
            else
                entity.m_7678_(x, y, z, yaw, pitch);
        }

        /**
         * Writes the time-stop ticks, scene id and owner onto the entity and hides it if it is the
         * owner's Beatrice.
         */
        void tag(int ticks, String sceneId, String ownerUuid) {
            entity.getPersistentData().m_128405_(RBD_TIME_STOP_KEY, ticks);
            entity.getPersistentData().m_128359_(RBD_SCENE_KEY, sceneId);
            entity.getPersistentData().m_128359_(RBD_SCENE_OWNER_KEY, ownerUuid);
            Ability6Procedure.hideTabooBeatrice(entity, ownerUuid);
        }

        void clearTag() {
            // Visibility is restored first, from the hide flags, before the scene keys are
            // removed.
            Ability6Procedure.restoreTabooBeatriceVisibility(entity);
            entity.getPersistentData().m_128473_(RBD_TIME_STOP_KEY);
            entity.getPersistentData().m_128473_(RBD_SCENE_KEY);
            entity.getPersistentData().m_128473_(RBD_SCENE_OWNER_KEY);
        }
    }
}
