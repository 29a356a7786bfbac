// Stand-in for Brigadier's CommandSyntaxException (not served here): plain replacement written from this mod's callers.
package com.mojang.brigadier.exceptions;

/** A command that does not parse or cannot run; the message says why and where. */
public class CommandSyntaxException extends Exception {
	private final String input;
	private final int cursor;

	public CommandSyntaxException(String message, String input, int cursor) {
		super(message, null, false, false);
		this.input = input;
		this.cursor = cursor;
	}

	/** For failures found while running, where no position in the text applies. */
	public CommandSyntaxException(String message) {
		this(message, null, -1);
	}

	@Override
	public String getMessage() {
		if (input == null || cursor < 0)
			return super.getMessage();
		// Like the game's chat: the message, then the text up to the error position.
		int from = Math.max(0, cursor - 10);
		return super.getMessage() + " at position " + cursor + ": " + (from > 0 ? "..." : "") + input.substring(from, Math.min(cursor, input.length())) + "<--[HERE]";
	}
}
