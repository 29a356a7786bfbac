/*
 * Holds a fixed registry of named balance settings, each numeric or text, and keeps it in step
 * with a pretty-printed JSON file in the Forge config directory. Numeric settings also carry a
 * category, label, default, min, max and step. The static block registers every setting in a set
 * order. The first public call runs ensureLoaded, which reads the file, decides for each key
 * whether the stored value was a user edit or only an old default, and writes the file back.
 * Getters read the in-memory values; set and setText change them and mark them edited, while
 * apply, resetAll and resetKeys change them and then save. All public methods synchronize on the
 * class, and the private helpers that touch the map, the edited set and the loaded flag are
 * reached only from those methods or from the static initializer.
 */
package com.zenmevio.auramonster.balance;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Static-only holder: the private constructor blocks instances, and every public read or write
 * first triggers the one-time load from disk.
 */
public final class AuraBalance {
    /**
     * One shared Gson instance parses the file in ensureLoaded and renders it in save; pretty
     * printing writes the object indented, one property per line.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Every registered setting, keyed by its full dotted key. LinkedHashMap keeps registration
     * order, which is the order entries() returns and save writes, and putting a new value under
     * an existing key keeps that key's place.
     */
    private static final LinkedHashMap<String, DanielBalanceEntry> VALUES = new LinkedHashMap<>();
    /**
     * Keys the user has changed, written to the file's _edited section so a later load keeps those
     * values even if a code default changes. set and setText add a key here even when the new
     * value equals its default.
     */
    private static final Set<String> EDITED = new HashSet<>();
    /**
     * False until the first load, and again for the moment reload clears it; ensureLoaded sets it
     * to true before touching the file.
     */
    private static boolean loaded;

