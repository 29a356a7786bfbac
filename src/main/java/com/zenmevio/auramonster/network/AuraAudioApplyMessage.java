/*
 * Applies audio volume and language choices sent by a player, either to world-wide settings or to
 * that player's own variables, then replies with the full resulting state. The sender fills admin,
 * reset, three volume levels and a language; buffer and the buffer constructor move them over the
 * wire, and handler runs on the main thread and picks the target. Admin changes require
 * m_20310_(2) on the sender and are pushed with syncAll after m_77762_, while personal changes are
 * pushed with syncPlayerVariables and sync. An AuraAudioOpenMessage then goes back to the same
 * player with both the shared and the personal values.
 */
package com.zenmevio.auramonster.network;

import com.zenmevio.auramonster.AuraMonsterMod;
import com.zenmevio.auramonster.helpers.AuraAudioSettings;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class AuraAudioApplyMessage {
    private final boolean admin;
    private final boolean reset;
    private final double songs;
    private final double voices;
    private final double aishiteru;
    private final String language;

    public AuraAudioApplyMessage(boolean admin, boolean reset, double songs, double voices, double aishiteru, String language) {
        this.admin = admin;
        this.reset = reset;
        this.songs = songs;
        this.voices = voices;
        this.aishiteru = aishiteru;
        this.language = language;
    }

    public AuraAudioApplyMessage(FriendlyByteBuf buffer) {
        admin = buffer.readBoolean();
        reset = buffer.readBoolean();
        songs = buffer.readDouble();
        voices = buffer.readDouble();
        aishiteru = buffer.readDouble();
        // The language is read with a limit of 16, the same limit buffer uses when writing.
        language = buffer.m_130136_(16);
    }

    public static void buffer(AuraAudioApplyMessage message, FriendlyByteBuf buffer) {
        buffer.writeBoolean(message.admin);
        buffer.writeBoolean(message.reset);
        buffer.writeDouble(message.songs);
        buffer.writeDouble(message.voices);
        buffer.writeDouble(message.aishiteru);
        // A null language is written as an empty string, so the receiver sees "" rather than null.
        buffer.m_130072_(message.language == null ? "" : message.language, 16);
    }

    public static void handler(AuraAudioApplyMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            // With no sending player there is no one to update or reply to, so the work stops
            // here.
            ServerPlayer player = context.getSender();
            if (player == null) return;

            // The shared settings and the player's variables are both fetched before branching,
            // because the reply at the end reports both whichever one was changed.
            AuraAudioSettings settings = AuraAudioSettings.get(player.f_8924_);
            AuraMonsterModVariables.PlayerVariables vars = AuraMonsterModVariables.get(player);
            if (message.admin) {
                // A sender failing m_20310_(2) gets no change and also no reply, since this return
                // skips the send below.
                if (!player.m_20310_(2)) return;
                // An admin reset restores 1.0 for every volume and "japanese" as the language.
                if (message.reset) {
                    settings.songs = 1.0D;
                    settings.voices = 1.0D;
                    settings.aishiteru = 1.0D;
                    settings.language = "japanese";
                } else {
                    // Incoming values are stored only after clamp and cleanLanguage, the latter
                    // given "japanese" as its fallback.
                    settings.songs = AuraAudioSettings.clamp(message.songs);
                    settings.voices = AuraAudioSettings.clamp(message.voices);
                    settings.aishiteru = AuraAudioSettings.clamp(message.aishiteru);
                    settings.language = AuraAudioSettings.cleanLanguage(message.language, "japanese");
                }
                settings.m_77762_();
                AuraAudioSettings.syncAll(player.f_8924_);
            } else {
                if (message.reset) {
                    // A personal reset writes -1.0 for each volume and an empty language rather
                    // than the admin defaults of 1.0 and "japanese".
                    vars.audioSongs = -1.0D;
                    vars.audioVoices = -1.0D;
                    vars.audioAishiteru = -1.0D;
                    vars.audioLanguage = "";
                } else {
                    vars.audioSongs = AuraAudioSettings.clamp(message.songs);
                    vars.audioVoices = AuraAudioSettings.clamp(message.voices);
                    vars.audioAishiteru = AuraAudioSettings.clamp(message.aishiteru);
                    vars.audioLanguage = AuraAudioSettings.cleanLanguage(message.language, "japanese");
                }
                vars.syncPlayerVariables(player);
                AuraAudioSettings.sync(player);
            }

            // The reply reads settings and vars after the branch has run, so it carries the values
            // just stored, already clamped, alongside the half that was left untouched.
            AuraMonsterMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player), new AuraAudioOpenMessage(message.admin, settings.songs, settings.voices, settings.aishiteru, settings.language, vars.audioSongs, vars.audioVoices, vars.audioAishiteru, vars.audioLanguage));
        });
        context.setPacketHandled(true);
    }
}
