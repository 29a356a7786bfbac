// Stand-in for the base mod's MainMenuMenu (not served here): plain replacement written from this mod's callers.
package zenmevio.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import zenmevio.network.ZenmevioModVariables;

/**
 * The base mod's main menu. It holds no slots; its page is the player variable Menu ("Innate" is the
 * technique page, which also sets InnateMenuOpened). open and close are what its key and its screen do.
 */
public class MainMenuMenu extends AbstractContainerMenu {
	public static final MenuType<MainMenuMenu> TYPE = new MenuType<>();
	private final AbstractContainerMenu previous;

	private MainMenuMenu(int id, AbstractContainerMenu previous) {
		super(TYPE, id);
		this.previous = previous;
	}

	@Override
	public boolean m_6875_(Player player) {
		return true;
	}

	public static void open(Player player, String page) {
		AbstractContainerMenu current = player.f_36096_;
		if (!(current instanceof MainMenuMenu))
			player.f_36096_ = new MainMenuMenu(current == null ? 1 : current.f_38840_ + 1, current);
		ZenmevioModVariables.PlayerVariables vars = ZenmevioModVariables.get(player);
		vars.Menu = page;
		vars.InnateMenuOpened = "Innate".equals(page);
		vars.syncPlayerVariables(player);
	}

	public static void close(Player player) {
		if (player.f_36096_ instanceof MainMenuMenu menu)
			player.f_36096_ = menu.previous;
		ZenmevioModVariables.PlayerVariables vars = ZenmevioModVariables.get(player);
		vars.Menu = "";
		vars.InnateMenuOpened = false;
		vars.syncPlayerVariables(player);
	}
}
