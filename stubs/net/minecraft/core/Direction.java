// Stand-in for Minecraft's Direction (not served here): plain replacement written from this mod's callers.
package net.minecraft.core;

public enum Direction {
	DOWN(0, -1, 0),
	UP(0, 1, 0),
	NORTH(0, 0, -1),
	SOUTH(0, 0, 1),
	WEST(-1, 0, 0),
	EAST(1, 0, 0);

	// Compass order starting at south, as yaw 0 faces south.
	private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};

	private final int stepX;
	private final int stepY;
	private final int stepZ;

	Direction(int stepX, int stepY, int stepZ) {
		this.stepX = stepX;
		this.stepY = stepY;
		this.stepZ = stepZ;
	}

	// fromYRot: the horizontal direction a yaw in degrees faces
	public static Direction m_122364_(double yRot) {
		return BY_2D[(int) Math.floor(yRot / 90.0 + 0.5) & 3];
	}

	// from3DDataValue, the inverse of m_122411_
	public static Direction m_122376_(int value) {
		Direction[] all = values();
		return all[Math.abs(value % all.length)];
	}

	public int m_122411_() {
		return ordinal();
	}

	public Direction m_122424_() {
		return switch (this) {
			case DOWN -> UP;
			case UP -> DOWN;
			case NORTH -> SOUTH;
			case SOUTH -> NORTH;
			case WEST -> EAST;
			case EAST -> WEST;
		};
	}

	public int m_122429_() {
		return stepX;
	}

	public int m_122430_() {
		return stepY;
	}

	public int m_122431_() {
		return stepZ;
	}
}
