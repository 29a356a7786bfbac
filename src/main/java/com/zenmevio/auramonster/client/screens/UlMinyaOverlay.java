/*
 * Drives a timed client-side beam cutscene: start arms a countdown and stores the phase ticks and
 * beam centre, and every other method derives the current phase from elapsed = totalTicks -
 * remainingTicks. The client tick handler steers and shakes the local player's view around the
 * impact, then counts down one tick. The two GUI handlers draw letterbox bars, a tint and an
 * impact flash; for the caster the vanilla HUD is replaced outright once the beam begins.
 * soundMultiplier and blockTintProgress are read by other code to duck sounds and tint blocks over
 * the same timeline. All state is static, so a new start simply restarts the sequence.
 */
package com.zenmevio.auramonster.client.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "aura_monster_ct")
public final class UlMinyaOverlay {
	/**
	 * Length of the sequence, at least 1 so the divisions that use it never divide by zero.
	 */
	private static int totalTicks;
	/**
	 * Counts down to 0; zero means idle, and every public query returns its neutral value then.
	 */
	private static int remainingTicks;
	private static int beamTick;
	private static int impactTick;
	private static boolean caught;
	private static boolean casterView;
	private static Vec3 center = Vec3.f_82478_;

	private UlMinyaOverlay() {
	}

	/**
	 * Inputs are clamped so that beamTick lies in [0, totalTicks] and impactTick in [1,
	 * totalTicks]; for example, ticks=0 becomes a one-tick sequence.
	 */
	public static void start(int ticks, int beam, int impact, boolean caughtInBeam, boolean caster, double x, double y, double z) {
		totalTicks = Math.max(1, ticks);
		remainingTicks = totalTicks;
		beamTick = Mth.m_14045_(beam, 0, totalTicks);
		impactTick = Mth.m_14045_(impact, 1, totalTicks);
		caught = caughtInBeam;
		casterView = caster;
		center = new Vec3(x, y, z);
	}

	/**
	 * Music, records and master volume are never ducked. For example, with impact at 100, elapsed
	 * 92 gives 0.16 when caught, and elapsed 102 gives 0.42.
	 */
	public static float soundMultiplier(SoundSource source) {
		if (remainingTicks <= 0 || source == SoundSource.MUSIC || source == SoundSource.RECORDS || source == SoundSource.MASTER)
			return 1.0f;
		int elapsed = totalTicks - remainingTicks;
		int untilImpact = impactTick - elapsed;
		if (untilImpact >= 0 && untilImpact <= 10)
			return caught ? 0.16f : 0.36f;
		int impactAge = elapsed - impactTick;
		if (impactAge >= 0 && impactAge <= 3)
			return caught ? 0.42f : 0.68f;
		return 1.0f;
	}

	@SubscribeEvent
	public static void tick(TickEvent.ClientTickEvent event) {
		// Counts only on the END phase, so each game tick is counted once; the camera nudge runs
		// before the decrement and sees the same elapsed value as this frame's render.
		if (event.phase != TickEvent.Phase.END || remainingTicks <= 0)
			return;
		nudgeCamera();
		remainingTicks--;
	}

	/**
	 * Runs at the highest priority so that the cancel stops vanilla HUD drawing. The overlay is
	 * drawn here instead, because Post would then not fire.
	 */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void preRender(RenderGuiEvent.Pre event) {
		if (!hideHud())
			return;
		renderScene(event.getGuiGraphics(), event.getWindow().m_85445_(), event.getWindow().m_85446_());
		event.setCanceled(true);
	}

	@SubscribeEvent
	public static void render(RenderGuiEvent.Post event) {
		// The hideHud check prevents a second draw when preRender has already drawn.
		if (remainingTicks <= 0 || hideHud())
			return;
		renderScene(event.getGuiGraphics(), event.getWindow().m_85445_(), event.getWindow().m_85446_());
	}

	private static void renderScene(GuiGraphics g, int width, int height) {
		int elapsed = totalTicks - remainingTicks;
		if (elapsed < beamTick)
			return;
		int beamAge = elapsed - beamTick;
		int beamLength = Math.max(1, totalTicks - beamTick);
		float progress = beamAge / (float) beamLength;
		float fade = sceneFade(beamAge);
		// Bar height is max(14, height/8) scaled by the fade; a 480-pixel-high screen gives 60 px
		// at full fade.
		int bar = Math.max(1, Math.round(Math.max(14, height / 8) * fade));
		int barAlpha = Mth.m_14045_((int) ((160 + 60 * smooth(progress)) * fade), 0, 224);
		if (barAlpha > 0 && bar > 0) {
			g.m_280509_(0, 0, width, bar, barAlpha << 24);
			g.m_280509_(0, height - bar, width, height, barAlpha << 24);
			// Thin pulsing lines drawn on the inner edge of each bar, using sin² at 0.075 rad per
			// tick.
			int lineAlpha = Mth.m_14045_((int) ((58 + 80 * Mth.m_14031_(elapsed * 0.075f) * Mth.m_14031_(elapsed * 0.075f)) * fade), 0, 138);
			int lineColor = (lineAlpha << 24) | 0xBFEFFF;
			if (lineAlpha > 0) {
				g.m_280509_(0, Math.max(0, bar - 2), width, bar, lineColor);
				g.m_280509_(0, height - bar, width, Math.min(height, height - bar + 2), lineColor);
			}
		}
		int edgeAlpha = Mth.m_14045_((int) (42 * smooth(progress) * fade), 0, 42);
		if (edgeAlpha > 0)
			g.m_280509_(0, bar, width, height - bar, (edgeAlpha << 24) | 0xD6F4FF);
		int impactAge = Math.abs(elapsed - impactTick);
		int flashWindow = caught ? 10 : 7;
		// The flash peaks at impact and falls off linearly on both sides; caught with impactAge 4
		// gives (1 - 4/10) * 215 = 129 alpha.
		if (impactAge < flashWindow) {
			int maxFlash = caught ? 215 : 96;
			int flash = Mth.m_14045_((int) ((1.0f - impactAge / (float) flashWindow) * maxFlash), 0, maxFlash);
			g.m_280509_(0, bar, width, height - bar, (flash << 24) | 0xFFFFFF);
		}
	}

