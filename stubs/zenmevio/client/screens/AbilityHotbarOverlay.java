// Stand-in for the base mod's ability hotbar overlay (not served here): plain replacement written from this mod's callers.
package zenmevio.client.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import zenmevio.network.ZenmevioModVariables;
import zenmevio.procedures.ReturnAbilityChant1Procedure;
import zenmevio.procedures.ReturnAbilityChant2Procedure;
import zenmevio.procedures.ReturnAbilityChant3Procedure;
import zenmevio.procedures.ReturnAbilityChant4Procedure;
import zenmevio.procedures.ReturnAbilityChant5Procedure;
import zenmevio.procedures.ReturnAbilityChant6Procedure;
import zenmevio.procedures.ReturnAbilityFlow1Procedure;
import zenmevio.procedures.ReturnAbilityFlow2Procedure;
import zenmevio.procedures.ReturnAbilityFlow3Procedure;
import zenmevio.procedures.ReturnAbilityFlow4Procedure;
import zenmevio.procedures.ReturnAbilityFlow5Procedure;
import zenmevio.procedures.ReturnAbilityFlow6Procedure;
import zenmevio.procedures.ReturnMaxiumOutput5Procedure;

/**
 * The ability hotbar, drawn each frame at the bottom left: for keys 1-6 of the current preset the bound ability's
 * name (from the menu entry that offers it) with its chant and flow marks, and above them the Maximum Output mark.
 */
public class AbilityHotbarOverlay {
	@SubscribeEvent
	public static void eventHandler(RenderGuiOverlayEvent.Pre event) {
		Player entity = Minecraft.m_91087_().f_91074_;
		Font font = Minecraft.m_91087_().f_91062_;
		GuiGraphics graphics = event.getGuiGraphics();
		int y = event.getWindow().m_85446_() - 70;
		if (ReturnMaxiumOutput5Procedure.execute(entity))
			graphics.m_280056_(font, "Maximum Output", 4, y - 10, 0xFFFF5555, true);
		boolean[] chant = { ReturnAbilityChant1Procedure.execute(entity), ReturnAbilityChant2Procedure.execute(entity),
				ReturnAbilityChant3Procedure.execute(entity), ReturnAbilityChant4Procedure.execute(entity),
				ReturnAbilityChant5Procedure.execute(entity), ReturnAbilityChant6Procedure.execute(entity) };
		boolean[] flow = { ReturnAbilityFlow1Procedure.execute(entity), ReturnAbilityFlow2Procedure.execute(entity),
				ReturnAbilityFlow3Procedure.execute(entity), ReturnAbilityFlow4Procedure.execute(entity),
				ReturnAbilityFlow5Procedure.execute(entity), ReturnAbilityFlow6Procedure.execute(entity) };
		ZenmevioModVariables.PlayerVariables vars = ZenmevioModVariables.get(entity);
		for (int key = 1; key <= 6; key++)
			graphics.m_280056_(font, key + ": " + name(vars, key) + (chant[key - 1] ? " [Chant]" : "") + (flow[key - 1] ? " [Flow]" : ""),
					4, y + (key - 1) * 10, 0xFFFFFFFF, true);
	}

	private static String name(ZenmevioModVariables.PlayerVariables vars, int key) {
		double ability = vars.number("AbilityNum" + (key + (vars.PresetSwich ? 7 : 0)));
		if (ability == 0)
			return "-";
		for (int entry = 1; entry <= 6; entry++)
			if (vars.number("MenuAbilitySlotId" + entry) == ability)
				return vars.text("AbilityName" + entry);
		return "Ability " + (int) ability;
	}
}
