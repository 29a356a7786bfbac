// Stand-in for Minecraft's BlockEntityRenderDispatcher (not served here): plain replacement written from this mod's callers.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** Finds each block entity's renderer by its type; renderers are built on first use. */
public class BlockEntityRenderDispatcher {
	private final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> providers = new HashMap<>();
	private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new HashMap<>();

	public <T extends BlockEntity> void register(BlockEntityType<? extends T> type, BlockEntityRendererProvider<T> provider) {
		providers.put(type, provider);
		renderers.remove(type);
	}

	/** Renders the block entity at its position relative to the camera at (camX, camY, camZ). */
	@SuppressWarnings("unchecked")
	public <E extends BlockEntity> void render(E blockEntity, float partialTick, PoseStack poseStack,
			MultiBufferSource buffer, double camX, double camY, double camZ) {
		BlockEntityType<?> type = blockEntity.m_58903_();
		BlockEntityRenderer<?> renderer = renderers.get(type);
		if (renderer == null) {
			BlockEntityRendererProvider<?> provider = providers.get(type);
			if (provider == null)
				return;
			renderer = provider.m_173570_(new BlockEntityRendererProvider.Context());
			renderers.put(type, renderer);
		}
		BlockPos pos = blockEntity.m_58899_();
		poseStack.m_85836_();
		poseStack.m_85837_(pos.m_123341_() - camX, pos.m_123342_() - camY, pos.m_123343_() - camZ);
		((BlockEntityRenderer<E>) renderer).m_6922_(blockEntity, partialTick, poseStack, buffer, 0xF000F0,
				OverlayTexture.f_118083_);
		poseStack.m_85849_();
	}
}
