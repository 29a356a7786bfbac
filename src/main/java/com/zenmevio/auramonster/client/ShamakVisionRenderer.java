/*
 * Draws each living entity listed by ClientPlayerTickHandler.shamakVisionIds a second time after
 * particles with depth testing off, so they show through blocks. Each is drawn once normally and
 * once into the outline buffer in a fixed purple. Render state is changed before the loop and
 * restored after both buffers are flushed.
 */
package com.zenmevio.auramonster.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.OutlineBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "aura_monster_ct", value = Dist.CLIENT)
public final class ShamakVisionRenderer {
	private ShamakVisionRenderer() {
	}

	/**
	 * Lowest priority lets other handlers of this event run first.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void render(RenderLevelStageEvent event) {
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES)
			return;
		Minecraft mc = Minecraft.m_91087_();
		// Returns before any render state changes when there is no level, no player or no listed
		// id.
		if (mc.f_91073_ == null || mc.f_91074_ == null || ClientPlayerTickHandler.shamakVisionIds().isEmpty())
			return;

		Camera camera = event.getCamera();
		Vec3 cam = camera.m_90583_();
		PoseStack pose = event.getPoseStack();
		MultiBufferSource.BufferSource buffer = mc.m_91269_().m_110104_();
		OutlineBufferSource outline = mc.m_91269_().m_110109_();
		// Depth test and depth writes are off so the models draw over terrain without hiding it.
		RenderSystem.disableDepthTest();
		RenderSystem.depthMask(false);
		RenderSystem.disableCull();
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		// Ids are looked up in the client level. Unknown ids, non-living entities and ones failing
		// the m_6084_ check are skipped.
		for (int id : ClientPlayerTickHandler.shamakVisionIds()) {
			Entity entity = mc.f_91073_.m_6815_(id);
			if (!(entity instanceof LivingEntity living) || !living.m_6084_())
				continue;
			renderEntity(mc, entity, cam, pose, buffer, event.getPartialTick());
			// The outline colour is set again before each outline draw.
			outline.m_109929_(188, 72, 255, 255);
			renderEntity(mc, entity, cam, pose, outline, event.getPartialTick());
		}
		// Both buffers are flushed after the loop, before depth and cull are turned back on, so
		// the batched draws run with the state set above.
		buffer.m_109911_();
		outline.m_109928_();
		RenderSystem.enableCull();
		RenderSystem.depthMask(true);
		RenderSystem.enableDepthTest();
	}

	private static void renderEntity(Minecraft mc, Entity entity, Vec3 cam, PoseStack pose,
			net.minecraft.client.renderer.MultiBufferSource buffer, float partialTick) {
		pose.m_85836_();
		// Position is made relative to the camera, and every entity gets the same fixed light
		// value, so its lighting does not depend on where it stands.
		mc.m_91290_().m_114384_(entity, entity.m_20185_() - cam.f_82479_, entity.m_20186_() - cam.f_82480_,
				entity.m_20189_() - cam.f_82481_, entity.m_146908_(), partialTick, pose, buffer, 0xF000F0);
		pose.m_85849_();
	}
}
