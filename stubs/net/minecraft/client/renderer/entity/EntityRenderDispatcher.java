// Stand-in for Minecraft's EntityRenderDispatcher (not served here): plain replacement written from this mod's callers.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/** Finds each entity's renderer by its type; renderers are built from their providers on first use. */
public class EntityRenderDispatcher {
	private final EntityModelSet models;
	private final Map<EntityType<?>, EntityRendererProvider<?>> providers = new HashMap<>();
	private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
	/** By player, what the player renderer's layers were handed in the last frame: a model per worn slot, a renderer per hand. */
	public final Map<UUID, Map<EquipmentSlot, Object>> playerLayers = new HashMap<>();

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

	/** Renders the entity with its renderer at the given camera-relative position; players by the player renderer. */
	public <E extends Entity> void m_114384_(E entity, double x, double y, double z, float entityYaw, float partialTick,
			PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
		if (entity instanceof AbstractClientPlayer player) {
			renderPlayer(player);
			return;
		}
		EntityRenderer<? super E> renderer = m_114382_(entity);
		if (renderer == null)
			return;
		poseStack.m_85836_();
		poseStack.m_85837_(x, y, z);
		renderer.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
		poseStack.m_85849_();
	}

	/**
	 * The player renderer's armor and held-item layers, as Forge joins them: each worn armor piece is asked for its
	 * humanoid model (given the player's pose on a base model) and each held item for its own renderer. Nothing is drawn.
	 */
	private void renderPlayer(AbstractClientPlayer player) {
		Map<EquipmentSlot, Object> layers = new EnumMap<>(EquipmentSlot.class);
		Map<String, ModelPart> parts = new HashMap<>();
		for (String name : List.of("head", "hat", "body", "right_arm", "left_arm", "right_leg", "left_leg"))
			parts.put(name, new ModelPart(List.of(), Map.of()));
		HumanoidModel<?> base = new HumanoidModel<>(new ModelPart(List.of(), parts));
		base.f_102817_ = player.m_6144_();
		for (EquipmentSlot slot : List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET)) {
			ItemStack stack = player.m_6844_(slot);
			if (stack.m_41720_() instanceof ArmorItem)
				layers.put(slot, IClientItemExtensions.of(stack).getHumanoidArmorModel(player, stack, slot, base));
		}
		for (EquipmentSlot hand : List.of(EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND)) {
			Object renderer = IClientItemExtensions.of(player.m_6844_(hand)).getCustomRenderer();
			if (renderer != null)
				layers.put(hand, renderer);
		}
		playerLayers.put(player.m_20148_(), layers);
	}
}
