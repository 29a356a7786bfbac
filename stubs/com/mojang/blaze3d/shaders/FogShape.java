// Stand-in for Minecraft's FogShape (not served here): plain replacement written from this mod's callers.
package com.mojang.blaze3d.shaders;

public enum FogShape {
	SPHERE,
	CYLINDER
}
