/*
 * Draws a translucent full-screen tint for a set number of client ticks. When started in awakening
 * mode, it also drives a sky offset and fade that client code reads through the public getters.
 * start sets the shared static countdown. tick counts it down at the end of each client tick and
 * advances the sky curve. render draws the tint while the countdown is positive.
 */
package com.zenmevio.auramonster.client.screens;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "aura_monster_ct", value = Dist.CLIENT)
public final class GospelHazeOverlay {

    private static int ticks;
    private static int totalTicks;
    private static int color = 0x9B2BFF;
    private static boolean awakening;
    private static float skyTravel;

    private GospelHazeOverlay() {}

    public static void start(int durationTicks, int rgb) {
        start(durationTicks, rgb, false);
    }

    public static void start(int durationTicks, int rgb, boolean awakeningEffect) {
        // At least one tick, so a zero or negative duration still runs once and totalTicks is
        // never zero after a start.
        ticks = Math.max(1, durationTicks);
        totalTicks = ticks;
        // Only the low 24 bits are kept, so render can OR the alpha into the top byte.
        color = rgb & 0xffffff;
        awakening = awakeningEffect;
        skyTravel = 0f;
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || ticks <= 0) return;
        if (awakening) tickAwakeningSky();
        ticks--;
        if (ticks <= 0) {
            awakening = false;
            skyTravel = 0f;
        }
    }

    @SubscribeEvent
    public static void render(RenderGuiEvent.Post event) {
        if (ticks <= 0 || totalTicks <= 0) return;
        // Alpha rises over the first quarter of the run and falls over the last 14 ticks, peaking
        // at 70 of 255. With 100 total ticks and 50 left, progress is 0.5, both fades are 1 and
        // alpha is 70.
        float progress = 1f - ticks / (float) totalTicks;
        float fadeIn = Mth.m_14036_(progress * 4f, 0f, 1f);
        float fadeOut = Mth.m_14036_(ticks / 14f, 0f, 1f);
        int alpha = Mth.m_14045_((int) (70f * fadeIn * fadeOut), 0, 70);
        if (alpha <= 0) return;

        GuiGraphics g = event.getGuiGraphics();
        RenderSystem.enableBlend();
        g.m_280509_(0, 0, event.getWindow().m_85445_(), event.getWindow().m_85446_(), (alpha << 24) | color);
        RenderSystem.disableBlend();
    }

    /**
     * The offset dips to -22 over the first 20% of the run, rises to 96 by 58%, then eases back to
     * 0. Each leg is eased by smooth.
     */
    private static void tickAwakeningSky() {
        if (Minecraft.m_91087_().f_91073_ == null || totalTicks <= 0) return;
        int elapsed = Math.max(0, totalTicks - ticks);
        float progress = Mth.m_14036_(elapsed / (float) totalTicks, 0f, 1f);
        if (progress < 0.20f) {
            float t = smooth(progress / 0.20f);
            skyTravel = -22f * t;
        } else if (progress < 0.58f) {
            float t = smooth((progress - 0.20f) / 0.38f);
            skyTravel = -22f + 118f * t;
        } else {
            float t = smooth((progress - 0.58f) / 0.42f);
            skyTravel = 96f - 96f * t;
        }
    }

    public static boolean skyActive() {
        return ticks > 0 && awakening;
    }

    public static int skyColor() {
        return color;
    }

    public static float skyFade() {
        if (ticks <= 0 || totalTicks <= 0) return 0f;
        float progress = 1f - ticks / (float) totalTicks;
        // Fades in over the first third of the run and out over the last 20 ticks.
        return Mth.m_14036_(progress * 3f, 0f, 1f) * Mth.m_14036_(ticks / 20f, 0f, 1f);
    }

    public static float skyTravel() {
        return skyTravel;
    }

    /**
     * Smoothstep on the clamped value: it starts and ends with zero slope, so legs join without
     * jumps.
     */
    private static float smooth(float value) {
        float t = Mth.m_14036_(value, 0f, 1f);
        return t * t * (3f - 2f * t);
    }
}
