// Stand-in for Minecraft's MenuType (not served here): plain replacement written from this mod's callers.
package net.minecraft.world.inventory;

/** The kind of a menu. */
public class MenuType<T extends AbstractContainerMenu> {
}