    static {
        // Registration order here fixes the order of entries() and of the saved file. Each add
        // call gives the key, category, label, default, min, max and step; the default is stored
        // as written, without clamping or snapping to the step.
        add("scaling.innate_damage_boost", "0 global scaling", "innate damage boost scale", 1.0, 0.0, 20.0, 0.05);
        add("beako.summon_cost", "1 summon beako", "summon ce cost", 100.0, 0.0, 5000.0, 10.0);
        // Registers beako.cost_output_scaling in the same category, with default 0, range 0 to 500
        // and step 0.5.
        addCostOutput("beako", "1 summon beako");
        add("beako.summon_cooldown", "1 summon beako", "summon cooldown seconds", 2.0, 0.0, 300.0, 1.0);
        add("beako.dismiss_base_cooldown", "1 summon beako", "dismiss base cooldown seconds", 3.0, 0.0, 300.0, 1.0);
        add("beako.death_cooldown", "1 summon beako", "death cooldown seconds", 30.0, 0.0, 300.0, 1.0);
        add("subaru_pose.cost", "1 subaru natsuki", "ce cost", 100.0, 0.0, 5000.0, 10.0);
        addCostOutput("subaru_pose", "1 subaru natsuki");
        // The default evaluates once at class init to 20 × 25 = 500, inside the 20 to 1200 range.
        add("subaru_pose.duration_ticks", "1 subaru natsuki", "buff duration ticks", 20.0 * 25.0, 20.0, 1200.0, 5.0);
        // Text settings hold a string default and no range. getText reads them; set ignores them,
        // and only setText can change them.
        addText("subaru_pose.effects", "1 subaru natsuki", "effect ids with amps", "minecraft:luck=4,minecraft:resistance=0");
        // Toggles are numbers ranged 0 to 1 with step 1, so any value passed through withValue
        // snaps to 0 or 1; for example 0.6 clamps to 0.6, then 0.6 / 1 rounds to 1.
        add("subaru_pose.show_effect_particles", "1 subaru natsuki", "show effect particles", 0.0, 0.0, 1.0, 1.0);
        add("beako.health", "beako passive", "beako max health", 90.0, 1.0, 1000.0, 1.0);
        add("beako.gospel_health_bonus", "beako passive", "gospel health bonus", 10.0, 0.0, 1000.0, 1.0);
        add("beako.gospel_health_cap_multiplier", "beako passive", "gospel health cap multiplier", 2.0, 0.0, 20.0, 0.25);
        add("beako.armor", "beako passive", "beako armor", 70.0, 0.0, 200.0, 1.0);
        add("beako.toughness", "beako passive", "beako armor toughness", 25.0, 0.0, 100.0, 1.0);
        add("beako.zap_damage", "beako passive", "zap damage", 3.0, 0.0, 200.0, 0.5);
        add("beako.zap_interval_ticks", "beako passive", "zap interval ticks", 30.0, 1.0, 400.0, 1.0);
        add("beako.zap_range", "beako passive", "zap range", 9.0, 1.0, 80.0, 0.5);
        add("rct.continuous_heal_scale", "beako rct", "continuous heal scale", 2.0, 0.0, 20.0, 0.05);
        add("rct.continuous_ce_cost", "beako rct", "continuous ce cost scale", 1.2, 0.0, 20.0, 0.05);
        add("rct.burst_heal_scale", "beako rct", "burst heal scale", 1.7, 0.0, 20.0, 0.05);
        add("rct.burst_ce_cost", "beako rct", "burst ce cost scale", 1.2, 0.0, 20.0, 0.05);
        add("rct.giving_heal_scale", "beako rct", "giving heal scale", 1.9, 0.0, 20.0, 0.05);
        add("rct.giving_ce_cost", "beako rct", "giving ce cost scale", 1.2, 0.0, 20.0, 0.05);
        add("rct.giving_range", "beako rct", "giving range", 18.0, 1.0, 80.0, 0.5);
        add("rct.giving_ray_width", "beako rct", "giving ray width", 1.2, 0.0, 8.0, 0.05);
        add("rct.giving_cone_degrees", "beako rct", "giving cone half-angle", 14.0, 0.0, 60.0, 1.0);
        add("rct.giving_sticky_ticks", "beako rct", "giving sticky ticks", 80.0, 0.0, 240.0, 1.0);
        add("pocket.enabled", "beako pocket", "pocket door enabled", 1.0, 0.0, 1.0, 1.0);
        add("pocket.mobile_base", "beako pocket", "save room contents", 1.0, 0.0, 1.0, 1.0);
        add("pocket.allow_block_editing", "beako pocket", "allow block editing", 1.0, 0.0, 1.0, 1.0);
        add("pocket.allow_fluids", "beako pocket", "allow fluids", 1.0, 0.0, 1.0, 1.0);
        add("pocket.allow_explosions", "beako pocket", "allow explosions", 1.0, 0.0, 1.0, 1.0);
        add("pocket.block_mob_spawns", "beako pocket", "block mob spawns", 0.0, 0.0, 1.0, 1.0);
        add("pocket.persist_entities", "beako pocket", "save pets and entities", 1.0, 0.0, 1.0, 1.0);
        add("pocket.autosave_ticks", "beako pocket", "autosave ticks", 100.0, 20.0, 2400.0, 20.0);
        add("pocket.flush_autosaves", "beako pocket", "flush autosaves to disk", 1.0, 0.0, 1.0, 1.0);
        add("pocket.max_saved_blocks", "beako pocket", "max saved blocks", 4000.0, 100.0, 10000.0, 100.0);
        add("pocket.max_block_entity_nbt", "beako pocket", "max block entity nbt", 32000.0, 0.0, 200000.0, 500.0);
        add("pocket.max_total_nbt", "beako pocket", "max total block entity nbt", 2000000.0, 0.0, 5000000.0, 10000.0);
        add("pocket.max_saved_entities", "beako pocket", "max saved entities", 24.0, 0.0, 200.0, 1.0);
        add("pocket.max_entity_nbt", "beako pocket", "max entity nbt", 32000.0, 0.0, 250000.0, 500.0);
        add("pocket.max_total_entity_nbt", "beako pocket", "max total entity nbt", 750000.0, 0.0, 5000000.0, 10000.0);
        add("acquisition.random_roll_enabled", "acquisition", "natural and reroll vow enabled", 0.0, 0.0, 1.0, 1.0);
        // 1/12 is stored here unrounded. Once the value goes through withValue it snaps to the
        // 0.001 step: 0.08333 / 0.001 rounds to 83, giving 0.083.
        add("acquisition.random_roll_chance", "acquisition", "aura monster roll chance", 1.0 / 12.0, 0.0, 1.0, 0.001);
        add("forbidden.enabled", "forbidden library", "forbidden library enabled", 1.0, 0.0, 1.0, 1.0);
        add("forbidden.door_enabled", "forbidden library", "structure doors enabled", 1.0, 0.0, 1.0, 1.0);
        add("forbidden.door_chance", "forbidden library", "door chance", 0.0025, 0.0, 1.0, 0.0001);
        add("forbidden.consume_on_open", "forbidden library", "consume door on open", 1.0, 0.0, 1.0, 1.0);
        add("forbidden.block_player_placed_doors", "forbidden library", "block player placed doors", 1.0, 0.0, 1.0, 1.0);
        // A comma-separated list kept as one string. withText trims only the outer ends, so the
        // spaces after commas are kept as written.
        addText("forbidden.allowed_structures", "forbidden library", "allowed structure ids", "minecraft:village_plains, minecraft:village_desert, minecraft:village_savanna, minecraft:village_snowy, minecraft:village_taiga, minecraft:woodland_mansion, minecraft:stronghold");
        add("forbidden.fragment_loot_enabled", "forbidden library", "fragment loot enabled", 1.0, 0.0, 1.0, 1.0);
        add("forbidden.stronghold_library_chance", "forbidden library", "stronghold library chance", 0.001, 0.0, 1.0, 0.0001);
        add("forbidden.end_city_chance", "forbidden library", "end city chance", 0.00075, 0.0, 1.0, 0.0001);
        add("forbidden.ancient_city_chance", "forbidden library", "ancient city chance", 0.00075, 0.0, 1.0, 0.0001);
        add("forbidden.fragments_per_gospel", "forbidden library", "fragments per gospel", 4.0, 1.0, 64.0, 1.0);
        add("ip.cost_base", "2 ip hand", "ce cost base", 500.0, 0.0, 5000.0, 10.0);
        addCostOutput("ip", "2 ip hand");
        add("ip.damage_base", "2 ip hand", "damage base", 5.0, 0.0, 500.0, 0.5);
        add("ip.innate_damage_scaling", "2 ip hand", "innate damage scaling", 1.2, 0.0, 5.0, 0.05);
        add("ip.output_damage_scaling", "2 ip hand", "output damage scaling", 1.2, 0.0, 5.0, 0.05);
        add("ip.chant_damage_scaling", "2 ip hand", "chant damage scaling", 1.05, 0.0, 5.0, 0.05);
        add("ip.cooldown", "2 ip hand", "cooldown seconds", 8.0, 0.0, 300.0, 1.0);
        add("ip.range", "2 ip hand", "hand range", 32.0, 1.0, 80.0, 0.5);
        add("ip.hand_speed", "2 ip hand", "hand speed", 0.72, 0.05, 4.0, 0.01);
        add("ip.hand_lifetime_ticks", "2 ip hand", "hand lifetime ticks", 46.0, 1.0, 400.0, 1.0);
        add("ip.grab_lifetime_ticks", "2 ip hand", "grab lifetime ticks", 100.0, 1.0, 600.0, 1.0);
        addCostOutput("ip.support", "2 ip support");
        add("ip.support_cooldown", "2 ip support", "support cooldown seconds", 8.0, 0.0, 300.0, 1.0);
        add("ip.support_cleanse_enabled", "2 ip support", "support cleanse enabled", 1.0, 0.0, 1.0, 1.0);
        add("ip.support_cleanse_min", "2 ip support", "support cleanse min effects", 1.0, 0.0, 10.0, 1.0);
        add("ip.support_cleanse_max", "2 ip support", "support cleanse max effects", 2.0, 0.0, 10.0, 1.0);
        add("ip.strain_nausea_ticks", "2 ip strain", "nausea hold ticks", 45.0, 0.0, 600.0, 5.0);
        add("ip.strain_weakness_ticks", "2 ip strain", "weakness hold ticks", 70.0, 0.0, 600.0, 5.0);
        add("ip.strain_slowness_ticks", "2 ip strain", "slowness hold ticks", 85.0, 0.0, 600.0, 5.0);
        add("ip.strain_disable_ticks", "2 ip strain", "ability disable hold ticks", 95.0, 0.0, 600.0, 5.0);
        add("ip.squeeze_damage", "2 ip strain", "squeeze damage", 1.0, 0.0, 200.0, 0.25);
        add("ip.squeeze_interval_ticks", "2 ip strain", "squeeze interval ticks", 50.0, 1.0, 200.0, 1.0);
        add("ip.squeeze.innate_damage_scaling", "2 ip strain", "squeeze innate scaling", 1.0, 0.0, 5.0, 0.05);
        add("ip.squeeze.output_damage_scaling", "2 ip strain", "squeeze output scaling", 1.0, 0.0, 5.0, 0.05);
        add("ip.squeeze.chant_damage_scaling", "2 ip strain", "squeeze chant scaling", 1.0, 0.0, 5.0, 0.05);
        add("ip.touch_damage", "2 ip finishers", "touch damage", 5.0, 0.0, 500.0, 0.5);
        add("ip.touch.innate_damage_scaling", "2 ip finishers", "touch innate scaling", 1.2, 0.0, 5.0, 0.05);
        add("ip.touch.output_damage_scaling", "2 ip finishers", "touch output scaling", 1.2, 0.0, 5.0, 0.05);
        add("ip.touch.chant_damage_scaling", "2 ip finishers", "touch chant scaling", 1.0, 0.0, 5.0, 0.05);
        add("ip.punch_damage", "2 ip finishers", "left click finisher damage", 5.0, 0.0, 500.0, 0.5);
        add("ip.punch.innate_damage_scaling", "2 ip finishers", "punch innate scaling", 1.2, 0.0, 5.0, 0.05);
        add("ip.punch.output_damage_scaling", "2 ip finishers", "punch output scaling", 1.2, 0.0, 5.0, 0.05);
        add("ip.punch.chant_damage_scaling", "2 ip finishers", "punch chant scaling", 1.2, 0.0, 5.0, 0.05);
        add("ip.punch_launch", "2 ip finishers", "left click launch strength", 1.80, 0.0, 20.0, 0.05);
        add("ip.punch_lift", "2 ip finishers", "left click upward launch", 0.26, 0.0, 5.0, 0.01);
        add("ip.punch_max_horizontal", "2 ip finishers", "left click max horizontal launch", 2.60, 0.1, 20.0, 0.05);
        add("ip.punch_max_upward", "2 ip finishers", "left click max upward launch", 0.55, 0.0, 5.0, 0.01);
        add("ip.punch_splash_damage", "2 ip finishers", "left click landing splash damage", 12.0, 0.0, 500.0, 0.5);
        add("ip.punch_splash.innate_damage_scaling", "2 ip finishers", "splash innate scaling", 1.0, 0.0, 5.0, 0.05);
        add("ip.punch_splash.output_damage_scaling", "2 ip finishers", "splash output scaling", 1.0, 0.0, 5.0, 0.05);
        add("ip.punch_splash.chant_damage_scaling", "2 ip finishers", "splash chant scaling", 1.0, 0.0, 5.0, 0.05);
        add("ip.punch_splash_radius", "2 ip finishers", "left click landing splash radius", 4.0, 0.0, 24.0, 0.25);
        add("ip.punch_splash_lifetime_ticks", "2 ip finishers", "left click splash watch ticks", 120.0, 1.0, 400.0, 1.0);
        add("ip.finisher_lock_ticks", "2 ip finishers", "finisher input lock ticks", 10.0, 1.0, 40.0, 1.0);
        add("ip.throw_output_scale", "2 ip finishers", "throw output scaling", 0.04, 0.0, 1.0, 0.01);
        add("ip.drag_damage", "2 ip finishers", "right click finisher damage", 7.0, 0.0, 500.0, 0.5);
        add("ip.drag.innate_damage_scaling", "2 ip finishers", "drag innate scaling", 1.0, 0.0, 5.0, 0.05);
        add("ip.drag.output_damage_scaling", "2 ip finishers", "drag output scaling", 1.0, 0.0, 5.0, 0.05);
        add("ip.drag.chant_damage_scaling", "2 ip finishers", "drag chant scaling", 1.0, 0.0, 5.0, 0.05);
        add("ip.drag_stun_seconds", "2 ip finishers", "right click stun seconds", 4.0, 0.0, 60.0, 0.5);
        add("ip.secret_squeeze_damage", "2 ip finishers", "secret squeeze damage", 15.0, 0.0, 800.0, 0.5);
        add("ip.secret_squeeze.innate_damage_scaling", "2 ip finishers", "secret squeeze innate scaling", 1.2, 0.0, 5.0, 0.05);
        add("ip.secret_squeeze.output_damage_scaling", "2 ip finishers", "secret squeeze output scaling", 1.2, 0.0, 5.0, 0.05);
        add("ip.secret_squeeze.chant_damage_scaling", "2 ip finishers", "secret squeeze chant scaling", 1.2, 0.0, 5.0, 0.05);
        add("ip.secret_slam_damage", "2 ip finishers", "secret slam splash damage", 16.0, 0.0, 500.0, 0.5);
        add("ip.secret_slam.innate_damage_scaling", "2 ip finishers", "secret slam innate scaling", 1.0, 0.0, 5.0, 0.05);
        add("ip.secret_slam.output_damage_scaling", "2 ip finishers", "secret slam output scaling", 1.0, 0.0, 5.0, 0.05);
        add("ip.secret_slam.chant_damage_scaling", "2 ip finishers", "secret slam chant scaling", 1.0, 0.0, 5.0, 0.05);
        add("ip.secret_slam_radius", "2 ip finishers", "secret slam splash radius", 4.5, 0.0, 24.0, 0.25);
        add("ip.secret_down_velocity", "2 ip finishers", "secret downward velocity", 2.4, 0.1, 12.0, 0.05);
        add("ip.block_pull_speed", "2 ip block throw", "block pull speed", 1.15, 0.05, 8.0, 0.05);
        add("ip.block_hold_ticks", "2 ip block throw", "block hold ticks", 100.0, 1.0, 600.0, 5.0);
        add("ip.block_throw_speed", "2 ip block throw", "block throw speed", 1.80, 0.05, 12.0, 0.05);
        add("ip.block_throw_lifetime_ticks", "2 ip block throw", "block throw lifetime ticks", 70.0, 1.0, 400.0, 1.0);
        add("ip.block_throw_base_damage", "2 ip block throw", "block throw damage base", 3.0, 0.0, 1000.0, 0.5);
        add("ip.block_throw_damage_per_hardness", "2 ip block throw", "block throw damage hardness scale", 1.5, 0.0, 100.0, 0.25);
        add("ip.block_throw_max_damage", "2 ip block throw", "block throw damage cap", 60.0, 0.0, 2000.0, 1.0);
        add("ip.block_throw_splash_damage_scale", "2 ip block throw", "block impact splash damage scale", 0.45, 0.0, 5.0, 0.05);
        add("ip.block_throw_splash_radius", "2 ip block throw", "block impact splash radius", 3.5, 0.0, 24.0, 0.25);
        add("ip.block_throw.innate_damage_scaling", "2 ip block throw", "block throw innate scaling", 1.5, 0.0, 5.0, 0.05);
        add("ip.block_throw.output_damage_scaling", "2 ip block throw", "block throw output scaling", 1.5, 0.0, 5.0, 0.05);
        add("ip.block_throw.chant_damage_scaling", "2 ip block throw", "block throw chant scaling", 1.05, 0.0, 5.0, 0.05);
        add("ip.flow_cost", "2 ip flow", "flow ce cost", 520.0, 0.0, 5000.0, 10.0);
        addCostOutput("ip.flow", "2 ip flow");
        add("ip.flow_damage", "2 ip flow", "flow shove damage", 18.0, 0.0, 500.0, 0.5);
        add("ip.flow.innate_damage_scaling", "2 ip flow", "flow innate scaling", 1.5, 0.0, 5.0, 0.05);
        add("ip.flow.output_damage_scaling", "2 ip flow", "flow output scaling", 1.5, 0.0, 5.0, 0.05);
        add("ip.flow.chant_damage_scaling", "2 ip flow", "flow chant scaling", 1.0, 0.0, 5.0, 0.05);
        add("ip.flow_hit_radius", "2 ip flow", "flow retarget radius", 3.5, 0.0, 24.0, 0.25);
        add("ip.flow_converge_distance", "2 ip flow", "flow convergence distance", 4.5, 1.0, 18.0, 0.25);
        add("ip.flow_hand_count", "2 ip flow", "flow hand count", 5.0, 1.0, 12.0, 1.0);
        add("ip.flow_windup_ticks", "2 ip flow", "flow windup ticks", 14.0, 1.0, 160.0, 1.0);
        add("ip.flow_impact_delay_ticks", "2 ip flow", "flow impact delay ticks", 2.0, 1.0, 80.0, 1.0);
        add("ip.flow_bend_ticks", "2 ip flow", "flow bend ticks", 5.0, 1.0, 80.0, 1.0);
        add("ip.flow_hand_lifetime_ticks", "2 ip flow", "flow hand lifetime ticks", 28.0, 4.0, 200.0, 1.0);
        add("ip.flow_hand_speed", "2 ip flow", "flow hand speed", 1.35, 0.05, 8.0, 0.05);
        add("ip.flow_hand_spread", "2 ip flow", "flow hand horizontal spread", 1.15, 0.0, 5.0, 0.05);
        add("ip.flow_hand_vertical_spread", "2 ip flow", "flow hand vertical spread", 0.72, 0.0, 5.0, 0.05);
        add("ip.flow_push_strength", "2 ip flow", "flow push strength", 2.35, 0.0, 16.0, 0.05);
        add("ip.flow_push_lift", "2 ip flow", "flow upward push", 0.20, 0.0, 5.0, 0.01);
        add("elminya.cost_base", "2 el minya", "ce cost base", 550.0, 0.0, 5000.0, 10.0);
        addCostOutput("elminya", "2 el minya");
        add("elminya.damage_per_stake_base", "2 el minya", "damage per stake base", 2.0, 0.0, 1000.0, 0.5);
        add("elminya.innate_damage_scaling", "2 el minya", "innate damage scaling", 0.5, 0.0, 5.0, 0.05);
        add("elminya.output_damage_scaling", "2 el minya", "output damage scaling", 0.5, 0.0, 5.0, 0.05);
        add("elminya.chant_damage_scaling", "2 el minya", "chant damage scaling", 0.5, 0.0, 5.0, 0.05);
        add("elminya.damage_boost_scale", "2 el minya", "damage boost scale", 0.08, 0.0, 20.0, 0.01);
        add("elminya.final_damage_multiplier", "2 el minya", "final damage multiplier", 1.0, 0.0, 10.0, 0.05);
        add("elminya.cooldown", "2 el minya", "cooldown seconds", 10.0, 0.0, 300.0, 1.0);
        add("elminya.range", "2 el minya", "range", 28.0, 1.0, 120.0, 0.5);
        add("elminya.min_stakes", "2 el minya", "minimum stake count", 8.0, 1.0, 30.0, 1.0);
        add("elminya.base_stakes", "2 el minya", "base stake count", 20.0, 1.0, 30.0, 1.0);
        add("elminya.stake_output_weight", "2 el minya", "stake output weight", 1.0, 0.0, 10.0, 0.05);
        add("elminya.hit_radius", "2 el minya", "crystal hit radius", 1.0, 0.05, 5.0, 0.05);
        add("elminya.freeze_ticks", "2 el minya", "hit freeze ticks", 10.0, 0.0, 100.0, 1.0);
        add("elminya.gate_start_ticks", "2 el minya", "gate windup ticks", 10.0, 0.0, 200.0, 1.0);
        add("elminya.fire_start_ticks", "2 el minya", "fire windup ticks", 5.0, 0.0, 300.0, 1.0);
        add("flowminya.cost_per_crystal", "2 el minya flow", "ce cost per crystal", 35.0, 0.0, 5000.0, 5.0);
        addCostOutput("flowminya", "2 el minya flow");
        add("flowminya.damage_base", "2 el minya flow", "damage base", 1.5, 0.0, 1000.0, 0.5);
        add("flowminya.innate_damage_scaling", "2 el minya flow", "innate damage scaling", 1.15, 0.0, 5.0, 0.05);
        add("flowminya.output_damage_scaling", "2 el minya flow", "output damage scaling", 1.15, 0.0, 5.0, 0.05);
        add("flowminya.chant_damage_scaling", "2 el minya flow", "chant damage scaling", 2.0, 0.0, 5.0, 0.05);
        add("flowminya.damage_boost_scale", "2 el minya flow", "damage boost scale", 0.05, 0.0, 20.0, 0.01);
        add("flowminya.final_damage_multiplier", "2 el minya flow", "final damage multiplier", 1.0, 0.0, 10.0, 0.05);
        add("flowminya.hit_radius", "2 el minya flow", "crystal hit radius", 1.0, 0.05, 5.0, 0.05);
        add("flowminya.freeze_ticks", "2 el minya flow", "hit freeze ticks", 0.0, 0.0, 100.0, 1.0);
        add("flowminya.range", "2 el minya flow", "range", 30.0, 1.0, 120.0, 0.5);
        add("flowminya.duration_ticks", "2 el minya flow", "max hold ticks", 100.0, 1.0, 600.0, 5.0);
        add("flowminya.interval_ticks", "2 el minya flow", "crystal interval ticks", 5.0, 1.0, 100.0, 1.0);
        add("flowminya.fire_delay_ticks", "2 el minya flow", "fire delay ticks", 0.0, 0.0, 80.0, 1.0);
        add("ulminya.cost_base", "2 ul minya", "ce cost base", 800.0, 0.0, 10000.0, 10.0);
        addCostOutput("ulminya", "2 ul minya");
        add("ulminya.damage_base", "2 ul minya", "damage base", 45.0, 0.0, 1000.0, 1.0);
        add("ulminya.innate_damage_scaling", "2 ul minya", "innate damage scaling", 2.00, 0.0, 5.0, 0.05);
        add("ulminya.output_damage_scaling", "2 ul minya", "output damage scaling", 2.00, 0.0, 5.0, 0.05);
        add("ulminya.chant_damage_scaling", "2 ul minya", "chant damage scaling", 0.00, 0.0, 5.0, 0.05);
        add("ulminya.damage_boost_scale", "2 ul minya", "damage boost scale", 1.0, 0.0, 100.0, 0.25);
        add("ulminya.final_damage_multiplier", "2 ul minya", "final damage multiplier", 1.0, 0.0, 10.0, 0.05);
        add("ulminya.player_min_damage", "2 ul minya", "player minimum damage", 20.0, 0.0, 5000.0, 5.0);
        add("ulminya.mob_min_damage", "2 ul minya", "mob minimum damage", 100.0, 0.0, 5000.0, 5.0);
        add("ulminya.cooldown", "2 ul minya", "cooldown seconds", 60.0, 0.0, 600.0, 1.0);
        add("ulminya.bind_ticks", "2 ul minya", "binding ticks", 90.0, 0.0, 600.0, 1.0);
        add("ulminya.beam_tick", "2 ul minya", "beam tick", 110.0, 0.0, 800.0, 1.0);
        add("ulminya.impact_tick", "2 ul minya", "impact tick", 240.0, 0.0, 800.0, 1.0);
        add("ulminya.end_ticks", "2 ul minya", "end tick", 360.0, 1.0, 1000.0, 1.0);
        add("ulminya.damage_interval_ticks", "2 ul minya", "damage interval ticks", 5.0, 1.0, 100.0, 1.0);
        add("ulminya.survivor_effect_ticks", "2 ul minya", "survivor debuff ticks", 160.0, 0.0, 1200.0, 10.0);
        addText("ulminya.survivor_effects", "2 ul minya", "survivor effect ids with amps", "minecraft:weakness=3,minecraft:slowness=2,minecraft:blindness=1");
        add("ulminya.music_extra_ticks", "2 ul minya", "music extra ticks", 0.0, 0.0, 600.0, 5.0);
        add("ulminya.bind_radius", "2 ul minya", "bind radius", 4.0, 0.0, 40.0, 0.05);
        add("ulminya.shake_radius", "2 ul minya", "screen shake radius", 44.0, 0.0, 96.0, 1.0);
        add("ulminya.shockwave_radius", "2 ul minya", "laser shockwave radius", 16.0, 0.0, 60.0, 0.25);
        add("ulminya.shockwave_blocks", "2 ul minya", "laser shockwave blocks", 86.0, 0.0, 320.0, 1.0);
        add("whip.cost", "3 guiltywhip", "ce cost", 100.0, 0.0, 5000.0, 10.0);
        addCostOutput("whip", "3 guiltywhip");
        add("whip.damage", "3 guiltywhip", "damage", 8.0, 0.0, 500.0, 0.5);
        add("whip.innate_damage_scaling", "3 guiltywhip", "innate damage scaling", 5.0, 0.0, 5.0, 0.05);
        add("whip.output_damage_scaling", "3 guiltywhip", "output damage scaling", 5.0, 0.0, 5.0, 0.05);
        add("whip.chant_damage_scaling", "3 guiltywhip", "chant damage scaling", 1.0, 0.0, 5.0, 0.05);
        add("whip.cooldown", "3 guiltywhip", "cooldown seconds", 6.0, 0.0, 300.0, 1.0);
        add("whip.range", "3 guiltywhip", "range", 28.0, 1.0, 80.0, 0.5);
        add("whip.entity_ray_width", "3 guiltywhip", "entity ray width", 1.05, 0.0, 8.0, 0.05);
        add("whip.entity_cone_degrees", "3 guiltywhip", "entity lock half-angle", 24.0, 0.0, 90.0, 1.0);
        add("whip.block_assist_degrees", "3 guiltywhip", "block assist half-angle", 5.0, 0.0, 20.0, 0.5);
        add("whip.stun_seconds", "3 guiltywhip", "stun seconds", 2.0, 0.0, 60.0, 0.5);
        add("whip.pull_ticks", "3 guiltywhip", "pull ticks", 20.0, 1.0, 200.0, 1.0);
        add("whip.pull_strength", "3 guiltywhip", "pull strength", 0.42, 0.0, 5.0, 0.01);
        add("whip.pull_zip_speed", "3 guiltywhip", "entity pull zip speed", 1.55, 0.0, 10.0, 0.05);
        add("whip.pull_stop_distance", "3 guiltywhip", "entity pull stop distance", 1.35, 0.1, 8.0, 0.05);
        add("whip.flick_strength", "3 guiltywhip", "flick strength", 1.0, 0.0, 10.0, 0.05);
        add("whip.grapple_ticks", "3 guiltywhip", "grapple pull ticks", 300.0, 0.0, 600.0, 1.0);
        add("whip.grapple_lift", "3 guiltywhip", "grapple lift", 0.32, 0.0, 5.0, 0.01);
        add("whip.lunge_strength", "3 guiltywhip", "miss lunge strength", 0.95, 0.0, 10.0, 0.05);
        add("whip.lunge_lift", "3 guiltywhip", "miss lunge lift", 0.22, 0.0, 5.0, 0.01);
        add("whip.swing_slack", "3 guiltywhip", "swing rope slack", 0.25, 0.0, 10.0, 0.05);
        add("whip.swing_damping", "3 guiltywhip", "swing damping", 0.98, 0.0, 1.0, 0.01);
        add("whip.swing_input_strength", "3 guiltywhip", "swing input strength", 0.30, 0.0, 2.0, 0.01);
        add("whip.swing_length_bonus", "3 guiltywhip", "long rope input bonus", 1.15, 0.0, 5.0, 0.01);
        add("whip.swing_lift_strength", "3 guiltywhip", "swing lift strength", 0.08, 0.0, 2.0, 0.01);
        add("whip.swing_constraint_velocity", "3 guiltywhip", "rope max correction", 0.14, 0.0, 3.0, 0.01);
        add("whip.reel_speed", "3 guiltywhip", "reel speed", 0.18, 0.0, 2.0, 0.01);
        add("whip.slack_speed", "3 guiltywhip", "slack speed", 0.22, 0.0, 2.0, 0.01);
        add("whip.reel_min_length", "3 guiltywhip", "minimum rope length", 2.25, 0.5, 16.0, 0.05);
        add("whip.reel_max_length", "3 guiltywhip", "maximum rope length", 36.0, 2.0, 120.0, 0.5);
        add("whip.reel_pull_velocity", "3 guiltywhip", "reel pull velocity", 0.34, 0.0, 4.0, 0.01);
        add("whip.grapple_initial_pull_fraction", "3 guiltywhip", "initial pull fraction", 0.08, 0.0, 1.0, 0.01);
        add("whip.grapple_initial_pull_cap", "3 guiltywhip", "initial pull cap", 0.55, 0.0, 5.0, 0.05);
        add("whip.grapple_jump_assist", "3 guiltywhip", "jump hook assist", 0.04, 0.0, 2.0, 0.01);
        add("whip.grapple_height_momentum", "3 guiltywhip", "height momentum", 0.52, 0.0, 5.0, 0.01);
        add("whip.grapple_height_lift", "3 guiltywhip", "height lift", 0.22, 0.0, 5.0, 0.01);
        add("whip.grapple_height_cap", "3 guiltywhip", "height momentum cap", 14.0, 1.0, 80.0, 0.5);
        add("whip.release_forward", "3 guiltywhip", "release forward boost", 0.10, 0.0, 3.0, 0.01);
        add("whip.release_lift", "3 guiltywhip", "release lift boost", 0.05, 0.0, 3.0, 0.01);
        add("whip.release_speed_bonus", "3 guiltywhip", "release speed carry", 0.06, 0.0, 2.0, 0.01);
        add("whip.recoil_range", "3 guiltywhip recoil", "recoil range", 30.0, 1.0, 120.0, 0.5);
        add("whip.recoil_entity_ray_width", "3 guiltywhip recoil", "recoil entity ray width", 0.75, 0.0, 8.0, 0.05);
        add("whip.recoil_entity_cone_degrees", "3 guiltywhip recoil", "recoil entity lock half-angle", 18.0, 0.0, 90.0, 1.0);
        addCostOutput("whip.recoil", "3 guiltywhip recoil");
        add("whip.recoil_strength", "3 guiltywhip recoil", "recoil strength", 0.95, 0.0, 10.0, 0.05);
        add("whip.recoil_miss_forward", "3 guiltywhip recoil", "miss forward speed", 1.20, 0.0, 10.0, 0.05);
        add("whip.recoil_miss_lift", "3 guiltywhip recoil", "miss upward speed", 0.32, 0.0, 5.0, 0.01);
        add("whip.recoil_hook_multiplier", "3 guiltywhip recoil", "hook pull multiplier", 0.95, 0.0, 5.0, 0.01);
        add("whip.recoil.damage", "3 guiltywhip recoil", "recoil damage", 10.0, 0.0, 500.0, 0.5);
        add("whip.recoil.innate_damage_scaling", "3 guiltywhip recoil", "recoil innate scaling", 1.0, 0.0, 5.0, 0.05);
        add("whip.recoil.output_damage_scaling", "3 guiltywhip recoil", "recoil output scaling", 1.0, 0.0, 5.0, 0.05);
        add("whip.recoil.chant_damage_scaling", "3 guiltywhip recoil", "recoil chant scaling", 1.0, 0.0, 5.0, 0.05);
        add("whip.recoil_lift", "3 guiltywhip recoil", "recoil lift", 0.22, 0.0, 5.0, 0.01);
        add("whip.recoil_pitch_lift", "3 guiltywhip recoil", "recoil pitch lift", 0.45, 0.0, 5.0, 0.01);
        add("whip.recoil_zip_ticks", "3 guiltywhip recoil", "entity zip ticks", 22.0, 1.0, 80.0, 1.0);
        add("whip.recoil_zip_speed", "3 guiltywhip recoil", "entity zip speed", 1.35, 0.0, 10.0, 0.05);
        add("whip.recoil_zip_stop_distance", "3 guiltywhip recoil", "entity zip stop distance", 1.25, 0.1, 8.0, 0.05);
        add("murak.cost", "3 murak", "ce cost", 220.0, 0.0, 5000.0, 10.0);
        addCostOutput("murak", "3 murak");
        add("murak.damage", "3 murak", "damage", 0.0, 0.0, 500.0, 0.5);
        add("murak.innate_damage_scaling", "3 murak", "innate damage scaling", 1.0, 0.0, 5.0, 0.05);
        add("murak.output_damage_scaling", "3 murak", "output damage scaling", 1.0, 0.0, 5.0, 0.05);
        add("murak.chant_damage_scaling", "3 murak", "chant damage scaling", 1.0, 0.0, 5.0, 0.05);
        add("murak.cooldown", "3 murak", "cooldown seconds", 8.0, 0.0, 300.0, 1.0);
        add("murak.range", "3 murak", "range", 16.0, 1.0, 80.0, 0.5);
        add("murak.radius", "3 murak", "area radius", 5.0, 0.0, 40.0, 0.25);
        add("murak.aoe_falloff_per_extra", "3 murak", "aoe falloff per extra target", 0.18, 0.0, 1.0, 0.01);
        add("murak.lift_delay_ticks", "3 murak", "lift delay ticks", 5.0, 0.0, 200.0, 1.0);
        add("murak.levitation_ticks", "3 self murak", "self levitation ticks", 240.0, 1.0, 1200.0, 1.0);
        add("murak.target_levitation_ticks", "3 murak", "target levitation ticks", 80.0, 1.0, 1200.0, 1.0);
        add("murak.levitation_amplifier", "3 murak", "levitation strength", 1.0, 0.0, 8.0, 1.0);
        add("murak.show_levitation_particles", "3 murak", "show levitation particles", 0.0, 0.0, 1.0, 1.0);
        add("murak.chant_levitation_amplifier_bonus", "3 murak", "chant levitation strength bonus", 1.0, 0.0, 8.0, 1.0);
        add("murak.chant_duration_bonus_multiplier", "3 murak", "max chant duration bonus", 0.64, 0.0, 10.0, 0.01);
        add("murak.chant_aoe_falloff_reduction", "3 murak", "chant aoe falloff reduction", 0.25, 0.0, 1.0, 0.01);
        add("murak.mob_lift_multiplier", "3 murak", "mob lift multiplier", 1.25, 0.0, 5.0, 0.05);
        add("murak.shift_counter_multiplier", "3 murak", "shift counter multiplier", 0.7, 0.0, 1.0, 0.01);
        add("murak.nofall_seconds", "3 murak", "no fall seconds", 14.0, 0.0, 120.0, 1.0);
        add("murak.ramp_ticks", "3 murak", "ramp ticks", 21.0, 1.0, 300.0, 1.0);
        add("murak.lift_start_velocity", "3 murak", "lift start velocity", 0.12, 0.0, 3.0, 0.01);
        add("murak.lift_end_velocity", "3 murak", "lift end velocity", 0.50, 0.0, 3.0, 0.01);
        add("murak.self_ce_cost", "3 self murak", "self levitation ce cost", 220.0, 0.0, 5000.0, 10.0);
        addCostOutput("murak.self", "3 self murak");
        add("murak.self_projectile_min_height", "3 self murak", "projectile drop min height", 3.0, 0.0, 80.0, 0.5);
        add("murak.self_projectile_drop_fraction", "3 self murak", "projectile height loss fraction", 0.30, 0.0, 1.0, 0.01);
        add("murak.self_projectile_min_drop", "3 self murak", "projectile minimum drop", 2.0, 0.0, 80.0, 0.5);
        add("murak.self_projectile_max_drop", "3 self murak", "projectile maximum drop", 28.0, 0.0, 256.0, 1.0);
        add("murak.self_projectile_recover_ticks", "3 self murak", "projectile recovery ticks", 18.0, 1.0, 200.0, 1.0);
        add("murak.self_projectile_hit_cooldown_ticks", "3 self murak", "projectile hit cooldown ticks", 8.0, 0.0, 200.0, 1.0);
        add("murak.self_projectile_down_velocity", "3 self murak", "projectile downward velocity", 0.08, 0.0, 2.0, 0.01);
        add("murak.self_projectile_min_down_velocity", "3 self murak", "projectile min downward velocity", 0.45, 0.0, 4.0, 0.05);
        add("murak.self_projectile_max_down_velocity", "3 self murak", "projectile max downward velocity", 1.90, 0.0, 8.0, 0.05);

        add("vita.cost", "3 vita", "ce cost", 250.0, 0.0, 5000.0, 10.0);
        addCostOutput("vita", "3 vita");
        add("vita.cooldown", "3 vita", "cooldown seconds", 15.0, 0.0, 300.0, 1.0);
        add("vita.cooldown_damage_scale", "3 vita", "cooldown per damage dealt", 0.06, 0.0, 10.0, 0.01);
        add("vita.cooldown_max_extra", "3 vita", "max damage cooldown extra", 5.0, 0.0, 300.0, 1.0);
        add("vita.range", "3 vita", "range", 16.0, 1.0, 80.0, 0.5);
        add("vita.radius", "3 vita", "crush radius", 5.0, 0.0, 40.0, 0.25);
        add("vita.aoe_falloff_per_extra", "3 vita", "aoe falloff per extra target", 0.12, 0.0, 1.0, 0.01);
        add("vita.base_damage", "3 vita", "base damage", 8.0, 0.0, 1000.0, 0.1);
        add("vita.innate_damage_scaling", "3 vita", "innate damage scaling", 1.50, 0.0, 5.0, 0.05);
        add("vita.output_damage_scaling", "3 vita", "output damage scaling", 1.50, 0.0, 5.0, 0.05);
        add("vita.chant_damage_scaling", "3 vita", "chant damage scaling", 1.50, 0.0, 5.0, 0.05);
        add("vita.fall_damage_per_block", "3 vita", "fall damage per block", 2.00, 0.0, 100.0, 0.01);
        add("vita.fall_damage_cap", "3 vita", "fall damage cap", 55.0, 0.0, 1000.0, 0.1);
        add("vita.down_velocity", "3 vita", "down velocity", 1.90, 0.0, 10.0, 0.05);
        add("vita.slow_ticks", "3 vita", "slow ticks", 20.0, 0.0, 400.0, 1.0);
        add("vita.pressure_ticks", "3 vita", "pressure ticks", 92.0, 0.0, 800.0, 1.0);
        add("vita.shockwave_min_fall", "3 vita", "shockwave min fall", 8.0, 0.0, 80.0, 0.5);
        add("vita.shockwave_radius_base", "3 vita shockwave", "shockwave radius base", 7.0, 0.0, 80.0, 0.1);
        add("vita.shockwave_radius_per_block", "3 vita shockwave", "shockwave radius per block", 0.42, 0.0, 10.0, 0.01);
        add("vita.shockwave_radius_max", "3 vita shockwave", "shockwave max radius", 18.0, 0.0, 120.0, 0.5);
        add("vita.shockwave_ring_min", "3 vita shockwave", "shockwave min rings", 4.0, 1.0, 20.0, 1.0);
        add("vita.shockwave_ring_max", "3 vita shockwave", "shockwave max rings", 8.0, 1.0, 40.0, 1.0);
        add("vita.shockwave_block_density", "3 vita shockwave", "shockwave block density", 9.5, 0.0, 40.0, 0.1);
        add("vita.shockwave_block_height", "3 vita shockwave", "shockwave block lift height", 1.25, 0.0, 5.0, 0.05);
        add("vita.shockwave_block_scale", "3 vita shockwave", "shockwave block scale", 1.08, 0.1, 5.0, 0.05);

        add("vita.self_min_height", "3 self vita", "self vita min height", 4.0, 0.0, 80.0, 0.5);
        add("shamak.cost", "4 shamak", "ce cost", 500.0, 0.0, 10000.0, 10.0);
        addCostOutput("shamak", "4 shamak");
        add("shamak.cooldown", "4 shamak", "cooldown seconds", 30.0, 0.0, 600.0, 1.0);
        add("shamak.duration_ticks", "4 shamak", "duration ticks", 200.0, 1.0, 2000.0, 5.0);
        add("shamak.radius", "4 shamak", "effect radius", 9.0, 1.0, 80.0, 0.5);
        add("shamak.fullbright_radius", "4 shamak", "fullbright radius", 18.0, 1.0, 120.0, 0.5);
        add("shamak.fog_radius", "4 shamak", "fog visual radius", 18.0, 1.0, 120.0, 0.5);
        add("shamak.disable_seconds", "4 shamak", "initial ability disable seconds", 3.0, 0.0, 60.0, 0.5);
        add("ulshamak.start_cost", "4 ul shamak", "start ce cost", 1000.0, 0.0, 20000.0, 10.0);
        addCostOutput("ulshamak", "4 ul shamak");
        add("ulshamak.drain_per_second", "4 ul shamak", "ce drain per second", 300.0, 0.0, 5000.0, 10.0);
        // Registers ulshamak.drain_output_scaling, the drain counterpart of the cost output entry
        // above, with the same default 0, range 0 to 500 and step 0.5.
        addDrainOutput("ulshamak", "4 ul shamak");
        add("ulshamak.cooldown", "4 ul shamak", "cooldown seconds", 40.0, 0.0, 600.0, 1.0);
        add("ulshamak.warmup_ticks", "4 ul shamak", "warmup ticks", 28.0, 0.0, 400.0, 1.0);
        add("ulshamak.radius", "4 ul shamak", "pull radius", 11.5, 1.0, 80.0, 0.5);
        add("ulshamak.damage", "4 ul shamak", "damage per pulse", 11.0, 0.0, 1000.0, 1.0);
        add("ulshamak.innate_damage_scaling", "4 ul shamak", "innate damage scaling", 5.00, 0.0, 5.0, 0.05);
        add("ulshamak.output_damage_scaling", "4 ul shamak", "output damage scaling", 5.00, 0.0, 5.0, 0.05);
        add("ulshamak.chant_damage_scaling", "4 ul shamak", "chant damage scaling", 1.00, 0.0, 5.0, 0.05);
        add("ulshamak.damage_interval_ticks", "4 ul shamak", "damage interval ticks", 2.0, 1.0, 200.0, 1.0);
        add("ulshamak.damage_distance", "4 ul shamak", "damage distance", 10.0, 0.0, 80.0, 0.5);
        add("ulshamak.caster_barrier_radius", "4 ul shamak", "caster orbit barrier radius", 1.85, 0.0, 8.0, 0.05);
        add("ulshamak.caster_barrier_push", "4 ul shamak", "caster orbit barrier push", 0.34, 0.0, 5.0, 0.01);
        add("ulshamak.block_lift_radius", "4 ul shamak", "visual block lift radius", 12.0, 0.0, 30.0, 0.1);
        add("ulshamak.block_lift_interval", "4 ul shamak", "visual block lift interval", 6.0, 1.0, 80.0, 1.0);
        add("ulshamak.block_lift_count_scale", "4 ul shamak", "visual block lift count scale", 2.7, 0.0, 10.0, 0.1);
        add("ulshamak.block_lift_max_blocks", "4 ul shamak", "visual block lift max blocks", 34.0, 0.0, 100.0, 1.0);
        add("ulshamak.block_lift_height", "4 ul shamak", "visual block lift height", 0.85, 0.0, 5.0, 0.05);
        add("ulshamak.block_lift_scale", "4 ul shamak", "visual block lift scale", 1.05, 0.1, 5.0, 0.05);
        add("cor.mark_range", "5 cor leonis", "mark range", 100.0, 1.0, 500.0, 1.0);
        add("cor.chant_cost", "5 cor leonis", "chant ce cost", 250.0, 0.0, 10000.0, 10.0);
        addCostOutput("cor.chant", "5 cor leonis");
        add("cor.chant_cooldown", "5 cor leonis", "chant cooldown seconds", 15.0, 0.0, 600.0, 1.0);
        add("cor.remove_cooldown", "5 cor leonis", "remove mark cooldown seconds", 10.0, 0.0, 300.0, 1.0);
        add("cor.request_cooldown", "5 cor leonis", "request cooldown seconds", 2.0, 0.0, 60.0, 1.0);
        add("cor.request_ticks", "5 cor leonis", "request lifetime ticks", 600.0, 20.0, 6000.0, 20.0);
        add("emm.start_cost", "5 emm", "minimum ce to start", 300.0, 0.0, 10000.0, 10.0);
        addCostOutput("emm", "5 emm");
        add("emm.drain_per_second", "5 emm", "ce drain per second", 120.0, 0.0, 5000.0, 10.0);
        addDrainOutput("emm", "5 emm");
        add("emm.block_ce_base", "5 emm", "blocked damage base ce", 0.0, 0.0, 5000.0, 5.0);
        add("emm.block_ce_per_damage", "5 emm", "ce per blocked damage", 8.0, 0.0, 1000.0, 0.25);
        add("emm.cooldown", "5 emm", "cooldown seconds", 90.0, 0.0, 600.0, 1.0);
        add("rbd.cost", "6 return by death", "passive ce chunk", 2500.0, 0.0, 20000.0, 10.0);
        addCostOutput("rbd", "6 return by death");
        add("rbd.cooldown_min_seconds", "6 return by death", "min cooldown seconds", 120.0, 0.0, 1800.0, 1.0);
        add("rbd.cooldown_max_seconds", "6 return by death", "max cooldown seconds", 300.0, 0.0, 1800.0, 1.0);
        add("rbd.cooldown_mastery_for_min", "6 return by death", "mastery for min cooldown", 100.0, 1.0, 1000.0, 1.0);
        add("rbd.beako_cooldown", "6 return by death", "beako cooldown seconds", 15.0, 0.0, 600.0, 1.0);
        add("rbd.stun_seconds", "6 return by death", "self stun seconds", 1.0, 0.0, 60.0, 1.0);
        // Both rewind bounds share the 30 to 90 range, so withValue keeps either one inside it
        // whatever the file holds.
        add("rbd.min_rewind_seconds", "6 return by death", "min rewind seconds", 30.0, 30.0, 90.0, 1.0);
        add("rbd.max_rewind_seconds", "6 return by death", "max rewind seconds", 90.0, 30.0, 90.0, 1.0);
        // Older files may hold these taboo.* settings under rbd_chant.* names; savedKey falls back
        // to those names when reading.
        add("taboo.cost", "6 taboo", "ce cost", 1500.0, 0.0, 20000.0, 10.0);
        addCostOutput("taboo", "6 taboo");
        add("taboo.cooldown", "6 taboo", "cooldown seconds", 120.0, 0.0, 1200.0, 1.0);
        add("taboo.range", "6 taboo", "range", 9.5, 1.0, 80.0, 0.5);
        add("taboo.backlash_chance", "6 taboo", "backlash chance", 0.30, 0.0, 1.0, 0.01);
        add("taboo.backlash_chant_reduction", "6 taboo", "backlash chant reduction", 0.05, 0.0, 1.0, 0.01);
        add("taboo.min_damage", "6 taboo", "player minimum true damage", 30.0, 0.0, 1000.0, 1.0);
        add("taboo.health_fraction", "6 taboo", "player missing health fraction", 0.70, 0.0, 10.0, 0.01);
        add("taboo.mob_min_damage", "6 taboo", "mob minimum true damage", 200.0, 0.0, 10000.0, 1.0);
        add("taboo.mob_health_fraction", "6 taboo", "mob missing health fraction", 1.00, 0.0, 10.0, 0.01);
        add("taboo.simple_domain_blocks", "6 taboo", "simple domain blocks taboo", 1.0, 0.0, 1.0, 1.0);
        // The default text is empty. sameText treats null, empty and blank alike, so a saved blank
        // string matches this default.
        addText("taboo.mob_damage_exception_ids", "6 taboo", "mob damage exception ids", "");
        add("taboo.timestop_ticks", "6 taboo", "timestop ticks", 470.0, 1.0, 1200.0, 1.0);
        add("taboo.effects_start_tick", "6 taboo", "effects start tick", 140.0, 0.0, 1200.0, 1.0);
        add("taboo.crush_tick", "6 taboo", "heart crush tick", 401.0, 0.0, 1200.0, 1.0);
        add("taboo.fog_padding", "6 taboo", "fog distance padding", 10.0, 0.0, 120.0, 0.5);
        add("taboo.whisper_converge", "6 taboo", "whispers follow vignette", 1.0, 0.0, 1.0, 1.0);
        add("taboo.vignette_motion", "6 taboo", "vignette whisper motion", 1.0, 0.0, 1.0, 1.0);
        add("alshamak.start_cost", "6 al shamak", "start ce cost", 50.0, 0.0, 10000.0, 10.0);
        addCostOutput("alshamak", "6 al shamak");
        add("alshamak.drain_per_second", "6 al shamak", "ce drain per second", 30.0, 0.0, 5000.0, 10.0);
        addDrainOutput("alshamak", "6 al shamak");
        add("alshamak.drain_per_rabbit_kill", "6 al shamak", "ce drain per rabbit kill", 0.75, 0.0, 1000.0, 0.05);
        add("alshamak.disable_ce_regen", "6 al shamak", "disable ce regen", 1.0, 0.0, 1.0, 1.0);
        add("alshamak.cooldown", "6 al shamak", "cooldown seconds", 90.0, 0.0, 1200.0, 1.0);
        add("alshamak.range", "6 al shamak", "range", 30.0, 1.0, 160.0, 1.0);
        add("alshamak.radius", "6 al shamak", "domain radius", 15.0, 4.0, 80.0, 0.5);
        add("alshamak.open_ticks", "6 al shamak", "buildup ticks", 360.0, 1.0, 2000.0, 5.0);
        add("alshamak.close_ticks", "6 al shamak", "collapse fade ticks", 240.0, 20.0, 1200.0, 5.0);
        add("alshamak.max_orb_lifetime_ticks", "6 al shamak", "max orb lifetime ticks", 12000.0, 20.0, 72000.0, 20.0);
        add("alshamak.restore_blocks_per_tick", "6 al shamak", "collapse blocks per tick", 300.0, 50.0, 2000.0, 25.0);
        add("alshamak.music_fade_ticks", "6 al shamak", "music fade ticks", 60.0, 1.0, 600.0, 5.0);
        add("alshamak.reverse_fog_ticks", "6 al shamak", "reverse fog ticks", 120.0, 1.0, 1200.0, 5.0);
        add("alshamak.reverse_fog_radius", "6 al shamak", "reverse fog radius", 9.0, 1.0, 80.0, 0.5);
        add("alshamak.sound_muffle", "6 al shamak", "snow muffle volume", 0.36, 0.0, 1.0, 0.01);
        // The default evaluates to 20 × 60 = 1200, inside the 20 to 6000 range and on its step of
        // 20.
        add("alshamak.inside_dread_ticks", "6 al shamak", "inside dread ramp ticks", 20.0 * 60.0, 20.0, 6000.0, 20.0);
        add("alshamak.inside_dread_muffle", "6 al shamak", "inside dread muffle", 0.92, 0.0, 1.0, 0.01);
        add("alshamak.inside_music_dread_volume", "6 al shamak", "inside music dread volume", 0.52, 0.0, 1.0, 0.01);
        add("alshamak.rabbit_dread_start_kills", "6 al shamak", "rabbit dread start kills", 50.0, 0.0, 5000.0, 10.0);
        add("alshamak.rabbit_red_start_kills", "6 al shamak", "rabbit red start kills", 30.0, 0.0, 5000.0, 10.0);
        add("alshamak.bloodrain_rabbit_deaths", "6 al shamak", "blood rain rabbit deaths", 150.0, 0.0, 5000.0, 10.0);
        add("alshamak.blood_move_reduction", "6 al shamak", "blood move reduction", 0.30, 0.0, 0.9, 0.01);
        add("alshamak.inside_dread_per_rabbit_kill", "6 al shamak", "dread per rabbit kill", 0.0015, 0.0, 0.25, 0.0005);
        add("alshamak.inside_dread_pitch_drop", "6 al shamak", "inside dread pitch drop", 0.06, 0.0, 0.5, 0.005);
        add("alshamak.inside_dread_pitch_wobble", "6 al shamak", "inside dread pitch wobble", 0.014, 0.0, 0.3, 0.001);
        add("alshamak.outside_audio_radius", "6 al shamak", "outside audio blocks", 72.0, 0.0, 240.0, 1.0);
        add("alshamak.outside_sound_muffle", "6 al shamak", "outside sound muffle", 0.025, 0.0, 1.0, 0.005);
        add("alshamak.outside_music_muffle", "6 al shamak", "outside music muffle", 0.75, 0.0, 1.0, 0.005);
        add("alshamak.outside_rabbit_muffle", "6 al shamak", "outside rabbit muffle", 0.035, 0.0, 1.0, 0.005);
        add("alshamak.death_quiet_ticks", "6 al shamak", "death quiet ticks", 80.0, 0.0, 600.0, 5.0);
        add("alshamak.wall_parallax", "6 al shamak", "wall parallax strength", 1.0, 0.0, 5.0, 0.05);
        add("alshamak.wall_texture_reference_radius", "6 al shamak", "wall texture reference radius", 27.0, 4.0, 120.0, 0.5);
        add("alshamak.empty_end_ticks", "6 al shamak", "empty end ticks", 60.0, 0.0, 400.0, 5.0);
        add("alshamak.stale_ticks", "6 al shamak", "end if stale ticks", 300.0, 20.0, 2000.0, 5.0);
        add("alshamak.rabbit_life_ticks", "6 al shamak", "rabbit life ticks", 600.0, 20.0, 6000.0, 20.0);
        add("alshamak.rabbit_cap_multiplier", "6 al shamak rabbits", "rabbit cap multiplier", 1.0, 0.0, 10.0, 0.1);
        add("alshamak.rabbit_wave_multiplier", "6 al shamak rabbits", "rabbit wave multiplier", 1.0, 0.0, 10.0, 0.1);
        add("alshamak.rabbit_target_base_scale", "6 al shamak rabbits", "target cap base scale", 0.52, 0.0, 5.0, 0.01);
        add("alshamak.rabbit_target_scale", "6 al shamak rabbits", "target cap scale per target", 0.16, 0.0, 5.0, 0.01);
        add("alshamak.rabbit_target_max_scale", "6 al shamak rabbits", "target cap max scale", 1.0, 0.0, 10.0, 0.01);
        add("rabbit.damage", "6 al shamak rabbits", "rabbit bite damage", 8.0, 0.0, 200.0, 0.5);
        add("rabbit.innate_damage_scaling", "6 al shamak rabbits", "rabbit innate scaling", 3.0, 0.0, 5.0, 0.05);
        add("rabbit.output_damage_scaling", "6 al shamak rabbits", "rabbit output scaling", 3.0, 0.0, 5.0, 0.05);
        add("rabbit.chant_damage_scaling", "6 al shamak rabbits", "rabbit chant scaling", 1.0, 0.0, 5.0, 0.05);
        add("rabbit.bite_cooldown_ticks", "6 al shamak rabbits", "bite cooldown ticks", 6.0, 1.0, 100.0, 1.0);
        add("rabbit.speed_start", "6 al shamak rabbits", "starting move speed", 0.65, 0.0, 10.0, 0.05);
        add("rabbit.speed_max", "6 al shamak rabbits", "max move speed", 5.0, 0.0, 10.0, 0.05);
        add("rabbit.speed_ramp_ticks", "6 al shamak rabbits", "speed ramp ticks", 30.0 * 60.0, 1.0, 4000.0, 10.0);
        add("rabbit.path_interval_ticks", "6 al shamak rabbits", "path update interval ticks", 8.0, 1.0, 80.0, 1.0);
        add("rabbit.death_chance_on_bite", "6 al shamak rabbits", "death chance on bite", 0.10, 0.0, 1.0, 0.01);

        add("olshamak.cost", "6 ol shamak", "ce cost", 350.0, 0.0, 10000.0, 10.0);
        addCostOutput("olshamak", "6 ol shamak");
        add("olshamak.disable_ce_regen", "6 ol shamak", "disable ce regen", 1.0, 0.0, 1.0, 1.0);
        add("olshamak.cooldown", "6 ol shamak", "cooldown seconds", 120.0, 0.0, 1200.0, 1.0);
        add("olshamak.duration_ticks", "6 ol shamak", "duration ticks", 20.0 * 45.0, 20.0, 12000.0, 20.0);
        add("olshamak.range", "6 ol shamak", "range", 24.0, 1.0, 120.0, 1.0);
        add("olshamak.rise_height", "6 ol shamak", "slow rise height", 4.25, 0.0, 8.0, 0.05);
        add("olshamak.rise_ticks", "6 ol shamak", "slow rise ticks", 7.5 * 20.0, 1.0, 400.0, 1.0);
        add("olshamak.release_invuln_ticks", "6 ol shamak", "release invuln ticks", 80.0, 0.0, 600.0, 1.0);
        addText("olshamak.break_weapon_ids", "6 ol shamak", "break weapon item ids", "zenmevio:inverted_spearof_heaven, zenmevio:inverted_spear_of_heaven, cursed_fate:inverted_spearof_heaven, cursed_fate:inverted_spear_of_heaven");
    }

