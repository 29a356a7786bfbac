/*
 * Draws a client-side HUD panel each frame while the local player is alive, uses the aura
 * technique, and has a marked ally whose UUID matches a loaded entity. The render hook checks the
 * technique and finds the ally. It then computes the ally's position relative to the player's
 * facing and passes that through one shared radar range, so the range bar and the radar marker
 * scale the same way. The panel shows the link state from corBurdenMode, the ally's clipped name,
 * health text and colour, distance and a coarse direction. It also shows a radar with the ally's
 * face, texture or a diamond. All drawing is filled rectangles and texture blits, with blending
 * turned on around it.
 */
package com.zenmevio.auramonster.client.screens;

import com.zenmevio.auramonster.helpers.ZenmeVioBridge;
import com.zenmevio.auramonster.network.AuraMonsterModVariables;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Subscribes the static handler below on the client side for this mod id, so it needs no manual
 * registration.
 */
@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "aura_monster_ct")
public final class AuraStatusOverlay {
    private static final int ACTIVE = -4655130;
    private static final int LINKED = -8054;
    private static final int MUTED = -5266310;
    private static final int BG = -1341651444;
    private static final int PANEL = 2048331805;
    private static final int RADAR_BG = -1073610235;
    private static final int RADAR_GRID = 1442832522;
    private static final int RADAR_SOFT = 867760102;
    private static final int MARK = -3674;
    private static final int MARK_FAR = -35490;
    /**
     * Radar range bounds in blocks: radarRange never returns less than 18 or more than 100, and
     * past 100 the ally is drawn in the far colours.
     */
    private static final double MIN_RADAR_RANGE = 18.0D;
    private static final double MAX_RADAR_RANGE = 100.0D;

    private AuraStatusOverlay() {
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Pre event) {
        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        // The local player is null outside a world; a dead or dying player gets no panel.
        if (player == null || player.m_21224_()) {
            return;
        }
        AuraMonsterModVariables.PlayerVariables vars = AuraMonsterModVariables.get(player);
        if (!isAuraTechnique(player, vars)) {
            return;
        }
        GuiGraphics g = event.getGuiGraphics();
        // Blending is turned on so the translucent colours mix with the scene, and off afterwards
        // so the state does not carry into later GUI drawing.
        RenderSystem.enableBlend();
        drawCor(g, mc, vars);
        RenderSystem.disableBlend();
    }

    /**
     * A non-blank value from ZenmeVioBridge wins, even when it names a different technique; vars
     * is only consulted when that value is null or blank.
     */
    private static boolean isAuraTechnique(Player player, AuraMonsterModVariables.PlayerVariables vars) {
        String technique = ZenmeVioBridge.readString(player, "Technique");
        if (technique != null && !technique.trim().isEmpty()) {
            // The value is trimmed before comparing, so surrounding spaces still match.
            return "AuraMonster".equals(technique.trim());
        }
        return vars != null && "AuraMonster".equals(vars.ZenmevioTechnique);
    }

    private static void drawCor(GuiGraphics g, Minecraft mc, AuraMonsterModVariables.PlayerVariables vars) {
        // With no stored ally UUID there is no panel at all.
        if (vars.markedAllyUUID == null || vars.markedAllyUUID.isEmpty()) {
            return;
        }

        int panelWidth = 168;
        int panelHeight = 82;
        // Anchors the panel 12 pixels from the right edge of the GUI-scaled screen width and 18
        // pixels from the top.
        int x = mc.m_91268_().m_85445_() - panelWidth - 12;
        int y = 18;

        Player player = mc.f_91074_;
        Entity target = findMarkedAlly(mc, vars);
        // An ally that is not among the client's loaded entities hides the panel.
        if (target == null) {
            return;
        }

        // Modes 1 and 2 pick a burden label; 0 or any other value shows plain "linked".
        String state = vars.corBurdenMode == 1 ? "giving burden"
                : vars.corBurdenMode == 2 ? "taking burden" : "linked";
        drawCorPanel(g, mc, player, target, state, x, y, panelWidth, panelHeight);
    }

