// Stand-in for Minecraft's com.mojang.math.Axis (not served here): plain replacement written from this mod's callers.
package com.mojang.math;

import org.joml.Quaternionf;

/** A rotation axis; m_252977_ gives the JOML rotation by that many degrees around it. */
@FunctionalInterface
public interface Axis {
	Axis f_252529_ = degrees -> new Quaternionf().rotationX((float) Math.toRadians(degrees));
	Axis f_252436_ = degrees -> new Quaternionf().rotationY((float) Math.toRadians(degrees));
	Axis f_252403_ = degrees -> new Quaternionf().rotationZ((float) Math.toRadians(degrees));

	Quaternionf m_252977_(float degrees);
}
