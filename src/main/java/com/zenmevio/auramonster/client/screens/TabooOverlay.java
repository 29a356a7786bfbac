/*
 * Runs a timed client-side scene that darkens fog and sky and replaces the normal HUD with a
 * staged overlay. A call to start arms the countdown, onClientTick counts it down and keeps a
 * death hold alive while the local player is dead, and the fog, sky and GUI hooks read that same
 * static state to choose what to draw. Elapsed time is totalTicks minus remainingTicks; crushTick
 * ends the build-up and begins a 30-tick fade. All state is static, so only one scene runs at a
 * time, and each start resets the previous one.
 */
package com.zenmevio.auramonster.client.screens;

import com.zenmevio.auramonster.balance.AuraBalance;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "aura_monster_ct")
public final class TabooOverlay {
    /**
     * Scene length in ticks, at least 1 after start; progress and the crush ramps divide by it.
     */
    private static int totalTicks;
    /**
     * Counts down by one each client tick; zero means no scene unless a death hold keeps the fog
     * and sky effects alive.
     */
    private static int remainingTicks;
    /**
     * Entity id used for the on-screen focus; -1 makes focus fall back to the screen centre.
     */
    private static int targetId = -1;
    /**
     * Elapsed tick at which the build-up ends, the heart pops and the fog and sky start fading.
     */
    private static int crushTick = 1;
    /**
     * Fog distance the scene closes in to, at least 1 after start.
     */
    private static float fogRadius = 6.0f;
    /**
     * Tint used for the sky and the full-screen overlay, kept as RGB only with alpha stripped.
     */
    private static int skyColor = 0x2B004F;
    /**
     * Incremented by every start and mixed into layoutKey, so whisper slots cached for an earlier
     * scene never match again.
     */
    private static int sceneSerial;
    /**
     * Layout keys that the two cached slot arrays were built for.
     */
    private static int normalWhisperKey;
    private static int chaoticWhisperKey;
    /**
     * Whisper positions filled lazily per index and replaced whenever the layout key or count
     * changes.
     */
    private static WhisperSlot[] normalWhisperSlots = new WhisperSlot[0];
    private static WhisperSlot[] chaoticWhisperSlots = new WhisperSlot[0];

    private static final int FOG_FADE_TICKS = 30;
    /**
     * Value written each tick while the player is dead; any positive value means the hold is
     * active.
     */
    private static final int DEATH_HOLD_TICKS = 120;
    private static int deathHoldTicks;
    /**
     * Frame texture stretched over the whole screen on each overlay frame.
     */
    private static final ResourceLocation CUTSCENE_FRAME = new ResourceLocation("zenmevio:textures/screens/cutsence.png");

    /**
     * Holds static state and handlers only, so it is never instantiated.
     */
    private TabooOverlay() {
    }

    /**
     * Each shorter overload fills a default and passes it on: crush defaults to ticks, radius to
     * 6, colour to 0x2B004F, and remaining to ticks.
     */
    public static void start(int ticks) {
        start(ticks, -1);
    }

    public static void start(int ticks, int id) {
        start(ticks, id, ticks);
    }

    public static void start(int ticks, int id, int crush) {
        start(ticks, id, crush, 6.0f);
    }

    public static void start(int ticks, int id, int crush, float radius) {
        start(ticks, id, crush, radius, 0x2B004F);
    }

    public static void start(int ticks, int id, int crush, float radius, int color) {
        start(ticks, id, crush, radius, color, ticks);
    }

    /**
     * Resets all scene state. A ticks value of 0 or less still yields totalTicks 1, so
     * elapsedTicks and the progress divisions stay defined. Passing a remaining value below ticks
     * starts the scene part-way through, for example start(200, 5, 200, 6f, c, 150) begins at
     * elapsed 50.
     */
    public static void start(int ticks, int id, int crush, float radius, int color, int remaining) {
        totalTicks = Math.max(1, ticks);
        remainingTicks = Mth.m_14045_(remaining, 1, totalTicks);
        targetId = id;
        crushTick = Mth.m_14045_(crush, 1, totalTicks);
        fogRadius = Math.max(1.0f, radius);
        skyColor = color & 0xFFFFFF;
        // Bumping the serial changes every layoutKey, and the slot arrays are also cleared here,
        // so the next frame rebuilds whisper positions for the new scene.
        sceneSerial++;
        normalWhisperSlots = new WhisperSlot[0];
        chaoticWhisperSlots = new WhisperSlot[0];
        normalWhisperKey = 0;
        chaoticWhisperKey = 0;
        // A fresh scene drops any death hold left from the previous one.
        deathHoldTicks = 0;
    }

    /**
     * Returns -1 to mean no override. Up to crushTick the fog end creeps from the far plane toward
     * fogRadius. During a death hold it stays pinned at the close radius. Otherwise it eases back
     * to the far plane over FOG_FADE_TICKS and then gives up the override. The crushTick check
     * comes before the hold check, so a hold during the build-up still follows the creep.
     */
    public static float fogEnd(Camera camera, float farPlaneDistance) {
        if (remainingTicks <= 0 && !deathHoldActive() || camera == null) return -1.0f;
        Minecraft mc = Minecraft.m_91087_();
        // Without a loaded level and local player there is nothing to fog, so the override is
        // skipped.
        if (mc.f_91073_ == null || mc.f_91074_ == null) return -1.0f;
        int elapsed = elapsedTicks();
        if (elapsed <= crushTick) {
            return activeFogEnd(farPlaneDistance, elapsed);
        }
        if (deathHoldActive()) {
            return Math.min(farPlaneDistance, fogRadius);
        }
        // With crushTick 200, elapsed 215 gives fade 0.5, which is halfway from the close fog back
        // to the far plane; from elapsed 231 on, -1 is returned.
        if (elapsed > crushTick + FOG_FADE_TICKS) return -1.0f;
        float fade = Mth.m_14036_((elapsed - crushTick) / (float) FOG_FADE_TICKS, 0.0f, 1.0f);
        return Mth.m_14179_(fade, Math.min(farPlaneDistance, fogRadius), farPlaneDistance);
    }

