// Stand-in for Minecraft's VertexConsumer (not served here): plain replacement written from this mod's callers.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/** Takes vertices element by element; m_5752_ ends one vertex. */
public interface VertexConsumer {
	VertexConsumer m_5483_(double x, double y, double z);

	VertexConsumer m_6122_(int red, int green, int blue, int alpha);

	VertexConsumer m_7421_(float u, float v);

	VertexConsumer m_86008_(int packedOverlay);

	VertexConsumer m_85969_(int packedLight);

	VertexConsumer m_5601_(float x, float y, float z);

	void m_5752_();

	/** Position transformed by the pose matrix. */
	default VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) {
		Vector4f pos = pose.transform(new Vector4f(x, y, z, 1.0F));
		return m_5483_(pos.x(), pos.y(), pos.z());
	}

	/** Normal transformed by the normal matrix. */
	default VertexConsumer m_252939_(Matrix3f normalMatrix, float x, float y, float z) {
		Vector3f normal = normalMatrix.transform(new Vector3f(x, y, z));
		return m_5601_(normal.x(), normal.y(), normal.z());
	}
}
