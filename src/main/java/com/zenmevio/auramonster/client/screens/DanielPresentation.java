/*
 * Turns raw balance-config keys, labels and category names into readable settings-screen text, and
 * decides which entries count as advanced and which are hidden by a parent toggle that is off.
 * label tries an exact key override first, then strips a prefix the category already implies,
 * tries the damage-scaling rewrite, then a whole-phrase table, and finally applies word
 * substitutions, unit suffixes and title casing. The three lookup maps are filled once by the
 * static block and only read afterwards.
 */
package com.zenmevio.auramonster.client.screens;

import com.zenmevio.auramonster.balance.DanielBalanceEntry;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

final class DanielPresentation {
   /**
    * Keyed by the exact raw category string, including any leading number.
    */
   private static final Map<String, String> CATEGORIES = new LinkedHashMap<>();
   /**
    * Keyed by the full entry key, not the label.
    */
   private static final Map<String, String> LABELS = new LinkedHashMap<>();
   /**
    * Keyed by a lower-cased label that has already had its category prefix removed.
    */
   private static final Map<String, String> PHRASES = new LinkedHashMap<>();

   private DanielPresentation() {
   }

   /**
    * Unknown names fall back to title casing with a leading number and its whitespace removed,
    * e.g. "7 big thing" becomes "Big Thing". getOrDefault evaluates that fallback even when the
    * map has a hit.
    */
   static String categoryName(String raw) {
      return CATEGORIES.getOrDefault(raw, titleCase(raw.replaceFirst("^\\d+\\s+", "")));
   }

   static String label(DanielBalanceEntry entry) {
      // An exact override skips prefix removal and every rewrite below, so its text must already
      // carry any units.
      String exact = LABELS.get(entry.key());
      if (exact != null) {
         return exact;
      }

      // Trimmed so the whole-phrase lookup and the end-anchored suffix patterns below can match.
      String raw = entry.label().trim();
      String category = entry.category();
      raw = removeRedundantPrefix(raw, category);
      // Any key ending in one of the three scaling suffixes is settled here. The matching PHRASES
      // entries therefore only apply to labels whose key lacks such a suffix.
      String scaling = damageScalingLabel(entry.key(), raw);
      if (scaling != null) {
         return scaling;
      }
      // Looked up lower-cased, so differences in label casing still hit the table.
      String phrase = PHRASES.get(raw.toLowerCase(Locale.ROOT));
      if (phrase != null) {
         return phrase;
      }

      // These rewrites ignore case and output lower-case words that titleCase fixes later. "min "
      // and "max " need a trailing space, so "minimum" is left alone.
      raw = raw.replaceAll("(?i)\\bbeako\\b", "Beatrice")
         .replaceAll("(?i)\\blifetime\\b", "duration")
         .replaceAll("(?i)\\bregen\\b", "regeneration")
         .replaceAll("(?i)\\bray width\\b", "aim width")
         .replaceAll("(?i)\\bhalf-angle\\b", "aim angle")
         .replaceAll("(?i)\\bmin ", "minimum ")
         .replaceAll("(?i)\\bmax ", "maximum ")
         .replaceAll("(?i)\\bamps\\b", "amplifiers");
      // Unit words are only turned into a parenthesised unit at the end of the label and after
      // whitespace, e.g. "pull ticks" becomes "pull (ticks)".
      raw = raw.replaceAll("(?i)\\s+cooldown seconds$", " cooldown (seconds)")
         .replaceAll("(?i)\\s+seconds$", " (seconds)")
         .replaceAll("(?i)\\s+ticks$", " (ticks)");
      if (raw.equalsIgnoreCase("range")) {
         raw = "range (blocks)";
      }
      // A label ending in " chance" is marked as a fraction unless it already is, e.g. "crit
      // chance" ends up as "Crit Chance (0 To 1)" because titleCase also capitalises "to".
      if (raw.toLowerCase(Locale.ROOT).endsWith(" chance") && !raw.contains("(0 to 1)")) {
         raw = raw + " (0 to 1)";
      }
      // Title casing also restores acronyms such as CE and HP.
      return titleCase(raw);
   }

