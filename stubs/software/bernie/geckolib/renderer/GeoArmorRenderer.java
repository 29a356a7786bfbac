// Stand-in for GeckoLib's GeoArmorRenderer (not served here): plain replacement written from this mod's callers.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.nbt.CompoundTag;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

/**
 * A HumanoidModel that stands for a GeckoLib armor piece. prepForRender points it at the stack and
 * slot being worn; rendering runs the item's controllers and shows only the bones of that slot.
 * The geometry is not loaded, so the armor bones are plain named bones.
 */
@SuppressWarnings("rawtypes")
public class GeoArmorRenderer<T extends Item & GeoItem> extends HumanoidModel {
	protected final GeoModel<T> model;
	protected final GeoBone head = new GeoBone("armorHead");
	protected final GeoBone body = new GeoBone("armorBody");
	protected final GeoBone rightArm = new GeoBone("armorRightArm");
	protected final GeoBone leftArm = new GeoBone("armorLeftArm");
	protected final GeoBone rightLeg = new GeoBone("armorRightLeg");
	protected final GeoBone leftLeg = new GeoBone("armorLeftLeg");
	protected final GeoBone rightBoot = new GeoBone("armorRightBoot");
	protected final GeoBone leftBoot = new GeoBone("armorLeftBoot");
	protected T animatable;
	protected Entity currentEntity;
	protected ItemStack currentStack;
	protected EquipmentSlot currentSlot;
	protected HumanoidModel<?> baseModel;

	public GeoArmorRenderer(GeoModel<T> model) {
		super(new ModelPart(Collections.emptyList(), Map.of("head", emptyPart(), "hat", emptyPart(), "body", emptyPart(),
				"right_arm", emptyPart(), "left_arm", emptyPart(), "right_leg", emptyPart(), "left_leg", emptyPart())));
		this.model = model;
	}

	private static ModelPart emptyPart() {
		return new ModelPart(Collections.emptyList(), Collections.emptyMap());
	}

	@SuppressWarnings("unchecked")
	public void prepForRender(Entity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> baseModel) {
		this.currentEntity = entity;
		this.currentStack = stack;
		this.animatable = (T) stack.m_41720_();
		this.currentSlot = slot;
		this.baseModel = baseModel;
		if (baseModel != null) {
			this.f_102609_ = baseModel.f_102609_;
			this.f_102610_ = baseModel.f_102610_;
			this.f_102817_ = baseModel.f_102817_;
		}
	}

	/** Animates the worn stack (its GeckoLib id, or the shared instance without one) and sets bone visibility. */
	@Override
	public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, float red,
			float green, float blue, float alpha) {
		if (animatable == null)
			return;
		CompoundTag tag = currentStack.m_41783_();
		long instanceId = tag != null && tag.m_128441_(GeoItem.ID_NBT_KEY) ? tag.m_128454_(GeoItem.ID_NBT_KEY) : Long.MAX_VALUE;
		model.handleAnimations(animatable, instanceId, new AnimationState<>(animatable, 0.0F));
		applyBoneVisibilityBySlot(currentSlot);
	}

	public GeoBone getHeadBone() {
		return head;
	}

	/** Shows only the bones of the armor piece worn in currentSlot. */
	protected void applyBoneVisibilityBySlot(EquipmentSlot currentSlot) {
		for (GeoBone bone : List.of(head, body, rightArm, leftArm, rightLeg, leftLeg, rightBoot, leftBoot))
			setBoneVisible(bone, false);
		switch (currentSlot) {
			case HEAD -> setBoneVisible(head, true);
			case CHEST -> {
				setBoneVisible(body, true);
				setBoneVisible(rightArm, true);
				setBoneVisible(leftArm, true);
			}
			case LEGS -> {
				setBoneVisible(rightLeg, true);
				setBoneVisible(leftLeg, true);
			}
			case FEET -> {
				setBoneVisible(rightBoot, true);
				setBoneVisible(leftBoot, true);
			}
			default -> {
			}
		}
	}

	protected void setBoneVisible(GeoBone bone, boolean visible) {
		if (bone != null)
			bone.setHidden(!visible);
	}
}
