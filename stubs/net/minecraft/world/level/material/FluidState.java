// Stand-in for Minecraft's FluidState (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.level.material;

/** Whether a position holds liquid (lava is the only liquid block here). */
public class FluidState {
	private final boolean liquid;

	public FluidState(boolean liquid) {
		this.liquid = liquid;
	}

	public boolean m_76178_() {
		return !liquid;
	}
}