    private static Entity findMarkedAlly(Minecraft mc, AuraMonsterModVariables.PlayerVariables vars) {
        if (mc.f_91073_ == null || vars.markedAllyUUID == null || vars.markedAllyUUID.isEmpty()) {
            return null;
        }
        try {
            // A malformed stored string makes fromString throw, which the catch below turns into
            // no ally.
            UUID uuid = UUID.fromString(vars.markedAllyUUID);
            // Linear scan over the entities the client level renders; the first one with a
            // matching UUID wins.
            for (Entity entity : mc.f_91073_.m_104735_()) {
                if (entity.m_20148_().equals(uuid)) {
                    return entity;
                }
            }
        } catch (IllegalArgumentException ignored) {
            return null;
        }
        return null;
    }

    private static void drawCorPanel(GuiGraphics g, Minecraft mc, Player player, Entity target, String state, int x, int y, int width, int height) {
        int right = x + width;
        int bottom = y + height;

        // An outer fill, an inset panel fill, then four one-pixel edges with differing alpha form
        // the frame; later fills paint over earlier ones, so this order matters.
        g.m_280509_(x, y, right, bottom, BG);
        g.m_280509_(x + 1, y + 1, right - 1, bottom - 1, PANEL);
        g.m_280509_(x, y, right, y + 1, -788537206);
        g.m_280509_(x, bottom - 1, right, bottom, -2130714486);
        g.m_280509_(x, y, x + 1, bottom, -1593843574);
        g.m_280509_(right - 1, y, right, bottom, 1157619850);

        int radarX = x + 8;
        int radarY = y + 11;
        int radarSize = 52;
        drawRadar(g, radarX, radarY, radarSize);

        int textX = radarX + radarSize + 11;
        g.m_280056_(mc.f_91062_, "COR LEONIS", textX, y + 7, LINKED, true);
        g.m_280056_(mc.f_91062_, state, textX, y + 18, ACTIVE, true);

        // The relative offset is horizontal only, so this distance ignores height, while the metre
        // figure on the distance row comes from the player's own distance call to the target.
        Relative relative = relativeTarget(player, target);
        double distance = Math.sqrt(relative.forward * relative.forward + relative.side * relative.side);
        String name = clippedName(mc, target.m_7755_().getString(), 88);
        g.m_280056_(mc.f_91062_, name, textX, y + 33, 0xFFFFFFFF, true);
        g.m_280056_(mc.f_91062_, healthText(target), textX, y + 45, healthColor(target), true);
        g.m_280056_(mc.f_91062_, Math.round(player.m_20270_(target)) + "m  " + directionText(relative), textX, y + 58, MUTED, true);
        // The bar and the radar get the same radarRange, so both scale against one span in this
        // frame.
        drawRangeBar(g, textX, y + 70, 86, distance, radarRange(distance));
        drawTargetOnRadar(g, radarX, radarY, radarSize, target, relative, distance);
    }

    private static void drawRadar(GuiGraphics g, int x, int y, int size) {
        int right = x + size;
        int bottom = y + size;
        // The centre of a 52-pixel radar is 26 pixels in from each edge, and the grid, notch and
        // arrow positions all key off it.
        int cx = x + size / 2;
        int cy = y + size / 2;

        g.m_280509_(x, y, right, bottom, -1442840576);
        g.m_280509_(x + 1, y + 1, right - 1, bottom - 1, RADAR_BG);
        g.m_280509_(cx, y + 4, cx + 1, bottom - 4, RADAR_GRID);
        g.m_280509_(x + 4, cy, right - 4, cy + 1, RADAR_GRID);
        g.m_280509_(x + 12, y + 12, right - 12, bottom - 12, 0x22000000);

        g.m_280509_(x + 3, y + 3, right - 3, y + 4, RADAR_SOFT);
        g.m_280509_(x + 3, bottom - 4, right - 3, bottom - 3, RADAR_SOFT);
        g.m_280509_(x + 3, y + 3, x + 4, bottom - 3, RADAR_SOFT);
        g.m_280509_(right - 4, y + 3, right - 3, bottom - 3, RADAR_SOFT);

        // A two-row notch at top centre marks the player's facing, which is up on the radar
        // because drawTargetOnRadar subtracts forward from cy.
        g.m_280509_(cx - 2, y + 3, cx + 3, y + 4, LINKED);
        g.m_280509_(cx - 1, y + 4, cx + 2, y + 5, LINKED);

        g.m_280509_(x, y, right, y + 1, -8054);
        g.m_280509_(x, bottom - 1, right, bottom, -1996496758);
        g.m_280509_(x, y, x + 1, bottom, -1426071414);
        g.m_280509_(right - 1, y, right, bottom, 1442832522);

        drawPlayerArrow(g, cx, cy);
    }