    private AuraBalance() {
    }

    /**
     * Returns a new list on each call, in registration order, so callers can keep or reorder it
     * without changing the map; the entry objects in it are the ones the map holds.
     */
    public static synchronized List<DanielBalanceEntry> entries() {
        ensureLoaded();
        return new ArrayList<>(VALUES.values());
    }

    /**
     * Gives the numeric value for a key after the one-time load. An unknown key yields 0.0 rather
     * than an error, so a mistyped key reads as zero.
     */
    public static synchronized double get(String key) {
        ensureLoaded();
        DanielBalanceEntry e = VALUES.get(key);
        return e == null ? 0.0 : e.value();
    }

    /**
     * Same lookup as get, but the caller chooses the result for an unknown key. A known key always
     * returns its stored value, even when that equals the fallback.
     */
    public static synchronized double getOrDefault(String key, double fallback) {
        ensureLoaded();
        DanielBalanceEntry e = VALUES.get(key);
        return e == null ? fallback : e.value();
    }

    /**
     * Gives the stored string for a text setting. An unknown key and a numeric key both yield an
     * empty string, which callers cannot tell apart from a blank value.
     */
    public static synchronized String getText(String key) {
        ensureLoaded();
        DanielBalanceEntry e = VALUES.get(key);
        return e == null || !e.text() ? "" : e.textValue();
    }