    /**
     * Follows the same phases as fogEnd, but moves the fog start from 86% of the far plane down to
     * closeStart. Unlike fogEnd it does not check for a camera or loaded level.
     */
    public static float fogStart(float farPlaneDistance) {
        if (remainingTicks <= 0 && !deathHoldActive()) return -1.0f;
        int elapsed = elapsedTicks();
        float end = activeFogEnd(farPlaneDistance, elapsed);
        // closeStart is 18% of the close radius but never below 0.25; with radius 6 and a far
        // plane of 192 it is 1.08.
        float closeStart = Math.max(0.25f, Math.min(farPlaneDistance, fogRadius) * 0.18f);
        float creep = fogCreep(elapsed);
        float start = Mth.m_14179_(creep, farPlaneDistance * 0.86f, closeStart);
        // Keeps the start in front of the end. If the creep would put start at or past end, start
        // drops to 86% of end, with 0.25 as the floor.
        if (start >= end) start = Math.max(0.25f, end * 0.86f);
        if (elapsed <= crushTick) return start;
        if (deathHoldActive()) return closeStart;
        if (elapsed > crushTick + FOG_FADE_TICKS) return -1.0f;
        float fade = Mth.m_14036_((elapsed - crushTick) / (float) FOG_FADE_TICKS, 0.0f, 1.0f);
        return Mth.m_14179_(fade, closeStart, farPlaneDistance * 0.92f);
    }

    /**
     * Fog end during the build-up, moved by fogCreep from the far plane toward the smaller of the
     * far plane and fogRadius.
     */
    private static float activeFogEnd(float farPlaneDistance, int elapsed) {
        float target = Math.min(farPlaneDistance, fogRadius);
        return Mth.m_14179_(fogCreep(elapsed), farPlaneDistance, target);
    }

    /**
     * The creep finishes at elapsed 140 whatever the scene length; elapsed 70 gives smooth(0.5) =
     * 0.5.
     */
    private static float fogCreep(int elapsed) {
        return smooth(elapsed / 140.0f);
    }

    /**
     * && binds tighter than ||, so a death hold alone is enough; otherwise a scene must be running
     * and no more than 30 ticks past crushTick.
     */
    public static boolean skyActive() {
        return deathHoldActive() || remainingTicks > 0 && elapsedTicks() <= crushTick + FOG_FADE_TICKS;
    }

    /**
     * Each channel is scaled from 0-255 to 0-1 and then multiplied by skyFade; for a colour
     * 0x804020, red is 128/255 ≈ 0.50 times the fade.
     */
    public static float skyRed() {
        return (((skyColor >> 16) & 0xFF) / 255.0f) * skyFade();
    }

    public static float skyGreen() {
        return (((skyColor >> 8) & 0xFF) / 255.0f) * skyFade();
    }

    public static float skyBlue() {
        return ((skyColor & 0xFF) / 255.0f) * skyFade();
    }

    public static int skyColor() {
        return skyColor & 0xFFFFFF;
    }

    /**
     * Holds at 1 through the build-up and any death hold, then drops linearly to 0 over
     * FOG_FADE_TICKS; crushTick + 15 gives 0.5.
     */
    public static float skyFade() {
        if (remainingTicks <= 0 && !deathHoldActive()) return 0.0f;
        int elapsed = elapsedTicks();
        if (elapsed <= crushTick) return 1.0f;
        if (deathHoldActive()) return 1.0f;
        if (elapsed > crushTick + FOG_FADE_TICKS) return 0.0f;
        return 1.0f - Mth.m_14036_((elapsed - crushTick) / (float) FOG_FADE_TICKS, 0.0f, 1.0f);
    }

