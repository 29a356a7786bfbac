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

	/** Whether the click was taken (SUCCESS or CONSUME), which ends the client's tries. */
	public boolean m_19077_() {
		return this == SUCCESS || this == CONSUME;
	}
}
