// Stand-in for Minecraft's Scoreboard (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;

/** Teams by name, and the team of each member (a player's name or an entity's UUID). */
public class Scoreboard {
	private final Map<String, PlayerTeam> teams = new HashMap<>();
	private final Map<String, PlayerTeam> teamsByMember = new HashMap<>();

	/** The team of that name, made on first use. */
	public PlayerTeam team(String name) {
		return teams.computeIfAbsent(name, n -> new PlayerTeam(this, n));
	}

	/** The member joins the team, leaving any other. */
	public void join(String member, PlayerTeam team) {
		teamsByMember.put(member, team);
	}

	/** The member leaves the team, if it is in it. */
	public void leave(String member, PlayerTeam team) {
		teamsByMember.remove(member, team);
	}

	/** The member's team, or null. */
	public PlayerTeam getPlayersTeam(String member) {
		return teamsByMember.get(member);
	}
}
