/*
 * Static helpers that let the aura ability code read and write another mod's per-entity variables,
 * run its commands, drive its domain-expansion entities and send Photon effect packets. Most reads
 * first look for a public field on the variables object from baseVars via reflection and, if that
 * gives nothing usable, run a "/zenmevio Datapack ReturnAndPrint" command and parse its captured
 * text. Writes try a field set first and fall back to a "/zenmevio Addon" command. Batch writers
 * set fields with sync off and call syncBaseVars once at the end. Cooldown helpers map aura
 * ability ids 113 to 118 (aura slots 1 to 6) onto the entity's 22 ability slots, and failures are
 * swallowed as 0, "", false or no action.
 */
package com.zenmevio.auramonster.helpers;

import com.zenmevio.auramonster.entity.ShadowOrbEntity;
import com.zenmevio.auramonster.network.AuraMonsterModVariables;
import com.zenmevio.auramonster.procedures.AuraMoveCooldowns;
import com.lowdragmc.photon.PhotonNetworking;
import com.lowdragmc.photon.command.BlockEffectCommand;
import com.lowdragmc.photon.command.EntityEffectCommand;
import com.lowdragmc.photon.command.RemoveBlockEffectCommand;
import com.lowdragmc.photon.command.RemoveEntityEffectCommand;

