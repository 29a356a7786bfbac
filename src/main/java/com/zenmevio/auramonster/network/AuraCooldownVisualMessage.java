/*
 * Sends two lists of six non-negative ints and a flag, then passes them to ClientPacketDispatch
 * under "auraCooldownVisual". The arrays go through clean when the message is built and again when
 * written, so the wire carries exactly six values per list. Because of that, read takes exactly
 * six values back without needing a length prefix.
 */
package com.zenmevio.auramonster.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class AuraCooldownVisualMessage {
    private final int[] base;
    private final int[] beako;
    private final boolean beakoOut;

    public AuraCooldownVisualMessage(int[] base, int[] beako, boolean beakoOut) {
        this.base = clean(base);
        this.beako = clean(beako);
        this.beakoOut = beakoOut;
    }

    public AuraCooldownVisualMessage(FriendlyByteBuf buf) {
        this.base = read(buf);
        this.beako = read(buf);
        this.beakoOut = buf.readBoolean();
    }

    public static void buffer(AuraCooldownVisualMessage message, FriendlyByteBuf buf) {
        write(buf, message.base);
        write(buf, message.beako);
        buf.writeBoolean(message.beakoOut);
    }

    public static void handler(AuraCooldownVisualMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> ClientPacketDispatch.run("auraCooldownVisual", new Class[]{int[].class, int[].class, boolean.class}, message.base, message.beako, message.beakoOut));
        context.setPacketHandled(true);
    }

    /**
     * Pads or truncates to six and raises negatives to zero, and null gives six zeros. For
     * example, {5, -3} becomes {5, 0, 0, 0, 0, 0}, and an eight-element array keeps only its first
     * six.
     */
    private static int[] clean(int[] values) {
        int[] out = new int[6];
        if (values == null) return out;
        for (int i = 0; i < Math.min(out.length, values.length); i++) out[i] = Math.max(0, values[i]);
        return out;
    }

    /**
     * Takes exactly six values with m_130242_ to match the six m_130130_ calls in write; it does
     * no clamping of its own and relies on write having already done it.
     */
    private static int[] read(FriendlyByteBuf buf) {
        int[] values = new int[6];
        for (int i = 0; i < values.length; i++) values[i] = buf.m_130242_();
        return values;
    }

    private static void write(FriendlyByteBuf buf, int[] values) {
        int[] clean = clean(values);
        for (int value : clean) buf.m_130130_(value);
    }
}
