/*
 * Shows a centred panel of three volume sliders, a language toggle and save, reset and close
 * buttons. Admins edit the server's default values, while other players edit a personal override
 * that starts from their effective values. The sliders and toggle write straight into the screen's
 * fields through callbacks. Save and reset each send one message to the server with those fields
 * and a reset flag, then show "saved" for a short countdown driven by the tick method.
 */
package com.zenmevio.auramonster.client.screens;

import com.zenmevio.auramonster.AuraMonsterMod;
import com.zenmevio.auramonster.helpers.AuraAudioSettings;
import com.zenmevio.auramonster.network.AuraAudioApplyMessage;

import java.util.Locale;
import java.util.function.DoubleConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class AuraAudioSettingsScreen extends Screen {
    private static final int BG = 0xEE090A10;
    private static final int PANEL = 0xD0141824;
    private static final int LINE = 0xFFB083FF;
    private static final int TEXT = 0xFFF4EEFF;
    private static final int MUTED = 0xFFA99BBF;

    /**
     * When set, the panel is labelled as the server defaults, and the starting values are the
     * server's own rather than the client's.
     */
    private final boolean admin;
    /**
     * Server values are clamped once here and are only read after that, for the comparison line
     * shown to non-admins.
     */
    private final double serverSongs;
    private final double serverVoices;
    private final double serverAishiteru;
    private final String serverLanguage;
    /**
     * These are the working copies that the widgets change and that apply() sends.
     */
    private double songs;
    private double voices;
    private double aishiteru;
    private String language;
    /**
     * Counts down once per screen tick; "saved" is drawn while it is above zero.
     */
    private int savedTicks;

    public AuraAudioSettingsScreen(boolean admin, double serverSongs, double serverVoices, double serverAishiteru,
                                   String serverLanguage, double clientSongs, double clientVoices,
                                   double clientAishiteru, String clientLanguage) {
        super(Component.m_237113_("aura monster audio"));
        this.admin = admin;
        this.serverSongs = AuraAudioSettings.clamp(serverSongs);
        this.serverVoices = AuraAudioSettings.clamp(serverVoices);
        this.serverAishiteru = AuraAudioSettings.clamp(serverAishiteru);
        // A missing or unusable server language falls back to "japanese".
        this.serverLanguage = AuraAudioSettings.cleanLanguage(serverLanguage, "japanese");
        this.songs = admin ? this.serverSongs : AuraAudioSettings.effective(clientSongs, this.serverSongs);
        this.voices = admin ? this.serverVoices : AuraAudioSettings.effective(clientVoices, this.serverVoices);
        this.aishiteru = admin ? this.serverAishiteru : AuraAudioSettings.effective(clientAishiteru, this.serverAishiteru);
        this.language = admin ? this.serverLanguage : AuraAudioSettings.effectiveLanguage(clientLanguage, this.serverLanguage);
    }

    public static void open(boolean admin, double serverSongs, double serverVoices, double serverAishiteru,
                            String serverLanguage, double clientSongs, double clientVoices, double clientAishiteru,
                            String clientLanguage) {
        Minecraft.m_91087_().m_91152_(new AuraAudioSettingsScreen(admin, serverSongs, serverVoices, serverAishiteru,
                serverLanguage, clientSongs, clientVoices, clientAishiteru, clientLanguage));
    }

    @Override
    protected void m_7856_() {
        int x = left();
        int y = top();
        // Widgets are built from the current field values, so when they are rebuilt the player's
        // unsaved edits are kept.
        m_142416_(new VolumeSlider(x + 28, y + 60, widthInner(), 20, "songs", songs, value -> songs = value));
        m_142416_(new VolumeSlider(x + 28, y + 92, widthInner(), 20, "voicelines", voices, value -> voices = value));
        m_142416_(new VolumeSlider(x + 28, y + 124, widthInner(), 20, "aishiteru", aishiteru, value -> aishiteru = value));
        m_142416_(Button.m_253074_(languageText(), button -> {
            // Any value other than "english" switches to "english", so the toggle only ever moves
            // between the two.
            language = "english".equals(language) ? "japanese" : "english";
            button.m_93666_(languageText());
        }).m_252987_(x + 28, y + 158, 126, 20).m_253136_());

        // The three buttons are placed from the right edge at offsets 204, 142 and 80, each 56
        // wide with 6 pixels between them.
        m_142416_(Button.m_253074_(Component.m_237113_("save"), button -> apply(false))
                .m_252987_(x + widthBox() - 204, y + heightBox() - 32, 56, 20)
                .m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("reset"), button -> apply(true))
                .m_252987_(x + widthBox() - 142, y + heightBox() - 32, 56, 20)
                .m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("close"), button -> m_7379_())
                .m_252987_(x + widthBox() - 80, y + heightBox() - 32, 56, 20)
                .m_253136_());
    }

    @Override
    public void m_86600_() {
        if (savedTicks > 0) {
            savedTicks--;
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        int x = left();
        int y = top();
        int w = widthBox();
        int h = heightBox();
        // Darkens the whole screen first, then draws the panel on top. The four border edges use
        // the same colour at different alphas, so the top edge is the most opaque.
        g.m_280509_(0, 0, f_96543_, f_96544_, 0xA8000000);
        g.m_280509_(x, y, x + w, y + h, BG);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, PANEL);
        g.m_280509_(x, y, x + w, y + 1, LINE);
        g.m_280509_(x, y + h - 1, x + w, y + h, 0x99B083FF);
        g.m_280509_(x, y, x + 1, y + h, 0xCCB083FF);
        g.m_280509_(x + w - 1, y, x + w, y + h, 0x66B083FF);
        g.m_280056_(this.f_96547_, admin ? "server audio" : "client audio", x + 14, y + 12, TEXT, true);
        g.m_280056_(this.f_96547_, admin ? "defaults for everyone" : "personal override", x + 14, y + 28, MUTED, false);
        if (!admin) {
            g.m_280056_(this.f_96547_, "server: " + percent(serverSongs) + " / " + percent(serverVoices)
                    + " / " + percent(serverAishiteru) + " / " + serverLanguage, x + 170, y + 162, MUTED, false);
        }
        if (savedTicks > 0) {
            g.m_280056_(this.f_96547_, "saved", x + w - 252, y + h - 26, 0xFF8DFFBC, false);
        }
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    /**
     * Save and reset send the same values and differ only in the reset flag passed to the server.
     * Both restart the 40-tick "saved" notice.
     */
    private void apply(boolean reset) {
        AuraMonsterMod.PACKET_HANDLER.sendToServer(new AuraAudioApplyMessage(admin, reset, songs, voices, aishiteru, language));
        savedTicks = 40;
    }

    private Component languageText() {
        return Component.m_237113_("language: " + language.toLowerCase(Locale.ROOT));
    }

    private static String percent(double value) {
        // Clamps before scaling, so for example 0.456 shows as "46%".
        return Math.round(AuraAudioSettings.clamp(value) * 100.0) + "%";
    }

    private int widthBox() {
        // The panel is at most 520×244 and keeps a 12-pixel margin on each side on small windows;
        // left() and top() centre it.
        return Math.min(f_96543_ - 24, 520);
    }

    private int heightBox() {
        return Math.min(f_96544_ - 24, 244);
    }

    private int widthInner() {
        return widthBox() - 56;
    }

    private int left() {
        return (f_96543_ - widthBox()) / 2;
    }

    private int top() {
        return (f_96544_ - heightBox()) / 2;
    }

    // Slider position 0..1 maps to a volume of 0..2.
    private static class VolumeSlider extends AbstractSliderButton {
        private final String label;
        private final DoubleConsumer setter;

        VolumeSlider(int x, int y, int width, int height, String label, double current, DoubleConsumer setter) {
            // The stored volume is halved to give the slider position, so 1.5 starts the slider at
            // 0.75.
            super(x, y, width, height, Component.m_237119_(), AuraAudioSettings.clamp(current) / 2.0);
            this.label = label;
            this.setter = setter;
            // Sets the label right away so it shows the value before the slider is first moved.
            m_5695_();
        }

        @Override
        protected void m_5695_() {
            // The label doubles the slider position, so a position of 0.75 reads "150%".
            this.m_93666_(Component.m_237113_(label + ": " + percent(this.f_93577_ * 2.0)));
        }

        @Override
        protected void m_5697_() {
            // Each change is clamped and passed through the setter into the matching screen field,
            // ready for the next save.
            setter.accept(AuraAudioSettings.clamp(this.f_93577_ * 2.0));
        }
    }
}
