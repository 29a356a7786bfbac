/*
 * Turns the mod's ability events into Photon particle effects through ZenmeVioBridge, either
 * attached to an entity or placed at a block position. Effects that need a fixed or follow-along
 * anchor use an AuraVfxHolderEntity spawned by holderAt or holderOn. Each holder is tagged in
 * persistent data with an owner UUID, scene id or target UUID, so later end and cleanup calls can
 * find it again by scanning the level. A start call has to run before its matching end or cleanup
 * call, which removes the effect and usually discards the holder. Blood rain keeps a static
 * per-caster set of player UUIDs, so each player gets the effect once on entering the area and one
 * removal on leaving or at the end.
 */
package com.zenmevio.auramonster.helpers;

import com.zenmevio.auramonster.entity.AuraVfxHolderEntity;
import com.zenmevio.auramonster.init.AuraMonsterModEntities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Stateless apart from the blood-rain viewer map; it cannot be instantiated, and every hook is
 * static.
 */
public final class AuraPhotonHooks {
    private static final String OL_SHAMAK_FX = "photon:ol_shammak";
    private static final String AL_SHAMAK_BLOOD_RAIN_FX = "photon:bloodrain";
    /**
     * Keyed by the caster's UUID; each value is the set of players currently sent the blood-rain
     * effect. Entries are created lazily by syncAlShamakBloodRain and dropped only by
     * alShamakBloodRainEnd, so an entry outlives a single call.
     */
    private static final Map<UUID, Set<UUID>> AL_SHAMAK_BLOOD_RAIN_VIEWERS = new HashMap<>();

    private AuraPhotonHooks() {
    }

    public static void summonBeako(Entity caster, Entity beako) {
        // The null check only keeps the offset expression from failing; entityFx then returns
        // without spawning anything because the target is null.
        entityFx(caster, beako, "photon:summonbeako", beako == null ? 0.0D : beako.m_20206_() * 0.5D, 1.0D);
    }

    public static void dismissBeako(Entity caster, Entity beako) {
        if (caster == null || beako == null) {
            return;
        }
        // The effect goes on a holder left at half the beako's height instead of on the beako
        // itself, so it stays in place for 60 after the beako is gone.
        AuraVfxHolderEntity holder = holderAt(caster, beako.m_20182_().m_82520_(0.0D, beako.m_20206_() * 0.5D, 0.0D), 60);
        entityFx(caster, holder, "photon:dismissbeako", 0.0D, 1.0D);
    }

    public static void subaruPose(Entity caster) {
    }

    public static void beakoZap(Entity caster, Entity beako, LivingEntity victim) {
    }

    public static void invisibleProvidenceLaunch(Entity caster) {
    }

    public static void invisibleProvidenceGrabStart(Entity caster, LivingEntity target, Vec3 location) {
    }

    public static void invisibleProvidenceGrabTick(Entity caster, LivingEntity target, Vec3 location, int age) {
    }

    public static void invisibleProvidenceFinish(Entity caster, LivingEntity target, boolean finisher) {
    }

    public static void elMinyaStart(Entity caster, Vec3 origin, int wallWidth) {
        blockFx(caster, origin, "photon:minyacast", 1.0D);
    }

    /**
     * With a beako present the cast effect rides on it, raised 0.55 above its height; without one
     * it falls back to the block-position overload at origin.
     */
    public static void elMinyaStart(Entity caster, Entity beako, Vec3 origin, int wallWidth) {
        if (beako != null) {
            entityFx(caster, beako, "photon:minyacast", beako.m_20206_() + 0.55D, 1.0D);
        } else {
            elMinyaStart(caster, origin, wallWidth);
        }
    }

    public static void elMinyaGate(Entity caster, Vec3 pillarPos, int index) {
        blockFx(caster, pillarPos, "photon:minyastakesummon", 0.8D);
    }

    public static void elMinyaFire(Entity caster, Vec3 origin, Vec3 impactPos, int index) {
    }

    public static void elMinyaImpact(Entity caster, Vec3 impactPos) {
    }

