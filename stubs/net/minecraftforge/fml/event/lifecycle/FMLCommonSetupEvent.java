// Stand-in for Forge's FMLCommonSetupEvent (not served here): plain replacement written from this mod's callers.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

/** Posted on the mod bus once registries are filled, before the game starts. */
public class FMLCommonSetupEvent extends Event {
}