    /**
     * An upward arrow built from stacked rectangles around the radar centre.
     */
    private static void drawPlayerArrow(GuiGraphics g, int cx, int cy) {
        g.m_280509_(cx, cy - 4, cx + 1, cy + 2, -1638408);
        g.m_280509_(cx - 1, cy - 3, cx + 2, cy - 1, -1638408);
        g.m_280509_(cx - 2, cy + 1, cx + 3, cy + 3, -1638408);
        g.m_280509_(cx - 1, cy + 3, cx + 2, cy + 4, -1715931162);
        g.m_280509_(cx - 1, cy - 5, cx + 2, cy - 4, LINKED);
    }

    private static void drawTargetOnRadar(GuiGraphics g, int x, int y, int size, Entity target, Relative relative, double distance) {
        int cx = x + size / 2;
        int cy = y + size / 2;
        // The 0.001 floor keeps the divisions below finite when the ally stands at the player's
        // horizontal position.
        double planar = Math.max(0.001D, distance);
        double range = radarRange(distance);
        double clamped = Mth.m_14008_(planar / range, 0.0D, 1.0D);
        // The square root pushes near targets outward. Example: distance 10 gives range 18, ratio
        // 0.556 and scale 0.745; with radius 21, an ally straight ahead lands at cy - round(15.65)
        // = cy - 16.
        double scale = Math.sqrt(clamped);
        // The radius stays 5 pixels inside the half-size, so a marker reaching 4 pixels from its
        // centre stays within the 52-pixel square.
        int radius = size / 2 - 5;
        int markerX = cx + (int) Math.round(relative.side / planar * radius * scale);
        int markerY = cy - (int) Math.round(relative.forward / planar * radius * scale);
        // Past 100 blocks the range is capped, so the ratio clamps to 1 and the marker sits on the
        // rim in the far colour.
        boolean far = planar > MAX_RADAR_RANGE;

        drawTrace(g, cx, cy, markerX, markerY, far ? -1426098850 : -1711284086);
        // Players show their skin face, other living entities a corner of their renderer texture,
        // and anything else a diamond.
        if (target instanceof AbstractClientPlayer playerTarget) {
            drawPlayerHead(g, playerTarget.m_108560_(), markerX, markerY, far);
        } else if (target instanceof LivingEntity living) {
            drawEntityHead(g, living, markerX, markerY, far);
        } else {
            drawDiamond(g, markerX, markerY, far ? MARK_FAR : MARK);
        }
    }

    private static void drawTrace(GuiGraphics g, int cx, int cy, int x, int y, int color) {
        // Steps is the longer axis span, and a dot lands every third step from 2 while below steps
        // - 2. So steps 16 gives dots at 2, 5, 8 and 11, and spans under 5 draw nothing, leaving
        // gaps near the arrow and the marker.
        int steps = Math.max(Math.abs(x - cx), Math.abs(y - cy));
        if (steps <= 1) {
            return;
        }
        for (int i = 2; i < steps - 2; i += 3) {
            // Integer interpolation along the span; multiplying before dividing keeps the points
            // on the line.
            int px = cx + (x - cx) * i / steps;
            int py = cy + (y - cy) * i / steps;
            g.m_280509_(px, py, px + 1, py + 1, color);
        }
    }

