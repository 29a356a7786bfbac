package com.zenmevio.auramonster.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Sound events, plus ids of vanilla sounds that can be played by string
 * via {@link #play(Entity, String, SoundSource, float, float)}.
 */
@SuppressWarnings("unused")
public class AuraMonsterModSounds {

    /**
     * Namespace shared with the mod's sounds.json; each registered path needs an entry there to be
     * audible.
     */
    public static final DeferredRegister<SoundEvent> REGISTRY =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "aura_monster_ct");

    public static final RegistryObject<SoundEvent> RBD_DEATH_CHIME = register("rbd_death_chime");
    public static final RegistryObject<SoundEvent> RBD_ALT_DEATH_CHIME = register("rbd_alt_death_chime");
    public static final RegistryObject<SoundEvent> AISHITERU = register("aishiteru");

    public static final RegistryObject<SoundEvent> BEAKO_SUMMON = register("beako_summon");

    /**
     * Paths need not match field names: this one is beakosubaru2, and string lookups through play
     * must use the path.
     */
    public static final RegistryObject<SoundEvent> BEAKO_SUBARU_2 = register("beakosubaru2");

    public static final RegistryObject<SoundEvent> I_AM_NATSUKI_SUBARU = register("iamnatsukisubaru");

    public static final RegistryObject<SoundEvent> ELMINYA = register("elminya");

    public static final RegistryObject<SoundEvent> ULMINYA = register("ulminya");

    public static final RegistryObject<SoundEvent> BEAKO_PREPARE = register("beakoprepare");

    /** Styx Helix intro. */
    public static final RegistryObject<SoundEvent> STYX_HELIX_INTRO = register("styx_helix_intro");

    /** Styx Helix loop. */
    public static final RegistryObject<SoundEvent> STYX_HELIX_LOOP = register("styx_helix_loop");

    public static final RegistryObject<SoundEvent> PHONK_STAIRS_LOOP = register("phonk_stairs_loop");

    public static final RegistryObject<SoundEvent> LONGERSHOT = register("longershot");

    public static final RegistryObject<SoundEvent> REDO = register("redo");

    public static final RegistryObject<SoundEvent> SILENCE = register("silence");

    /** UI open / close sounds. */
    public static final RegistryObject<SoundEvent> UI_OPEN = register("ui_open");
    public static final RegistryObject<SoundEvent> UI_CLOSE = register("ui_close");

    /** UI select and cursor move sounds. */
    public static final RegistryObject<SoundEvent> UI_SELECT = register("ui_select");
    public static final RegistryObject<SoundEvent> UI_CURSOR = register("ui_cursor");

    /** UI tab switch sound. */
    public static final RegistryObject<SoundEvent> UI_TAB = register("ui_tab");

    /** Vanilla amethyst chime. */
    public static final String AMETHYST_CHIME = "block.amethyst_block.chime";
    /** Vanilla anvil place. */
    public static final String ANVIL_PLACE = "block.anvil.place";
    /** Vanilla Nether-portal ambient drone. */
    public static final String PORTAL_AMBIENT = "block.portal.ambient";
    /** Vanilla arrow shoot. */
    public static final String ARROW_SHOOT = "entity.arrow.shoot";
    /** Vanilla generic hurt. */
    public static final String GENERIC_HURT = "entity.generic.hurt";
    /** Vanilla guardian attack. */
    public static final String GUARDIAN_ATTACK = "entity.guardian.attack";
    /** Vanilla rabbit sounds. */
    public static final String RABBIT_AMBIENT = "entity.rabbit.ambient";
    public static final String RABBIT_JUMP    = "entity.rabbit.jump";
    /** Vanilla totem use. */
    public static final String TOTEM_USE      = "item.totem.use";

    private static RegistryObject<SoundEvent> register(String name) {
        // The sound id is built from the same path it registers under, so registry name and sound
        // id cannot drift apart.
        return REGISTRY.register(name, () -> SoundEvent.m_262824_(new ResourceLocation("aura_monster_ct", name)));
    }

    /**
     * Must be called once with the mod event bus; until then every RegistryObject here is empty
     * and get() throws.
     */
    public static void register(IEventBus bus) {
        REGISTRY.register(bus);
    }

    /**
     * Plays the sound with the given id at the entity's position for all
     * nearby players. Does nothing for a null entity or an unknown id.
     */
    public static void play(Entity entity, String id, SoundSource source, float volume, float pitch) {
        if (entity == null) return;
        Level level = entity.m_9236_();
        play(level, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), id, source, volume, pitch);
    }

    /** Plays the sound with the given id at a position for all nearby players. */
    public static void play(Level level, double x, double y, double z, String id, SoundSource source, float volume, float pitch) {
        if (level == null) return;
        SoundEvent ev = resolve(id);
        if (ev == null) return;
        level.m_6263_(null, x, y, z, ev, source, volume, pitch);
    }

    private static SoundEvent resolve(String id) {
        // An id without a namespace resolves under minecraft, so "entity.arrow.shoot" becomes
        // minecraft:entity.arrow.shoot; mod sounds need the prefix, as in "aura_monster_ct:redo".
        try {
            // ResourceLocation throws on characters outside its allowed set, such as uppercase in
            // "Entity.Arrow.Shoot"; that becomes null, so play does nothing.
            return ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation(id));
        } catch (RuntimeException ignored) {
            // Bad resource location string
            return null;
        }
    }
}
