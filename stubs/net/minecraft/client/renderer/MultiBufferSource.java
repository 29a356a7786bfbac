// Stand-in for Minecraft's MultiBufferSource (not served here): plain replacement written from this mod's callers.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;

/** Hands out one vertex consumer per render type. */
public interface MultiBufferSource {
	VertexConsumer m_6299_(RenderType type);

	/** Keeps a builder per render type for the frame; ending the batch draws (drops) and clears them. */
	class BufferSource implements MultiBufferSource {
		private final Map<RenderType, DroppingConsumer> builders = new HashMap<>();

		@Override
		public VertexConsumer m_6299_(RenderType type) {
			return builders.computeIfAbsent(type, t -> new DroppingConsumer());
		}

		public void m_109911_() {
			builders.clear();
		}
	}

	/** Accepts vertices and drops them. */
	class DroppingConsumer implements VertexConsumer {
		@Override
		public VertexConsumer m_5483_(double x, double y, double z) {
			return this;
		}

		@Override
		public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
			return this;
		}

		@Override
		public VertexConsumer m_7421_(float u, float v) {
			return this;
		}

		@Override
		public VertexConsumer m_86008_(int packedOverlay) {
			return this;
		}

		@Override
		public VertexConsumer m_85969_(int packedLight) {
			return this;
		}

		@Override
		public VertexConsumer m_5601_(float x, float y, float z) {
			return this;
		}

		@Override
		public void m_5752_() {
		}
	}
}
