/*
 * Registers, on the client-side mod event bus, a renderer factory for each of seven mod entity
 * types and two block entity types, plus the layer definitions for two models. Forge calls each
 * handler once when it posts the matching registration event.
 */
package com.zenmevio.auramonster.client;

import com.zenmevio.auramonster.client.model.ModelOousagi;
import com.zenmevio.auramonster.client.model.SubaruTracksuitModel;
import com.zenmevio.auramonster.client.renderer.AlShamakRabbitRenderer;
import com.zenmevio.auramonster.client.renderer.AlShamakSnowBlockRenderer;
import com.zenmevio.auramonster.client.renderer.AuraVfxHolderRenderer;
import com.zenmevio.auramonster.client.renderer.BeatriceRenderer;
import com.zenmevio.auramonster.client.renderer.InvisibleProvidenceHandRenderer;
import com.zenmevio.auramonster.client.renderer.MinyaStakeRenderer;
import com.zenmevio.auramonster.client.renderer.RoslonDomainBlockRenderer;
import com.zenmevio.auramonster.client.renderer.ShadowOrbRenderer;
import com.zenmevio.auramonster.client.renderer.WhipRopeRenderer;
import com.zenmevio.auramonster.init.AuraMonsterModEntities;
import com.zenmevio.auramonster.registry.AuraMonsterBlockEntities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "aura_monster_ct", bus = Mod.EventBusSubscriber.Bus.MOD, value = {Dist.CLIENT})
public class AuraMonsterModEntityRenderers {
    @SubscribeEvent
    public static void registerEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each type is read from its registry holder when the event fires; the raw casts let each
        // renderer constructor reference be accepted whatever type parameter the holder carries.
        event.registerEntityRenderer((EntityType)AuraMonsterModEntities.BEATRICE.get(), BeatriceRenderer::new);
        event.registerEntityRenderer((EntityType)AuraMonsterModEntities.SHADOW_ORB.get(), ShadowOrbRenderer::new);
        event.registerEntityRenderer((EntityType)AuraMonsterModEntities.INVISIBLE_PROVIDENCE_HAND.get(), InvisibleProvidenceHandRenderer::new);
        event.registerEntityRenderer((EntityType)AuraMonsterModEntities.MINYA_STAKE.get(), MinyaStakeRenderer::new);
        event.registerEntityRenderer((EntityType)AuraMonsterModEntities.AL_SHAMAK_RABBIT.get(), AlShamakRabbitRenderer::new);
        event.registerEntityRenderer((EntityType)AuraMonsterModEntities.VFX_HOLDER.get(), AuraVfxHolderRenderer::new);
        event.registerEntityRenderer((EntityType)AuraMonsterModEntities.WHIP_ROPE.get(), WhipRopeRenderer::new);
        // Block entity renderers go through the same event, keyed by the block entity type rather
        // than an entity type.
        event.registerBlockEntityRenderer((BlockEntityType)AuraMonsterBlockEntities.ROSLON_DOMAIN.get(), RoslonDomainBlockRenderer::new);
        event.registerBlockEntityRenderer((BlockEntityType)AuraMonsterBlockEntities.AL_SHAMAK_SNOW.get(), AlShamakSnowBlockRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Each model's LAYER_LOCATION is paired with its createBodyLayer factory, so renderers
        // baking that layer can find its definition.
        event.registerLayerDefinition(ModelOousagi.LAYER_LOCATION, ModelOousagi::createBodyLayer);
        event.registerLayerDefinition(SubaruTracksuitModel.LAYER_LOCATION, SubaruTracksuitModel::createBodyLayer);
    }
}
