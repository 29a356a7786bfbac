/*
 * Carries a start flag, a UUID, a position, a fade length in ticks, a radius, an outside range and
 * an outside muffle level, and on receipt hands them unchanged and in the same order to
 * ClientPacketDispatch under the key "alShamakMusic". The field constructor builds a message for
 * sending, buffer writes it, the buffer constructor rebuilds it, and handler queues the dispatch
 * on the main thread.
 */
package com.zenmevio.auramonster.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class AlShamakMusicMessage {
    private final boolean start;
    private final UUID id;
    private final double x, y, z;
    private final int fadeTicks;
    private final double radius;
    private final double outsideRange;
    private final float outsideMuffle;

    public AlShamakMusicMessage(boolean start, UUID id, double x, double y, double z, int fadeTicks, double radius, double outsideRange, float outsideMuffle) {
        this.start = start;
        this.id = id;
        this.x = x;
        this.y = y;
        this.z = z;
        this.fadeTicks = fadeTicks;
        this.radius = radius;
        this.outsideRange = outsideRange;
        this.outsideMuffle = outsideMuffle;
    }

    /**
     * Reads fields in exactly the order buffer writes them; the stream has no tags or lengths, so
     * reordering or adding a field on one side shifts every later value on the other.
     */
    public AlShamakMusicMessage(FriendlyByteBuf buf) {
        this.start = buf.readBoolean();
        this.id = buf.m_130259_();
        this.x = buf.readDouble();
        this.y = buf.readDouble();
        this.z = buf.readDouble();
        this.fadeTicks = buf.readInt();
        this.radius = buf.readDouble();
        this.outsideRange = buf.readDouble();
        this.outsideMuffle = buf.readFloat();
    }

    public static void buffer(AlShamakMusicMessage message, FriendlyByteBuf buf) {
        buf.writeBoolean(message.start);
        buf.m_130077_(message.id);
        buf.writeDouble(message.x);
        buf.writeDouble(message.y);
        buf.writeDouble(message.z);
        buf.writeInt(message.fadeTicks);
        buf.writeDouble(message.radius);
        buf.writeDouble(message.outsideRange);
        buf.writeFloat(message.outsideMuffle);
    }

    /**
     * enqueueWork defers the dispatch to the main thread instead of the network thread, and the
     * packet is marked handled without waiting for that queued work.
     */
    public static void handler(AlShamakMusicMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The Class array gives the type of each argument, position for position, so it must
        // change together with the argument list whenever a field is added or retyped.
        context.enqueueWork(() -> ClientPacketDispatch.run("alShamakMusic", new Class[]{boolean.class, UUID.class, double.class, double.class, double.class, int.class, double.class, double.class, float.class}, message.start, message.id, message.x, message.y, message.z, message.fadeTicks, message.radius, message.outsideRange, message.outsideMuffle));
        context.setPacketHandled(true);
    }
}
