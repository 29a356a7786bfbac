/*
 * Sends three volume levels and a language name and hands them to ClientPacketDispatch under
 * "audioSettings" on the main thread. Values pass from the field constructor through buffer to the
 * buffer constructor unchanged, with the language limited to 16 on both the write and the read.
 */
package com.zenmevio.auramonster.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class AuraAudioSettingsMessage {
    private final double songs;
    private final double voices;
    private final double aishiteru;
    private final String language;

    public AuraAudioSettingsMessage(double songs, double voices, double aishiteru, String language) {
        this.songs = songs;
        this.voices = voices;
        this.aishiteru = aishiteru;
        this.language = language;
    }

    public AuraAudioSettingsMessage(FriendlyByteBuf buffer) {
        songs = buffer.readDouble();
        voices = buffer.readDouble();
        aishiteru = buffer.readDouble();
        language = buffer.m_130136_(16);
    }

    public static void buffer(AuraAudioSettingsMessage message, FriendlyByteBuf buffer) {
        buffer.writeDouble(message.songs);
        buffer.writeDouble(message.voices);
        buffer.writeDouble(message.aishiteru);
        buffer.m_130072_(message.language, 16);
    }

    public static void handler(AuraAudioSettingsMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The argument types and their order in the Class array must match the values passed after
        // it.
        context.enqueueWork(() -> ClientPacketDispatch.run("audioSettings", new Class[]{double.class, double.class, double.class, String.class}, message.songs, message.voices, message.aishiteru, message.language));
        context.setPacketHandled(true);
    }
}
