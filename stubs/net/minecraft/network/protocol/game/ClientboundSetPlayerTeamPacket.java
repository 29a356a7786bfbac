// Stand-in for Minecraft's ClientboundSetPlayerTeamPacket (not served here): plain replacement written from this mod's callers.
package net.minecraft.network.protocol.game;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

/** A team change for the client: the team's settings, or a player joining or leaving it. */
public class ClientboundSetPlayerTeamPacket implements Packet<ClientGamePacketListener> {
	private final PlayerTeam team;
	private final String player;
	private final Action action;
	private final boolean created;

	private ClientboundSetPlayerTeamPacket(PlayerTeam team, String player, Action action, boolean created) {
		this.team = team;
		this.player = player;
		this.action = action;
		this.created = created;
	}

	// createAddOrModifyPacket: the team itself, new when created is true
	public static ClientboundSetPlayerTeamPacket m_179332_(PlayerTeam team, boolean created) {
		return new ClientboundSetPlayerTeamPacket(team, null, null, created);
	}

	// createPlayerPacket: one player added to or removed from the team
	public static ClientboundSetPlayerTeamPacket m_179328_(PlayerTeam team, String player, Action action) {
		return new ClientboundSetPlayerTeamPacket(team, player, action, false);
	}

	/** On the client's scoreboard: the team made (or its colour set), or the player added to or removed from it. */
	@Override
	public void handle(ClientLevel level) {
		Scoreboard scoreboard = level.m_6188_();
		PlayerTeam clientTeam = scoreboard.team(team.getName());
		if (player == null)
			clientTeam.m_83351_(team.getColor());
		else if (action == Action.ADD)
			scoreboard.join(player, clientTeam);
		else
			scoreboard.leave(player, clientTeam);
	}

	public enum Action {
		ADD, REMOVE
	}
}
