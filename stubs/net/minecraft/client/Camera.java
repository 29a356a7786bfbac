// Stand-in for Minecraft's Camera (not served here): plain replacement written from this mod's callers.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** First-person camera at the entity's eyes, turned by its yaw and pitch. */
public class Camera {
	private Vec3 position = Vec3.f_82478_;
	private final Quaternionf rotation = new Quaternionf();
	private final Vector3f forwards = new Vector3f(0.0F, 0.0F, 1.0F);
	private final Vector3f up = new Vector3f(0.0F, 1.0F, 0.0F);
	private final Vector3f left = new Vector3f(1.0F, 0.0F, 0.0F);

	/** Follows the entity for this frame, between its last and current tick positions. */
	public void setup(Entity entity, float partialTick) {
		double x = entity.f_19790_ + (entity.m_20185_() - entity.f_19790_) * partialTick;
		double y = entity.f_19791_ + (entity.m_20186_() - entity.f_19791_) * partialTick;
		double z = entity.f_19792_ + (entity.m_20189_() - entity.f_19792_) * partialTick;
		position = new Vec3(x, y + (entity.m_146892_().f_82480_ - entity.m_20186_()), z);
		// Yaw turns about -Y (yaw 0 looks along +Z), then pitch about X (positive looks down).
		rotation.rotationYXZ((float) Math.toRadians(-entity.m_146908_()), (float) Math.toRadians(entity.m_146909_()), 0.0F);
		forwards.set(0.0F, 0.0F, 1.0F).rotate(rotation);
		up.set(0.0F, 1.0F, 0.0F).rotate(rotation);
		left.set(1.0F, 0.0F, 0.0F).rotate(rotation);
	}

	public Vec3 m_90583_() {
		return position;
	}

	public Quaternionf m_253121_() {
		return rotation;
	}

	public Vector3f m_253058_() {
		return forwards;
	}

	public Vector3f m_253028_() {
		return up;
	}

	public Vector3f m_252775_() {
		return left;
	}
}
