// Stand-in for Minecraft's LevelAccessor (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.level;

public interface LevelAccessor extends BlockGetter {
	boolean m_5776_();
}