    private static void drawPlayerHead(GuiGraphics g, ResourceLocation skin, int cx, int cy, boolean far) {
        int left = cx - 3;
        int top = cy - 3;
        int border = far ? MARK_FAR : MARK;
        // A dark 8-pixel box with a one-pixel border drawn around the face.
        g.m_280509_(left - 1, top - 1, left + 7, top + 7, 0xDD000000);
        g.m_280509_(left - 1, top - 1, left + 7, top, border);
        g.m_280509_(left - 1, top + 6, left + 7, top + 7, border);
        g.m_280509_(left - 1, top - 1, left, top + 7, border);
        g.m_280509_(left + 6, top - 1, left + 7, top + 7, border);

        // Push and pop bracket the translate and scale so they do not leak into later GUI drawing.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(left + 1, top + 1, 0.0F);
        g.m_280168_().m_85841_(0.5F, 0.5F, 1.0F);
        // Blits the 8x8 face region and then the hat layer over it from the 64x64 skin; at half
        // scale each covers 4x4 GUI pixels, starting one pixel inside the frame.
        g.m_280163_(skin, 0, 0, 8.0F, 8.0F, 8, 8, 64, 64);
        g.m_280163_(skin, 0, 0, 40.0F, 8.0F, 8, 8, 64, 64);
        g.m_280168_().m_85849_();
    }

    private static void drawEntityHead(GuiGraphics g, LivingEntity entity, int cx, int cy, boolean far) {
        int border = far ? MARK_FAR : MARK;
        int left = cx - 3;
        int top = cy - 3;
        g.m_280509_(left - 1, top - 1, left + 7, top + 7, 0xDD000000);
        g.m_280509_(left - 1, top - 1, left + 7, top, border);
        g.m_280509_(left - 1, top + 6, left + 7, top + 7, border);
        g.m_280509_(left - 1, top - 1, left, top + 7, border);
        g.m_280509_(left + 6, top - 1, left + 7, top + 7, border);

        // When no texture is found, the diamond is drawn over the frame that is already drawn.
        ResourceLocation texture = entityTexture(entity);
        if (texture == null) {
            drawDiamond(g, cx, cy, border);
            return;
        }

        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(left + 1, top + 1, 0.0F);
        g.m_280168_().m_85841_(0.4F, 0.4F, 1.0F);
        // Takes the top-left 10x10 texels, treating the texture as 64x64; at 0.4 scale that covers
        // 4x4 GUI pixels.
        g.m_280163_(texture, 0, 0, 0.0F, 0.0F, 10, 10, 64, 64);
        g.m_280168_().m_85849_();
    }

    private static ResourceLocation entityTexture(Entity entity) {
        try {
            // Any exception while looking up the renderer or its texture becomes null, so such
            // entities fall back to the diamond.
            EntityRenderer<? super Entity> renderer = Minecraft.m_91087_().m_91290_().m_114382_(entity);
            return renderer.m_5478_(entity);
        } catch (Exception ignored) {
            return null;
        }
    }

    private static String healthText(Entity target) {
        if (target instanceof LivingEntity living) {
            // Shown values are rounded and floored at 1, so 0.3 health still shows 1. The ratio
            // uses raw values with the max floored at 1, so 5 of 20 gives 0.25 and counts as
            // critical.
            int hp = Math.max(1, Math.round(living.m_21223_()));
            int max = Math.max(1, Math.round(living.m_21233_()));
            double ratio = living.m_21223_() / Math.max(1.0F, living.m_21233_());
            return ratio <= 0.25D ? "hp critical  " + hp + "/" + max : "hp " + hp + "/" + max;
        }
        return "unknown hp";
    }

    private static int healthColor(Entity target) {
        if (target instanceof LivingEntity living) {
            double ratio = living.m_21223_() / Math.max(1.0F, living.m_21233_());
            // Same ratio as healthText: at or below 0.25 one colour, at or below 0.5 the linked
            // colour, above that the active colour; non-living targets stay muted.
            if (ratio <= 0.25D) {
                return -35490;
            }
            if (ratio <= 0.50D) {
                return LINKED;
            }
            return ACTIVE;
        }
        return MUTED;
    }