    public static void elMinyaFlowStart(Entity caster) {
    }

    public static void elMinyaFlowGate(Entity caster, Vec3 pillarPos, int index) {
        blockFx(caster, pillarPos, "photon:minyastakesummon", 0.7D);
    }

    public static void elMinyaFlowFire(Entity caster, Vec3 origin, Vec3 impactPos, int index) {
    }

    public static void ulMinyaStart(Entity caster, Vec3 center, int duration) {
        // Life is floored at 40, so a duration of 20 yields 40 while 100 stays 100. Tagging the
        // holder lets ulMinyaEnd find it later by owner.
        AuraVfxHolderEntity holder = holderAt(caster, center == null ? null : center.m_82520_(0.0D, 0.55D, 0.0D), Math.max(40, duration));
        tagUlMinyaHolder(caster, holder);
        entityFx(caster, holder, "photon:ul_minya_01_fx", 0.0D, 1.6D);
    }

    public static void ulMinyaBeakoCast(Entity caster, Entity beako, int duration) {
        if (caster == null) {
            return;
        }
        Entity anchor = beako == null ? caster : beako;
        // When beako is null, anchor is the caster and anchor == beako is false, so the offset
        // becomes the caster's height plus 0.75 rather than the beako's height plus 1.05.
        AuraVfxHolderEntity holder = holderOn(caster, anchor, Math.max(40, duration), 0.0D, anchor == beako ? beako.m_20206_() + 1.05D : caster.m_20206_() + 0.75D, 0.0D);
        // This holder also carries the AuraUlMinyaStartFx tag, so ulMinyaEnd removes ul_minya_cast
        // from it as well, even if ulMinyaBeakoCastEnd never ran.
        tagUlMinyaHolder(caster, holder);
        if (holder != null) {
            // This extra flag lets ulMinyaBeakoCastEnd pick out only the cast holders among the
            // caster's Ul Minya holders.
            holder.getPersistentData().m_128379_("AuraUlMinyaBeakoCastFx", true);
        }
        entityFx(caster, holder, "photon:ul_minya_cast", 0.0D, 1.0D);
    }

