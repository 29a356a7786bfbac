// Stand-in for Minecraft's BlockRenderDispatcher (not served here): plain replacement written from this mod's callers.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.state.BlockState;

/** Draws block models outside the level; accepted and dropped. */
public class BlockRenderDispatcher {
	public void m_110912_(BlockState state, PoseStack poseStack, MultiBufferSource buffer, int packedLight,
			int packedOverlay) {
	}
}
