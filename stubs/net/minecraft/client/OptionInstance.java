// Stand-in for Minecraft's OptionInstance (not served here): plain replacement written from this mod's callers.
package net.minecraft.client;

/** One option value. */
public class OptionInstance<T> {
	private T value;

	public OptionInstance(T value) {
		this.value = value;
	}

	public T m_231551_() {
		return value;
	}

	public void m_231514_(T value) {
		this.value = value;
	}
}
