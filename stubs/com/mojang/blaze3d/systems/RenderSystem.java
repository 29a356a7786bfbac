// Stand-in for Minecraft's RenderSystem (not served here): plain replacement written from this mod's callers.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.shaders.FogShape;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;

/**
 * Render state. Fog and shader colour are kept, since fog code reads them back; the GL switches
 * (blend, cull, depth) are accepted and dropped.
 */
public final class RenderSystem {
	private static float fogStart;
	private static float fogEnd = 1.0F;
	private static final float[] FOG_COLOR = {0.0F, 0.0F, 0.0F, 0.0F};
	private static FogShape fogShape = FogShape.SPHERE;
	private static final float[] SHADER_COLOR = {1.0F, 1.0F, 1.0F, 1.0F};
	private static Supplier<ShaderInstance> shader;

	private RenderSystem() {
	}

	public static void enableBlend() {
	}

	public static void disableBlend() {
	}

	public static void defaultBlendFunc() {
	}

	public static void blendFunc(GlStateManager.SourceFactor source, GlStateManager.DestFactor dest) {
	}

	public static void enableCull() {
	}

	public static void disableCull() {
	}

	public static void enableDepthTest() {
	}

	public static void disableDepthTest() {
	}

	public static void depthMask(boolean write) {
	}

	/**
	 * Keeps the supplier without calling it. Minecraft's RenderSystem calls the supplier and keeps
	 * the ShaderInstance it returns.
	 */
	public static void setShader(Supplier<ShaderInstance> supplier) {
		shader = supplier;
	}

	public static void setShaderColor(float red, float green, float blue, float alpha) {
		SHADER_COLOR[0] = red;
		SHADER_COLOR[1] = green;
		SHADER_COLOR[2] = blue;
		SHADER_COLOR[3] = alpha;
	}

	public static void setShaderFogStart(float start) {
		fogStart = start;
	}

	public static float getShaderFogStart() {
		return fogStart;
	}

	public static void setShaderFogEnd(float end) {
		fogEnd = end;
	}

	public static float getShaderFogEnd() {
		return fogEnd;
	}

	public static void setShaderFogColor(float red, float green, float blue) {
		FOG_COLOR[0] = red;
		FOG_COLOR[1] = green;
		FOG_COLOR[2] = blue;
		FOG_COLOR[3] = 1.0F;
	}

	public static float[] getShaderFogColor() {
		return FOG_COLOR;
	}

	public static void setShaderFogShape(FogShape shape) {
		fogShape = shape;
	}
}