    /**
     * Acting only in the END phase gives exactly one update per client tick.
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // The hold is refilled on every tick while the player is dead during a scene (or an
        // already running hold) and cleared as soon as they are not. deathHoldActive therefore
        // follows the death state and does not linger afterwards.
        if (localDeathActive() && (remainingTicks > 0 || deathHoldTicks > 0)) {
            deathHoldTicks = DEATH_HOLD_TICKS;
        } else {
            deathHoldTicks = 0;
        }
        // The countdown runs after the hold check, so if the player is dead on the scene's last
        // tick, the hold still starts because remainingTicks was still positive.
        if (remainingTicks > 0) remainingTicks--;
    }

    private static boolean deathHoldActive() {
        return deathHoldTicks > 0;
    }

    /**
     * False when there is no local player; otherwise true if either check on the player holds or
     * the open screen is a DeathScreen.
     */
    private static boolean localDeathActive() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return false;
        return mc.f_91074_.m_21224_() || mc.f_91074_.m_21223_() <= 0.0f || mc.f_91080_ instanceof DeathScreen;
    }

    /**
     * Runs at highest priority so it can cancel before other listeners draw. With no scene it
     * returns without cancelling, so the HUD draws normally. Once elapsed passes crushTick it also
     * returns without cancelling, so the vanilla HUD comes back during the fade. Layers are drawn
     * in order: black veil, sky tint, scan lines, vignette and heart from tick 118, frame, then
     * the words before tick 140 or the whispers after it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRenderGui(RenderGuiEvent.Pre event) {
        if (remainingTicks <= 0) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91062_ == null) {
            // With no font loaded, the HUD is still cancelled for the whole scene, but nothing is
            // drawn.
            event.setCanceled(true);
            return;
        }
        GuiGraphics g = event.getGuiGraphics();
        int width = event.getWindow().m_85445_();
        int height = event.getWindow().m_85446_();
        int elapsed = elapsedTicks();
        if (elapsed > crushTick) return;

        // crushTick never exceeds totalTicks, so on frames that get this far progress stays within
        // 0 to 1.
        float progress = (float) elapsed / Math.max(1, totalTicks);
        RenderSystem.enableBlend();
        // The veil alpha rises from 24 with progress; progress 0.5 gives 24 + 18 = 42, which is
        // shifted into the alpha byte below.
        int black = Mth.m_14045_(24 + (int) (progress * 36.0f), 0, 72);
        g.m_280509_(0, 0, width, height, black << 24);
        int sky = Mth.m_14045_(16 + (int) (progress * 42.0f), 0, 72);
        g.m_280509_(0, 0, width, height, skyOverlayColor(sky));
        drawPulseField(g, width, height, elapsed);
        // Tick 118 starts the target vignette and tick 140 swaps the words for whispers;
        // heartPulse, fogCreep and the whisper ramps are all keyed to the same 140.
        if (elapsed >= 118) {
            Focus focus = focus(mc, width, height, elapsed);
            drawTargetDarkness(g, width, height, focus, elapsed);
            drawHeartFocus(g, width, height, focus, elapsed, progress);
        }
        drawCutsceneFrame(g, width, height);
        if (elapsed < 140) {
            drawReturnWords(g, mc, width, height, elapsed);
        } else {
            drawWhispers(g, mc, width, height, elapsed, progress);
        }

        RenderSystem.disableBlend();
        event.setCanceled(true);
    }

    private static void drawReturnWords(GuiGraphics g, Minecraft mc, int width, int height, int elapsed) {
        int y = height / 2 - 12;
        String text;
        int color;
        float scale;
        if (elapsed < 34) {
            String full = "I can...!";
            int chars = Mth.m_14045_(1 + elapsed / 3, 1, full.length());
            text = full.substring(0, chars);
            color = wordFlicker(elapsed, 0xFFE8E8E8, 0xFFB8B8B8, 0xFFFF1D1D);
            scale = 2.2f;
        } else if (elapsed < 44) {
            text = "I can...!";
            color = wordFlicker(elapsed, 0xFFE8E8E8, 0xFFB8B8B8, 0xFFFF1D1D);
            scale = 2.2f;
        } else if (elapsed < 74) {
            text = "RETURN";
            color = 0xFFFF1414;
            scale = 3.35f;
        } else if (elapsed < 100) {
            text = "BY";
            color = 0xFFFF1414;
            scale = 3.45f;
        } else {
            text = "DEATH";
            int deathAge = elapsed - 100;
            boolean glitch = deathAge >= 20;
            // While glitching, the word blinks near-black when elapsed mod 16 is below 5 or
            // elapsed mod 31 is above 26.
            boolean black = glitch && (Math.floorMod(elapsed, 16) < 5 || Math.floorMod(elapsed, 31) > 26);
            color = black ? 0xFF090000 : 0xFFFF1414;
            scale = 3.9f + (glitch ? Mth.m_14031_(elapsed * 1.9f) * 0.08f + (elapsed % 9 == 0 ? 0.2f : 0.0f) : 0.0f);
        }
        // The typed line does not shake; from tick 44 a sine sway of up to 2 px starts, and the
        // glitch adds two faster sines on top.
        float shake = elapsed < 44 ? 0.0f : Mth.m_14031_(elapsed * 1.7f) * 2.0f;
        if (elapsed >= 100) {
            boolean glitch = elapsed - 100 >= 20;
            if (glitch) shake += Mth.m_14031_(elapsed * 3.1f) * 4.4f + Mth.m_14031_(elapsed * 5.7f) * 1.6f;
            if (glitch && elapsed % 11 < 5) {
                drawScaledCentered(g, mc, text, width / 2.0f - 7.0f, y + 4.0f, scale, 0x99110205);
                drawScaledCentered(g, mc, text, width / 2.0f + 8.0f, y - 5.0f, scale, 0x66000000);
            }
            if (glitch && elapsed % 17 < 4) {
                drawScaledCentered(g, mc, text, width / 2.0f + 13.0f, y + 1.0f, scale * 0.98f, 0x88000000);
            }
        }
        // A dark shadow copy follows the shake and the coloured copy is drawn last, 2 px higher,
        // so it sits on top.
        drawScaledCentered(g, mc, text, width / 2.0f + shake, y, scale, 0xDD000000);
        drawScaledCentered(g, mc, text, width / 2.0f, y - 2.0f, scale, color);
    }

    /**
     * Darkness outside the focus hole grows from alpha 70 to 232 between tick 118 and crushTick.
     * Each 3 px band between the letterbox bars (height/8, at least 10) is filled fully if it is
     * outside the radius; otherwise only the parts beyond the circle's chord are filled. For
     * radius 50 and dy 30, span is 40, so cx-40 to cx+40 stays open.
     */
    private static void drawTargetDarkness(GuiGraphics g, int width, int height, Focus focus, int elapsed) {
        float crushProgress = Mth.m_14036_((elapsed - 118) / (float) Math.max(1, crushTick - 118), 0.0f, 1.0f);
        int alpha = Mth.m_14045_(Mth.m_269140_(crushProgress, 70, 232), 70, 232);
        int color = alpha << 24;
        int cx = focus.x;
        int cy = focus.y;
        int radius = vignetteRadius(focus, elapsed);
        int topBar = Math.max(10, height / 8);
        int bottomBar = height - topBar;
        // Darken everything outside a circular hole around the focus, in 3px bands
        for (int y = topBar; y < bottomBar; y += 3) {
            int dy = y - cy;
            int ay = Math.abs(dy);
            if (ay >= radius) {
                g.m_280509_(0, y, width, Math.min(bottomBar, y + 3), color);
                continue;
            }
            int span = (int) Math.sqrt(radius * radius - ay * ay);
            g.m_280509_(0, y, Math.max(0, cx - span), Math.min(bottomBar, y + 3), color);
            g.m_280509_(Math.min(width, cx + span), y, width, Math.min(bottomBar, y + 3), color);
        }
        // Two dotted rings, at radius+2 and radius+7, soften the edge of the hole.
        drawVignetteCircle(g, cx, cy, radius + 2, 0x88600008, 64, height);
        drawVignetteCircle(g, cx, cy, radius + 7, 0x33000000, 80, height);
    }

    /**
     * Active from tick 140 until 8 ticks after crushTick. slow ramps from 140 to slowEnd and snap
     * covers the last 12 ticks, weighted 0.78 and 0.22, so the ring shrinks mostly slowly and then
     * snaps shut. Before crushTick it draws the ring and heart; from crushTick on it draws the
     * burst. The red-black veil is laid over every frame in this range.
     */
    private static void drawHeartFocus(GuiGraphics g, int width, int height, Focus focus, int elapsed, float progress) {
        if (elapsed < 140) return;
        if (elapsed > crushTick + 8) return;
        int cx = focus.x;
        int cy = focus.y;
        // With crushTick 200, slowEnd is 188; at elapsed 164 slow is 0.5 and snap is 0, which
        // gives squeeze 0.39.
        int slowEnd = Math.max(141, crushTick - 12);
        float slow = Mth.m_14036_((elapsed - 140) / (float) Math.max(1, slowEnd - 140), 0.0f, 1.0f);
        float snap = Mth.m_14036_((elapsed - slowEnd) / 12.0f, 0.0f, 1.0f);
        float squeeze = slow * 0.78f + snap * 0.22f;
        int wide = Mth.m_14045_((int) (focus.radius * 0.78f), 18, 92);
        int outer = Mth.m_269140_(squeeze, wide, 1);
        if (elapsed < crushTick) {
            drawCircle(g, cx, cy, Math.max(1, outer), 0xAA150006, 72);
            int heartSize = Math.max(1, Mth.m_269140_(snap, Mth.m_14045_(Math.round(4.0f + Math.max(0.0f, heartPulse(elapsed)) * 1.0f), 3, 5), 1));
            drawHeart(g, cx, cy, heartSize, snap);
        }
        if (elapsed >= crushTick) drawHeartPop(g, cx, cy, elapsed - crushTick);
        int veil = Mth.m_14045_((int) (progress * 52.0f), 16, 58);
        g.m_280509_(0, 0, width, height, (veil << 24) | 0x040000);
    }

    /**
     * Cycles every 18 ticks: phases 0-3 are bright, 4-8 dim, 9-11 red and 12-17 bright again.
     */
    private static int wordFlicker(int tick, int bright, int dim, int red) {
        int phase = Math.floorMod(tick, 18);
        return phase < 4 ? bright : phase < 9 ? dim : phase < 12 ? red : bright;
    }

    /**
     * Puts the given alpha into the top byte over the scene's RGB tint.
     */
    private static int skyOverlayColor(int alpha) {
        return (Mth.m_14045_(alpha, 0, 255) << 24) | (skyColor & 0xFFFFFF);
    }

    /**
     * Draws 10 spokes spaced π/5 apart around the full circle. They rotate 0.12 rad and grow 1 px
     * per tick of age, while alpha falls linearly from 180 to 0 at age 8; age 4 gives alpha 90.
     */
    private static void drawHeartPop(GuiGraphics g, int cx, int cy, int age) {
        float fade = Mth.m_14036_(1.0f - age / 8.0f, 0.0f, 1.0f);
        int alpha = Mth.m_14045_((int) (180.0f * fade), 0, 180);
        int color = (alpha << 24) | 0x8B0008;
        for (int i = 0; i < 10; i++) {
            double angle = age * 0.12 + i * Math.PI * 0.2;
            int length = 3 + i % 4 + age;
            int x1 = cx + (int) Math.round(Math.cos(angle) * 2.0);
            int y1 = cy + (int) Math.round(Math.sin(angle) * 2.0);
            int x2 = cx + (int) Math.round(Math.cos(angle) * length);
            int y2 = cy + (int) Math.round(Math.sin(angle) * length);
            drawLine(g, x1, y1, x2, y2, color);
        }
    }

    /**
     * Draws a 16-cell pixel heart on a grid with a step of size px, each cell a square about size
     * px wide. It switches to darker tones once snap passes 0.7, and a shaded bar is laid across
     * the middle row.
     */
    private static void drawHeart(GuiGraphics g, int cx, int cy, int size, float snap) {
        int color = snap > 0.7f ? 0xEE7D0008 : 0xEEFF1625;
        int dark = snap > 0.7f ? 0xAA350003 : 0xAA8F000A;
        int[][] points = {
                {-1, -2}, {1, -2},
                {-2, -1}, {-1, -1}, {0, -1}, {1, -1}, {2, -1},
                {-2, 0}, {-1, 0}, {0, 0}, {1, 0}, {2, 0},
                {-1, 1}, {0, 1}, {1, 1},
                {0, 2}
        };
        for (int[] point : points) {
            int x = cx + point[0] * size;
            int y = cy + point[1] * size;
            g.m_280509_(x - size / 2, y - size / 2, x + size / 2 + 1, y + size / 2 + 1, color);
        }
        g.m_280509_(cx - size, cy, cx + size + 1, cy + Math.max(1, size / 2), dark);
    }

    /**
     * Draws a dotted outline rather than a filled disc: a 3x3 square at each of the evenly spaced
     * angles.
     */
    private static void drawCircle(GuiGraphics g, int cx, int cy, int radius, int color, int points) {
        for (int i = 0; i < points; i++) {
            double angle = Math.PI * 2.0 * i / points;
            int x = cx + (int) Math.round(Math.cos(angle) * radius);
            int y = cy + (int) Math.round(Math.sin(angle) * radius);
            g.m_280509_(x - 1, y - 1, x + 2, y + 2, color);
        }
    }

    /**
     * Works like drawCircle but skips dots inside the letterbox bars, using the same bar formula
     * as drawTargetDarkness so the two line up.
     */
    private static void drawVignetteCircle(GuiGraphics g, int cx, int cy, int radius, int color, int points, int height) {
        int topBar = Math.max(10, height / 8);
        int bottomBar = height - topBar;
        for (int i = 0; i < points; i++) {
            double angle = Math.PI * 2.0 * i / points;
            int x = cx + (int) Math.round(Math.cos(angle) * radius);
            int y = cy + (int) Math.round(Math.sin(angle) * radius);
            if (y < topBar || y > bottomBar) continue;
            g.m_280509_(x - 1, y - 1, x + 2, y + 2, color);
        }
    }

    /**
     * Places a 3x3 dot about every 3 px along the longer axis, with at least two dots; a 12 px
     * line gives steps 4 and 5 dots.
     */
    private static void drawLine(GuiGraphics g, int x1, int y1, int x2, int y2, int color) {
        int steps = Math.max(1, Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1)) / 3);
        for (int i = 0; i <= steps; i++) {
            float t = (float) i / steps;
            int x = Mth.m_269140_(t, x1, x2);
            int y = Mth.m_269140_(t, y1, y2);
            g.m_280509_(x - 1, y - 1, x + 2, y + 2, color);
        }
    }

    /**
     * Draws faint 1 px lines every 6 rows, with the start row set by elapsed mod 6, so the lines
     * move down one row per tick and repeat every 6 ticks.
     */
    private static void drawPulseField(GuiGraphics g, int width, int height, int elapsed) {
        int scan = Math.floorMod(elapsed, 6);
        for (int y = scan; y < height; y += 6) {
            g.m_280509_(0, y, width, y + 1, 0x08000000);
        }
    }

    /**
     * Resets the blend function and shader colour to white before the blit so earlier state does
     * not tint the frame.
     */
    private static void drawCutsceneFrame(GuiGraphics g, int width, int height) {
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        g.m_280163_(CUTSCENE_FRAME, 0, 0, 0.0f, 0.0f, width, height, width, height);
    }

    /**
     * Draws up to 900 base whispers and stops one tick before crushTick. Slot i appears 3·i ticks
     * after tick 140. Slots later in the crush window (spawnRamp near 1) last longer (visibleEnd
     * 108 to 270), fade in faster (32 to 10 ticks) and fade out slower (26 to 72 ticks). Balance
     * values at or above 0.5 enable converge, which measures visibility against the shrinking
     * vignette focus, and motion, which moves each whisper with it.
     */
    private static void drawWhispers(GuiGraphics g, Minecraft mc, int width, int height, int elapsed, float progress) {
        String whisper = "I love you.";
        if (elapsed >= crushTick - 1) return;

        Focus baseFocus = focus(mc, width, height, elapsed);
        Focus movingFocus = vignetteFocus(baseFocus, elapsed);
        boolean converge = AuraBalance.get("taboo.whisper_converge") >= 0.5;
        boolean motion = AuraBalance.get("taboo.vignette_motion") >= 0.5;
        Focus focus = converge ? movingFocus : baseFocus;
        int baseTick = Math.max(0, elapsed - 140);
        int count = 900;
        int spacing = 3;
        int textWidth = mc.f_91062_.m_92895_(whisper);
        int textHeight = mc.f_91062_.f_92710_;
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        for (int i = 0; i < count; i++) {
            int age = baseTick - i * spacing;
            if (age < 0) continue;
            float spawnRamp = smooth(Mth.m_14036_((i * spacing) / (float) Math.max(1, crushTick - 140), 0.0f, 1.0f));
            int visibleEnd = Mth.m_269140_(spawnRamp, 108, 270);
            int fadeInTicks = Mth.m_269140_(spawnRamp, 32, 10);
            int fadeOutTicks = Mth.m_269140_(spawnRamp, 26, 72);
            if (age > visibleEnd) continue;

            // 137 shares no factor with 900, so order runs through every value from 0 to 899 once
            // and each slot gets its own seed; the cache itself is indexed by i.
            int order = Math.floorMod(i * 137, count);
            int seed = hash(order * 181 + 7331);
            WhisperSlot slot = normalWhisperSlot(width, height, textWidth, textHeight, count, i, seed, baseFocus);
            float textScale = slot.scale;
            int scaledWidth = Math.max(1, Math.round(textWidth * textScale));
            int scaledHeight = Math.max(1, Math.round(textHeight * textScale));
            int[] pos = motion
                    ? movedWhisperPosition(slot.x, slot.y, scaledWidth, scaledHeight, movingFocus, elapsed, false)
                    : new int[]{slot.x, slot.y};
            float fadeIn = smooth(age / (float) Math.max(1, fadeInTicks));
            float fadeOut = smooth((visibleEnd - age) / (float) Math.max(1, fadeOutTicks));
            float vignetteFade = vignetteVisibility(pos[0], pos[1], scaledWidth, scaledHeight, focus, 8.0f, 24.0f);
            float fade = Mth.m_14036_(Math.min(fadeIn, fadeOut) * vignetteFade, 0.0f, 1.0f);
            // Peak alpha grows from 76 to 130 as progress goes from 0 to 1, is multiplied by the
            // combined fade and capped at 168; anything under 8 is skipped.
            int alpha = Mth.m_14045_((int) ((76.0f + 54.0f * progress) * fade), 0, 168);
            if (alpha < 8) continue;
            // The roll from whisperTone picks pale white, red, violet or, for roll 3, grey.
            int tone = switch (slot.roll) {
                case 0 -> 0xF2F2FF;
                case 1 -> 0xC00014;
                case 2 -> 0x8A42FF;
                default -> 0xBEB8C8;
            };
            int color = (alpha << 24) | tone;
            // Push, translate, scale and pop keep each whisper's scale anchored at its own
            // top-left corner and stop it from leaking into later draws.
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(pos[0], pos[1], 0.0f);
            g.m_280168_().m_85841_(textScale, textScale, 1.0f);
            g.m_280614_(mc.f_91062_, Component.m_237113_(whisper), 0, 0, color, false);
            g.m_280168_().m_85849_();
        }
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);

        // The chaotic layer draws after the base whispers and uses the focus chosen by the
        // converge flag.
        drawChaoticWhispers(g, mc, width, height, progress, elapsed, focus, movingFocus, motion, whisper, textWidth, textHeight);
    }

    /**
     * Starts 76 ticks before crushTick, with fill going from 0 to 1 over that window. chaos =
     * fill²(1.35 - 0.35·fill), so fill 0.5 gives about 0.29 and fill 1 gives 1. About chaos·3600
     * slots are active, and each slot ramps in over the 85 indices behind that front; with 0.29
     * the front is near slot 1058.
     */
    private static void drawChaoticWhispers(GuiGraphics g, Minecraft mc, int width, int height, float progress,
                                            int elapsed, Focus focus, Focus movingFocus, boolean motion,
                                            String whisper, int textWidth, int textHeight) {
        float fill = Mth.m_14036_((elapsed - (crushTick - 76.0f)) / 76.0f, 0.0f, 1.0f);
        if (fill <= 0.0f) return;
        float chaos = fill * fill * (1.35f - 0.35f * fill);
        int count = 3600;
        float active = chaos * count;
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        for (int i = 0; i < count; i++) {
            // 149 shares no factor with 3600, so order visits every slot once; unlike the base
            // layer, the cache here is indexed by order.
            int order = Math.floorMod(i * 149, count);
            float slotFade = smooth((active - i) / 85.0f);
            if (slotFade <= 0.0f) continue;
            int seed = hash(order * 947 + 21139);
            WhisperSlot slot = chaoticWhisperSlot(width, height, textWidth, textHeight, count, order, seed, focus);
            float textScale = slot.scale;
            int scaledWidth = Math.max(1, Math.round(textWidth * textScale));
            int scaledHeight = Math.max(1, Math.round(textHeight * textScale));
            int[] pos = motion
                    ? movedWhisperPosition(slot.x, slot.y, scaledWidth, scaledHeight, movingFocus, elapsed, true)
                    : new int[]{slot.x, slot.y};
            pos = chaoticWhisperMotion(pos, seed, elapsed, fill);
            // The negative margin lets chaotic text reach 7 px inside the focus circle before it
            // starts to fade, with only a 9 px fade band.
            float vignetteFade = vignetteVisibility(pos[0], pos[1], scaledWidth, scaledHeight, focus, -7.0f, 9.0f);
            float fade = Mth.m_14036_(slotFade * chaos * vignetteFade, 0.0f, 1.0f);
            int alpha = Mth.m_14045_((int) ((42.0f + 82.0f * progress) * fade), 0, 148);
            if (alpha < 8) continue;
            int tone = switch (slot.roll) {
                case 0 -> 0xF2F2FF;
                case 1 -> 0xC00014;
                case 2 -> 0x8A42FF;
                default -> 0xBEB8C8;
            };
            int color = (alpha << 24) | tone;
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(pos[0], pos[1], 0.0f);
            g.m_280168_().m_85841_(textScale, textScale, 1.0f);
            g.m_280614_(mc.f_91062_, Component.m_237113_(whisper), 0, 0, color, false);
            g.m_280168_().m_85849_();
        }
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
    }

    /**
     * In non-spill mode text stays between the letterbox bars. Up to 28 jittered Halton points
     * (bases 2 and 3, index shifted by 131 per attempt, jitter up to 0.11) are tried, and the
     * first that clears the focus circle by 11 px is used; if none does, the hash-based position
     * stands. Spill mode spreads text over a region reaching width/7 (at least 28) and height/7
     * (at least 18) past each edge, ignoring the focus.
     */
    private static int[] whisperPosition(int width, int height, int textWidth, int textHeight, int seed, boolean spill, Focus focus, int index) {
        int marginX = spill ? Math.max(28, width / 7) : 0;
        int marginY = spill ? Math.max(18, height / 7) : 0;
        int topSafe = spill ? 0 : Math.max(18, height / 8) + 4;
        int bottomSafe = spill ? 0 : Math.max(18, height / 8) + 4;
        int x;
        int y;
        if (!spill) {
            int availableH = Math.max(1, height - topSafe - bottomSafe);
            x = 4 + Math.floorMod(seed, Math.max(1, width - textWidth - 8));
            y = topSafe + Math.floorMod(hash(seed + 17), Math.max(1, availableH - textHeight));
            // Try jittered Halton samples until one lands clear of the focus circle
            for (int attempt = 0; attempt < 28; attempt++) {
                int sample = index + 1 + attempt * 131;
                double fx = fract(halton(sample, 2) + (Math.floorMod(hash(seed + attempt * 239), 1000) / 1000.0) * 0.11);
                double fy = fract(halton(sample, 3) + (Math.floorMod(hash(seed + attempt * 251), 1000) / 1000.0) * 0.11);
                int tx = 4 + (int) Math.round(fx * Math.max(1, width - textWidth - 8));
                int ty = topSafe + (int) Math.round(fy * Math.max(1, availableH - textHeight));
                if (!outsideFocus(tx, ty, textWidth, textHeight, focus, 11.0)) continue;
                x = tx;
                y = ty;
                break;
            }
        } else {
            int regionW = width + marginX * 2;
            int regionH = Math.max(1, height - topSafe - bottomSafe + marginY * 2);
            int usableW = Math.max(1, regionW - textWidth);
            int usableH = Math.max(1, regionH - textHeight);
            double fx = fract(Math.floorMod(hash(seed + 31), 10007) / 10007.0);
            double fy = fract(Math.floorMod(hash(seed + 47), 10009) / 10009.0);
            x = -marginX + (int) Math.round(fx * usableW);
            y = topSafe - marginY + (int) Math.round(fy * usableH);
        }
        if (!spill) {
            x = Mth.m_14045_(x, 4, Math.max(4, width - textWidth - 4));
            y = Mth.m_14045_(y, topSafe, Math.max(topSafe, height - bottomSafe - textHeight));
        } else {
            // In spill mode the limits come from per-seed fractions between 0.12 and 0.54, which
            // set how much of the text may hang off each edge.
            double spillX = 0.12 + (Math.floorMod(hash(seed + 881), 1000) / 1000.0) * 0.42;
            double spillY = 0.12 + (Math.floorMod(hash(seed + 991), 1000) / 1000.0) * 0.42;
            x = Mth.m_14045_(x, (int) Math.round(-textWidth * spillX), (int) Math.round(width - textWidth * (1.0 - spillX)));
            y = Mth.m_14045_(y, (int) Math.round(-textHeight * spillY), (int) Math.round(height - textHeight * (1.0 - spillY)));
        }
        return new int[]{x, y};
    }

    /**
     * Slots are built once per index and reused every frame. A new scene, a window resize or a
     * different count rebuilds the whole array. Positions depend on the focus at the time of first
     * use, so later focus moves do not relocate a slot; only movedWhisperPosition shifts them.
     */
    private static WhisperSlot normalWhisperSlot(int width, int height, int textWidth, int textHeight, int count, int index, int seed, Focus focus) {
        int key = layoutKey(width, height, count, false);
        if (normalWhisperKey != key || normalWhisperSlots.length != count) {
            normalWhisperKey = key;
            normalWhisperSlots = new WhisperSlot[count];
        }
        WhisperSlot slot = normalWhisperSlots[index];
        if (slot != null) return slot;

        float scale = whisperScale(seed);
        int scaledWidth = Math.max(1, Math.round(textWidth * scale));
        int scaledHeight = Math.max(1, Math.round(textHeight * scale));
        int[] pos = whisperPosition(width, height, scaledWidth, scaledHeight, seed, false, focus, index);
        slot = new WhisperSlot(pos[0], pos[1], scale, whisperTone(seed));
        normalWhisperSlots[index] = slot;
        return slot;
    }

    private static WhisperSlot chaoticWhisperSlot(int width, int height, int textWidth, int textHeight, int count, int index, int seed, Focus focus) {
        int key = layoutKey(width, height, count, true);
        if (chaoticWhisperKey != key || chaoticWhisperSlots.length != count) {
            chaoticWhisperKey = key;
            chaoticWhisperSlots = new WhisperSlot[count];
        }
        WhisperSlot slot = chaoticWhisperSlots[index];
        if (slot != null) return slot;

        float scale = whisperScale(seed);
        int scaledWidth = Math.max(1, Math.round(textWidth * scale));
        int scaledHeight = Math.max(1, Math.round(textHeight * scale));
        int[] pos = whisperPosition(width, height, scaledWidth, scaledHeight, seed, true, focus, index);
        slot = new WhisperSlot(pos[0], pos[1], scale, whisperTone(seed));
        chaoticWhisperSlots[index] = slot;
        return slot;
    }

    /**
     * Combines the scene serial, size, count and mode with multiply-by-31 steps; int overflow
     * simply wraps.
     */
    private static int layoutKey(int width, int height, int count, boolean spill) {
        int key = sceneSerial;
        key = key * 31 + width;
        key = key * 31 + height;
        key = key * 31 + count;
        key = key * 31 + (spill ? 1 : 0);
        return key;
    }

    /**
     * Pulls the text centre toward the focus, by up to 18% (3.2% in spill mode) as close reaches
     * 1. A negative beat adds more pull and a positive beat eases it back. The beat then pushes
     * the point outward along the radius, and a minimum distance keeps it outside the circle. With
     * close 1 and beat 0, a centre 100 px from the focus moves 18 px toward it.
     */
    private static int[] movedWhisperPosition(int x, int y, int width, int height, Focus focus, int elapsed, boolean spill) {
        float close = smooth((elapsed - 140) / (float) Math.max(1, crushTick - 140));
        float beat = vignetteBeat(elapsed);
        float amount = spill ? close * 0.032f : close * 0.18f;
        amount += beat < 0.0f ? -beat * (spill ? 0.0028f : 0.0082f) : -beat * (spill ? 0.0018f : 0.0054f);
        double cx = x + width * 0.5;
        double cy = y + height * 0.5;
        double movedX = cx + (focus.x - cx) * amount;
        double movedY = cy + (focus.y - cy) * amount;
        double dx = movedX - focus.x;
        double dy = movedY - focus.y;
        double dist = Math.sqrt(dx * dx + dy * dy);
        if (beat != 0.0f) {
            // A point sitting exactly on the focus has no direction, so a hash of its slot
            // coordinates supplies a fixed angle.
            double angle = dist < 0.001 ? hash(x * 31 + y * 17) * 0.0001 : Math.atan2(dy, dx);
            double pulse = beat * (spill ? 1.95 : 5.0) * (0.45 + close * 0.55);
            movedX += Math.cos(angle) * pulse;
            movedY += Math.sin(angle) * pulse;
            dx = movedX - focus.x;
            dy = movedY - focus.y;
            dist = Math.sqrt(dx * dx + dy * dy);
        }
        // Keep the text from sliding into the focus circle
        double min = focus.radius + (spill ? 0.4 : 9.0) + Math.max(width, height) * (spill ? 0.14 : 0.28);
        if (dist < min) {
            double angle = dist < 0.001 ? hash(x * 31 + y * 17) * 0.0001 : Math.atan2(dy, dx);
            movedX = focus.x + Math.cos(angle) * min;
            movedY = focus.y + Math.sin(angle) * min;
        }
        return new int[]{(int) Math.round(movedX - width * 0.5), (int) Math.round(movedY - height * 0.5)};
    }

    /**
     * Each seed gets phases from 0 to about 6.28 and speeds of 0.035-0.060 and 0.049-0.079 radians
     * per tick. Strength (2 + 8·fill) is multiplied by a per-seed factor from 0.45 to about 1.45,
     * so at fill 1 with a factor of 1 the text wobbles about 10 px.
     */
    private static int[] chaoticWhisperMotion(int[] pos, int seed, int elapsed, float fill) {
        double a = Math.floorMod(hash(seed + 313), 6283) * 0.001;
        double b = Math.floorMod(hash(seed + 719), 6283) * 0.001;
        double speedA = 0.035 + Math.floorMod(hash(seed + 911), 1000) * 0.000025;
        double speedB = 0.049 + Math.floorMod(hash(seed + 1217), 1000) * 0.000030;
        double strength = (2.0 + fill * 8.0) * (0.45 + Math.floorMod(hash(seed + 1601), 1000) / 1000.0);
        int x = pos[0] + (int) Math.round(Math.cos(a + elapsed * speedA) * strength + Math.sin(b + elapsed * 0.021) * strength * 0.45);
        int y = pos[1] + (int) Math.round(Math.sin(b + elapsed * speedB) * strength + Math.cos(a + elapsed * 0.017) * strength * 0.35);
        return new int[]{x, y};
    }

    /**
     * The vignette radius and whisper push use the same heartbeat as the heart, so they all throb
     * on the same ticks.
     */
    private static float vignetteBeat(int elapsed) {
        return heartPulse(elapsed);
    }

    // Heartbeat curve repeating every 42 ticks: a short swell followed by a recoil
    private static float heartPulse(int elapsed) {
        return switch (Math.floorMod(elapsed - 140, 42)) {
            case 0 -> 0.62f;
            case 1 -> 0.60f;
            case 2 -> 0.54f;
            case 3 -> 0.38f;
            case 4 -> 0.18f;
            case 5 -> -0.34f;
            case 6 -> -0.32f;
            case 7 -> -0.26f;
            case 8 -> -0.16f;
            case 9 -> -0.08f;
            default -> 0.0f;
        };
    }

    /**
     * Returns the fractional part, also for negatives: -0.3 gives 0.7.
     */
    private static double fract(double value) {
        return value - Math.floor(value);
    }

    // Halton low-discrepancy sequence value for the given index and base
    private static double halton(int index, int base) {
        double result = 0.0;
        double fraction = 1.0 / base;
        int i = Math.max(1, index);
        while (i > 0) {
            result += (i % base) * fraction;
            i /= base;
            fraction /= base;
        }
        return result;
    }

    /**
     * Gives 33 evenly spaced scales from 0.60 to 1.40 in steps of 0.025.
     */
    private static float whisperScale(int seed) {
        return 0.60f + Math.floorMod(hash(seed + 97), 33) * 0.025f;
    }

    /**
     * Out of 100 rolls, 19 give tone 0, and 27 each give tones 1, 3 and 2.
     */
    private static int whisperTone(int seed) {
        int roll = Math.floorMod(hash(seed + 811), 100);
        if (roll < 19) return 0;
        if (roll < 46) return 1;
        if (roll < 73) return 3;
        return 2;
    }

    /**
     * Measures from the focus centre to the nearest point of the text box. The result is 0 within
     * radius + margin, 1 beyond a further fadeWidth, and eased in between; with radius 50, margin
     * 8, fade 24 and dist 70 it gives (70 - 58)/24 = 0.5.
     */
    private static float vignetteVisibility(int x, int y, int width, int height, Focus focus, float margin, float fadeWidth) {
        int nearestX = Mth.m_14045_(focus.x, x, x + width);
        int nearestY = Mth.m_14045_(focus.y, y, y + height);
        int dx = nearestX - focus.x;
        int dy = nearestY - focus.y;
        float dist = Mth.m_14116_(dx * dx + dy * dy);
        return smooth((dist - focus.radius - margin) / Math.max(1.0f, fadeWidth));
    }

    /**
     * Uses the same nearest-point distance and is true when the box lies at least margin pixels
     * outside the radius.
     */
    private static boolean outsideFocus(int x, int y, int width, int height, Focus focus, double margin) {
        int nearestX = Mth.m_14045_(focus.x, x, x + width);
        int nearestY = Mth.m_14045_(focus.y, y, y + height);
        int dx = nearestX - focus.x;
        int dy = nearestY - focus.y;
        return Math.sqrt(dx * dx + dy * dy) >= focus.radius + margin;
    }

    /**
     * Smoothstep 3t² - 2t³ on input limited to 0-1; 0.25 gives 0.15625.
     */
    private static float smooth(float value) {
        float t = Mth.m_14036_(value, 0.0f, 1.0f);
        return t * t * (3.0f - 2.0f * t);
    }

    /**
     * Same centre with the radius shrunk and beating, as used for convergence and whisper motion.
     */
    private static Focus vignetteFocus(Focus focus, int elapsed) {
        return new Focus(focus.x, focus.y, vignetteRadius(focus, elapsed));
    }

    /**
     * The radius eases from focus.radius down to max(30, 64% of it) between tick 118 and
     * crushTick, then the beat adds up to max(1.2, 1.2% of the radius), never below 12. Radius 100
     * with close 1 and beat 0.62 gives 64 + 0.74, rounded to 65.
     */
    private static int vignetteRadius(Focus focus, int elapsed) {
        float close = smooth((elapsed - 118) / (float) Math.max(1, crushTick - 118));
        int target = Math.max(30, Math.round(focus.radius * 0.64f));
        int radius = Mth.m_269140_(close, focus.radius, target);
        return Math.max(12, Math.round(radius + vignetteBeat(elapsed) * Math.max(1.2f, focus.radius * 0.012f)));
    }

    // Xorshift scramble, masked to a non-negative value
    private static int hash(int value) {
        value ^= value << 13;
        value ^= value >>> 17;
        value ^= value << 5;
        return value & 0x7fffffff;
    }

    /**
     * Never negative; it counts up from 0 as remainingTicks falls.
     */
    private static int elapsedTicks() {
        return Math.max(0, totalTicks - remainingTicks);
    }

    // Projects the target entity onto the screen; falls back to the screen center
    private static Focus focus(Minecraft mc, int width, int height, int elapsed) {
        if (mc.f_91073_ != null && targetId >= 0) {
            Entity entity = mc.f_91073_.m_6815_(targetId);
            if (entity instanceof LivingEntity target) {
                Camera camera = mc.f_91063_.m_109153_();
                Vec3 cameraPos = camera.m_90583_();
                Vec3 center = target.m_20191_().m_82399_();
                Vec3 to = center.m_82546_(cameraPos);
                Vec3 forward = vec(camera.m_253058_()).m_82541_();
                Vec3 up = vec(camera.m_253028_()).m_82541_();
                // The third camera vector is flipped so that positive sx points to screen right.
                Vec3 right = vec(camera.m_252775_()).m_82490_(-1.0).m_82541_();
                double depth = to.m_82526_(forward);
                if (depth <= 0.05) return new Focus(width / 2, height / 2, Math.max(42, Math.min(width, height) / 5));

                double fov = Math.toRadians(mc.f_91066_.m_231837_().m_231551_());
                double tan = Math.tan(fov * 0.5);
                double aspect = width / (double) Math.max(1, height);
                double sx = to.m_82526_(right) / (depth * tan * aspect);
                double sy = to.m_82526_(up) / (depth * tan);
                int x = (int) Math.round(width * (0.5 + sx * 0.5));
                int y = (int) Math.round(height * (0.5 - sy * 0.5));
                x = Mth.m_14045_(x, 20, width - 20);
                y = Mth.m_14045_(y, 20, height - 20);

                int base = (int) Math.round((target.m_20206_() / Math.max(0.7, depth)) * height * 0.72 / Math.max(0.25, tan));
                int pulse = Math.floorMod(elapsed, 20) < 4 ? 8 : 0;
                return new Focus(x, y, Mth.m_14045_(base + 42 + pulse, 44, Math.max(64, Math.min(width, height) / 2)));
            }
        }
        // Fallback focus: the screen centre with a radius of a fifth of the shorter side, at least
        // 42; a 480x270 GUI gives 54.
        return new Focus(width / 2, height / 2, Math.max(42, Math.min(width, height) / 5));
    }

    private static Vec3 vec(Vector3f vector) {
        return new Vec3(vector.x(), vector.y(), vector.z());
    }

    /**
     * Text is drawn at -textWidth/2 after translating and scaling, so it stays centred on centerX
     * at any scale.
     */
    private static void drawScaledCentered(GuiGraphics g, Minecraft mc, String text, float centerX, float y, float scale, int color) {
        int textWidth = mc.f_91062_.m_92895_(text);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(centerX, y, 0.0f);
        g.m_280168_().m_85841_(scale, scale, 1.0f);
        g.m_280614_(mc.f_91062_, Component.m_237113_(text), -textWidth / 2, 0, color, false);
        g.m_280168_().m_85849_();
    }

    /**
     * A screen point and radius in GUI pixels.
     */
    private record Focus(int x, int y, int radius) {
    }

    /**
     * Cached top-left position, scale and tone roll for one whisper.
     */
    private record WhisperSlot(int x, int y, float scale, int roll) {
    }
}
