// Stand-in for Minecraft's FogRenderer (not served here): plain replacement written from this mod's callers.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Camera;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;

/**
 * Fog colour and distances for a frame. Subscribers of Forge's viewport events may change both;
 * setupFog is also a mixin target (descriptor as the mixin writes it).
 */
public class FogRenderer {
	/** A plain daylight haze; there is no biome or time of day to tint it. */
	private static final float[] DEFAULT_COLOR = {0.7F, 0.82F, 1.0F};
	private static float fogRed = DEFAULT_COLOR[0];
	private static float fogGreen = DEFAULT_COLOR[1];
	private static float fogBlue = DEFAULT_COLOR[2];

	/** Picks the frame's fog colour, letting ComputeFogColor subscribers replace it. */
	public static void setupColor(Camera camera) {
		ViewportEvent.ComputeFogColor event = new ViewportEvent.ComputeFogColor(camera, DEFAULT_COLOR[0],
				DEFAULT_COLOR[1], DEFAULT_COLOR[2]);
		MinecraftForge.EVENT_BUS.post(event);
		fogRed = event.getRed();
		fogGreen = event.getGreen();
		fogBlue = event.getBlue();
	}

	/** Hands the frame's fog colour to the shaders. */
	public static void m_109017_() {
		RenderSystem.setShaderFogColor(fogRed, fogGreen, fogBlue);
	}

	public static void setupFog(Camera camera, FogRenderer.FogMode fogMode, float farPlaneDistance, boolean nearFog,
			float partialTicks) {
		// Sky fog covers the whole view; terrain fog starts in the last tenth before the far plane.
		float start = fogMode == FogMode.FOG_SKY ? 0.0F : farPlaneDistance * 0.9F;
		float end = farPlaneDistance;
		FogShape shape = fogMode == FogMode.FOG_SKY ? FogShape.SPHERE : FogShape.CYLINDER;
		ViewportEvent.RenderFog event = new ViewportEvent.RenderFog(fogMode, camera, start, end, shape);
		// The subscribers' distances and shape count only when they cancel the event.
		if (MinecraftForge.EVENT_BUS.post(event)) {
			start = event.getNearPlaneDistance();
			end = event.getFarPlaneDistance();
			shape = event.getFogShape();
		}
		RenderSystem.setShaderFogStart(start);
		RenderSystem.setShaderFogEnd(end);
		RenderSystem.setShaderFogShape(shape);
	}

	public enum FogMode {
		FOG_SKY,
		FOG_TERRAIN
	}
}
