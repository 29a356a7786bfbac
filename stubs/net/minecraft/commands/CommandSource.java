// Stand-in for Minecraft's CommandSource (not served here): plain replacement written from this mod's callers.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

/** Whoever receives a command's output. */
public interface CommandSource {
	void m_213846_(Component component);

	/** Accepts success feedback. */
	boolean m_6999_();

	/** Accepts failure messages. */
	boolean m_7028_();

	/** Whether its commands are reported to admins. */
	boolean m_6102_();
}
