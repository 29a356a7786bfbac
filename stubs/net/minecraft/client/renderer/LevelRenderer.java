// Stand-in for Minecraft's LevelRenderer (not served here): plain replacement written from this mod's callers.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;

import org.joml.Matrix4f;

/**
 * Draws the client level: fog, sky, entities and block entities through their renderers, then the
 * stage events.
 * renderSky is a mixin target (descriptor as the mixin writes it).
 */
public class LevelRenderer {
	/** No light engine here: everything is drawn fully lit. */
	private static final int FULL_BRIGHT = 0xF000F0;

	private final Minecraft minecraft;
	/** Whether the last frame drew the vanilla sky, or a mixin replaced it. */
	private boolean vanillaSky;

	public LevelRenderer(Minecraft minecraft) {
		this.minecraft = minecraft;
	}

	public void renderLevel(PoseStack poseStack, float partialTick, Camera camera, Matrix4f projection,
			float renderDistance) {
		FogRenderer.setupColor(camera);
		FogRenderer.m_109017_();
		vanillaSky = false;
		renderSky(poseStack, projection, partialTick, camera, false,
				() -> FogRenderer.setupFog(camera, FogRenderer.FogMode.FOG_SKY, renderDistance, false, partialTick));
		FogRenderer.setupFog(camera, FogRenderer.FogMode.FOG_TERRAIN, Math.max(renderDistance, 32.0F), false,
				partialTick);
		MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
		Vec3 cam = camera.m_90583_();
		// The player's own body goes through its renderer too, as in the third-person view.
		for (Entity entity : minecraft.f_91073_.m_104735_()) {
			double x = entity.f_19790_ + (entity.m_20185_() - entity.f_19790_) * partialTick;
			double y = entity.f_19791_ + (entity.m_20186_() - entity.f_19791_) * partialTick;
			double z = entity.f_19792_ + (entity.m_20189_() - entity.f_19792_) * partialTick;
			minecraft.m_91290_().m_114384_(entity, x - cam.f_82479_, y - cam.f_82480_, z - cam.f_82481_,
					entity.m_146908_(), partialTick, poseStack, buffers, FULL_BRIGHT);
		}
		for (BlockEntity blockEntity : minecraft.f_91073_.blockEntitiesForRendering())
			minecraft.m_167982_().render(blockEntity, partialTick, poseStack, buffers, cam.f_82479_, cam.f_82480_,
					cam.f_82481_);
		buffers.m_109911_();
		MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS,
				poseStack, partialTick, camera));
		MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES,
				poseStack, partialTick, camera));
	}

	/** The sky itself is dropped; like vanilla it applies the sky fog it is handed. */
	public void renderSky(PoseStack poseStack, Matrix4f projectionMatrix, float partialTick, Camera camera,
			boolean isFoggy, Runnable setupFog) {
		vanillaSky = true;
		setupFog.run();
	}

	public boolean vanillaSky() {
		return vanillaSky;
	}
}
