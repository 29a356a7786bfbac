/*
 * Supplies the client-side item extensions that give armor pieces and one item their own render
 * models. Each public method hands a new IClientItemExtensions instance to the consumer it is
 * given. Every instance builds its renderer or model on first request and then reuses it.
 * Tracksuit instances assemble a HumanoidModel from SubaruTracksuitModel parts chosen by their
 * slot string, and refresh three pose fields on each request.
 */
package com.zenmevio.auramonster.client;

import com.zenmevio.auramonster.client.model.SubaruTracksuitModel;
import com.zenmevio.auramonster.client.renderer.IncompleteGospelRenderer;
import com.zenmevio.auramonster.client.renderer.SubaruArmorRenderer;

import java.util.Collections;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public final class AuraClientItemExtensions {
    private AuraClientItemExtensions() {
    }

    /**
     * The renderer belongs to this one extension instance and is shared by every entity it draws,
     * so prepForRender runs before each return to load the current entity, stack, slot and base
     * model into it.
     */
    public static void subaruArmor(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private SubaruArmorRenderer renderer;

            @OnlyIn(Dist.CLIENT)
            @Override
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> base) {
                if (renderer == null) {
                    renderer = new SubaruArmorRenderer();
                }
                renderer.prepForRender(entity, stack, slot, base);
                return renderer;
            }
        });
    }

    /**
     * The part string is fixed at construction and picks the pieces in buildModel. The model it
     * builds is cached per instance.
     */
    private static final class TracksuitExtension implements IClientItemExtensions {
        private final String part;
        private HumanoidModel<?> armorModel;

        private TracksuitExtension(String part) {
            this.part = part;
        }

        @OnlyIn(Dist.CLIENT)
        @Override
        public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> base) {
            if (armorModel == null) {
                armorModel = buildModel(part);
            }
            // The cached model is shared by every wearer, so these fields are overwritten on each
            // call: two come from the entity and one from the base model.
            armorModel.f_102817_ = entity.m_6144_();
            armorModel.f_102609_ = base.f_102609_;
            armorModel.f_102610_ = entity.m_6162_();
            return armorModel;
        }
    }

    /**
     * Each of these three methods creates a fresh TracksuitExtension, so each registration caches
     * its own model.
     */
    public static void tracksuitChest(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new TracksuitExtension("chest"));
    }

    public static void tracksuitLegs(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new TracksuitExtension("legs"));
    }

    public static void tracksuitBoots(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new TracksuitExtension("boots"));
    }

    /**
     * The renderer is created on the first getCustomRenderer call and returned unchanged
     * afterwards.
     */
    public static void incompleteGospel(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private IncompleteGospelRenderer renderer;

            @OnlyIn(Dist.CLIENT)
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) {
                    renderer = new IncompleteGospelRenderer();
                }
                return renderer;
            }
        });
    }

    /**
     * "chest" keeps the torso and arms, and "legs" keeps the legs. Any other value, including
     * "boots" and null, falls through to the boot branch. HumanoidModel looks up all seven child
     * names, so unworn slots are filled with empty parts rather than left out. Map.of throws if
     * any source part is null.
     */
    private static HumanoidModel<?> buildModel(String part) {
        SubaruTracksuitModel<?> source = new SubaruTracksuitModel<>(
                Minecraft.m_91087_().m_167973_().m_171103_(SubaruTracksuitModel.LAYER_LOCATION));
        if ("chest".equals(part)) {
            return new HumanoidModel<>(new ModelPart(
                    java.util.Collections.emptyList(),
                    Map.of("body", source.Torso, "left_arm", source.leftArm, "right_arm", source.rightArm, "head", AuraClientItemExtensions.emptyPart(), "hat", AuraClientItemExtensions.emptyPart(), "right_leg", AuraClientItemExtensions.emptyPart(), "left_leg", AuraClientItemExtensions.emptyPart())));
        }
        if ("legs".equals(part)) {
            return new HumanoidModel<>(new ModelPart(java.util.Collections.emptyList(),
                    Map.of("left_leg", source.leftLeg, "right_leg", source.rightLeg, "head", AuraClientItemExtensions.emptyPart(), "hat", AuraClientItemExtensions.emptyPart(), "body", AuraClientItemExtensions.emptyPart(), "right_arm", AuraClientItemExtensions.emptyPart(), "left_arm", AuraClientItemExtensions.emptyPart())));
        }
        // Boot pieces are stored under the leg keys, so they take the leg pose.
        return new HumanoidModel<>(new ModelPart(java.util.Collections.emptyList(),
                Map.of("left_leg", source.leftBoot, "right_leg", source.rightBoot, "head", AuraClientItemExtensions.emptyPart(), "hat", AuraClientItemExtensions.emptyPart(), "body", AuraClientItemExtensions.emptyPart(), "right_arm", AuraClientItemExtensions.emptyPart(), "left_arm", AuraClientItemExtensions.emptyPart())));
    }

    /**
     * Gives a part with no cubes and no children. A new instance is made per call, so no two slots
     * share pose state.
     */
    private static ModelPart emptyPart() {
        return new ModelPart(java.util.Collections.emptyList(), java.util.Collections.emptyMap());
    }
}
