// Stand-in for Forge's FMLPaths (not served here): plain replacement written from this mod's callers.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

public enum FMLPaths {
	GAMEDIR(""),
	CONFIGDIR("config");

	private static Path gameDir = Paths.get(".").toAbsolutePath().normalize();
	private final String relative;

	FMLPaths(String relative) {
		this.relative = relative;
	}

	/** The host (or a test) points the game directory at its folder. */
	public static void setGameDir(Path dir) {
		gameDir = dir.toAbsolutePath().normalize();
	}

	public Path get() {
		return relative.isEmpty() ? gameDir : gameDir.resolve(relative);
	}
}
