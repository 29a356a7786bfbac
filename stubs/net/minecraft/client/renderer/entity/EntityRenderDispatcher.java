// Stand-in for Minecraft's EntityRenderDispatcher (not served here): plain replacement written from this mod's callers.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** Finds each entity's renderer by its type; renderers are built from their providers on first use. */
public class EntityRenderDispatcher {
	private final EntityModelSet models;
	private final Map<EntityType<?>, EntityRendererProvider<?>> providers = new HashMap<>();
	private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();

	public EntityRenderDispatcher(EntityModelSet models) {
		this.models = models;
	}

	public <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
		providers.put(type, provider);
		renderers.remove(type);
	}

	/** null for a type without a registered renderer. */
	@SuppressWarnings("unchecked")
	public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
		EntityType<?> type = entity.m_6095_();
		EntityRenderer<?> renderer = renderers.get(type);
		if (renderer == null) {
			EntityRendererProvider<?> provider = providers.get(type);
			if (provider == null)
				return null;
			renderer = provider.m_174009_(new EntityRendererProvider.Context(models));
			renderers.put(type, renderer);
		}
		return (EntityRenderer<? super T>) renderer;
	}

	/** Renders the entity with its renderer at the given camera-relative position. */
	public <E extends Entity> void m_114384_(E entity, double x, double y, double z, float entityYaw, float partialTick,
			PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
		EntityRenderer<? super E> renderer = m_114382_(entity);
		if (renderer == null)
			return;
		poseStack.m_85836_();
		poseStack.m_85837_(x, y, z);
		renderer.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
		poseStack.m_85849_();
	}
}