    /**
     * Rounds the numeric value with Math.round, where halves go up: 2.5 gives 3 and 2.4 gives 2.
     * An unknown key gives 0. The nested call to get takes the same class lock again, which Java
     * monitors allow.
     */
    public static synchronized int getInt(String key) {
        return (int) Math.round(get(key));
    }

    /**
     * Changes one numeric setting in memory only; nothing reaches the file until apply, resetAll,
     * resetKeys or reload calls save. Unknown keys and text keys are ignored. The value is clamped
     * and snapped by withValue, so beako.zap_range set to 200 becomes 80. The key is marked edited
     * even if the result equals the default.
     */
    public static synchronized void set(String key, double value) {
        ensureLoaded();
        DanielBalanceEntry old = VALUES.get(key);
        if (old == null || old.text()) return;
        VALUES.put(key, withValue(old, value));
        EDITED.add(key);
    }

    /**
     * Text counterpart of set: it ignores unknown and numeric keys, stores the value trimmed (null
     * becomes empty), marks the key edited, and does not save.
     */
    public static synchronized void setText(String key, String value) {
        ensureLoaded();
        DanielBalanceEntry old = VALUES.get(key);
        if (old == null || !old.text()) return;
        VALUES.put(key, withText(old, value));
        EDITED.add(key);
    }

