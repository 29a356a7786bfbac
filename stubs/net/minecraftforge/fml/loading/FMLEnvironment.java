// Stand-in for Forge's FMLEnvironment (not served here): plain replacement written from this mod's callers.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
	/** The physical side; the host sets CLIENT when it runs the client side too. */
	public static Dist dist = Dist.DEDICATED_SERVER;
}
