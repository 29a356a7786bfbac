// Stand-in for Minecraft's PlayerTeam (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.scores;

import net.minecraft.ChatFormatting;

public class PlayerTeam {
	private final Scoreboard scoreboard;
	private final String name;
	private ChatFormatting color;

	public PlayerTeam(Scoreboard scoreboard, String name) {
		this.scoreboard = scoreboard;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public ChatFormatting getColor() {
		return color;
	}

	public void m_83351_(ChatFormatting color) {
		this.color = color;
	}
}
