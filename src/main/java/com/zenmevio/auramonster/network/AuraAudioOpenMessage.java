/*
 * Delivers an admin flag plus two sets of audio values, the shared ones prefixed server and the
 * per-player ones prefixed client, and passes them to ClientPacketDispatch under "openAudio".
 * AuraAudioApplyMessage builds one as its reply after applying a change. The field constructor
 * fills the message, buffer writes the nine values in a fixed order, the buffer constructor reads
 * them back in that order, and handler queues the dispatch on the main thread.
 */
package com.zenmevio.auramonster.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class AuraAudioOpenMessage {
    private final boolean admin;
    private final double serverSongs;
    private final double serverVoices;
    private final double serverAishiteru;
    private final String serverLanguage;
    private final double clientSongs;
    private final double clientVoices;
    private final double clientAishiteru;
    private final String clientLanguage;

    public AuraAudioOpenMessage(boolean admin, double serverSongs, double serverVoices, double serverAishiteru, String serverLanguage, double clientSongs, double clientVoices, double clientAishiteru, String clientLanguage) {
        this.admin = admin;
        this.serverSongs = serverSongs;
        this.serverVoices = serverVoices;
        this.serverAishiteru = serverAishiteru;
        this.serverLanguage = serverLanguage;
        this.clientSongs = clientSongs;
        this.clientVoices = clientVoices;
        this.clientAishiteru = clientAishiteru;
        this.clientLanguage = clientLanguage;
    }

    /**
     * The server group is read in full before the client group, matching buffer; both groups have
     * the same types, so swapping them would not fail a read but would silently swap the values.
     */
    public AuraAudioOpenMessage(FriendlyByteBuf buffer) {
        admin = buffer.readBoolean();
        serverSongs = buffer.readDouble();
        serverVoices = buffer.readDouble();
        serverAishiteru = buffer.readDouble();
        serverLanguage = buffer.m_130136_(16);
        clientSongs = buffer.readDouble();
        clientVoices = buffer.readDouble();
        clientAishiteru = buffer.readDouble();
        clientLanguage = buffer.m_130136_(16);
    }

    public static void buffer(AuraAudioOpenMessage message, FriendlyByteBuf buffer) {
        buffer.writeBoolean(message.admin);
        buffer.writeDouble(message.serverSongs);
        buffer.writeDouble(message.serverVoices);
        buffer.writeDouble(message.serverAishiteru);
        // Null languages are written as empty strings, so after a round trip the handler receives
        // "" in place of null for either language.
        buffer.m_130072_(message.serverLanguage == null ? "" : message.serverLanguage, 16);
        buffer.writeDouble(message.clientSongs);
        buffer.writeDouble(message.clientVoices);
        buffer.writeDouble(message.clientAishiteru);
        buffer.m_130072_(message.clientLanguage == null ? "" : message.clientLanguage, 16);
    }

    public static void handler(AuraAudioOpenMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The type array holds one boolean, then double, double, double, String twice, in step
        // with the argument list that follows it.
        context.enqueueWork(() -> ClientPacketDispatch.run("openAudio", new Class[]{boolean.class, double.class, double.class, double.class, String.class, double.class, double.class, double.class, String.class}, message.admin, message.serverSongs, message.serverVoices, message.serverAishiteru, message.serverLanguage, message.clientSongs, message.clientVoices, message.clientAishiteru, message.clientLanguage));
        context.setPacketHandled(true);
    }
}
