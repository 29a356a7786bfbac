/*
 * Renders AlShamakRabbitEntity with a ModelOousagi baked from ModelOousagi.LAYER_LOCATION through
 * the context. Every entity gets the same oousagi texture whatever its state.
 */
package com.zenmevio.auramonster.client.renderer;

import com.zenmevio.auramonster.client.model.ModelOousagi;
import com.zenmevio.auramonster.entity.AlShamakRabbitEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class AlShamakRabbitRenderer extends MobRenderer<AlShamakRabbitEntity, ModelOousagi<AlShamakRabbitEntity>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("aura_monster_ct", "textures/entities/oousagi.png");

    public AlShamakRabbitRenderer(EntityRendererProvider.Context context) {
        super(context, new ModelOousagi<>(context.m_174023_(ModelOousagi.LAYER_LOCATION)), 0.2F);
    }

    @Override
    public ResourceLocation m_5478_(AlShamakRabbitEntity entity) {
        return TEXTURE;
    }
}
