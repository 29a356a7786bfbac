// Stand-in for Forge's FMLClientSetupEvent (not served here): plain replacement written from this mod's callers.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

/** Posted on the mod bus after common setup, only when the client side runs. */
public class FMLClientSetupEvent extends Event {
}