    public static void ulMinyaBeakoCastEnd(Entity caster) {
        if (caster == null || !(caster.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        String casterUuid = caster.m_20149_();
        // Looks for holders within 256 around the caster that carry the cast flag and whose stored
        // owner UUID string matches this caster; other casters' holders are left alone.
        for (AuraVfxHolderEntity holder : level.m_6443_(AuraVfxHolderEntity.class, caster.m_20191_().m_82400_(256.0D), entity ->
                entity.getPersistentData().m_128471_("AuraUlMinyaBeakoCastFx") && casterUuid.equals(entity.getPersistentData().m_128461_("AuraOwnerUUID")))) {
            removeEntityFx(caster, holder, "photon:ul_minya_cast");
            holder.m_146870_();
        }
    }

    public static void ulMinyaBind(Entity caster, LivingEntity target, int duration) {
    }

    public static void ulMinyaSphereStart(Entity caster, Vec3 center, int duration) {
        AuraVfxHolderEntity holder = holderAt(caster, center == null ? null : center.m_82520_(0.0D, 1.0D, 0.0D), Math.max(40, duration));
        tagUlMinyaHolder(caster, holder);
        entityFx(caster, holder, "photon:ul_minya_sphereloop_fx", 0.0D, 1.3D);
    }

    public static void ulMinyaSphereEnd(Entity caster, Vec3 center) {
        if (caster == null || center == null || !(caster.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        String casterUuid = caster.m_20149_();
        // The search box is only the center point grown by 24, so a sphere holder spawned far from
        // the given center is not found here.
        for (AuraVfxHolderEntity holder : level.m_6443_(AuraVfxHolderEntity.class, new AABB(center, center).m_82400_(24.0D), entity ->
                entity.getPersistentData().m_128471_("AuraUlMinyaStartFx") && casterUuid.equals(entity.getPersistentData().m_128461_("AuraOwnerUUID")))) {
            // Only the non-following removal is issued and the holder is not discarded; it stays
            // tagged so ulMinyaEnd, or its own life, disposes of it.
            removeEntityFxRaw(caster, holder, "photon:ul_minya_sphereloop_fx", false);
        }
    }

    public static void ulMinyaBeamStart(Entity caster, Vec3 center, int duration) {
        AuraVfxHolderEntity holder = holderAt(caster, center == null ? null : center.m_82520_(0.0D, 1.0D, 0.0D), Math.max(40, duration));
        tagUlMinyaHolder(caster, holder);
        entityFx(caster, holder, "photon:ul_minya_02_fx", 0.0D, 1.3D);
    }

    public static void ulMinyaImpact(Entity caster, LivingEntity target) {
    }

    public static void ulMinyaEnd(Entity caster, Vec3 center) {
        if (caster == null || !(caster.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        String casterUuid = caster.m_20149_();
        // Every holder tagged by tagUlMinyaHolder for this caster matches, whichever Ul Minya
        // stage spawned it. All four effect ids are removed before the discard, because the code
        // does not record which effect a given holder carries.
        for (AuraVfxHolderEntity holder : level.m_6443_(AuraVfxHolderEntity.class, caster.m_20191_().m_82400_(256.0D), entity ->
                entity.getPersistentData().m_128471_("AuraUlMinyaStartFx") && casterUuid.equals(entity.getPersistentData().m_128461_("AuraOwnerUUID")))) {
            removeEntityFx(caster, holder, "photon:ul_minya_01_fx");
            removeEntityFx(caster, holder, "photon:ul_minya_cast");
            removeEntityFx(caster, holder, "photon:ul_minya_sphereloop_fx");
            removeEntityFx(caster, holder, "photon:ul_minya_02_fx");
            holder.m_146870_();
        }
    }

    public static void guiltywhipHit(Entity caster, LivingEntity target, boolean compensation) {
    }

    public static void guiltywhipMiss(Entity caster, Vec3 center, boolean compensation) {
    }

    public static void murak(Entity caster, LivingEntity target, boolean cleanse) {
    }

    public static void murakArea(Entity caster, Vec3 center, double radius) {
        // Scale follows areaScale, for example radius 10 gives 2.0.
        blockFx(caster, center, "photon:murak", areaScale(radius));
    }

    public static void murakTick(Entity caster, LivingEntity target, int hits) {
    }

    public static void vitaStart(Entity caster, LivingEntity target) {
    }

    public static void vitaArea(Entity caster, Vec3 center, double range) {
        double scale = areaScale(range);
        // Same as blockFx, except that 180 is passed in the fourth numeric slot instead of 0.
        ZenmeVioBridge.photonBlock(caster, center, "photon:vita", 0.0D, 0.0D, 0.0D, 180.0D, 0.0D, 0.0D, scale, scale, scale, 0, false, true, false);
    }

    public static void vitaTick(Entity caster, LivingEntity target, int tickCount) {
    }

    public static void vitaCrash(Entity caster, LivingEntity target, double height) {
    }

    public static void shamakStart(Entity caster, Vec3 center) {
    }

    public static void shamakTick(Entity caster, Vec3 center, int tickCount) {
    }

    public static void ulShamakStart(Entity caster, Entity domainEntity, Vec3 center) {
        entityFx(caster, domainEntity, "photon:shamack_blackhole", 0.0D, 1.0D);
    }

    public static void ulShamakTick(Entity caster, Entity domainEntity, Vec3 center, int tickCount) {
    }

    public static void corMark(Entity caster, LivingEntity target) {
    }

    public static void corBurden(Entity caster, LivingEntity target, int stack) {
    }

    public static void corChant(Entity caster, LivingEntity target) {
    }

    public static void beakoRctStart(Entity caster, Entity beako, int type) {
        if (beako == null) {
            return;
        }
        // Type 2 picks the giving variant; every other value, including 0 or negative, picks the
        // plain one.
        entityFx(caster, beako, type == 2 ? "photon:rcteffectgive" : "photon:rcteffect", beako.m_20206_() * 0.55D, 1.0D);
    }

    public static void beakoRctBurst(Entity caster, Entity beako, LivingEntity target, int type) {
        if (beako != null) {
            entityFx(caster, beako, "photon:rcteffectburst", beako.m_20206_() * 0.55D, 1.0D);
        }
        if (target != null) {
            entityFx(caster, target, "photon:rcteffectburst", target.m_20206_() * 0.55D, 0.85D);
        }
    }

    public static void beakoRctEnd(Entity caster, Entity beako) {
        if (beako == null) {
            return;
        }
        // Both ids are removed in both follow modes, because the caller does not say which type
        // was started.
        removeEntityFxRaw(caster, beako, "photon:rcteffect", true);
        removeEntityFxRaw(caster, beako, "photon:rcteffect", false);
        removeEntityFxRaw(caster, beako, "photon:rcteffectgive", true);
        removeEntityFxRaw(caster, beako, "photon:rcteffectgive", false);
    }

    public static void emmStart(Entity caster, Entity beako) {
        if (caster == null) {
            return;
        }
        // The effect sits on the caster at half its height; the beako argument is not used.
        entityFx(caster, caster, "photon:emm", caster.m_20206_() * 0.5D, 1.0D);
    }

    public static void emmTick(Entity caster, Entity beako, int ticks) {
    }

    public static void emmEnd(Entity caster) {
        emmEnd(caster, null);
    }

    public static void emmEnd(Entity caster, Entity beako) {
        // Both follow modes are cleared, as olShamakBreak also does for its effect.
        removeEntityFxRaw(caster, caster, "photon:emm", true);
        removeEntityFxRaw(caster, caster, "photon:emm", false);
    }

    public static void rbdRewind(Entity caster) {
    }

    public static void tabooStart(Entity caster, LivingEntity target) {
        // An empty scene id means tagRbdHolder skips scene tagging, so tabooCleanupScene can never
        // match holders made this way; the duration defaults to 320.
        tabooStart(caster, target, "", 320);
    }

    public static void tabooStart(Entity caster, LivingEntity target, String sceneId, int duration) {
        removeEntityFx(caster, caster, "photon:rbdtell");
        removeEntityFx(caster, target, "photon:rbdtell");
        // A caster that is not a LivingEntity gets no presence effect of its own, but the target
        // still does.
        if (caster instanceof LivingEntity livingCaster) {
            tabooPresence(caster, livingCaster, sceneId, duration);
        }
        tabooPresence(caster, target, sceneId, duration);
    }

    public static void tabooPresence(Entity caster, LivingEntity entity, String sceneId, int duration) {
        // A duration of zero or less spawns nothing, although it also skips clearing any older
        // tell on the entity.
        if (caster == null || entity == null || duration <= 0) {
            return;
        }
        removeEntityFx(caster, entity, "photon:rbdtell");
        if (entity.m_9236_() instanceof ServerLevel entityLevel) {
            List<AuraVfxHolderEntity> previous = new ArrayList<>();
            // Walks every entity in the target's level for holders bound to this entity's UUID
            // string. They are collected first and discarded afterwards, so no discard happens
            // during the walk, and repeated calls leave at most one such holder per entity in that
            // level.
            for (Entity other : entityLevel.m_8583_()) {
                if (other instanceof AuraVfxHolderEntity old && entity.m_20149_().equals(old.getPersistentData().m_128461_("AuraRbdTellEntity"))) {
                    previous.add(old);
                }
            }
            for (AuraVfxHolderEntity old : previous) {
                removeEntityFxRaw(caster, old, "photon:rbdtell", true);
                removeEntityFxRaw(caster, old, "photon:rbdtell", false);
                old.m_146870_();
            }
        }
        // The new holder is placed at 0.45 of the entity's height in the caster's level and does
        // not follow the entity afterwards.
        AuraVfxHolderEntity holder = holderAt(caster, entity.m_20182_().m_82520_(0.0D, entity.m_20206_() * 0.45D, 0.0D), duration);
        tagRbdHolder(holder, sceneId);
        if (holder != null) {
            // This binding is what the scan above matches on the next call for the same entity.
            holder.getPersistentData().m_128359_("AuraRbdTellEntity", entity.m_20149_());
        }
        entityFx(caster, holder, "photon:rbdtell", 0.0D, 1.0D);
    }

    public static void tabooTick(Entity caster, LivingEntity target, int tickCount) {
    }

    public static void rbdHeartBeat(LivingEntity target, int dose) {
    }

    public static void rbdHeartCrush(Entity caster, LivingEntity target) {
        rbdHeartCrush(caster, target, "");
    }

    public static void rbdHeartCrush(Entity caster, LivingEntity target, String sceneId) {
        // Only the attached tell effects are removed; holders spawned by tabooPresence keep
        // running until their life ends or a scene cleanup discards them. The scene id is not
        // used.
        removeEntityFx(caster, caster, "photon:rbdtell");
        removeEntityFx(caster, target, "photon:rbdtell");
    }

    public static void tabooCleanup(Entity entity) {
        removeEntityFx(entity, entity, "photon:rbdtell");
    }

    public static void tabooCleanupScene(Entity caster, String sceneId) {
        if (caster == null || !(caster.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        tabooCleanupScene(level, sceneId);
    }

    public static void tabooCleanupScene(ServerLevel level, String sceneId) {
        if (level == null || sceneId == null || sceneId.isEmpty()) {
            return;
        }
        // While any dead player is still tagged to keep this exact scene, nothing is cleaned up,
        // in any level.
        if (hasDeadPlayerKeepingScene(level, sceneId)) {
            return;
        }
        // Runs once for each level on the server, not only the caster's.
        for (ServerLevel targetLevel : level.m_7654_().m_129785_()) {
            List<AuraVfxHolderEntity> holders = new ArrayList<>();
            // Commands need an executor; the first online player is used, and with nobody online
            // the bulk command removal is skipped entirely.
            Entity commandExecutor = level.m_7654_().m_6846_().m_11314_().isEmpty() ? null : level.m_7654_().m_6846_().m_11314_().get(0);
            // The command strips rbdtell from every vfx_holder of any scene, so it runs only when
            // no dead player keeps any Rbd scene. It runs again after this level's holders are
            // discarded.
            if (commandExecutor != null && !hasAnyDeadPlayerKeepingRbd(level)) {
                removeRbdTellFromAllHolders(commandExecutor);
            }
            for (Entity entity : targetLevel.m_8583_()) {
                // Living entities tagged with this scene id lose their attached tell effect.
                if (entity instanceof LivingEntity living && sceneId.equals(living.getPersistentData().m_128461_("AuraRbdSceneId"))) {
                    removeEntityFx(living, living, "photon:rbdtell");
                }
            }
            for (Entity entity : targetLevel.m_8583_()) {
                if (entity instanceof AuraVfxHolderEntity holder && sceneId.equals(holder.getPersistentData().m_128461_("AuraRbdPhotonScene"))) {
                    holders.add(holder);
                }
            }
            for (AuraVfxHolderEntity holder : holders) {
                // Each holder is cleared with the first online player as executor, or the holder
                // itself when nobody is online. Both follow modes are then removed before the
                // discard.
                Entity executor = level.m_7654_().m_6846_().m_11314_().isEmpty() ? holder : level.m_7654_().m_6846_().m_11314_().get(0);
                removeEntityFx(executor, holder, "photon:rbdtell");
                removeEntityFx(holder, holder, "photon:rbdtell");
                removeEntityFxRaw(holder, holder, "photon:rbdtell", false);
                removeEntityFxRaw(holder, holder, "photon:rbdtell", true);
                holder.m_146870_();
            }
            if (commandExecutor != null && !hasAnyDeadPlayerKeepingRbd(level)) {
                removeRbdTellFromAllHolders(commandExecutor);
            }
        }
    }

    public static void retainTabooScene(Entity caster, String sceneId, int duration) {
        if (caster == null || sceneId == null || sceneId.isEmpty() || !(caster.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // Life is only ever raised, never lowered, with a floor of 20. A holder at 50 asked for 30
        // stays at 50, and a holder at 10 asked for 5 becomes 20.
        int targetLife = Math.max(20, duration);
        for (ServerLevel targetLevel : level.m_7654_().m_129785_()) {
            for (Entity entity : targetLevel.m_8583_()) {
                if (entity instanceof AuraVfxHolderEntity holder && sceneId.equals(holder.getPersistentData().m_128461_("AuraRbdPhotonScene"))) {
                    holder.getPersistentData().m_128405_("AuraVfxLife", Math.max(holder.getPersistentData().m_128451_("AuraVfxLife"), targetLife));
                }
            }
        }
    }

    public static void alShamakStart(Entity caster, LivingEntity target, Entity domainEntity, Vec3 center) {
    }

    public static void alShamakTick(Entity domainEntity, Vec3 center, int tickCount) {
    }

    public static void alShamakRabbitSpawn(Entity domainEntity, Entity rabbit) {
    }

    public static void alShamakRabbitDeath(Entity domainEntity, Entity rabbit) {
        if (rabbit == null) {
            return;
        }
        // Falls back to the rabbit as executor when there is no domain entity; the spill sits 0.15
        // above the rabbit's position.
        blockFx(domainEntity == null ? rabbit : domainEntity, rabbit.m_20182_().m_82520_(0.0D, 0.15D, 0.0D), "photon:bloodspill", 1.0D);
    }

    public static void alShamakBloodRain(Entity domainEntity, Vec3 center, double radius) {
        // Meant to be called repeatedly; each call spawns the effect only for players newly inside
        // and removes it only for players who left.
        syncAlShamakBloodRain(domainEntity, center, radius);
    }

    public static void syncAlShamakBloodRain(Entity caster, Vec3 center, double radius) {
        if (caster == null || center == null || !(caster.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        Set<UUID> viewers = AL_SHAMAK_BLOOD_RAIN_VIEWERS.computeIfAbsent(caster.m_20148_(), ignored -> new HashSet<>());
        Vec3 rainCenter = center.m_82520_(0.0D, 4.0D, 0.0D);
        // A radius below 1 is clamped to 1, so 0.5 gives radiusSqr 1 and a vertical window of 5.
        double clampedRadius = Math.max(1.0D, radius);
        double radiusSqr = clampedRadius * clampedRadius;
        for (ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
            double dx = player.m_20185_() - center.f_82479_;
            double dz = player.m_20189_() - center.f_82481_;
            // Inside means same level, horizontal distance within the radius (a cylinder, not a
            // sphere), and vertical distance within radius plus 4. With radius 10, a player 6 east
            // and 8 south (36 + 64 = 100) is inside, while one 9 east and 5 south (81 + 25 = 106)
            // is not.
            boolean insideRadius = player.m_9236_() == level
                    && dx * dx + dz * dz <= radiusSqr
                    && Math.abs(player.m_20186_() - center.f_82480_) <= clampedRadius + 4.0D;
            // Set.add returns true only for a new viewer, so a player who stays inside is not sent
            // the effect again on later calls.
            if (insideRadius && viewers.add(player.m_20148_())) {
                double scale = areaScale(clampedRadius);
                ZenmeVioBridge.photonBlockForViewer(player, rainCenter, AL_SHAMAK_BLOOD_RAIN_FX,
                        0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D,
                        scale, scale, scale, 0, false, true, false);
            } else if (!insideRadius && viewers.remove(player.m_20148_())) {
                ZenmeVioBridge.photonRemoveBlockForViewer(player, rainCenter, AL_SHAMAK_BLOOD_RAIN_FX, true);
            }
        }
    }

    public static void alShamakBloodRainEnd(Entity caster, Vec3 center) {
        if (caster == null || center == null || !(caster.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // Removing the map entry first means a later sync call for this caster starts with an
        // empty viewer set.
        Set<UUID> viewers = AL_SHAMAK_BLOOD_RAIN_VIEWERS.remove(caster.m_20148_());
        if (viewers == null || viewers.isEmpty()) {
            return;
        }
        Vec3 rainCenter = center.m_82520_(0.0D, 4.0D, 0.0D);
        for (UUID viewerId : viewers) {
            // Viewers who have since disconnected are skipped; the lookup by UUID yields null for
            // them.
            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(viewerId);
            if (player != null) {
                ZenmeVioBridge.photonRemoveBlockForViewer(player, rainCenter, AL_SHAMAK_BLOOD_RAIN_FX, true);
            }
        }
    }

    public static void olShamakStart(Entity caster, LivingEntity sealed, Entity orb) {
        if (caster == null || orb == null) {
            return;
        }
        // Clears any Ol Shamak effect on the orb in both follow modes and drops its flag. The
        // effect itself is attached later by olShamakTick.
        removeEntityFxRaw(caster, orb, OL_SHAMAK_FX, true);
        removeEntityFxRaw(caster, orb, OL_SHAMAK_FX, false);
        orb.getPersistentData().m_128473_("AuraOlShamakPhoton");
    }

    public static void olShamakTick(Entity caster, Entity sealed, int age) {
        // The flag on the caster makes the attach happen once; olShamakBreak clears it, which
        // allows a later tick to attach again.
        if (caster == null || sealed == null || caster.getPersistentData().m_128471_("AuraOlShamakPhoton")) {
            return;
        }
        // Wait until the seal has fully risen before attaching the effect
        if (caster.getPersistentData().m_128459_("AuraOlSealRiseProgress") < 0.999D) {
            return;
        }
        // The effect is attached to the caster, not to the sealed entity.
        entityFx(caster, caster, OL_SHAMAK_FX, 0.0D, 1.0D);
        caster.getPersistentData().m_128379_("AuraOlShamakPhoton", true);
    }

    public static void olShamakBreak(Entity caster, Entity sealed) {
        // When the caster is null, the sealed target acts as the executor for its own removal.
        Entity executor = caster != null ? caster : sealed;
        if (caster != null) {
            removeEntityFxRaw(executor, caster, OL_SHAMAK_FX, true);
            removeEntityFxRaw(executor, caster, OL_SHAMAK_FX, false);
            caster.getPersistentData().m_128473_("AuraOlShamakPhoton");
        }
        if (sealed != null) {
            removeEntityFxRaw(executor, sealed, OL_SHAMAK_FX, true);
            removeEntityFxRaw(executor, sealed, OL_SHAMAK_FX, false);
        }
    }

    public static AuraVfxHolderEntity holderAt(Entity caster, Vec3 pos, int life) {
        // holder() returns non-null only when the caster is in a ServerLevel, so the cast below
        // cannot fail.
        AuraVfxHolderEntity holder = holder(caster);
        if (holder == null || pos == null) {
            return null;
        }
        // The position and life are set before the holder is added to the level. A null pos
        // returns null, and the created holder is never added.
        holder.point(caster, pos, life);
        ((ServerLevel) caster.m_9236_()).m_7967_(holder);
        return holder;
    }

    public static AuraVfxHolderEntity holderOn(Entity caster, Entity target, int life, double forward, double height, double side) {
        AuraVfxHolderEntity holder = holder(caster);
        if (holder == null || target == null) {
            return null;
        }
        // Same as holderAt, except the holder tracks the target at the given forward, height and
        // side offsets instead of staying at a fixed point.
        holder.follow(caster, target, forward, height, side, life);
        ((ServerLevel) caster.m_9236_()).m_7967_(holder);
        return holder;
    }

    private static AuraVfxHolderEntity holder(Entity caster) {
        if (caster == null || !(caster.m_9236_() instanceof ServerLevel level)) {
            return null;
        }
        // The new holder is only created here, not yet in the world; holderAt and holderOn add it
        // after positioning it.
        return AuraMonsterModEntities.VFX_HOLDER.get().m_20615_(level);
    }

    private static void tagRbdHolder(AuraVfxHolderEntity holder, String sceneId) {
        // Holders without a scene id are left untagged, so scene cleanup and retainTabooScene
        // ignore them.
        if (holder == null || sceneId == null || sceneId.isEmpty()) {
            return;
        }
        holder.getPersistentData().m_128359_("AuraRbdPhotonScene", sceneId);
    }

    private static void tagUlMinyaHolder(Entity caster, AuraVfxHolderEntity holder) {
        if (caster == null || holder == null) {
            return;
        }
        holder.getPersistentData().m_128379_("AuraUlMinyaStartFx", true);
        // The owner is stored as the UUID string, which is the form the end hooks compare against.
        holder.getPersistentData().m_128359_("AuraOwnerUUID", caster.m_20149_());
    }

    private static void entityFx(Entity caster, Entity target, String fx, double yOffset, double scale) {
        if (caster == null || target == null || fx == null || fx.isEmpty()) {
            return;
        }
        // Only the vertical offset and a uniform scale vary; all other offsets and angles are
        // zero.
        ZenmeVioBridge.photonEntity(caster, target, fx, 0.0D, yOffset, 0.0D, 0.0D, 0.0D, 0.0D,
                scale, scale, scale, 0, false, true, "none");
    }

    private static void blockFx(Entity caster, Vec3 pos, String fx, double scale) {
        if (caster == null || pos == null || fx == null || fx.isEmpty()) {
            return;
        }
        ZenmeVioBridge.photonBlock(caster, pos, fx, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D,
                scale, scale, scale, 0, false, true, false);
    }

    private static double areaScale(double radius) {
        // Maps a radius to a scale of radius / 5, floored at 0.35. Radius 10 gives 2.0, and radius
        // 1 gives 0.2, which is raised to 0.35.
        return Math.max(0.35D, radius / 5.0D);
    }

    private static void removeEntityFx(Entity caster, Entity target, String fx) {
        if (caster == null || target == null || fx == null || fx.isEmpty()) {
            return;
        }
        // The caster only gates the call; the removal acts on the target and always uses follow
        // mode true.
        ZenmeVioBridge.photonRemoveEntity(target, fx, true);
    }

    private static void removeEntityFxRaw(Entity executor, Entity target, String fx, boolean followOwner) {
        if (executor == null || target == null || fx == null || fx.isEmpty()) {
            return;
        }
        // Like removeEntityFx, but the caller chooses the follow mode; callers usually issue both
        // to cover either spawn mode.
        ZenmeVioBridge.photonRemoveEntity(target, fx, followOwner);
    }

    private static void removeRbdTellFromAllHolders(Entity executor) {
        if (executor == null) {
            return;
        }
        // Clears rbdtell from every vfx_holder entity in both follow modes, whatever scene or
        // level it belongs to. runIfCommandAvailable decides whether the command is actually run.
        ZenmeVioBridge.runIfCommandAvailable(executor, "/photon fx remove entity @e[type=aura_monster_ct:vfx_holder] true photon:rbdtell");
        ZenmeVioBridge.runIfCommandAvailable(executor, "/photon fx remove entity @e[type=aura_monster_ct:vfx_holder] false photon:rbdtell");
    }

    /**
     * A player counts when either death check holds (dying, or health at or below 0), not only the first.
     */
    private static boolean hasDeadPlayerKeepingScene(ServerLevel level, String sceneId) {
        // Only a player whose keep tag equals this exact scene id counts; tabooCleanupScene then
        // leaves the whole scene untouched.
        return level.m_7654_().m_6846_().m_11314_().stream()
                .anyMatch(player -> sceneId.equals(player.getPersistentData().m_128461_("AuraRbdKeepPhotonScene"))
                        && (player.m_21224_() || player.m_21223_() <= 0.0F));
    }

    private static boolean hasAnyDeadPlayerKeepingRbd(ServerLevel level) {
        // Matches any player who has the keep tag at all, whatever its value, and who is dead by
        // either check. This guards the scene-wide command removal.
        return level.m_7654_().m_6846_().m_11314_().stream()
                .anyMatch(player -> player.getPersistentData().m_128441_("AuraRbdKeepPhotonScene")
                        && (player.m_21224_() || player.m_21223_() <= 0.0F));
    }
}
