// Stand-in for Forge's SidedThreadGroups (not served here): plain replacement written from this mod's callers.
package net.minecraftforge.fml.util.thread;

public final class SidedThreadGroups {
	/** The server's tick thread is created in this group; work queued elsewhere is not server work. */
	public static final ThreadGroup SERVER = new ThreadGroup("SERVER");

	private SidedThreadGroups() {
	}
}
