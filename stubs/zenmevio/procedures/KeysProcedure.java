// Stand-in for the base mod's key procedures (not served here): plain replacement written from this mod's callers.
package zenmevio.procedures;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import zenmevio.ZenmevioMod;
import zenmevio.client.gui.MainMenuScreen;
import zenmevio.network.KeyMessage;
import zenmevio.network.ZenmevioModVariables;
import zenmevio.world.inventory.MainMenuMenu;

/**
 * The base mod's keys besides the ability keys. On the client a key going down or up goes to the server (KeyMessage),
 * and the menu key opens the main menu screen; on the server the key acts. Flow and Maximum Output toggle; Chant and
 * RCT are held (RCT runs each player tick while held, see PlayerTickProcedure); Grab, Domain and Menu act once.
 */
public class KeysProcedure {
	public enum Key {
		FLOW, CHANT, RCT, MAXOUTPUT, GRAB, DOMAIN, MENU
	}

	private static final Set<UUID> RCT_HELD = new HashSet<>();

	public static void execute(Player player, Key key, boolean down) {
		if (player.m_9236_().m_5776_()) {
			ZenmevioMod.PACKET_HANDLER.sendToServer(new KeyMessage(key, down));
			if (key == Key.MENU && down)
				Minecraft.m_91087_().m_91152_(new MainMenuScreen());
			return;
		}
		ZenmevioModVariables.PlayerVariables vars = ZenmevioModVariables.get(player);
		LevelAccessor world = player.m_9236_();
		switch (key) {
			case FLOW -> vars.Flow ^= down;
			case CHANT -> vars.Chant = down;
			case MAXOUTPUT -> vars.MaximumOutput ^= down;
			case RCT -> {
				if (down)
					RCT_HELD.add(player.m_20148_());
				else if (RCT_HELD.remove(player.m_20148_()))
					RCTStopProcedure.execute(world, player);
			}
			case GRAB -> {
				if (down)
					GrabProcedure.execute(world, player.m_20185_(), player.m_20186_(), player.m_20189_(), player);
			}
			case DOMAIN -> {
				if (down)
					StartDomainExpansionProcedure.execute(world, player.m_20185_(), player.m_20186_(), player.m_20189_(), player);
			}
			case MENU -> {
				if (down)
					MainMenuMenu.open(player, "Innate");
				else
					MainMenuMenu.close(player);
			}
		}
		vars.syncPlayerVariables(player);
	}

	static boolean rctHeld(Player player) {
		return RCT_HELD.contains(player.m_20148_());
	}
}
