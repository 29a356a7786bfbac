// Stand-in for Minecraft's GlStateManager (not served here): plain replacement written from this mod's callers.
package com.mojang.blaze3d.platform;

public final class GlStateManager {
	private GlStateManager() {
	}

	public enum SourceFactor {
		SRC_ALPHA
	}

	public enum DestFactor {
		ONE
	}
}