import zenmevio.network.ZenmevioModVariables;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public final class ZenmeVioBridge {
    /**
     * Cached "execute" method of the damage-values procedure, or null when the lookup failed.
     */
    private static Method damageValuesMethod;
    /**
     * Set before the first lookup runs, so a failed lookup is not retried and damageValuesMethod
     * is returned as cached from then on.
     */
    private static boolean damageValuesLookupDone;

    private ZenmeVioBridge() {
    }

    /**
     * Runs a command as the entity at permission level 4 and returns the text it sends back,
     * cleaned by cleanCommandResult. Returns "" when there is no entity, when m_9236_().m_5776_()
     * is true, when there is no server, or when the command throws.
     */
    public static String runAndCapture(Entity entity, String command) {
        if (entity == null || entity.m_9236_().m_5776_() || entity.m_20194_() == null)
            return "";
        StringBuilder sb = new StringBuilder();
        // Every message sent to this source is appended to sb, so a command that prints several
        // lines gives their text joined with nothing in between.
        CommandSource sink = new CommandSource() {
            @Override
            public void m_213846_(Component component) {
                sb.append(component.getString());
            }

            @Override
            public boolean m_6999_() {
                return true;
            }

            @Override
            public boolean m_7028_() {
                return true;
            }

            @Override
            public boolean m_6102_() {
                return false;
            }
        };
        CommandSourceStack stack = new CommandSourceStack(sink, entity.m_20182_(), entity.m_20155_(),
                entity.m_9236_() instanceof ServerLevel server ? server : null, 4,
                entity.m_7755_().getString(), entity.m_5446_(), entity.m_20194_(), entity);
        // LinkageError is caught as well, so a command handler whose classes fail to load gives ""
        // rather than propagating.
        try {
            entity.m_20194_().m_129892_().m_230957_(stack, command);
        } catch (Exception | LinkageError ignored) {
            return "";
        }
        return cleanCommandResult(sb.toString());
    }

    /**
     * Same source stack as runAndCapture, but the sink drops all output and every flag method
     * returns false; a thrown command is ignored.
     */
    public static void run(Entity entity, String command) {
        if (entity == null || entity.m_9236_().m_5776_() || entity.m_20194_() == null)
            return;
        CommandSource sink = new CommandSource() {
            @Override
            public void m_213846_(Component component) {
            }

            @Override
            public boolean m_6999_() {
                return false;
            }

            @Override
            public boolean m_7028_() {
                return false;
            }

            @Override
            public boolean m_6102_() {
                return false;
            }
        };
        CommandSourceStack stack = new CommandSourceStack(sink, entity.m_20182_(), entity.m_20155_(),
                entity.m_9236_() instanceof ServerLevel server ? server : null, 4,
                entity.m_6302_(), entity.m_5446_(), entity.m_20194_(), entity);
        try {
            entity.m_20194_().m_129892_().m_230957_(stack, command);
        } catch (Exception | LinkageError ignored) {
        }
    }

    /**
     * The command runs only if its first word is registered as a root command. A leading '/' and
     * surrounding spaces are ignored, so "/zenmevio Addon X" checks "zenmevio".
     */
    public static void runIfCommandAvailable(Entity entity, String command) {
        // The root lookup keeps run from trying a command whose first word the dispatcher does not
        // know; an empty or null command returns at once.
        if (entity == null || entity.m_9236_().m_5776_() || entity.m_20194_() == null)
            return;
        String root = rootCommand(command);
        if (root.isEmpty())
            return;
        if (entity.m_20194_().m_129892_().m_82094_().getRoot().getChild(root) == null)
            return;
        run(entity, command);
    }

    /**
     * Sends an entity-attached effect to all clients; a null anchor or a blank fx name sends
     * nothing. A negative delay is raised to 0, and autoRotate is applied by applyPhotonAutoRotate
     * before sending.
     */
    public static void photonEntity(Entity viewerContext, Entity anchor, String fx, double offsetX, double offsetY,
                                    double offsetZ, double rotationX, double rotationY, double rotationZ, double scaleX,
                                    double scaleY, double scaleZ, int delay, boolean forcedDeath, boolean allowMulti,
                                    String autoRotate) {
        ResourceLocation location = fxLocation(fx);
        if (anchor == null || location == null)
            return;
        EntityEffectCommand packet = new EntityEffectCommand();
        packet.setLocation(location);
        packet.setEntities(List.of(anchor));
        packet.setOffset(new Vec3(offsetX, offsetY, offsetZ));
        packet.setRotation(new Vec3(rotationX, rotationY, rotationZ));
        packet.setScale(new Vec3(scaleX, scaleY, scaleZ));
        packet.setDelay(Math.max(0, delay));
        packet.setForcedDeath(forcedDeath);
        packet.setAllowMulti(allowMulti);
        applyPhotonAutoRotate(packet, autoRotate);
        PhotonNetworking.NETWORK.sendToAll(packet);
    }

    /**
     * Sends a block-position effect only to players tracking the chunk that contains the point.
     * The point is turned into a BlockPos first, so the chunk lookup and the packet use the same
     * position.
     */
    public static void photonBlock(Entity viewerContext, Vec3 point, String fx, double offsetX, double offsetY,
                                   double offsetZ, double rotationX, double rotationY, double rotationZ, double scaleX,
                                   double scaleY, double scaleZ, int delay, boolean forcedDeath, boolean allowMulti,
                                   boolean checkState) {
        ResourceLocation location = fxLocation(fx);
        if (viewerContext == null || point == null || location == null ||
                !(viewerContext.m_9236_() instanceof ServerLevel server))
            return;
        BlockPos pos = BlockPos.m_274446_(point);
        BlockEffectCommand packet = new BlockEffectCommand();
        packet.setLocation(location);
        packet.setPos(pos);
        packet.setOffset(new Vec3(offsetX, offsetY, offsetZ));
        packet.setRotation(new Vec3(rotationX, rotationY, rotationZ));
        packet.setScale(new Vec3(scaleX, scaleY, scaleZ));
        packet.setDelay(Math.max(0, delay));
        packet.setForcedDeath(forcedDeath);
        packet.setAllowMulti(allowMulti);
        packet.setCheckState(checkState);
        // The chunk is fetched from the viewer's ServerLevel; if viewerContext is not in a
        // ServerLevel the method returned earlier.
        PhotonNetworking.NETWORK.sendToTrackingChunk(packet, server.m_46745_(pos));
    }

    /**
     * Like photonBlock, but sends only to the single player resolved by photonViewer, so other
     * players nearby do not see the effect.
     */
    public static void photonBlockForViewer(Entity viewerContext, Vec3 point, String fx, double offsetX, double offsetY,
                                            double offsetZ, double rotationX, double rotationY, double rotationZ,
                                            double scaleX, double scaleY, double scaleZ, int delay, boolean forcedDeath,
                                            boolean allowMulti, boolean checkState) {
        ServerPlayer viewer = photonViewer(viewerContext);
        ResourceLocation location = fxLocation(fx);
        if (viewer == null || point == null || location == null)
            return;
        BlockEffectCommand packet = new BlockEffectCommand();
        packet.setLocation(location);
        packet.setPos(BlockPos.m_274446_(point));
        packet.setOffset(new Vec3(offsetX, offsetY, offsetZ));
        packet.setRotation(new Vec3(rotationX, rotationY, rotationZ));
        packet.setScale(new Vec3(scaleX, scaleY, scaleZ));
        packet.setDelay(Math.max(0, delay));
        packet.setForcedDeath(forcedDeath);
        packet.setAllowMulti(allowMulti);
        packet.setCheckState(checkState);
        PhotonNetworking.NETWORK.sendToPlayer(packet, viewer);
    }

    /**
     * A blank fx leaves the packet's location unset, and the packet is still sent to all clients
     * for the anchor.
     */
    public static void photonRemoveEntity(Entity anchor, String fx, boolean force) {
        if (anchor == null)
            return;
        RemoveEntityEffectCommand packet = new RemoveEntityEffectCommand();
        packet.setEntities(List.of(anchor));
        packet.setForce(force);
        ResourceLocation location = fxLocation(fx);
        if (location != null)
            packet.setLocation(location);
        PhotonNetworking.NETWORK.sendToAll(packet);
    }

    /**
     * Sends nothing when no viewer player can be resolved or the fx name is blank.
     */
    public static void photonRemoveBlockForViewer(Entity viewerContext, Vec3 point, String fx, boolean force) {
        ServerPlayer viewer = photonViewer(viewerContext);
        ResourceLocation location = fxLocation(fx);
        if (viewer == null || point == null || location == null)
            return;
        RemoveBlockEffectCommand packet = new RemoveBlockEffectCommand();
        packet.setForce(force);
        packet.setLocation(location);
        // The packet's position is written reflectively.
        try {
            // If the declared field cannot be found or written, the method returns without
            // sending, so a packet with no position never goes out.
            Field field = RemoveBlockEffectCommand.class.getDeclaredField("pos");
            field.setAccessible(true);
            field.set(packet, BlockPos.m_274446_(point));
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return;
        }
        PhotonNetworking.NETWORK.sendToPlayer(packet, viewer);
    }

    /**
     * The field name "CursedEnegry" is used as it stands, both for the reflective read and for the
     * command fallback; a non-numeric result parses to 0.
     */
    public static double readCE(Entity entity) {
        Object value = readBaseField(entity, "CursedEnegry");
        return value instanceof Number n ? n.doubleValue()
                : parseDouble(runAndCapture(entity, "/zenmevio Datapack ReturnAndPrint @s CursedEnegry"));
    }

    /**
     * Negative targets are raised to 0. When the direct write fails, the change goes through the
     * add command as a delta, e.g. current 40, target 42.37 gives delta 2.37, sent as 2.4.
     */
    public static void setCE(Entity entity, double value) {
        double clean = Math.max(0.0D, value);
        if (writeDouble(entity, "CursedEnegry", clean))
            return;
        double delta = clean - readCE(entity);
        // Deltas of 0.05 or less are not sent, which avoids a command for differences that round1
        // would shrink to almost nothing.
        if (Math.abs(delta) > 0.05D)
            run(entity, "/zenmevio Addon AddCursedEnergy @s " + round1(delta));
    }

    public static double readDouble(Entity entity, String field) {
        Object value = readBaseField(entity, field);
        return value instanceof Number n ? n.doubleValue()
                : parseDouble(runAndCapture(entity, "/zenmevio Datapack ReturnAndPrint @s " + field));
    }

    /**
     * A missing, zero or negative Output reads as 10; otherwise the value is passed to
     * Mth.m_14008_ with bounds 10 and 100.
     */
    public static double readOutput(Entity entity) {
        double output = readDouble(entity, "Output");
        return output <= 0.0D ? 10.0D : Mth.m_14008_(output, 10.0D, 100.0D);
    }

    /**
     * Returns false when the entity has no variables object or the field cannot be set; on success
     * the variables are synced at once.
     */
    public static boolean writeDouble(Entity entity, String field, double value) {
        Object vars = baseVars(entity);
        return vars != null && setBaseField(entity, vars, field, value, true);
    }

    public static boolean writeBool(Entity entity, String field, boolean value) {
        Object vars = baseVars(entity);
        return vars != null && setBaseField(entity, vars, field, value, true);
    }

    /**
     * For each of the 22 slots, decides whether this code manages the slot's chant flow and, if
     * so, writes the expected marker. Aura ability ids 113 to 118 take their marker from
     * markers[id - 113], e.g. id 115 in slot 3 uses markers[2]; a missing or negative entry gives
     * 0.
     */
    public static void syncAuraAbilityChantFlows(Entity entity, int[] markers) {
        if (entity == null || entity.m_9236_().m_5776_())
            return;
        Object vars = baseVars(entity);
        if (vars == null)
            return;
        boolean changed = false;
        // Slots are written with sync off; one syncBaseVars after the loop covers all changed
        // slots.
        for (int slot = 1; slot <= 22; slot++) {
            int abilityId = readIntField(entity, "AbilityNum" + slot);
            int marker = 0;
            boolean managed = false;
            if (abilityId >= 113 && abilityId <= 118) {
                int index = abilityId - 113;
                marker = markers != null && markers.length > index ? Math.max(0, markers[index]) : 0;
                managed = true;
            } else if (entity.getPersistentData().m_128471_("AuraMonsterWroteChantFlow" + slot)) {
                managed = true;
            } else if (slot <= 6 && readIntField(entity, "AbilityChantFlow" + slot) > 0
                    && (abilityId <= 0 || abilityId == 7)) {
                managed = true;
            }
            if (!managed)
                continue;
            // Only differing values are written, so an unchanged loop leaves changed false and
            // skips the sync.
            if (readIntField(entity, "AbilityChantFlow" + slot) != marker) {
                setBaseField(entity, vars, "AbilityChantFlow" + slot, (double) marker, false);
                changed = true;
            }
            // The flag is set only while an aura ability sits in the slot; once the slot has been
            // reset it is removed, so the slot stops being managed.
            if (abilityId >= 113 && abilityId <= 118)
                entity.getPersistentData().m_128379_("AuraMonsterWroteChantFlow" + slot, true);
            else
                entity.getPersistentData().m_128473_("AuraMonsterWroteChantFlow" + slot);
        }
        if (changed)
            syncBaseVars(entity, vars);
    }

    /**
     * A String field is returned after cleanCommandResult; any other value, including a numeric
     * one, falls through to the command output.
     */
    public static String readString(Entity entity, String field) {
        Object value = readBaseField(entity, field);
        return value instanceof String s ? cleanCommandResult(s)
                : runAndCapture(entity, "/zenmevio Datapack ReturnAndPrint @s " + field);
    }

    /**
     * A Boolean is used as is, a number counts as true when its magnitude exceeds 0.0001, and text
     * is read by parseBool; the command fallback runs only when the field cannot be read at all.
     */
    public static boolean readBool(Entity entity, String field) {
        Object value = readBaseField(entity, field);
        if (value instanceof Boolean b)
            return b;
        if (value instanceof Number n)
            return Math.abs(n.doubleValue()) > 0.0001D;
        if (value instanceof String direct)
            return parseBool(direct);
        String s = runAndCapture(entity, "/zenmevio Datapack ReturnAndPrint @s " + field).trim();
        return parseBool(s);
    }

    /**
     * Slots outside 1 to 22 give 0 without reading anything.
     */
    public static int readAbilityNumber(Entity entity, int slot) {
        if (slot < 1 || slot > 22)
            return 0;
        return readIntField(entity, "AbilityNum" + slot);
    }

    /**
     * Numbers are rounded to the nearest int, e.g. 114.6 gives 115; a missing or non-numeric field
     * gives 0.
     */
    private static int readIntField(Entity entity, String field) {
        Object value = readBaseField(entity, field);
        if (value instanceof Number n)
            return (int) Math.round(n.doubleValue());
        return 0;
    }

    public static void startDomainExpansion(Entity caster, Entity center) {
        if (caster == null || center == null || caster.m_9236_().m_5776_())
            return;
        startDomainExpansionAt(caster, center.m_20185_(), center.m_20186_(), center.m_20189_());
    }

    /**
     * Invokes the domain start procedure by reflection with the caster's m_9236_() and the given
     * point; if the class or method cannot be found, nothing happens.
     */
    public static void startDomainExpansionAt(Entity caster, double x, double y, double z) {
        if (caster == null || caster.m_9236_().m_5776_())
            return;
        try {
            Class<?> procedure = Class.forName("zenmevio.procedures.StartDomainExpansionProcedure");
            Method execute = procedure.getMethod("execute", LevelAccessor.class, double.class, double.class,
                    double.class, Entity.class);
            execute.invoke(null, caster.m_9236_(), x, y, z, caster);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
        }
    }

    /**
     * Null strings are stored as "" so later reads of these keys always find a string.
     */
    public static void configureDomain(Entity caster, String id, String music, String floor, String wall,
                                       double ceCost) {
        if (caster == null)
            return;
        caster.getPersistentData().m_128359_("DomainID", id == null ? "" : id);
        caster.getPersistentData().m_128359_("DomainMusic", music == null ? "" : music);
        caster.getPersistentData().m_128359_("DomainFloor", floor == null ? "" : floor);
        caster.getPersistentData().m_128359_("DomainWall", wall == null ? "" : wall);
        caster.getPersistentData().m_128347_("DomainCECost", ceCost);
    }

    /**
     * Resets the opening, clashing and force-stop flags and the tick-down counter before a new
     * domain starts.
     */
    public static void clearDomainStartupState(Entity caster) {
        if (caster == null)
            return;
        caster.getPersistentData().m_128379_("DomainOpening", false);
        caster.getPersistentData().m_128379_("DomainClashing", false);
        caster.getPersistentData().m_128379_("forcestopdomain", false);
        caster.getPersistentData().m_128347_("DomainEntityTickDown", 0.0D);
    }

    /**
     * Searches a box built from radius around the caster's position for domain entities that
     * ownsDomain accepts; any reflective or runtime failure reads as no domain.
     */
    public static boolean hasOwnDomain(Entity caster, double radius) {
        if (caster == null || caster.m_9236_().m_5776_())
            return false;
        try {
            Class<?> domainClass = Class.forName("zenmevio.entity.DomainExpansionEntityEntity");
            String owner = caster.m_20149_();
            Vec3 center = caster.m_20182_();
            return !caster.m_9236_().m_6249_(caster,
                    new AABB(center, center).m_82400_(radius),
                    entity -> domainClass.isInstance(entity) && ownsDomain(caster, entity, owner)).isEmpty();
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Uses the same search as hasOwnDomain and passes each match to stabilizeDomain, which claims
     * it for the caster and clears its clashing and tick-down state.
     */
    public static void refreshOwnDomain(Entity caster, double radius) {
        if (caster == null || caster.m_9236_().m_5776_())
            return;
        try {
            Class<?> domainClass = Class.forName("zenmevio.entity.DomainExpansionEntityEntity");
            String owner = caster.m_20149_();
            Vec3 center = caster.m_20182_();
            for (Entity domain : caster.m_9236_().m_6249_(caster,
                    new AABB(center, center).m_82400_(radius),
                    entity -> domainClass.isInstance(entity) && ownsDomain(caster, entity, owner)))
                stabilizeDomain(caster, domain, owner);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }
    }

    /**
     * Uses a fixed radius of 51. The domain is stabilized first, then the start procedure is
     * invoked at the caster's position while the caster's domain is present.
     */
    public static void closeOwnDomain(Entity caster) {
        if (!hasOwnDomain(caster, 51.0D))
            return;
        refreshOwnDomain(caster, 51.0D);
        startDomainExpansionAt(caster, caster.m_20185_(), caster.m_20186_(), caster.m_20189_());
    }

    public static void closeAlShamakDomain(Entity orb) {
        // A shadow orb in mode "AL" searches a wider box, at least 64 or its stored radius plus
        // 40, e.g. radius 30 gives 70. It matches domains only through strictOwnsDomain, so other
        // owners' domains are never claimed.
        if (orb instanceof ShadowOrbEntity shadowOrb && "AL".equals(shadowOrb.getMode())) {
            double radius = Math.max(64.0D, shadowOrb.getPersistentData().m_128459_("AuraAlShamakRadius") + 40.0D);
            if (!hasStrictOwnDomain(orb, radius))
                return;
            refreshStrictOwnDomain(orb, radius);
            startDomainExpansionAt(orb, orb.m_20185_(), orb.m_20186_(), orb.m_20189_());
            return;
        }
        // Any other entity, including an orb in another mode, uses the general path with radius
        // 51.
        closeOwnDomain(orb);
    }

    /**
     * A domain whose CurrentDomainOwner equals the caster's id matches. One owned by someone else
     * matches only for an "AL" orb that is not closing, when that owner cannot be found on the
     * server and the domain is within isAlShamakDomain range. A domain with no owner matches when
     * it is within that range.
     */
    private static boolean ownsDomain(Entity caster, Entity domain, String owner) {
        if (domain == null)
            return false;
        String currentOwner = domain.getPersistentData().m_128461_("CurrentDomainOwner");
        if (owner.equals(currentOwner))
            return true;
        if (currentOwner != null && !currentOwner.isEmpty()) {
            return caster instanceof ShadowOrbEntity orb
                    && "AL".equals(orb.getMode())
                    && !orb.isAlShamakClosing()
                    && missingDomainOwner(domain, currentOwner)
                    && isAlShamakDomain(caster, domain);
        }
        return isAlShamakDomain(caster, domain);
    }

    /**
     * An owner string that is not a valid UUID, or a domain outside a ServerLevel, counts as not
     * missing, so such domains are not taken over.
     */
    private static boolean missingDomainOwner(Entity domain, String owner) {
        if (domain == null || owner == null || owner.isEmpty())
            return false;
        try {
            return domain.m_9236_() instanceof ServerLevel server && server.m_8791_(UUID.fromString(owner)) == null;
        } catch (IllegalArgumentException ignored) {
            return false;
        }
    }

    /**
     * Same search as hasOwnDomain, but matches only by the owner id or the stored orb id, with no
     * range or missing-owner rules.
     */
    private static boolean hasStrictOwnDomain(Entity caster, double radius) {
        if (caster == null || caster.m_9236_().m_5776_())
            return false;
        try {
            Class<?> domainClass = Class.forName("zenmevio.entity.DomainExpansionEntityEntity");
            String owner = caster.m_20149_();
            Vec3 center = caster.m_20182_();
            return !caster.m_9236_().m_6249_(caster,
                    new AABB(center, center).m_82400_(radius),
                    entity -> domainClass.isInstance(entity) && strictOwnsDomain(entity, owner)).isEmpty();
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return false;
        }
    }

    private static void refreshStrictOwnDomain(Entity caster, double radius) {
        if (caster == null || caster.m_9236_().m_5776_())
            return;
        try {
            Class<?> domainClass = Class.forName("zenmevio.entity.DomainExpansionEntityEntity");
            String owner = caster.m_20149_();
            Vec3 center = caster.m_20182_();
            for (Entity domain : caster.m_9236_().m_6249_(caster,
                    new AABB(center, center).m_82400_(radius),
                    entity -> domainClass.isInstance(entity) && strictOwnsDomain(entity, owner)))
                stabilizeDomain(caster, domain, owner);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }
    }

    /**
     * Accepts the domain when either CurrentDomainOwner or AuraAlShamakOrbUUID equals the owner; a
     * null or empty owner never matches.
     */
    private static boolean strictOwnsDomain(Entity domain, String owner) {
        if (domain == null || owner == null || owner.isEmpty())
            return false;
        return owner.equals(domain.getPersistentData().m_128461_("CurrentDomainOwner"))
                || owner.equals(domain.getPersistentData().m_128461_("AuraAlShamakOrbUUID"));
    }

    private static boolean isAlShamakDomain(Entity caster, Entity domain) {
        if (!(caster instanceof ShadowOrbEntity orb) || !"AL".equals(orb.getMode()) || domain == null)
            return false;
        // Range is at least 24 or the orb's stored radius plus 8, compared with m_20280_ against
        // its square, e.g. stored radius 30 gives 38 and a limit of 1444.
        double radius = Math.max(24.0D, orb.getPersistentData().m_128459_("AuraAlShamakRadius") + 8.0D);
        return domain.m_20280_(orb) <= radius * radius;
    }

    /**
     * Writes the owner into the domain, and for an "AL" orb also the orb id, so later
     * strictOwnsDomain checks find it.
     */
    private static void stabilizeDomain(Entity caster, Entity domain, String owner) {
        domain.getPersistentData().m_128359_("CurrentDomainOwner", owner);
        if (caster instanceof ShadowOrbEntity orb && "AL".equals(orb.getMode()))
            domain.getPersistentData().m_128359_("AuraAlShamakOrbUUID", owner);
        // While the caster is closing, forcestopdomain is left as it is; only tick-down and the
        // clashing and opening flags are cleared.
        if (caster.getPersistentData().m_128471_("AuraAlShamakClosing")) {
            domain.getPersistentData().m_128347_("DomainEntityTickDown", 0.0D);
            domain.getPersistentData().m_128379_("DomainClashing", false);
            caster.getPersistentData().m_128379_("DomainClashing", false);
            caster.getPersistentData().m_128379_("DomainOpening", false);
            return;
        }
        domain.getPersistentData().m_128347_("DomainEntityTickDown", 0.0D);
        domain.getPersistentData().m_128379_("forcestopdomain", false);
        domain.getPersistentData().m_128379_("DomainClashing", false);
        caster.getPersistentData().m_128379_("DomainClashing", false);
        caster.getPersistentData().m_128379_("DomainOpening", false);
    }

    /**
     * Always goes through the add command with a negative amount; amounts of 0 or less do nothing.
     * Small amounts round to 0.0, e.g. 0.04 sends -0.0.
     */
    public static void drainCE(Entity entity, double amount) {
        if (amount <= 0.0D)
            return;
        run(entity, "/zenmevio Addon AddCursedEnergy @s -" + round1(amount));
    }

    /**
     * Only LivingEntity instances are refreshed; if the procedure method could not be found,
     * nothing happens.
     */
    public static void refreshDamageValues(Entity entity) {
        if (!(entity instanceof LivingEntity) || entity.m_9236_().m_5776_())
            return;
        try {
            Method method = damageValuesMethod();
            if (method != null)
                method.invoke(null, entity.m_9236_(), entity);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }
    }

    private static Method damageValuesMethod() {
        if (damageValuesLookupDone)
            return damageValuesMethod;
        damageValuesLookupDone = true;
        try {
            Class<?> procedure = Class.forName("zenmevio.procedures.DamageValuesRegisterProcedure");
            damageValuesMethod = procedure.getMethod("execute", LevelAccessor.class, Entity.class);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            damageValuesMethod = null;
        }
        return damageValuesMethod;
    }

    /**
     * Zero or negative ticks, a non-living entity or an effect missing from the registry do
     * nothing. Otherwise the effect is applied at amplifier 0, not ambient, with no particles and
     * no icon.
     */
    public static void stopCursedEnergyRegen(Entity entity, int ticks) {
        if (!(entity instanceof LivingEntity living) || ticks <= 0 || entity.m_9236_().m_5776_())
            return;
        MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(
                new ResourceLocation("zenmevio", "stop_cursed_energy_regen"));
        if (effect != null)
            living.m_7292_(new MobEffectInstance(effect, ticks, 0, false, false, false));
    }

    /**
     * Sends the cooldown command with no slot, so it applies to whatever slot the command itself
     * targets; negative seconds become 0.
     */
    public static void setCooldown(Entity entity, int seconds) {
        run(entity, "/zenmevio Addon SetCooldown " + Math.max(0, seconds));
    }

    /**
     * The slot is clamped to 1 to 6 and turned into ability id 112 + slot, e.g. 9 becomes 6 and id
     * 118. The cooldown field of the slot bound to that ability is read, and a non-numeric value
     * gives 0.
     */
    public static double readCooldownLocal(Entity entity, int slot) {
        if (entity == null)
            return 0.0D;
        int abilitySlot = boundSlotForAbility(entity, 112 + Math.max(1, Math.min(6, slot)));
        Object value = readBaseField(entity, "abilitycooldown" + abilitySlot);
        return value instanceof Number n ? n.doubleValue() : 0.0D;
    }

    /**
     * AuraMoveCooldowns.setCurrent gets the first chance; only when it returns false is the base
     * cooldown written directly.
     */
    public static void setCooldown(Entity entity, int slot, int seconds) {
        if (AuraMoveCooldowns.setCurrent(entity, slot, seconds))
            return;
        setCooldownRaw(entity, slot, seconds);
    }

    /**
     * Writes one aura slot's cooldown into the bound ability slot. Without a variables object it
     * falls back to the plain command. With the NoCooldown setting on, positive cooldowns are
     * skipped, while 0 is still written.
     */
    public static void setCooldownRaw(Entity entity, int slot, int seconds) {
        if (entity == null || entity.m_9236_().m_5776_())
            return;
        int cooldown = Math.max(0, seconds);
        int abilitySlot = boundSlotForAbility(entity, 112 + Math.max(1, Math.min(6, slot)));
        Object vars = baseVars(entity);
        if (vars == null) {
            setCooldown(entity, cooldown);
            return;
        }
        if (cooldown > 0 && baseNoCooldown(entity))
            return;
        // A successful field write is synced immediately and ends the method; the held-slot swap
        // below runs only if the field cannot be set.
        if (setBaseField(entity, vars, "abilitycooldown" + abilitySlot, (double) cooldown, true))
            return;
        // Select the slot temporarily so the command targets it, then restore the held slot.
        Object previous = readBaseField(entity, "AbilityNumHeld");
        boolean swapped = setBaseField(entity, vars, "AbilityNumHeld", (double) abilitySlot, false);
        setCooldown(entity, cooldown);
        // The held slot is restored to its earlier number, or to 0 if it had none, and synced only
        // when the swap itself succeeded.
        if (swapped && previous instanceof Number n)
            setBaseField(entity, vars, "AbilityNumHeld", n.doubleValue(), false);
        else if (swapped)
            setBaseField(entity, vars, "AbilityNumHeld", 0.0D, false);
        if (swapped)
            syncBaseVars(entity, vars);
    }

    /**
     * Sets the cooldown of every ability slot holding an aura ability from one array indexed by
     * aura slot. Without a variables object, each of up to 6 entries is sent as a plain command,
     * and all of them act on the same target.
     */
    public static void setCooldownsRaw(Entity entity, int[] seconds) {
        if (entity == null || entity.m_9236_().m_5776_())
            return;
        Object vars = baseVars(entity);
        if (vars == null) {
            if (seconds != null)
                for (int i = 0; i < Math.min(6, seconds.length); i++)
                    setCooldown(entity, Math.max(0, seconds[i]));
            return;
        }
        boolean noCooldown = baseNoCooldown(entity);
        boolean changed = false;
        for (int slot = 1; slot <= 22; slot++) {
            Object ability = readBaseField(entity, "AbilityNum" + slot);
            if (!(ability instanceof Number abilityNumber))
                continue;
            // Ability id minus 112 gives the aura slot, e.g. slot 5 holding id 114 takes
            // seconds[1]; ids outside 113 to 118 are skipped.
            int auraSlot = (int) Math.round(abilityNumber.doubleValue()) - 112;
            if (auraSlot < 1 || auraSlot > 6)
                continue;
            int value = seconds != null && seconds.length >= auraSlot ? Math.max(0, seconds[auraSlot - 1]) : 0;
            if (value > 0 && noCooldown)
                value = 0;
            Object previous = readBaseField(entity, "abilitycooldown" + slot);
            // Values within 0.0001 of the current one are left alone, so repeated calls with the
            // same array do not trigger a sync.
            if (previous instanceof Number n && Math.abs(n.doubleValue() - value) <= 0.0001D)
                continue;
            setBaseField(entity, vars, "abilitycooldown" + slot, (double) value, false);
            changed = true;
        }
        if (changed)
            syncBaseVars(entity, vars);
    }

    /**
     * Like setCooldownsRaw, but runs without the m_5776_ check, ignores NoCooldown, writes every
     * matching slot even when unchanged, and never syncs.
     */
    public static void setCooldownsRawLocal(Entity entity, int[] seconds) {
        if (entity == null)
            return;
        Object vars = baseVars(entity);
        if (vars == null)
            return;
        for (int slot = 1; slot <= 22; slot++) {
            Object ability = readBaseField(entity, "AbilityNum" + slot);
            if (!(ability instanceof Number abilityNumber))
                continue;
            int auraSlot = (int) Math.round(abilityNumber.doubleValue()) - 112;
            if (auraSlot < 1 || auraSlot > 6)
                continue;
            int value = seconds != null && seconds.length >= auraSlot ? Math.max(0, seconds[auraSlot - 1]) : 0;
            setBaseField(entity, vars, "abilitycooldown" + slot, (double) value, false);
        }
    }

    /**
     * Returns false when the entity's technique is not AuraMonster, so the caller keeps its own
     * cooldown ticking. Otherwise the CooldownTicks counter advances by 1 per call. When it
     * reaches the threshold it resets to 1 and every non-aura cooldown above 0 drops by 1.
     */
    public static boolean tickBaseCooldownsSkippingAura(Entity entity, int threshold) {
        if (!isAuraMonsterTechnique(entity))
            return false;
        Object vars = baseVars(entity);
        if (vars == null)
            return true;
        boolean changed = false;
        double cooldownTicks = 0.0D;
        Object tickValue = readBaseField(entity, "CooldownTicks");
        if (tickValue instanceof Number n)
            cooldownTicks = n.doubleValue();
        // Because the counter restarts at 1, a threshold of 20 decrements once every 19 calls
        // after the first cycle. A threshold of 1 or less decrements on every call.
        cooldownTicks += 1.0D;
        if (cooldownTicks >= Math.max(1, threshold)) {
            cooldownTicks = 1.0D;
            for (int slot = 1; slot <= 22; slot++) {
                if (isAuraAbilitySlot(entity, slot))
                    continue;
                Object previous = readBaseField(entity, "abilitycooldown" + slot);
                if (previous instanceof Number n && n.doubleValue() > 0.0D) {
                    setBaseField(entity, vars, "abilitycooldown" + slot, n.doubleValue() - 1.0D, false);
                    changed = true;
                }
            }
        }
        // The counter is written on every call even when nothing was decremented, but vars are
        // synced only when a cooldown changed.
        setBaseField(entity, vars, "CooldownTicks", cooldownTicks, false);
        if (changed)
            syncBaseVars(entity, vars);
        return true;
    }

    private static boolean isAuraAbilitySlot(Entity entity, int slot) {
        if (slot < 1 || slot > 22)
            return false;
        Object ability = readBaseField(entity, "AbilityNum" + slot);
        if (!(ability instanceof Number n))
            return false;
        int abilityId = (int) Math.round(n.doubleValue());
        return abilityId >= 113 && abilityId <= 118;
    }

    /**
     * A blank Technique value from the base variables falls back to the local variables'
     * ZenmevioTechnique. Surrounding spaces are ignored in the base value.
     */
    private static boolean isAuraMonsterTechnique(Entity entity) {
        if (entity == null)
            return false;
        String technique = readString(entity, "Technique");
        if (technique == null || technique.trim().isEmpty())
            try {
                return "AuraMonster".equals(AuraMonsterModVariables.get(entity).ZenmevioTechnique);
            } catch (RuntimeException ignored) {
                return false;
            }
        return "AuraMonster".equals(technique.trim());
    }

    /**
     * Stores the held slot under a key built from the ability id, so boundSlotForAbility can find
     * the same slot later even after another slot is selected.
     */
    public static void rememberCurrentAbilitySlot(Entity entity, int abilityId) {
        if (entity == null || abilityId <= 0)
            return;
        int held = currentAbilitySlot(entity);
        if (held >= 1 && held <= 22)
            entity.getPersistentData().m_128405_("AuraMonsterSlotForAbility" + abilityId, held);
    }

    /**
     * Order: the remembered slot if it still matches, then the held slot if it matches, then the
     * first slot whose AbilityNum equals the id, then any in-range held or remembered slot. The
     * last fallback is id minus 112, kept within 1 to 22.
     */
    private static int boundSlotForAbility(Entity entity, int abilityId) {
        Object vars = baseVars(entity);
        if (vars == null)
            return Math.max(1, Math.min(22, abilityId - 112));
        int remembered = entity.getPersistentData().m_128451_("AuraMonsterSlotForAbility" + abilityId);
        if (slotMatchesAbility(entity, remembered, abilityId))
            return remembered;
        int current = currentAbilitySlot(entity);
        if (slotMatchesAbility(entity, current, abilityId))
            return current;
        for (int i = 1; i <= 22; i++) {
            Object value = readBaseField(entity, "AbilityNum" + i);
            if (value instanceof Number n && (int) Math.round(n.doubleValue()) == abilityId)
                return i;
        }
        if (current >= 1 && current <= 22)
            return current;
        if (remembered >= 1 && remembered <= 22)
            return remembered;
        return Math.max(1, Math.min(22, abilityId - 112));
    }

    private static int currentAbilitySlot(Entity entity) {
        Object held = readBaseField(entity, "AbilityNumHeld");
        return held instanceof Number n ? (int) Math.round(n.doubleValue()) : 0;
    }

    /**
     * Slots outside 1 to 22 never match. A slot whose AbilityNum does not read as a Number is
     * accepted as matching.
     */
    private static boolean slotMatchesAbility(Entity entity, int slot, int abilityId) {
        if (slot < 1 || slot > 22)
            return false;
        Object value = readBaseField(entity, "AbilityNum" + slot);
        return !(value instanceof Number) || (int) Math.round(((Number) value).doubleValue()) == abilityId;
    }

    /**
     * Reads the world-level NoCooldown flag by reflection; any failure, including a null entity,
     * reads as false.
     */
    public static boolean baseNoCooldown(Entity entity) {
        try {
            Class<?> mapClass = Class.forName("zenmevio.network.ZenmevioModVariables$MapVariables");
            Method get = mapClass.getMethod("get", LevelAccessor.class);
            Object mapVars = get.invoke(null, entity.m_9236_());
            Field noCooldown = mapClass.getField("NoCooldown");
            return noCooldown.getBoolean(mapVars);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return false;
        }
    }

    /**
     * The command runs as the victim with the attacker's name text inserted as a word and the
     * amount rounded to one decimal place.
     */
    public static void dealInnate(Entity attacker, Entity victim, double amount) {
        if (attacker == null || victim == null || amount <= 0.0D)
            return;
        run(victim, "/zenmevio Addon DealDamageInnate @s " + attacker.m_7755_().getString() + " "
                + round1(amount));
    }

    /**
     * Clears the cast, held-slot and all holding flags, including holdability1 to holdability11,
     * with one sync at the end.
     */
    public static void clearAbility(Entity entity) {
        Object vars = baseVars(entity);
        if (vars == null)
            return;
        setBaseField(entity, vars, "AbilityToCast", 0.0D, false);
        setBaseField(entity, vars, "AbilityNumHeld", 0.0D, false);
        setBaseField(entity, vars, "holdability", false, false);
        for (int i = 1; i <= 11; i++)
            setBaseField(entity, vars, "holdability" + i, false, false);
        syncBaseVars(entity, vars);
    }

    /**
     * Pulls the first number out of free text: characters before it are skipped, and it stops at
     * the first other character after it. A '-' counts only as the first character, and only one
     * dot is kept. So "Value: 12.5 CE" gives 12.5 and "1.2.3" gives 1.2. A lone "-" fails to parse
     * and returns 0.
     */
    private static double parseDouble(String s) {
        if (s == null)
            return 0.0D;
        try {
            String t = s.trim();
            if (t.isEmpty())
                return 0.0D;
            StringBuilder num = new StringBuilder();
            boolean dot = false;
            for (char c : t.toCharArray()) {
                if (c == '-' && num.length() == 0)
                    num.append(c);
                else if (Character.isDigit(c))
                    num.append(c);
                else if (c == '.' && !dot) {
                    num.append(c);
                    dot = true;
                } else if (num.length() > 0)
                    break;
            }
            return num.length() == 0 ? 0.0D : Double.parseDouble(num.toString());
        } catch (Exception ignored) {
            return 0.0D;
        }
    }

    /**
     * Rounds half up to one decimal place, e.g. 2.37 becomes 23.7, then 24, then 2.4.
     */
    private static double round1(double value) {
        return Math.round(value * 10.0D) / 10.0D;
    }

    /**
     * Strips one pair of surrounding double quotes after trimming; a single quote character alone
     * is left as it is.
     */
    private static String cleanCommandResult(String raw) {
        String result = raw == null ? "" : raw.trim();
        if (result.length() >= 2 && result.startsWith("\"") && result.endsWith("\""))
            result = result.substring(1, result.length() - 1);
        return result;
    }

    private static String rootCommand(String command) {
        if (command == null)
            return "";
        String value = command.trim();
        if (value.startsWith("/"))
            value = value.substring(1).trim();
        int space = value.indexOf(' ');
        return space < 0 ? value : value.substring(0, space);
    }

    /**
     * Blank names give null, which callers treat as nothing to send.
     */
    private static ResourceLocation fxLocation(String fx) {
        if (fx == null || fx.trim().isEmpty())
            return null;
        return ResourceLocation.m_135820_(fx.trim());
    }

    /**
     * Recognises "look", "xrot" and "forward" in any case; anything else, including null, selects
     * NONE. The enum and setter are found by reflection, and if either is missing the packet keeps
     * its default.
     */
    private static void applyPhotonAutoRotate(EntityEffectCommand packet, String value) {
        if (packet == null)
            return;
        String name = switch (value == null ? "" : value.trim().toLowerCase()) {
            case "look" -> "LOOK";
            case "xrot" -> "XROT";
            case "forward" -> "FORWARD";
            default -> "NONE";
        };
        try {
            Class<?> autoRotateClass = Class.forName("com.lowdragmc.photon.client.fx.EntityEffect$AutoRotate");
            Object autoRotate = java.lang.Enum.valueOf(autoRotateClass.asSubclass(java.lang.Enum.class), name);
            Method setAutoRotate = EntityEffectCommand.class.getMethod("setAutoRotate", autoRotateClass);
            setAutoRotate.invoke(packet, autoRotate);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }
    }

    /**
     * A server player is its own viewer. For other entities, AuraOwnerUUID and then AuraVfxOwner
     * are read from persistent data, and the first that parses and resolves to a server player
     * wins. Malformed ids are skipped.
     */
    private static ServerPlayer photonViewer(Entity entity) {
        if (entity instanceof ServerPlayer player)
            return player;
        if (entity == null || !(entity.m_9236_() instanceof ServerLevel server))
            return null;
        for (String key : new String[] { "AuraOwnerUUID", "AuraVfxOwner" }) {
            String uuid = entity.getPersistentData().m_128461_(key);
            if (uuid == null || uuid.isEmpty())
                continue;
            try {
                Entity found = server.m_8791_(UUID.fromString(uuid));
                if (found instanceof ServerPlayer player)
                    return player;
            } catch (IllegalArgumentException ignored) {
            }
        }
        return null;
    }

    /**
     * Returns the variables capability object, or null for a null entity or one without it.
     */
    private static Object baseVars(Entity entity) {
        if (entity == null)
            return null;
        return entity.getCapability(ZenmevioModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
    }

    /**
     * Only public fields are visible through getField; a missing field or any reflective error
     * gives null, which callers treat as unreadable.
     */
    private static Object readBaseField(Entity entity, String fieldName) {
        Object vars = baseVars(entity);
        if (vars == null)
            return null;
        try {
            Field field = vars.getClass().getField(fieldName);
            return field.get(vars);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return null;
        }
    }

    /**
     * Converts the value to the field's declared type before storing it; int and long fields
     * truncate, e.g. 2.7 becomes 2. A number sent to a field of any other type uses setDouble,
     * which fails and returns false. Returns true only when the set succeeded, and syncs only when
     * asked.
     */
    private static boolean setBaseField(Entity entity, Object vars, String fieldName, Object value, boolean sync) {
        try {
            Field field = vars.getClass().getField(fieldName);
            Class<?> fieldType = field.getType();
            if (value instanceof Boolean b) {
                if (fieldType == boolean.class)
                    field.setBoolean(vars, b);
                else
                    field.set(vars, b);
            } else if (value instanceof Number n) {
                if (fieldType == float.class)
                    field.setFloat(vars, n.floatValue());
                else if (fieldType == int.class)
                    field.setInt(vars, n.intValue());
                else if (fieldType == long.class)
                    field.setLong(vars, n.longValue());
                else if (fieldType == double.class)
                    field.setDouble(vars, n.doubleValue());
                else if (fieldType == Float.class)
                    field.set(vars, n.floatValue());
                else if (fieldType == Integer.class)
                    field.set(vars, n.intValue());
                else if (fieldType == Long.class)
                    field.set(vars, n.longValue());
                else if (fieldType == Double.class)
                    field.set(vars, n.doubleValue());
                else
                    field.setDouble(vars, n.doubleValue());
            } else {
                field.set(vars, value);
            }
            if (sync)
                syncBaseVars(entity, vars);
            return true;
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Calls syncPlayerVariables(Entity) on the variables object by reflection; if the method is
     * missing, the change stays unsynced.
     */
    private static void syncBaseVars(Entity entity, Object vars) {
        try {
            Method sync = vars.getClass().getMethod("syncPlayerVariables", Entity.class);
            sync.invoke(vars, entity);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }
    }

    /**
     * Only "true" in any case, "1" or "1.0" count as true after trimming; null and all other text
     * give false.
     */
    private static boolean parseBool(String value) {
        String s = value == null ? "" : value.trim();
        return s.equalsIgnoreCase("true") || s.equals("1") || s.equals("1.0");
    }
}