    /**
     * Numeric-only shortcut: passes an immutable empty text map, so only numbers change before the
     * save.
     */
    public static synchronized void apply(Map<String, Double> values) {
        apply(values, Map.of());
    }

    /**
     * Applies a batch through set and setText, numbers first and then text, and writes the file
     * once at the end. Unknown keys and keys of the wrong kind are skipped without error. A null
     * Double in values throws on unboxing when set is called, so earlier entries in the batch stay
     * changed in memory and the save never runs.
     */
    public static synchronized void apply(Map<String, Double> values, Map<String, String> textValues) {
        ensureLoaded();
        for (Map.Entry<String, Double> entry : values.entrySet()) set(entry.getKey(), entry.getValue());
        for (Map.Entry<String, String> entry : textValues.entrySet()) setText(entry.getKey(), entry.getValue());
        save();
    }

    /**
     * Restores every entry to its default, clears the edited set, then saves, so the file's
     * _edited section is written empty.
     */
    public static synchronized void resetAll() {
        ensureLoaded();
        // Iterates a copied list of entries while putting replacements under the same keys;
        // putting an existing key again keeps its position in the LinkedHashMap.
        for (Map.Entry<String, DanielBalanceEntry> entry : new ArrayList<>(VALUES.entrySet())) {
            if (entry.getValue().text()) {
                VALUES.put(entry.getKey(), withText(entry.getValue(), entry.getValue().defaultTextValue()));
            } else {
                // Numeric defaults pass through withValue here, so a default that is off its step
                // is stored snapped, for example 1/12 becomes 0.083.
                VALUES.put(entry.getKey(), withValue(entry.getValue(), entry.getValue().defaultValue()));
            }
        }
        // Once this is cleared, the next save writes no edited flags, and a later load treats
        // every value as following the defaults.
        EDITED.clear();
        save();
    }