   /**
    * Returns null unless the key ends with one of three scaling suffixes. Otherwise it removes the
    * matching trailing phrase from the label and names the source. For example, key
    * "vita.output_damage_scaling" with label "slam output scaling" gives "Slam Damage from
    * Output". A label made only of the phrase gives "Damage from Output".
    */
   private static String damageScalingLabel(String key, String raw) {
      String source;
      String pattern;
      if (key.endsWith(".innate_damage_scaling")) {
         source = "Innate Mastery";
         pattern = "(?i)\\s*(?:innate damage scaling|innate scaling)$";
      } else if (key.endsWith(".output_damage_scaling")) {
         source = "Output";
         pattern = "(?i)\\s*(?:output damage scaling|output scaling)$";
      } else if (key.endsWith(".chant_damage_scaling")) {
         source = "Chanting";
         pattern = "(?i)\\s*(?:chant damage scaling|chant scaling)$";
      } else {
         return null;
      }

      // If the label does not end with the phrase, the whole label becomes the subject.
      String subject = raw.replaceFirst(pattern, "").trim();
      return subject.isEmpty() ? "Damage from " + source : titleCase(subject) + " Damage from " + source;
   }

   /**
    * Removes a leading word that the category already implies, ignoring case. For example,
    * category "2 ip flow" with label "Flow speed" yields "speed". Only the first matching category
    * rule is used. A label without that prefix is returned unchanged.
    */
   private static String removeRedundantPrefix(String raw, String category) {
      String lower = raw.toLowerCase(Locale.ROOT);
      String prefix = "";
      if (category.endsWith(" flow")) {
         prefix = "flow ";
      } else if (category.endsWith(" recoil")) {
         prefix = "recoil ";
      } else if (category.endsWith("self murak") || category.endsWith("self vita")) {
         prefix = "self ";
      } else if (category.endsWith("rabbits")) {
         prefix = "rabbit ";
      }
      // The substring is taken from the original text, so the rest of the label keeps its casing.
      return !prefix.isEmpty() && lower.startsWith(prefix) ? raw.substring(prefix.length()) : raw;
   }

   /**
    * Flags an entry as advanced on the first rule that matches its key, or the key and label
    * joined by a space. The order of the checks changes only how fast the answer comes, not the
    * answer.
    */
   static boolean isAdvanced(DanielBalanceEntry entry) {
      String key = entry.key().toLowerCase(Locale.ROOT);
      String label = entry.label().toLowerCase(Locale.ROOT);
      String text = key + " " + label;
      // Every key under the top-level scaling section counts as advanced.
      if (key.startsWith("scaling.")) {
         return true;
      }
      if (key.contains("damage_scaling")
         || key.endsWith(".damage_boost_scale")
         || key.endsWith(".final_damage_multiplier")) {
         return true;
      }
      if (key.endsWith(".cost_output_scaling") || key.endsWith(".drain_output_scaling")) {
         return true;
      }
      // Any key with an innate_, output_ or chant_ segment right after a dot counts as advanced.
      if (key.contains(".innate_") || key.contains(".output_") || key.contains(".chant_")) {
         return true;
      }
      if (key.contains("hit_radius") || key.contains("ray_width") || key.contains("half_angle")) {
         return true;
      }
      // Tokens are matched as plain substrings of the joined lower-case text. Short ones like
      // "cap" or "fire" also hit inside longer words. Tokens containing spaces can only match the
      // label or the joining space, because keys use dots and underscores.
      String[] advanced = {
         "interval", "windup", "lifetime", "ramp", "falloff", "multiplier", "scale", "density", "constraint",
         "damping", "slack", "zip", "velocity", "lift", "nudge", "input", "flick", "shockwave",
         "visual", "vfx", "block_lift", "muffle", "dread", "parallax", "texture", "restore",
         "autosave", "nbt", "entity nbt", "path", "wobble", "pitch", "blood", "snow", "fade",
         "reverse", "buildup", "warmup", "open ticks", "stale", "empty end", "buffer", "cap",
         "min ", "max ", "start tick", "end tick", "beam tick", "impact tick", "gate", "fire",
         "window", "padding", "motion", "converge"
      };
      for (String token : advanced) {
         if (text.contains(token)) {
            return true;
         }
      }
      // Last, tick-timed keys count as advanced, e.g. "a.ticks", "a.b_tick" or "a.b_ticks.max".
      return key.endsWith("_tick") || key.endsWith("_ticks") || key.contains("_ticks.") || key.endsWith(".ticks");
   }

