// Stand-in for the base mod's main menu button message (not served here): plain replacement written from this mod's callers.
package zenmevio.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkEvent;
import zenmevio.procedures.ButtonAbilityClick10Procedure;
import zenmevio.procedures.ButtonAbilityClick11Procedure;
import zenmevio.procedures.ButtonAbilityClick1Procedure;
import zenmevio.procedures.ButtonAbilityClick2Procedure;
import zenmevio.procedures.ButtonAbilityClick3Procedure;
import zenmevio.procedures.ButtonAbilityClick4Procedure;
import zenmevio.procedures.ButtonAbilityClick5Procedure;
import zenmevio.procedures.ButtonAbilityClick6Procedure;
import zenmevio.procedures.ButtonAbilityClick7Procedure;
import zenmevio.procedures.ButtonAbilityClick8Procedure;
import zenmevio.procedures.ButtonAbilityClick9Procedure;
import zenmevio.procedures.InstantBindingVowProcedure;
import zenmevio.procedures.SetAbilityToBind1Procedure;
import zenmevio.procedures.SetAbilityToBind2Procedure;
import zenmevio.procedures.SetAbilityToBind3Procedure;
import zenmevio.procedures.SetAbilityToBind4Procedure;
import zenmevio.procedures.SetAbilityToBind5Procedure;
import zenmevio.procedures.SetAbilityToBind6Procedure;

/**
 * Client to server: a main menu button was clicked. Buttons 0-5 pick menu entries 1-6, 6-16 bind to keys 1-11,
 * 17 is the Instant Binding Vow.
 */
public class MainMenuButtonMessage {
	private final int button;

	public MainMenuButtonMessage(int button) {
		this.button = button;
	}

	public MainMenuButtonMessage(FriendlyByteBuf buffer) {
		this(buffer.readInt());
	}

	public static void buffer(MainMenuButtonMessage message, FriendlyByteBuf buffer) {
		buffer.writeInt(message.button);
	}

	public static void handler(MainMenuButtonMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
		NetworkEvent.Context context = contextSupplier.get();
		context.enqueueWork(() -> {
			if (context.getSender() != null)
				handleButtonAction(context.getSender(), message.button);
		});
		context.setPacketHandled(true);
	}

	private static void handleButtonAction(Player entity, int button) {
		Level world = entity.m_9236_();
		double x = entity.m_20185_();
		double y = entity.m_20186_();
		double z = entity.m_20189_();
		switch (button) {
			case 0 -> SetAbilityToBind1Procedure.execute(entity);
			case 1 -> SetAbilityToBind2Procedure.execute(entity);
			case 2 -> SetAbilityToBind3Procedure.execute(entity);
			case 3 -> SetAbilityToBind4Procedure.execute(entity);
			case 4 -> SetAbilityToBind5Procedure.execute(entity);
			case 5 -> SetAbilityToBind6Procedure.execute(entity);
			case 6 -> ButtonAbilityClick1Procedure.execute(world, x, y, z, entity);
			case 7 -> ButtonAbilityClick2Procedure.execute(world, x, y, z, entity);
			case 8 -> ButtonAbilityClick3Procedure.execute(world, x, y, z, entity);
			case 9 -> ButtonAbilityClick4Procedure.execute(world, x, y, z, entity);
			case 10 -> ButtonAbilityClick5Procedure.execute(world, x, y, z, entity);
			case 11 -> ButtonAbilityClick6Procedure.execute(world, x, y, z, entity);
			case 12 -> ButtonAbilityClick7Procedure.execute(world, x, y, z, entity);
			case 13 -> ButtonAbilityClick8Procedure.execute(world, x, y, z, entity);
			case 14 -> ButtonAbilityClick9Procedure.execute(world, x, y, z, entity);
			case 15 -> ButtonAbilityClick10Procedure.execute(world, x, y, z, entity);
			case 16 -> ButtonAbilityClick11Procedure.execute(world, x, y, z, entity);
			case 17 -> InstantBindingVowProcedure.execute(world, x, y, z, entity);
		}
	}
}