    /**
     * Resets only the listed keys to their defaults and unmarks them. ensureLoaded runs first,
     * even for an empty request.
     */
    public static synchronized void resetKeys(Collection<String> keys) {
        ensureLoaded();
        // A null or empty collection returns without saving. Otherwise the file is rewritten once
        // at the end, even if every listed key was unknown and skipped.
        if (keys == null || keys.isEmpty()) return;
        for (String key : keys) {
            DanielBalanceEntry old = VALUES.get(key);
            if (old == null) continue;
            if (old.text()) {
                VALUES.put(key, withText(old, old.defaultTextValue()));
            } else {
                VALUES.put(key, withValue(old, old.defaultValue()));
            }
            // Unmarking makes the next load treat the key as unedited, so it follows any later
            // change to its code default.
            EDITED.remove(key);
        }
        save();
    }

    /**
     * Clears the flag and loads again at once. VALUES and EDITED are not cleared first. Keys
     * missing from the file, or holding non-primitive or unreadable values, keep what the registry
     * holds now. Unsaved set or setText changes to keys that are present in the file are replaced
     * by whatever the file decides. If the file is gone, the current in-memory values are written
     * out instead.
     */
    public static synchronized void reload() {
        loaded = false;
        ensureLoaded();
    }

    /**
     * Registers a numeric entry whose current value and default both start as value. Adding under
     * a key that already exists would replace the entry in place. It is called only from the
     * static block, before any load.
     */
    private static void add(String key, String category, String label, double value, double min, double max, double step) {
        VALUES.put(key, new DanielBalanceEntry(key, category, label, value, value, min, max, step));
    }

