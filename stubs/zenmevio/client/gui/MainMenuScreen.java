// Stand-in for the base mod's MainMenuScreen (not served here): plain replacement written from this mod's callers.
package zenmevio.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import zenmevio.ZenmevioMod;
import zenmevio.network.MainMenuButtonMessage;
import zenmevio.network.ZenmevioModVariables;
import zenmevio.procedures.AbilityReturnDescrisionProcedure;
import zenmevio.procedures.KeysProcedure;

/**
 * The main menu on its Innate page: a button per menu entry (named from the player variables), the picked
 * ability's two description lines, a bind button per key and the Instant Binding Vow. Buttons go to the server
 * (MainMenuButtonMessage); names and lines follow the player variables each tick. Closing closes the menu.
 */
public class MainMenuScreen extends Screen {
	private final List<Button> entries = new ArrayList<>();
	private final Label[] description = new Label[2];

	public MainMenuScreen() {
		super(Component.m_237113_("Innate"));
	}

	@Override
	protected void m_7856_() {
		entries.clear();
		for (int entry = 0; entry < 6; entry++)
			entries.add(m_142416_(button("", entry, 20, 30 + entry * 24, 160)));
		description[0] = m_142416_(new Label(200, 30));
		description[1] = m_142416_(new Label(200, 44));
		for (int key = 1; key <= 11; key++)
			m_142416_(button("Key " + key, 5 + key, 200 + (key - 1) * 50, 70, 46));
		m_142416_(button("Instant Binding Vow", 17, 200, 100, 160));
		m_86600_();
	}

	private Button button(String message, int id, int x, int y, int width) {
		return Button.m_253074_(Component.m_237113_(message), b -> ZenmevioMod.PACKET_HANDLER.sendToServer(new MainMenuButtonMessage(id)))
				.m_252987_(x, y, width, 20).m_253136_();
	}

	@Override
	public void m_86600_() {
		ZenmevioModVariables.PlayerVariables vars = ZenmevioModVariables.get(f_96541_.f_91074_);
		for (int entry = 0; entry < 6; entry++)
			entries.get(entry).m_93666_(Component.m_237113_(vars.text("AbilityName" + (entry + 1))));
		for (int line = 0; line < 2; line++)
			description[line].m_93666_(Component.m_237113_(AbilityReturnDescrisionProcedure.execute(f_96541_.f_91074_, line + 1)));
	}

	@Override
	public void m_7379_() {
		KeysProcedure.execute(f_96541_.f_91074_, KeysProcedure.Key.MENU, false);
		super.m_7379_();
	}

	/** A line of text. */
	private static class Label extends AbstractWidget {
		Label(int x, int y) {
			super(x, y, 600, 9, Component.m_237113_(""));
		}

		@Override
		protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
			graphics.m_280614_(Minecraft.m_91087_().f_91062_, m_6035_(), m_252754_(), m_252907_(), 0xFFFFFFFF, false);
		}
	}
}
