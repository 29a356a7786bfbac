// Stand-in for Minecraft's PoseStack (not served here): plain replacement written from this mod's callers.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** A stack of pose and normal matrices; push copies the top, pop drops it. */
public class PoseStack {
	private final Deque<Pose> stack = new ArrayDeque<>();

	public PoseStack() {
		stack.push(new Pose(new Matrix4f(), new Matrix3f()));
	}

	public void m_85836_() {
		Pose top = stack.peek();
		stack.push(new Pose(new Matrix4f(top.pose), new Matrix3f(top.normal)));
	}

	public void m_85849_() {
		if (stack.size() <= 1)
			throw new IllegalStateException("pose stack underflow");
		stack.pop();
	}

	public Pose m_85850_() {
		return stack.peek();
	}

	public void m_85837_(double x, double y, double z) {
		m_252880_((float) x, (float) y, (float) z);
	}

	public void m_252880_(float x, float y, float z) {
		stack.peek().pose.translate(x, y, z);
	}

	public void m_85841_(float x, float y, float z) {
		Pose top = stack.peek();
		top.pose.scale(x, y, z);
		// Normals take the inverse scale; a uniform scale leaves them as they are.
		if (x != y || y != z)
			top.normal.scale(1.0F / x, 1.0F / y, 1.0F / z);
	}

	public void m_252781_(Quaternionf rotation) {
		Pose top = stack.peek();
		top.pose.rotate(rotation);
		top.normal.rotate(rotation);
	}

	public static final class Pose {
		final Matrix4f pose;
		final Matrix3f normal;

		Pose(Matrix4f pose, Matrix3f normal) {
			this.pose = pose;
			this.normal = normal;
		}

		public Matrix4f m_252922_() {
			return pose;
		}

		public Matrix3f m_252943_() {
			return normal;
		}
	}
}