   /**
    * Returns false when a parent toggle in values is off, so the screen can hide the entry. values
    * maps keys to their current text. A missing toggle uses the default passed to on(). Every
    * toggle here defaults to on except acquisition.random_roll_enabled, so the roll chance stays
    * hidden until that toggle is set.
    */
   static boolean dependencyVisible(DanielBalanceEntry entry, Map<String, String> values) {
      String key = entry.key();
      // The section toggle itself is exempt, so it stays visible while off and can be switched
      // back on.
      if (key.startsWith("pocket.") && !key.equals("pocket.enabled")
         && !on(values, "pocket.enabled", true)) {
         return false;
      }
      if (key.startsWith("forbidden.") && !key.equals("forbidden.enabled")
         && !on(values, "forbidden.enabled", true)) {
         return false;
      }
      // Door settings also depend on door_enabled, on top of the forbidden.enabled check above.
      boolean doorSetting = key.equals("forbidden.door_chance")
         || key.equals("forbidden.consume_on_open")
         || key.equals("forbidden.block_player_placed_doors")
         || key.equals("forbidden.allowed_structures");
      if (doorSetting && !on(values, "forbidden.door_enabled", true)) {
         return false;
      }
      if ((key.equals("forbidden.stronghold_library_chance")
            || key.equals("forbidden.end_city_chance")
            || key.equals("forbidden.ancient_city_chance"))
         && !on(values, "forbidden.fragment_loot_enabled", true)) {
         return false;
      }
      if (key.equals("acquisition.random_roll_chance")
         && !on(values, "acquisition.random_roll_enabled", false)) {
         return false;
      }
      if ((key.equals("ip.support_cleanse_min") || key.equals("ip.support_cleanse_max"))
         && !on(values, "ip.support_cleanse_enabled", true)) {
         return false;
      }
      return true;
   }

   /**
    * A toggle is on when its value parses to at least 0.5, so "1" and "0.5" are on and "0" and
    * "0.49" are off. A missing value, or a non-numeric one such as "true", uses the fallback.
    */
   private static boolean on(Map<String, String> values, String key, boolean fallback) {
      try {
         String value = values.get(key);
         return value == null ? fallback : Double.parseDouble(value) >= 0.5D;
      } catch (NumberFormatException ignored) {
         return fallback;
      }
   }

   /**
    * Trims, splits on runs of whitespace, rejoins with single spaces and upper-cases the first
    * letter of each word, leaving the rest as written. For example, "fooBar" becomes "FooBar" and
    * "rct ce cost" becomes "RCT CE Cost".
    */
   private static String titleCase(String value) {
      StringBuilder result = new StringBuilder(value.length());
      boolean first = true;
      for (String word : value.trim().split("\\s+")) {
         if (!first) {
            result.append(' ');
         }
         first = false;
         String lower = word.toLowerCase(Locale.ROOT);
         // Acronyms and names are matched on the lower-cased word, so "Ce", "cE" and "CE" all
         // become "CE".
         result.append(switch (lower) {
            case "ce" -> "CE";
            case "rct" -> "RCT";
            case "rbd" -> "RBD";
            case "emm" -> "EMM";
            case "vfx" -> "VFX";
            case "nbt" -> "NBT";
            case "fov" -> "FOV";
            case "rmb" -> "RMB";
            case "hp" -> "HP";
            case "id" -> "ID";
            case "ids" -> "IDs";
            case "aoe" -> "AoE";
            case "beako" -> "Beatrice";
            default -> Character.toUpperCase(word.charAt(0)) + word.substring(1);
         });
      }
      return result.toString();
   }