	/**
	 * Fades in over the first 16 ticks of the beam and out over the last 20 ticks of the sequence,
	 * taking whichever value is lower.
	 */
	private static float sceneFade(int elapsed) {
		float in = smooth(elapsed / 16.0f);
		float out = smooth(remainingTicks / 20.0f);
		return Mth.m_14036_(Math.min(in, out), 0.0f, 1.0f);
	}

	/**
	 * Smoothstep, 3v² - 2v³ after clamping to [0, 1]; 0.5 maps to 0.5.
	 */
	private static float smooth(float value) {
		value = Mth.m_14036_(value, 0.0f, 1.0f);
		return value * value * (3.0f - 2.0f * value);
	}

	public static boolean active() {
		return remainingTicks > 0;
	}

	private static boolean hideHud() {
		// True only for the caster's view, from the beam tick until the end.
		return remainingTicks > 0 && casterView && totalTicks - remainingTicks >= beamTick;
	}

	public static Vec3 beamCenter() {
		return center;
	}

	/**
	 * Example with total 300, beam 40, impact 100: the tint rises from 60 to 100, with elapsed 80
	 * giving smooth(0.5) = 0.5. It holds at 1 until 120, which is min(180, 120), then recedes over
	 * the last 180 ticks.
	 */
	public static float blockTintProgress() {
		if (remainingTicks <= 0)
			return 0.0f;
		int elapsed = totalTicks - remainingTicks;
		int spreadStart = beamTick + 20;
		if (elapsed < spreadStart)
			return 0.0f;
		int fullTick = Math.max(spreadStart + 1, impactTick);
		int recedeStart = Math.min(totalTicks - 120, Math.max(impactTick + 20, fullTick + 20));
		if (elapsed < fullTick)
			return smooth((elapsed - spreadStart) / (float) Math.max(1, fullTick - spreadStart));
		if (elapsed < recedeStart)
			return 1.0f;
		return 1.0f - smooth((elapsed - recedeStart) / (float) Math.max(1, totalTicks - recedeStart));
	}

	private static void nudgeCamera() {
		Minecraft mc = Minecraft.m_91087_();
		LocalPlayer player = mc.f_91074_;
		if (player == null)
			return;
		int elapsed = totalTicks - remainingTicks;
		if (elapsed < beamTick)
			return;
		// The pull applies only within 28 ticks on either side of impact.
		int age = Math.abs(elapsed - impactTick);
		if (age > 28)
			return;
		// The target sits 1.2 above the beam centre and is measured from the player's eye
		// position.
		Vec3 target = center.m_82520_(0.0, 1.2, 0.0);
		Vec3 delta = target.m_82546_(player.m_146892_());
		if (delta.m_82556_() < 0.001)
			return;
		double flat = Math.sqrt(delta.f_82479_ * delta.f_82479_ + delta.f_82481_ * delta.f_82481_);
		// The -90 shift converts the atan2 angle into the game's yaw convention, where 0 faces +Z.
		float wantedYaw = (float) (Mth.m_14136_(delta.f_82481_, delta.f_82479_) * (180.0f / Math.PI)) - 90.0f;
		float wantedPitch = (float) -(Mth.m_14136_(delta.f_82480_, flat) * (180.0f / Math.PI));
		// Steering strength falls linearly with distance from impact. At age 14 the pull is 0.5,
		// so a caught player turns 6% of the remaining angle per tick.
		float pull = 1.0f - age / 28.0f;
		float intensity = pull * (caught ? 0.12f : 0.085f);
		float shakeWindow = Mth.m_14036_(1.0f - age / 18.0f, 0.0f, 1.0f);
		float shakeYaw = (Mth.m_14031_(elapsed * 1.73f) + Mth.m_14031_(elapsed * 3.91f) * 0.55f) * shakeWindow * (caught ? 4.8f : 3.4f);
		float shakePitch = (Mth.m_14031_(elapsed * 2.27f + 1.4f) + Mth.m_14031_(elapsed * 4.43f) * 0.45f) * shakeWindow * (caught ? 3.2f : 2.2f);
		// The yaw difference is wrapped to ±180 so the turn takes the short way, and each steered
		// step is capped before the shake is added.
		float yawStep = Mth.m_14036_(Mth.m_14177_(wantedYaw - player.m_146908_()) * intensity, -4.0f, 4.0f) + shakeYaw;
		float pitchStep = Mth.m_14036_((wantedPitch - player.m_146909_()) * intensity, -2.6f, 2.6f) + shakePitch;
		player.m_146922_(player.m_146908_() + yawStep);
		player.m_146926_(Mth.m_14036_(player.m_146909_() + pitchStep, -90.0f, 90.0f));
		// The head rotation is synced to the new yaw so the body view matches.
		player.m_5616_(player.m_146908_());
	}
}