    /**
     * Derives a companion key by suffix: addCostOutput("ip.flow", ...) registers
     * ip.flow.cost_output_scaling with a fixed label, default 0, range 0 to 500 and step 0.5.
     */
    private static void addCostOutput(String key, String category) {
        add(key + ".cost_output_scaling", category, "ce cost per output above base", 0.0, 0.0, 500.0, 0.5);
    }

    /**
     * Same pattern with the .drain_output_scaling suffix: "emm" gives emm.drain_output_scaling,
     * with the same range and step.
     */
    private static void addDrainOutput(String key, String category) {
        add(key + ".drain_output_scaling", category, "ce drain per output above base", 0.0, 0.0, 500.0, 0.5);
    }

    /**
     * Registers a text entry through DanielBalanceEntry.text, which takes a string default and no
     * range or step.
     */
    private static void addText(String key, String category, String label, String value) {
        VALUES.put(key, DanielBalanceEntry.text(key, category, label, value));
    }

    /**
     * Builds a replacement numeric entry: the value is clamped to [min, max], snapped to the
     * nearest multiple of step, clamped again, and rounded to four decimals, while every other
     * field is copied. Text entries come back unchanged.
     */
    private static DanielBalanceEntry withValue(DanielBalanceEntry entry, double value) {
        if (entry.text()) return entry;
        double clamped = Math.max(entry.min(), Math.min(entry.max(), value));
        // A zero or negative step turns snapping off; the value is then only clamped and rounded
        // to four decimals.
        double step = entry.step() <= 0 ? 0 : entry.step();
        // Snapping counts steps from zero, not from min. With step 0.05, 1.23 / 0.05 = 24.6 rounds
        // to 25, which gives 1.2500000000000002 before clean trims it to 1.25.
        if (step > 0) clamped = Math.round(clamped / step) * step;
        // The second clamp catches a snap that lands outside the range when a bound is not a
        // multiple of step. With min 1, max 10 and step 4, an input of 1 gives 1 / 4 = 0.25, which
        // rounds to 0, and the clamp pulls 0 back up to 1.
        clamped = Math.max(entry.min(), Math.min(entry.max(), clamped));
        // The longer constructor carries the default, range, step, text fields and text flag
        // through unchanged; only the value is new.
        return new DanielBalanceEntry(entry.key(), entry.category(), entry.label(), clean(clamped), entry.defaultValue(), entry.min(), entry.max(), entry.step(), entry.textValue(), entry.defaultTextValue(), entry.text());
    }

