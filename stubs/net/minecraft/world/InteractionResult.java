// Stand-in for Minecraft's InteractionResult (not served here): plain replacement written from this mod's callers.
package net.minecraft.world;

public enum InteractionResult {
	SUCCESS,
	CONSUME,
	PASS,
	FAIL;

	/** The client reports SUCCESS (arm swing), the server CONSUME. */
	public static InteractionResult m_19078_(boolean clientSide) {
		return clientSide ? SUCCESS : CONSUME;
	}
}
