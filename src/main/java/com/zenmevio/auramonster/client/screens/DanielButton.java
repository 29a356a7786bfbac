/*
 * Button that paints its own border, fill and centred label, and plays a configurable registered
 * sound in place of the standard click. Its colours depend on whether it is active, whether it is
 * hovered, and which style it uses. The shorter constructors default to volume 0.46 and the
 * standard style.
 */
package com.zenmevio.auramonster.client.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.RegistryObject;

final class DanielButton extends Button {
    private static final int BORDER = -14669261;
    private static final int BORDER_HOVERED = -13351600;
    private static final int BORDER_DISABLED = -15262171;
    private static final int BACKGROUND = -15591134;
    private static final int BACKGROUND_HOVERED = -14865353;
    private static final int BACKGROUND_DISABLED = -15920616;
    private static final int PAGER_BORDER = -15261913;
    private static final int PAGER_BORDER_HOVERED = -13943994;
    private static final int PAGER_BACKGROUND = -15854564;
    private static final int PAGER_BACKGROUND_HOVERED = -15260884;
    private static final int TEXT = -1378049;
    private static final int TEXT_DISABLED = -10194303;

    private final RegistryObject<SoundEvent> sound;
    private final float soundVolume;
    private final Style style;

    /**
     * PAGER only swaps the active border and fill colours; a disabled button looks the same in
     * both styles.
     */
    enum Style {
        STANDARD,
        PAGER
    }

    DanielButton(int x, int y, int width, int height, Component message, OnPress onPress, RegistryObject<SoundEvent> sound) {
        this(x, y, width, height, message, onPress, sound, 0.46F, Style.STANDARD);
    }

    DanielButton(int x, int y, int width, int height, Component message, OnPress onPress, RegistryObject<SoundEvent> sound, float soundVolume) {
        this(x, y, width, height, message, onPress, sound, soundVolume, Style.STANDARD);
    }

    DanielButton(int x, int y, int width, int height, Component message, OnPress onPress, RegistryObject<SoundEvent> sound, float soundVolume, Style style) {
        // Passes the base button's default narration supplier.
        super(x, y, width, height, message, onPress, Button.f_252438_);
        this.sound = sound;
        this.soundVolume = soundVolume;
        this.style = style;
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Hover highlighting applies only while active, and a disabled button always takes the
        // disabled colours whatever its style.
        boolean highlighted = this.f_93623_ && this.m_198029_();
        int border;
        int background;
        if (!this.f_93623_) {
            border = BORDER_DISABLED;
            background = BACKGROUND_DISABLED;
        } else if (style == Style.PAGER) {
            border = highlighted ? PAGER_BORDER_HOVERED : PAGER_BORDER;
            background = highlighted ? PAGER_BACKGROUND_HOVERED : PAGER_BACKGROUND;
        } else {
            border = highlighted ? BORDER_HOVERED : BORDER;
            background = highlighted ? BACKGROUND_HOVERED : BACKGROUND;
        }
        int text = this.f_93623_ ? TEXT : TEXT_DISABLED;
        int x = this.m_252754_();
        int y = this.m_252907_();
        // The border colour fills the whole bounds, then the background is inset by one pixel,
        // leaving a one-pixel frame.
        graphics.m_280509_(x, y, x + this.f_93618_, y + this.f_93619_, border);
        graphics.m_280509_(x + 1, y + 1, x + this.f_93618_ - 1, y + this.f_93619_ - 1, background);
        // Vertical centring assumes an 8-pixel text height, so a 20-pixel-tall button puts the
        // text 6 pixels down.
        graphics.m_280653_(Minecraft.m_91087_().f_91062_, this.m_6035_(), x + this.f_93618_ / 2, y + (this.f_93619_ - 8) / 2, text);
    }

    @Override
    public void m_7435_(SoundManager soundManager) {
        // A null sound makes the press silent rather than falling back to the standard click.
        if (this.sound == null)
            return;
        // Played at pitch 1.0 with the stored volume.
        soundManager.m_120367_(SimpleSoundInstance.m_119755_(this.sound.get(), 1.0F, this.soundVolume));
    }
}
