// Stand-in for Minecraft's BlockEntityRendererProvider (not served here): plain replacement written from this mod's callers.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.world.level.block.entity.BlockEntity;

/** Builds the renderer of one block entity type. */
@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
	BlockEntityRenderer<T> m_173570_(Context context);

	/** What a renderer may use while it is built; the mod's renderers use nothing of it. */
	class Context {
	}
}
