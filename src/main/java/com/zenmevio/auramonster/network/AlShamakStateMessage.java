/*
 * Bundles a snapshot of twenty-one values (a centre point, two radii, tick counters, rabbit kill
 * counts and thresholds, and several muffle, volume, pitch and parallax factors) into one packet
 * and passes them to ClientPacketDispatch under "alShamakState". Data goes from the field
 * constructor through buffer onto the wire, back out through the buffer constructor, and into
 * handler, which queues the dispatch on the main thread. Every field is final, so a message is a
 * fixed snapshot and a change means sending a new one. The same field order appears in the buffer
 * constructor, buffer and the handler's type array, and all three must stay aligned.
 */
package com.zenmevio.auramonster.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class AlShamakStateMessage {
    /**
     * The coordinates and both radii travel as 8-byte doubles and are the first values in the
     * stream.
     */
    private final double x, y, z, radius, fogRadius;
    /**
     * The int counters are written with m_130130_ and read back with m_130242_ rather than
     * writeInt and readInt, so both sides must keep using that same pair.
     */
    private final int tick, openTicks, fogTicks;
    private final int rabbitKills;
    private final int rabbitDreadStartKills;
    private final int rabbitRedStartKills;
    private final int deathQuietTicks;
    /**
     * The float factors each take 4 bytes on the wire.
     */
    private final float muffle;
    private final int dreadTicks;
    private final float dreadMuffle;
    private final float dreadMusicVolume;
    private final float rabbitDreadScale;
    private final float dreadPitchDrop;
    private final float dreadPitchWobble;
    private final float outsideMuffle;
    private final float parallax;

    public AlShamakStateMessage(double x, double y, double z, double radius, double fogRadius, int tick, int openTicks, int fogTicks, int rabbitKills, int rabbitDreadStartKills, int rabbitRedStartKills, int deathQuietTicks, float muffle, int dreadTicks, float dreadMuffle, float dreadMusicVolume, float rabbitDreadScale, float dreadPitchDrop, float dreadPitchWobble, float outsideMuffle, float parallax) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.fogRadius = fogRadius;
        this.tick = tick;
        this.openTicks = openTicks;
        this.fogTicks = fogTicks;
        this.rabbitKills = rabbitKills;
        this.rabbitDreadStartKills = rabbitDreadStartKills;
        this.rabbitRedStartKills = rabbitRedStartKills;
        this.deathQuietTicks = deathQuietTicks;
        this.muffle = muffle;
        this.dreadTicks = dreadTicks;
        this.dreadMuffle = dreadMuffle;
        this.dreadMusicVolume = dreadMusicVolume;
        this.rabbitDreadScale = rabbitDreadScale;
        this.dreadPitchDrop = dreadPitchDrop;
        this.dreadPitchWobble = dreadPitchWobble;
        this.outsideMuffle = outsideMuffle;
        this.parallax = parallax;
    }

    /**
     * Reading follows buffer position by position: five doubles, seven ints, muffle, dreadTicks,
     * then seven floats. Because dreadTicks sits between floats it is easy to misplace when
     * editing, and a slip changes the type read and corrupts every field after it.
     */
    public AlShamakStateMessage(FriendlyByteBuf buf) {
        this.x = buf.readDouble();
        this.y = buf.readDouble();
        this.z = buf.readDouble();
        this.radius = buf.readDouble();
        this.fogRadius = buf.readDouble();
        this.tick = buf.m_130242_();
        this.openTicks = buf.m_130242_();
        this.fogTicks = buf.m_130242_();
        this.rabbitKills = buf.m_130242_();
        this.rabbitDreadStartKills = buf.m_130242_();
        this.rabbitRedStartKills = buf.m_130242_();
        this.deathQuietTicks = buf.m_130242_();
        this.muffle = buf.readFloat();
        this.dreadTicks = buf.m_130242_();
        this.dreadMuffle = buf.readFloat();
        this.dreadMusicVolume = buf.readFloat();
        this.rabbitDreadScale = buf.readFloat();
        this.dreadPitchDrop = buf.readFloat();
        this.dreadPitchWobble = buf.readFloat();
        this.outsideMuffle = buf.readFloat();
        this.parallax = buf.readFloat();
    }

    /**
     * Defines the wire layout; each int goes through m_130130_ so that it lines up with the
     * m_130242_ reads in the buffer constructor.
     */
    public static void buffer(AlShamakStateMessage message, FriendlyByteBuf buf) {
        buf.writeDouble(message.x);
        buf.writeDouble(message.y);
        buf.writeDouble(message.z);
        buf.writeDouble(message.radius);
        buf.writeDouble(message.fogRadius);
        buf.m_130130_(message.tick);
        buf.m_130130_(message.openTicks);
        buf.m_130130_(message.fogTicks);
        buf.m_130130_(message.rabbitKills);
        buf.m_130130_(message.rabbitDreadStartKills);
        buf.m_130130_(message.rabbitRedStartKills);
        buf.m_130130_(message.deathQuietTicks);
        buf.writeFloat(message.muffle);
        buf.m_130130_(message.dreadTicks);
        buf.writeFloat(message.dreadMuffle);
        buf.writeFloat(message.dreadMusicVolume);
        buf.writeFloat(message.rabbitDreadScale);
        buf.writeFloat(message.dreadPitchDrop);
        buf.writeFloat(message.dreadPitchWobble);
        buf.writeFloat(message.outsideMuffle);
        buf.writeFloat(message.parallax);
    }

    /**
     * The handler checks none of the values and forwards them exactly as received.
     */
    public static void handler(AlShamakStateMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The type array lists five double, seven int, one float, one int and seven float entries,
        // mirroring the argument order exactly.
        context.enqueueWork(() -> ClientPacketDispatch.run("alShamakState", new Class[]{double.class, double.class, double.class, double.class, double.class, int.class, int.class, int.class, int.class, int.class, int.class, int.class, float.class, int.class, float.class, float.class, float.class, float.class, float.class, float.class, float.class}, message.x, message.y, message.z, message.radius, message.fogRadius, message.tick, message.openTicks, message.fogTicks, message.rabbitKills, message.rabbitDreadStartKills, message.rabbitRedStartKills, message.deathQuietTicks, message.muffle, message.dreadTicks, message.dreadMuffle, message.dreadMusicVolume, message.rabbitDreadScale, message.dreadPitchDrop, message.dreadPitchWobble, message.outsideMuffle, message.parallax));
        context.setPacketHandled(true);
    }
}