    /**
     * Builds a replacement text entry with the string trimmed and null taken as empty. The numeric
     * fields are copied, the default text is kept, and the text flag is forced to true.
     */
    private static DanielBalanceEntry withText(DanielBalanceEntry entry, String value) {
        return new DanielBalanceEntry(entry.key(), entry.category(), entry.label(), entry.value(), entry.defaultValue(), entry.min(), entry.max(), entry.step(), value == null ? "" : value.trim(), entry.defaultTextValue(), true);
    }

    /**
     * Rounds to four decimal places with Math.round, halves going up: 0.08333 × 10000 = 833.3
     * gives 833, so the result is 0.0833. This strips floating-point tails left by step snapping
     * before values are stored or compared.
     */
    private static double clean(double value) {
        return Math.round(value * 10000.0) / 10000.0;
    }

    /**
     * One-time sync with the file; its callers already hold the class lock.
     */
    private static void ensureLoaded() {
        if (loaded) return;
        // The flag is set before any I/O, so a read or parse failure below still leaves the
        // registry marked loaded, with the values it already had, and later calls do not retry the
        // read.
        loaded = true;
        Path path = path();
        // With no file yet, this writes the current values, defaults and edited flags and stops;
        // on this path values are not passed through withValue.
        if (!Files.isRegularFile(path)) {
            save();
            return;
        }
        try {
            // Parses the whole file as one JSON object. Malformed JSON, or a top-level value that
            // is not an object, throws into the outer catch, which leaves the registry unchanged
            // and the file unwritten.
            JsonObject object = GSON.fromJson(Files.readString(path, StandardCharsets.UTF_8), JsonObject.class);
            // A null result, which Gson gives for empty input, returns without rewriting the file.
            if (object == null) return;
            // Both metadata sections are optional. A section that is missing or is not an object
            // is read as null, which switches on the fallback rule below.
            JsonObject defaults = object.has("_defaults") && object.get("_defaults").isJsonObject() ? object.getAsJsonObject("_defaults") : null;
            JsonObject edited = object.has("_edited") && object.get("_edited").isJsonObject() ? object.getAsJsonObject("_edited") : null;
            // Walks a copy of the registered entries, so only known keys are read. Extra keys in
            // the file are ignored here and dropped by the closing save.
            for (Map.Entry<String, DanielBalanceEntry> entry : new ArrayList<>(VALUES.entrySet())) {
                String key = entry.getKey();
                // The name found may be a legacy one; that same name is used to look up the key in
                // the _defaults and _edited sections.
                String savedKey = savedKey(object, key);
                JsonElement e = object.get(savedKey);
                // Missing keys, and objects, arrays or JSON nulls under a key, leave the entry as
                // it is.
                if (e != null && e.isJsonPrimitive()) {
                    try {
                        if (entry.getValue().text()) {
                            // getAsString on a number primitive returns its text form, so a number
                            // in a text slot is taken as a string.
                            String savedValue = e.getAsString();
                            String oldDefault = defaultTextValue(defaults, savedKey);
                            boolean userEdited = editedValue(edited, savedKey);
                            // Edit detection runs in order. A true flag in _edited wins.
                            // Otherwise, if the file records the default it was written with, a
                            // saved value that differs from that old default counts as edited.
                            if (!userEdited && oldDefault != null) userEdited = !sameText(savedValue, oldDefault);
                            // This applies only to files with no _edited section at all, where the
                            // saved text is compared with the current default. When _edited exists
                            // but lacks the key and no old default is recorded, the saved text
                            // counts as unedited and is replaced by the default.
                            if (edited == null && oldDefault == null) userEdited = !sameText(savedValue, entry.getValue().defaultTextValue());
                            if (userEdited) {
                                // Edited text is kept, trimmed by withText, and the key stays
                                // flagged so save writes it back and it outlasts later changes to
                                // the default.
                                VALUES.put(key, withText(entry.getValue(), savedValue));
                                EDITED.add(key);
                            } else {
                                // Unedited text takes the current default, so a new default in
                                // code reaches files that never changed this key.
                                VALUES.put(key, withText(entry.getValue(), entry.getValue().defaultTextValue()));
                                EDITED.remove(key);
                            }
                        } else {
                            // getAsDouble also accepts numeric strings. A non-numeric string
                            // throws NumberFormatException, which the catch below swallows, and
                            // the entry keeps its current value.
                            double savedValue = e.getAsDouble();
                            Double oldDefault = defaultValue(defaults, savedKey);
                            boolean userEdited = editedValue(edited, savedKey);
                            // Both sides pass through withValue with today's range and step before
                            // comparing, so values that differ only outside the range or off the
                            // step can still match. Example: for beako.health, a saved 90 against
                            // an old default of 90 counts as unedited, so a new code default of
                            // 100 replaces it; a saved 120 against an old default of 90 counts as
                            // edited and keeps 120.
                            if (!userEdited && oldDefault != null) userEdited = !same(withValue(entry.getValue(), savedValue).value(), withValue(entry.getValue(), oldDefault).value());
                            // Fallback for files written without an _edited section and with no
                            // recorded default: compare against the current default, with both
                            // sides snapped first.
                            if (edited == null && oldDefault == null) userEdited = !same(withValue(entry.getValue(), savedValue).value(), withValue(entry.getValue(), entry.getValue().defaultValue()).value());
                            if (userEdited) {
                                // The saved value is clamped and snapped before being kept, so an
                                // edited ip.range of 500 is stored as 80.
                                VALUES.put(key, withValue(entry.getValue(), savedValue));
                                EDITED.add(key);
                            } else {
                                // Values the user never changed follow the current defaults.
                                VALUES.put(key, withValue(entry.getValue(), entry.getValue().defaultValue()));
                                // The removal clears any flag left in memory from before a reload,
                                // since reload does not empty EDITED.
                                EDITED.remove(key);
                            }
                        }
                    } catch (RuntimeException ignored) {
                    }
                }
            }
            // Rewrites the file after a successful read. This adds newly registered keys, drops
            // unknown ones, moves legacy rbd_chant.* values to taboo.* names, and refreshes
            // _defaults to the current code defaults, so the next load compares against those.
            save();
        } catch (IOException | RuntimeException ignored) {
        }
    }

    /**
     * Serialises the whole registry into one object: each key's current value, number or string,
     * in registration order, then a _defaults object with each key's default, then an _edited
     * object.
     */
    private static void save() {
        JsonObject object = new JsonObject();
        JsonObject defaults = new JsonObject();
        JsonObject edited = new JsonObject();
        for (DanielBalanceEntry e : VALUES.values()) {
            if (e.text()) {
                object.addProperty(e.key(), e.textValue());
                defaults.addProperty(e.key(), e.defaultTextValue());
            } else {
                object.addProperty(e.key(), e.value());
                defaults.addProperty(e.key(), e.defaultValue());
            }
            // Only edited keys get a true flag; editedValue reads an absent key as not edited.
            if (EDITED.contains(e.key())) edited.addProperty(e.key(), true);
        }
        object.add("_defaults", defaults);
        object.add("_edited", edited);
        try {
            Path path = path();
            // Creates the config directory if needed, then replaces any previous file content.
            // Write failures are swallowed, so the in-memory values are kept and written on the
            // next successful save.
            Files.createDirectories(path.getParent());
            Files.writeString(path, GSON.toJson(object), StandardCharsets.UTF_8);
        } catch (IOException ignored) {
        }
    }

    /**
     * Reads one recorded numeric default. The result is boxed so that null can stand for a missing
     * section, a missing key, a non-primitive value or unparseable text; each of these sends the
     * caller to its fallback rules.
     */
    private static Double defaultValue(JsonObject defaults, String key) {
        if (defaults == null || !defaults.has(key)) return null;
        JsonElement e = defaults.get(key);
        if (e == null || !e.isJsonPrimitive()) return null;
        try {
            return e.getAsDouble();
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    /**
     * String counterpart of defaultValue: a number recorded as a default comes back in its text
     * form, and the same four cases give null.
     */
    private static String defaultTextValue(JsonObject defaults, String key) {
        if (defaults == null || !defaults.has(key)) return null;
        JsonElement e = defaults.get(key);
        if (e == null || !e.isJsonPrimitive()) return null;
        try {
            return e.getAsString();
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    /**
     * Reads one _edited flag. Anything other than a primitive that Gson reads as true, including a
     * missing section or key, counts as not edited.
     */
    private static boolean editedValue(JsonObject edited, String key) {
        if (edited == null || !edited.has(key)) return false;
        JsonElement e = edited.get(key);
        if (e == null || !e.isJsonPrimitive()) return false;
        try {
            return e.getAsBoolean();
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Compares after rounding both values to four decimals, with a tolerance of half the last
     * place: 1.25 and 1.2500000000000002 match, while 0.0833 and 0.0834 differ.
     */
    private static boolean same(double a, double b) {
        return Math.abs(clean(a) - clean(b)) < 0.00005D;
    }

    /**
     * A trimmed, case-sensitive comparison with null taken as empty, so " a,b " matches "a,b" but
     * "A,b" does not.
     */
    private static boolean sameText(String a, String b) {
        return (a == null ? "" : a.trim()).equals(b == null ? "" : b.trim());
    }

    /**
     * Picks the name to read a key under: the current key if the file has it, otherwise its legacy
     * name if the file has that, otherwise the current key, which then finds nothing. Example: a
     * file with rbd_chant.cost but no taboo.cost reads taboo.cost from rbd_chant.cost.
     */
    private static String savedKey(JsonObject object, String key) {
        if (object != null && !object.has(key)) {
            String legacy = legacyKey(key);
            if (legacy != null && object.has(legacy)) return legacy;
        }
        return key;
    }

    // taboo.* settings were formerly stored under rbd_chant.*
    private static String legacyKey(String key) {
        // Gives null for any key outside taboo.*, so only those settings have a fallback name; for
        // example taboo.crush_tick maps to rbd_chant.crush_tick.
        return key != null && key.startsWith("taboo.") ? "rbd_chant." + key.substring("taboo.".length()) : null;
    }

    /**
     * Resolved again on each call, as a file directly inside the config directory.
     */
    private static Path path() {
        return FMLPaths.CONFIGDIR.get().resolve("aura_monster_ct_balance.json");
    }
}
