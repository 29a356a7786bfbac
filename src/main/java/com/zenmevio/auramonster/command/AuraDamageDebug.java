/*
 * Builds a text report of every ability's damage for one caster against one target, and never
 * damages anything. report reads the caster's scaling stats and works out each figure from
 * AuraBalance values, either through AuraScaling or through local formulas. damageText then
 * formats each figure, adding an armor-adjusted estimate from estimateDamageTaken when the target
 * is living. Helper methods rebuild per-ability quantities from the same balance keys: stake
 * count, crystal count, pulse count and fall height. The lines come back in a fixed order grouped
 * by ability number.
 */
package com.zenmevio.auramonster.command;

import com.zenmevio.auramonster.balance.AuraBalance;
import com.zenmevio.auramonster.helpers.AuraScaling;
import com.zenmevio.auramonster.helpers.ZenmeVioBridge;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public final class AuraDamageDebug {
    private AuraDamageDebug() {
    }

    public static List<String> report(ServerPlayer caster, Entity target) {
        // Runs before any damage figure is worked out, so every AuraScaling call below happens
        // after the caster's cast damage boost has been captured.
        AuraScaling.captureCastDamageBoost(caster);

        List<String> lines = new ArrayList<>();
        lines.add("target: " + target.m_5446_().getString());
        // Health, armor and toughness exist only for living targets, so other entities get just
        // the name line.
        if (target instanceof LivingEntity living) {
            lines.add("hp " + fmt(living.m_21223_()) + "/" + fmt(living.m_21233_())
                    + " | armor " + fmt(living.m_21230_()) + " | toughness " + fmt(living.m_21133_(Attributes.f_22285_)));
        }
        lines.add("output " + fmt(ZenmeVioBridge.readOutput(caster))
                + " | innate mastery " + fmt(ZenmeVioBridge.readDouble(caster, "InnateMastery"))
                + " | innate boost " + fmt(ZenmeVioBridge.readDouble(caster, "InnateDamageBoost"))
                + " | chant x" + fmt(ZenmeVioBridge.readDouble(caster, "ChantDamageBoost"))
                + " | chants " + AuraScaling.chantStacks(caster));
        lines.add("aoe damage assumes one target unless the line says otherwise");
        lines.add("1 summon/dismiss beako: 0 direct");
        lines.add("1 i am subaru natsuki: 0 direct");

        // Each figure below goes through additiveDamage or damage under its own key, so two
        // abilities with the same base value can still report different numbers.
        double ipTouch = AuraScaling.additiveDamage(caster, "ip", AuraBalance.get("ip.damage_base"));
        double ipFallbackTouch = AuraScaling.additiveDamage(caster, "ip.touch", AuraBalance.get("ip.touch_damage"));
        double ipPunch = AuraScaling.additiveDamage(caster, "ip.punch", AuraBalance.get("ip.punch_damage"));
        double ipDrag = AuraScaling.additiveDamage(caster, "ip.drag", AuraBalance.get("ip.drag_damage"));
        double ipSqueeze = AuraScaling.damage(caster, "ip.squeeze", AuraBalance.get("ip.squeeze_damage"));
        // The hardness passed here is the one the "block throw stone" line is reported at; the
        // next line shows the configured cap, which blockThrowRaw never exceeds.
        double ipBlockStone = AuraScaling.additiveDamage(caster, "ip.block_throw", blockThrowRaw(1.5));
        double ipBlockCap = AuraScaling.additiveDamage(caster, "ip.block_throw", AuraBalance.get("ip.block_throw_max_damage"));
        double flowIp = AuraScaling.additiveDamage(caster, "ip.flow", AuraBalance.get("ip.flow_damage"));
        lines.add("2 invisible providence touch: " + damageText(ipTouch, target));
        lines.add("2 invisible providence fallback touch: " + damageText(ipFallbackTouch, target));
        lines.add("2 invisible providence left finisher: " + damageText(ipPunch, target));
        lines.add("2 invisible providence right finisher: " + damageText(ipDrag, target));
        lines.add("2 invisible providence squeeze: " + damageText(ipSqueeze, target)
                + " every " + AuraBalance.getInt("ip.squeeze_interval_ticks") + " ticks");
        lines.add("2 invisible providence support: 0 direct");
        lines.add("2 invisible providence block throw stone: " + damageText(ipBlockStone, target));
        lines.add("2 invisible providence block throw cap: " + damageText(ipBlockCap, target));
        lines.add("2 flow invisible providence shove: " + damageText(flowIp, target));

        int stakes = elMinyaStakeCount(caster);
        double elPerStake = minyaDamage(caster, "elminya", AuraBalance.get("elminya.damage_per_stake_base"));
        double flowCrystal = minyaDamage(caster, "flowminya", AuraBalance.get("flowminya.damage_base"));
        int flowCrystalCount = flowMinyaMaxCrystals();
        double ulBase = minyaDamage(caster, "ulminya", AuraBalance.get("ulminya.damage_base"));
        double ulPlayerMin = ulMinyaMinimumDamage("ulminya.player_min_damage");
        double ulMobMin = ulMinyaMinimumDamage("ulminya.mob_min_damage");
        // A player target is compared against the player minimum and any other entity against the
        // mob minimum, so the total never drops below the matching floor.
        double ulTotal = ulMinyaDamageForTarget(ulBase, target, ulPlayerMin, ulMobMin);
        int ulPulses = ulMinyaPulseCount();
        lines.add("2 el minya stake: " + damageText(elPerStake, target));
        lines.add("2 el minya all-hit: " + stakes + " stakes | "
                + damageText(elPerStake * stakes, estimateRepeatedDamage(elPerStake, stakes, target)));
        lines.add("2 flow el minya crystal: " + damageText(flowCrystal, target));
        lines.add("2 flow el minya max held: " + flowCrystalCount + " crystals | "
                + damageText(flowCrystal * flowCrystalCount, estimateRepeatedDamage(flowCrystal, flowCrystalCount, target)));
        // The total is estimated as that many pulses of total divided by pulses; Math.max(1, ...)
        // keeps the division away from zero.
        lines.add("2 ul minya total: " + damageText(ulTotal, estimateRepeatedDamage(ulTotal / Math.max(1, ulPulses), ulPulses, target)));
        lines.add("2 ul minya pulse: " + ulPulses + " pulses | "
                + damageText(ulTotal / Math.max(1, ulPulses), target));

        double whip = AuraScaling.damage(caster, "whip", AuraBalance.get("whip.damage"));
        double recoil = AuraScaling.damage(caster, "whip.recoil", AuraBalance.get("whip.recoil.damage"));
        double murak = AuraScaling.damage(caster, "murak", AuraBalance.get("murak.damage"));
        double height = targetHeight(target);
        // The current figure uses the height measured under the target; the next one uses
        // maxVitaHeight for comparison.
        double vitaCurrent = AuraScaling.damage(caster, "vita", vitaDamage(height));
        double maxHeight = maxVitaHeight();
        double vitaMax = AuraScaling.damage(caster, "vita", vitaDamage(maxHeight));
        lines.add("3 guiltywhip: " + damageText(whip, target));
        lines.add("3 guiltywhip recoil: " + damageText(recoil, target));
        lines.add("3 murak: " + damageText(murak, target));
        lines.add("3 self murak: 0 direct");
        lines.add("3 vita current height " + fmt(height) + ": " + damageText(vitaCurrent, target));
        lines.add("3 vita max height " + fmt(maxHeight) + ": " + damageText(vitaMax, target));
        lines.add("3 self vita uses vita aoe damage");

        double ulShamak = AuraScaling.damage(caster, "ulshamak", AuraBalance.get("ulshamak.damage"));
        lines.add("4 shamak: 0 direct");
        lines.add("4 ul shamak pulse: " + damageText(ulShamak, target)
                + " every " + AuraBalance.getInt("ulshamak.damage_interval_ticks") + " ticks");

        lines.add("5 cor leonis: 0 direct");
        lines.add("5 emm: 0 direct");

        lines.add("6 return by death passive: 0 direct");
        lines.add("6 taboo: " + tabooText(target));
        double rabbit = AuraScaling.damage(caster, "rabbit", AuraBalance.get("rabbit.damage"));
        lines.add("6 al shamak rabbit bite: " + damageText(rabbit, target));
        lines.add("6 ol shamak: 0 direct");
        // This value is shown straight from AuraBalance and is not passed through AuraScaling, so
        // the caster's stats do not change it.
        lines.add("beako passive zap: " + damageText(AuraBalance.get("beako.zap_damage"), target));
        return lines;
    }

    /**
     * Adds hardness times the per-hardness damage to the base damage, then limits the sum to the
     * configured maximum; negative hardness counts as zero.
     */
    private static double blockThrowRaw(double hardness) {
        return Math.min(AuraBalance.get("ip.block_throw_max_damage"),
                AuraBalance.get("ip.block_throw_base_damage")
                        + Math.max(0.0D, hardness) * AuraBalance.get("ip.block_throw_damage_per_hardness"));
    }

    /**
     * Combines innate, output and chant scaling into one boost, with innate scaling defaulting to
     * 1.0 when its key is absent. The result is (base + boost * boostScale) * finalMultiplier,
     * with the scale, the multiplier and the result each floored at zero.
     */
    private static double minyaDamage(Entity caster, String key, double base) {
        double boost = AuraScaling.splitDamageBoost(caster,
                AuraBalance.getOrDefault(key + ".innate_damage_scaling", 1.0D),
                AuraBalance.get(key + ".output_damage_scaling"),
                AuraBalance.get(key + ".chant_damage_scaling"));
        double boostScale = Math.max(0.0D, AuraBalance.get(key + ".damage_boost_scale"));
        double finalMultiplier = Math.max(0.0D, AuraBalance.get(key + ".final_damage_multiplier"));
        return Math.max(0.0D, (base + boost * boostScale) * finalMultiplier);
    }

    private static double ulMinyaMinimumDamage(String key) {
        // Scales the configured minimum by the same final multiplier ul minya uses, so the floor
        // and the scaled base are on the same footing when compared.
        return Math.max(0.0D, AuraBalance.get(key) * Math.max(0.0D, AuraBalance.get("ulminya.final_damage_multiplier")));
    }

    /**
     * Interpolates between the minimum and base stake counts by output progress, with both bounds
     * held within 1..30 and base at least min. For example, min 3, base 8, output 55 and weight 1
     * give progress (55-10)/90 = 0.5, and round(3 + 5*0.5) = 6 stakes.
     */
    private static int elMinyaStakeCount(Entity caster) {
        int min = net.minecraft.util.Mth.m_14045_(AuraBalance.getInt("elminya.min_stakes"), 1, 30);
        int max = net.minecraft.util.Mth.m_14045_(AuraBalance.getInt("elminya.base_stakes"), min, 30);
        double progress = net.minecraft.util.Mth.m_14008_(
                elMinyaOutputProgress(caster) * Math.max(0.0D, AuraBalance.get("elminya.stake_output_weight")), 0.0D, 1.0D);
        return net.minecraft.util.Mth.m_14045_((int) Math.round(min + (max - min) * progress), min, max);
    }

    private static double elMinyaOutputProgress(Entity caster) {
        // Maps output 10 to 0 and output 100 to 1, clamping outside that range.
        return net.minecraft.util.Mth.m_14008_((ZenmeVioBridge.readOutput(caster) - 10.0D) / 90.0D, 0.0D, 1.0D);
    }

    private static int flowMinyaMaxCrystals() {
        int duration = Math.max(1, AuraBalance.getInt("flowminya.duration_ticks"));
        int interval = Math.max(1, AuraBalance.getInt("flowminya.interval_ticks"));
        // Counts the spawn ticks 0, interval, 2*interval and so on that fall before the duration
        // ends. For example, duration 100 and interval 20 give 99/20 + 1 = 5 crystals. Both inputs
        // are floored at 1 so the division is always defined.
        return Math.max(1, (duration - 1) / interval + 1);
    }

    /**
     * Pulses run every damage interval from the first pulse through the impact tick. For example,
     * bind 10, impact 40, end 60, beam 20 and interval 5 give a beam tick of 20, a first pulse of
     * 20, a last pulse of 40, and 20/5 + 1 = 5 pulses.
     */
    private static int ulMinyaPulseCount() {
        int bindTicks = AuraBalance.getInt("ulminya.bind_ticks");
        int impactTick = AuraBalance.getInt("ulminya.impact_tick");
        int endTicks = AuraBalance.getInt("ulminya.end_ticks");
        int beamTick = ulMinyaBeamTick(bindTicks, impactTick, endTicks);
        int damageInterval = Math.max(1, AuraBalance.getInt("ulminya.damage_interval_ticks"));
        // Puts the first pulse at the beam tick, raised to at least 1; the impact-2 term can only
        // lower the result when the beam tick is below 1.
        int firstPulse = Math.min(Math.max(beamTick, 1), Math.max(beamTick, impactTick - 2));
        int lastPulse = Math.max(firstPulse, impactTick);
        return Math.max(1, (lastPulse - firstPulse) / damageInterval + 1);
    }

    private static int ulMinyaBeamTick(int bindTicks, int impactTick, int endTicks) {
        // Keeps the beam tick at least two ticks after the bind ends and no later than the earlier
        // of impact and end, unless that window is already empty.
        int latest = Math.max(bindTicks + 2, Math.min(impactTick, endTicks));
        return net.minecraft.util.Mth.m_14045_(AuraBalance.getInt("ulminya.beam_tick"), bindTicks + 2, latest);
    }

    private static double ulMinyaDamageForTarget(double base, Entity target, double playerMin, double mobMin) {
        if (target instanceof Player) {
            return Math.max(base, playerMin);
        }
        return Math.max(base, mobMin);
    }

    /**
     * Non-living targets are treated as falling from the maximum height, so vita reports its top
     * damage for them.
     */
    private static double targetHeight(Entity target) {
        if (target instanceof LivingEntity living) {
            return heightAboveGround(living);
        }
        return maxVitaHeight();
    }

    private static double maxVitaHeight() {
        // The per-block value is floored at 0.001 so the division is defined. The height is the
        // one where fall damage reaches the cap, plus one block, but never below 96. For example,
        // cap 20 and 0.5 per block give 41, so 96 is returned.
        double perBlock = Math.max(0.001D, AuraBalance.get("vita.fall_damage_per_block"));
        return Math.max(96.0D, AuraBalance.get("vita.fall_damage_cap") / perBlock + 1.0D);
    }

    // Casts straight down up to 96 blocks; no ground hit counts as the maximum height.
    private static double heightAboveGround(LivingEntity target) {
        Vec3 start = target.m_20182_();
        Vec3 end = start.m_82492_(0.0D, 96.0D, 0.0D);
        HitResult hit = target.m_9236_()
                .m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, target));
        if (hit.m_6662_() != HitResult.Type.MISS) {
            // Height is the vertical gap between the target's position and the first collider hit,
            // floored at zero.
            return Math.max(0.0D, start.f_82480_ - hit.m_82450_().f_82480_);
        }
        return maxVitaHeight();
    }

    private static double vitaDamage(double fallHeight) {
        // The fall part is height times damage per block, capped at the configured maximum before
        // the base is added.
        return AuraBalance.get("vita.base_damage")
                + Math.min(AuraBalance.get("vita.fall_damage_cap"),
                fallHeight * AuraBalance.get("vita.fall_damage_per_block"));
    }

    private static String tabooText(Entity target) {
        if (target instanceof LivingEntity living) {
            // The configured exception list applies only to non-player living targets; players
            // always take the formula damage.
            if (!(target instanceof Player) && rbdMobDamageExcepted(living)) {
                return "0 direct | mob exception";
            }
            // Damage is a fraction of missing health with a configured floor, using separate keys
            // for players and mobs. For example, 20 max and 5 current health with fraction 0.5
            // give 7.5, unless the minimum is higher. The value is labelled "true" and gets no
            // armor estimate.
            double damage = target instanceof Player
                    ? Math.max(AuraBalance.get("taboo.min_damage"), missingHealth(living) * AuraBalance.get("taboo.health_fraction"))
                    : Math.max(AuraBalance.get("taboo.mob_min_damage"), missingHealth(living) * AuraBalance.get("taboo.mob_health_fraction"));
            return fmt(damage) + " true";
        }
        return "0 direct";
    }

    private static double missingHealth(LivingEntity victim) {
        return Math.max(0.0D, victim.m_21233_() - victim.m_21223_());
    }

    private static boolean rbdMobDamageExcepted(LivingEntity victim) {
        // An entity type with no registry key is never excepted.
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(victim.m_6095_());
        if (key == null) {
            return false;
        }
        String configured = AuraBalance.getText("taboo.mob_damage_exception_ids");
        if (configured.isBlank()) {
            return false;
        }
        // Tokens may be separated by commas, whitespace or both, and each token is compared as a
        // resource location with the target type's key; blank tokens are skipped.
        for (String token : configured.split("[,\\s]+")) {
            if (!token.isBlank() && key.equals(ResourceLocation.m_135820_(token.trim()))) {
                return true;
            }
        }
        return false;
    }

    private static String damageText(double raw, Entity target) {
        return damageText(raw, estimateDamageTaken(raw, target));
    }

    private static String damageText(double raw, double estimate) {
        // When the estimate is within 0.005 of the raw value, the two would print the same to two
        // decimals, so only the raw value is shown.
        if (Math.abs(raw - estimate) < 0.005D) {
            return fmt(raw);
        }
        return fmt(raw) + " raw | " + fmt(estimate) + " armor-est";
    }

    private static double estimateRepeatedDamage(double raw, int count, Entity target) {
        // A negative count is treated as zero.
        return estimateDamageTaken(raw, target) * Math.max(0, count);
    }

    private static double estimateDamageTaken(double raw, Entity target) {
        // Non-living targets and non-positive raw damage skip all reductions, and the result is
        // only floored at zero.
        if (!(target instanceof LivingEntity living) || raw <= 0.0D) {
            return Math.max(0.0D, raw);
        }
        double damage = raw;
        double armor = Math.max(0.0D, living.m_21230_());
        double toughness = living.m_21133_(Attributes.f_22285_);
        // Toughness widens the window, which makes large hits reduce armor less. The window is
        // never below 1.
        double armorWindow = Math.max(1.0D, 2.0D + toughness / 4.0D);
        // Effective armor is armor minus damage over the window, kept between 20% of armor and 20.
        // For example, 10 damage, armor 10 and toughness 0 give a window of 2, effective armor 5,
        // and 10 * (1 - 5/25) = 8.
        double armorReduction = net.minecraft.util.Mth.m_14008_(armor - damage / armorWindow, armor * 0.2D, 20.0D);
        damage *= 1.0D - armorReduction / 25.0D;

        // Enchantment protection for the target's damage source, capped at 20, removes
        // protection/25 of what is left.
        int protection = EnchantmentHelper.m_44856_(living.m_6168_(), living.m_269291_().m_269425_());
        if (protection > 0) {
            damage *= 1.0D - net.minecraft.util.Mth.m_14045_(protection, 0, 20) / 25.0D;
        }

        MobEffectInstance resistance = living.m_21124_(MobEffects.f_19606_);
        if (resistance != null) {
            // Each resistance level removes 20% of the damage, and the multiplier never goes below
            // zero.
            damage *= Math.max(0.0D, 1.0D - 0.2D * (resistance.m_19564_() + 1));
        }
        return Math.max(0.0D, damage);
    }

    private static String fmt(double value) {
        // Locale.ROOT keeps the decimal separator a period whatever the server locale is.
        return String.format(Locale.ROOT, "%.2f", value);
    }
}