    private static void drawDiamond(GuiGraphics g, int cx, int cy, int color) {
        // Dark outline shapes first, then the coloured diamond one pixel smaller inside them, then
        // a single centre pixel.
        g.m_280509_(cx - 1, cy - 4, cx + 2, cy - 3, 0xDD000000);
        g.m_280509_(cx - 3, cy - 2, cx + 4, cy + 3, 0xDD000000);
        g.m_280509_(cx - 1, cy + 3, cx + 2, cy + 4, 0xDD000000);
        g.m_280509_(cx, cy - 4, cx + 1, cy - 3, color);
        g.m_280509_(cx - 1, cy - 3, cx + 2, cy - 2, color);
        g.m_280509_(cx - 2, cy - 2, cx + 3, cy + 3, color);
        g.m_280509_(cx - 1, cy + 3, cx + 2, cy + 4, color);
        g.m_280509_(cx, cy, cx + 1, cy + 1, 0xFFFFFFFF);
    }

    private static void drawRangeBar(GuiGraphics g, int x, int y, int width, double distance, double range) {
        // Example: distance 40 gives range 50 and a fill of 0.8 × 86 = 68.8, rounded to 69 pixels.
        // Range is at least 1.25 times distance, so the bar stays at or under about 80% until the
        // cap of 100; beyond 100 blocks it fills completely.
        int filled = (int) Math.round(Mth.m_14008_(distance / range, 0.0D, 1.0D) * width);
        int color = distance > MAX_RADAR_RANGE ? MARK_FAR : LINKED;
        g.m_280509_(x, y, x + width, y + 3, 0x77000000);
        g.m_280509_(x, y, x + filled, y + 3, color);
        g.m_280509_(x, y + 3, x + width, y + 4, 872407178);
    }

    private static double radarRange(double distance) {
        // Pads the distance by 25%, rounds up, then bounds the result to 18..100. Examples: 10
        // gives 13, raised to 18; 40 gives 50; 90 gives 113, capped to 100.
        return Mth.m_14008_(Math.max(MIN_RADAR_RANGE, Math.ceil(distance * 1.25D)), MIN_RADAR_RANGE, MAX_RADAR_RANGE);
    }

    private static String clippedName(Minecraft mc, String text, int maxWidth) {
        if (mc.f_91062_.m_92895_(text) <= maxWidth) {
            return text;
        }
        String clipped = text;
        // Drops one trailing character at a time until the text plus the dot fits, stopping at one
        // character, so a very small maxWidth can still be exceeded.
        while (clipped.length() > 1 && mc.f_91062_.m_92895_(clipped + ".") > maxWidth) {
            clipped = clipped.substring(0, clipped.length() - 1);
        }
        return clipped + ".";
    }

    private static Relative relativeTarget(Player player, Entity target) {
        double dx = target.m_20185_() - player.m_20185_();
        double dz = target.m_20189_() - player.m_20189_();
        // Yaw 0 gives forward (0, 1) along Z and right (1, 0) along X.
        double yaw = Math.toRadians(player.m_146908_());
        double forwardX = -Math.sin(yaw);
        double forwardZ = Math.cos(yaw);
        double rightX = Math.cos(yaw);
        double rightZ = Math.sin(yaw);
        double forward = dx * forwardX + dz * forwardZ;
        // Negated: with yaw 0, an ally at dx -5, dz 0 gets side +5, which directionText calls
        // right and the radar draws right of centre.
        double side = -(dx * rightX + dz * rightZ);
        return new Relative(side, forward);
    }

    private static String directionText(Relative relative) {
        double side = relative.side;
        double forward = relative.forward;
        // Within one block on both axes counts as centre.
        if (Math.abs(side) < 1.0D && Math.abs(forward) < 1.0D) {
            return "center";
        }
        String vertical = forward >= 0.0D ? "front" : "back";
        String horizontal = side >= 0.0D ? "right" : "left";
        // One axis must exceed the other by 1.8 times to name a single direction. For example,
        // forward 10 and side 3 give front, while forward 4 and side 3 give front right; a side of
        // exactly zero counts as right.
        if (Math.abs(forward) > Math.abs(side) * 1.8D) {
            return vertical;
        }
        if (Math.abs(side) > Math.abs(forward) * 1.8D) {
            return horizontal;
        }
        return vertical + " " + horizontal;
    }

    /**
     * Horizontal offset in the player's view frame, in blocks: side runs across the facing and
     * forward along it.
     */
    private record Relative(double side, double forward) {
    }
}
