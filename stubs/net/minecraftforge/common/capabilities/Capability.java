// Stand-in for Forge's Capability (not served here): plain replacement written from this mod's callers.
package net.minecraftforge.common.capabilities;

/** One instance per capability type (see CapabilityManager.get); compared by identity. */
public final class Capability<T> {
	private final String name;

	Capability(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "Capability[" + name + "]";
	}
}