   private static void category(String key, String value) {
      CATEGORIES.put(key, value);
   }

   private static void label(String key, String value) {
      LABELS.put(key, value);
   }

   private static void phrase(String key, String value) {
      PHRASES.put(key, value);
   }

   static {
      // Display names for raw category strings. Categories missing here fall back to title casing
      // in categoryName.
      category("0 global scaling", "Global Scaling");
      category("1 summon beako", "Beatrice Summoning");
      category("1 subaru natsuki", "I Am Subaru Natsuki");
      category("beako passive", "Beatrice");
      category("beako rct", "Beatrice RCT");
      category("beako pocket", "Secret Pocket Library");
      category("acquisition", "Acquisition");
      category("forbidden library", "Forbidden Library");
      category("2 ip hand", "Invisible Providence");
      category("2 ip support", "IP Gentle Hand");
      category("2 ip strain", "IP Strain");
      category("2 ip finishers", "IP Finishers");
      category("2 ip block throw", "IP Block Throw");
      category("2 ip flow", "IP: Flow");
      category("2 el minya", "El Minya");
      category("2 el minya flow", "El Minya: Flow");
      category("2 ul minya", "Ul Minya");
      category("3 guiltywhip", "Guiltywhip");
      category("3 guiltywhip recoil", "Guiltywhip: Flow");
      category("3 murak", "Murak");
      category("3 self murak", "Self Murak");
      category("3 vita", "Vita");
      category("3 vita shockwave", "Vita Shockwave");
      category("3 self vita", "Self Vita");
      category("4 shamak", "Shamak");
      category("4 ul shamak", "Ul Shamak");
      category("5 cor leonis", "Cor Leonis");
      category("5 emm", "EMM");
      category("6 return by death", "Return by Death");
      category("6 taboo", "Taboo");
      category("6 al shamak", "Al Shamak");
      category("6 al shamak rabbits", "Great Rabbit");
      category("6 ol shamak", "Ol Shamak");

      // These overrides take priority over every other rule in label().
      label("scaling.innate_damage_boost", "Overall Damage Scaling");
      label("subaru_pose.effects", "Buff Effects (ID=Amplifier)");
      label("subaru_pose.show_effect_particles", "Show Potion Particles");
      label("beako.gospel_health_bonus", "Gospel HP per Book");
      label("beako.gospel_health_cap_multiplier", "Gospel HP Cap");
      label("rct.continuous_heal_scale", "Continuous Heal Strength");
      label("rct.continuous_ce_cost", "Continuous Heal CE Cost");
      label("rct.burst_heal_scale", "Burst Heal Strength");
      label("rct.burst_ce_cost", "Burst Heal CE Cost");
      label("rct.giving_heal_scale", "Giving RCT Strength");
      label("rct.giving_ce_cost", "Giving RCT CE Cost");
      label("rct.giving_ray_width", "Giving RCT Aim Width");
      label("rct.giving_cone_degrees", "Giving RCT Aim Angle");
      label("rct.giving_sticky_ticks", "Giving RCT Lock Time");
      label("pocket.mobile_base", "Save Library Changes");
      label("pocket.persist_entities", "Save Pets and Entities");
      label("pocket.flush_autosaves", "Immediate Disk Saves");
      label("pocket.max_block_entity_nbt", "Data Limit per Container");
      label("pocket.max_total_nbt", "Total Container Data Limit");
      label("pocket.max_entity_nbt", "Data Limit per Entity");
      label("pocket.max_total_entity_nbt", "Total Entity Data Limit");
      label("acquisition.random_roll_enabled", "Allow Random Technique Rolls");
      label("acquisition.random_roll_chance", "Technique Roll Chance");
      label("forbidden.door_chance", "Forbidden Door Chance");
      label("forbidden.consume_on_open", "One Use Forbidden Doors");
      label("forbidden.block_player_placed_doors", "Ignore Player Placed Doors");
      label("forbidden.allowed_structures", "Eligible Door Structures");
      label("forbidden.fragment_loot_enabled", "Gospel Fragments in Chests");
      label("forbidden.stronghold_library_chance", "Stronghold Fragment Chance");
      label("forbidden.end_city_chance", "End City Fragment Chance");
      label("forbidden.ancient_city_chance", "Ancient City Fragment Chance");

      label("ip.support_cleanse_min", "Minimum Effects Removed");
      label("ip.support_cleanse_max", "Maximum Effects Removed");
      label("ip.strain_nausea_ticks", "Nausea Delay (ticks)");
      label("ip.strain_weakness_ticks", "Weakness Delay (ticks)");
      label("ip.strain_slowness_ticks", "Slowness Delay (ticks)");
      label("ip.strain_disable_ticks", "Ability Lock Delay (ticks)");
      label("ip.punch_splash_lifetime_ticks", "Impact Check Time (ticks)");
      label("ip.finisher_lock_ticks", "Finisher Lockout (ticks)");
      label("ip.throw_output_scale", "Output Throw Strength");
      label("ip.block_throw_damage_per_hardness", "Damage per Block Hardness");
      label("ip.block_throw_splash_damage_scale", "Nearby Damage Multiplier");
      label("ip.flow_hit_radius", "Target Search Radius");
      label("ip.flow_converge_distance", "Hand Convergence Distance");
      label("elminya.damage_per_stake_base", "Base Damage per Crystal");
      label("elminya.min_stakes", "Minimum Crystal Count");
      label("elminya.base_stakes", "Maximum Crystal Count");
      label("elminya.stake_output_weight", "Output Crystal Scaling");
      label("elminya.gate_start_ticks", "Circle Formation Time (ticks)");
      label("elminya.fire_start_ticks", "Delay Before Firing (ticks)");
      label("flowminya.duration_ticks", "Maximum Hold Time (ticks)");
      label("flowminya.interval_ticks", "Time Between Crystals (ticks)");
      label("flowminya.fire_delay_ticks", "Crystal Fire Delay (ticks)");
      label("ulminya.survivor_effects", "Survivor Debuffs (ID=Amplifier)");
      label("ulminya.bind_ticks", "Trap Delay (ticks)");
      label("whip.entity_ray_width", "Entity Aim Width");
      label("whip.entity_cone_degrees", "Entity Aim Assist (degrees)");
      label("whip.block_assist_degrees", "Block Aim Assist (degrees)");
      label("whip.swing_input_strength", "WASD Swing Strength");
      label("whip.swing_length_bonus", "Long Rope WASD Bonus");
      label("whip.swing_constraint_velocity", "Rope Correction Speed");
      label("murak.aoe_falloff_per_extra", "Lift Lost per Extra Target");
      label("murak.chant_aoe_falloff_reduction", "Chant AoE Penalty Reduction");
      label("murak.shift_counter_multiplier", "Sneaking Lift Strength");
      label("murak.nofall_seconds", "Fall Damage Immunity (seconds)");
      label("murak.ramp_ticks", "Time to Full Lift Speed (ticks)");
      label("vita.cooldown_damage_scale", "Extra Cooldown per Damage Dealt");
      label("vita.cooldown_max_extra", "Maximum Extra Cooldown (seconds)");
      label("vita.aoe_falloff_per_extra", "Damage Lost per Extra Target");
      label("vita.pressure_ticks", "Downward Force Duration (ticks)");
      label("vita.shockwave_min_fall", "Minimum Fall for a Shockwave");
      label("shamak.fullbright_radius", "Entity Visibility Radius");
      label("shamak.fog_radius", "Fog Visual Radius");
      label("shamak.disable_seconds", "Initial Ability Lock (seconds)");
      label("ulshamak.caster_barrier_radius", "Safe Orbit Radius Around Caster");
      label("ulshamak.caster_barrier_push", "Safe Orbit Push Strength");
      label("cor.request_ticks", "Request Expiration Time (ticks)");
      label("emm.block_ce_base", "Base CE Cost per Blocked Hit");
      label("emm.block_ce_per_damage", "CE Cost per Damage Blocked");
      label("rbd.cost", "CE Cost per Return by Death");
      label("rbd.cooldown_min_seconds", "High Mastery Cooldown");
      label("rbd.cooldown_max_seconds", "Low Mastery Cooldown");
      label("rbd.cooldown_mastery_for_min", "Mastery for Fastest Cooldown");
      label("rbd.beako_cooldown", "Beatrice RBD Cooldown");
      label("taboo.backlash_chant_reduction", "Backlash Reduction per Chant");
      label("taboo.health_fraction", "Player Missing HP Damage");
      label("taboo.mob_health_fraction", "Mob Missing HP Damage");
      label("taboo.simple_domain_blocks", "Let Simple Domain Block Taboo");
      label("taboo.mob_damage_exception_ids", "Mobs Exempt from Taboo Damage");
      label("taboo.effects_start_tick", "Cutscene Effects Start (tick)");
      label("taboo.crush_tick", "Heart Crush Time (tick)");
      label("taboo.whisper_converge", "Whispers Follow Vignette");
      label("taboo.vignette_motion", "Move Whispers with Heartbeats");
      label("alshamak.drain_per_rabbit_kill", "Rabbit Kill CE Drain");
      label("alshamak.restore_blocks_per_tick", "Blocks Restored Each Tick");
      label("alshamak.reverse_fog_ticks", "Time for Sight to Expand (ticks)");
      label("alshamak.reverse_fog_radius", "Maximum Sight Distance");
      label("alshamak.rabbit_dread_start_kills", "Dread Audio Start Kills");
      label("alshamak.rabbit_red_start_kills", "Red Snow Start Kills");
      label("alshamak.bloodrain_rabbit_deaths", "Blood Rain Start Kills");
      label("alshamak.blood_move_reduction", "Maximum Blood Movement Slowdown");
      label("alshamak.outside_audio_radius", "Outside Audio Range");
      label("alshamak.empty_end_ticks", "Empty Domain Close Delay (ticks)");
      label("alshamak.stale_ticks", "Inactive Close Delay (ticks)");
      label("alshamak.rabbit_target_base_scale", "Base Rabbit Limit");
      label("alshamak.rabbit_target_scale", "Extra Rabbit Limit per Target");
      label("alshamak.rabbit_target_max_scale", "Maximum Rabbit Limit");
      label("rabbit.speed_ramp_ticks", "Time to Maximum Speed (ticks)");
      label("rabbit.path_interval_ticks", "Targeting Update Rate (ticks)");
      label("olshamak.release_invuln_ticks", "Release Invulnerability (ticks)");
      label("olshamak.break_weapon_ids", "Weapons That Can Break Ol Shamak");
      // Phrase keys must be lower case and free of any category prefix, because label() looks them
      // up with the lower-cased label after removing the prefix.
      phrase("ce cost", "CE Cost");
      phrase("ce cost base", "Base CE Cost");
      phrase("ce cost per output above base", "Output CE Cost");
      phrase("ce drain per output above base", "Output CE Drain");
      phrase("ce drain per second", "CE Drain per Second");
      phrase("start ce cost", "Initial CE Cost");
      phrase("minimum ce to start", "Minimum CE to Activate");
      phrase("damage", "Damage");
      phrase("damage base", "Base Damage");
      phrase("base damage", "Base Damage");
      phrase("innate damage scaling", "Damage from Innate Mastery");
      phrase("output damage scaling", "Damage from Output");
      phrase("chant damage scaling", "Damage from Chanting");
      phrase("damage boost scale", "Damage Boost Weight");
      phrase("final damage multiplier", "Final Damage Multiplier");
      phrase("cooldown seconds", "Cooldown (seconds)");
      phrase("duration ticks", "Duration (ticks)");
      phrase("range", "Range (blocks)");
      phrase("show levitation particles", "Show Levitation Particles");
      phrase("disable ce regen", "Disable CE Regeneration");
   }
}
