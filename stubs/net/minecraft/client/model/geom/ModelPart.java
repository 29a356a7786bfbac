// Stand-in for Minecraft's ModelPart (not served here): plain replacement written from this mod's callers.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** A posable part of a model: boxes plus named child parts. Rendering emits the boxes' faces. */
public class ModelPart {
	/** Corner indices (bit 0 = max x, bit 1 = max y, bit 2 = max z) of each face, with its normal. */
	private static final int[][] FACES = {{0, 1, 5, 4}, {2, 6, 7, 3}, {0, 2, 3, 1}, {4, 5, 7, 6}, {0, 4, 6, 2}, {1, 3, 7, 5}};
	private static final float[][] NORMALS = {{0, -1, 0}, {0, 1, 0}, {0, 0, -1}, {0, 0, 1}, {-1, 0, 0}, {1, 0, 0}};

	private final List<Cube> cubes;
	private final Map<String, ModelPart> children;
	public float f_104200_;
	public float f_104201_;
	public float f_104202_;
	public float f_104203_;
	public float f_104204_;
	public float f_104205_;
	public boolean f_104207_ = true;

	public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
		this.cubes = cubes;
		this.children = children;
	}

	public ModelPart m_171324_(String name) {
		ModelPart child = children.get(name);
		if (child == null)
			throw new NoSuchElementException("Can't find part " + name);
		return child;
	}

	public void m_171322_(PartPose pose) {
		f_104200_ = pose.x();
		f_104201_ = pose.y();
		f_104202_ = pose.z();
		f_104203_ = pose.xRot();
		f_104204_ = pose.yRot();
		f_104205_ = pose.zRot();
	}

	public void m_104301_(PoseStack poseStack, VertexConsumer consumer, int light, int overlay) {
		m_104306_(poseStack, consumer, light, overlay, 1.0F, 1.0F, 1.0F, 1.0F);
	}

	public void m_104306_(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, float red, float green,
			float blue, float alpha) {
		if (!f_104207_ || cubes.isEmpty() && children.isEmpty())
			return;
		poseStack.m_85836_();
		// Offsets are in pixels, 16 to a block.
		poseStack.m_252880_(f_104200_ / 16.0F, f_104201_ / 16.0F, f_104202_ / 16.0F);
		if (f_104203_ != 0.0F || f_104204_ != 0.0F || f_104205_ != 0.0F)
			poseStack.m_252781_(new Quaternionf().rotationZYX(f_104205_, f_104204_, f_104203_));
		Matrix4f pose = poseStack.m_85850_().m_252922_();
		Matrix3f normal = poseStack.m_85850_().m_252943_();
		int r = (int) (red * 255.0F);
		int g = (int) (green * 255.0F);
		int b = (int) (blue * 255.0F);
		int a = (int) (alpha * 255.0F);
		for (Cube cube : cubes) {
			for (int face = 0; face < 6; face++) {
				for (int corner : FACES[face]) {
					float x = (corner & 1) == 0 ? cube.minX : cube.maxX;
					float y = (corner & 2) == 0 ? cube.minY : cube.maxY;
					float z = (corner & 4) == 0 ? cube.minZ : cube.maxZ;
					// Every vertex gets texture coordinates 0,0, so the model shows a single
					// texel, while Minecraft's ModelPart gives each face coordinates from its
					// texture offset.
					consumer.m_252986_(pose, x / 16.0F, y / 16.0F, z / 16.0F).m_6122_(r, g, b, a).m_7421_(0.0F, 0.0F)
							.m_86008_(overlay).m_85969_(light)
							.m_252939_(normal, NORMALS[face][0], NORMALS[face][1], NORMALS[face][2]).m_5752_();
				}
			}
		}
		for (ModelPart child : children.values())
			child.m_104306_(poseStack, consumer, light, overlay, red, green, blue, alpha);
		poseStack.m_85849_();
	}

	/** A box in pixels, between two corners. */
	public record Cube(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
	}
}
