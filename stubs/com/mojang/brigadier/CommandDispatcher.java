// Stand-in for Brigadier's CommandDispatcher (not served here): plain replacement written from this mod's callers.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Holds the command tree; parses a command line along it and runs the command where the line ends. */
public class CommandDispatcher<S> {
	private final CommandNode<S> root = new CommandNode<>("", null, s -> true, null);

	public CommandNode<S> getRoot() {
		return root;
	}

	/** A root literal that already exists is merged (see CommandNode.addChild). */
	public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
		CommandNode<S> node = command.build();
		root.addChild(node);
		return root.getChild(node.getName());
	}

	public int execute(String input, S source) throws CommandSyntaxException {
		StringReader reader = new StringReader(input);
		Map<String, Object> arguments = new HashMap<>();
		CommandNode<S> node = walk(root, reader, source, arguments);
		return node.getCommand().run(new CommandContext<>(source, arguments));
	}

	/**
	 * Follows the rest of the input down from node and returns the node where it ends, which must have a
	 * command. A literal child matching the next word is the only path tried; otherwise each argument
	 * child the source may use is tried in registration order, and the first that leads to a complete
	 * command wins. Parsed arguments go into arguments.
	 */
	private CommandNode<S> walk(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments) throws CommandSyntaxException {
		if (!reader.canRead()) {
			if (node.getCommand() == null)
				throw new CommandSyntaxException("Unknown or incomplete command", reader.getString(), reader.getCursor());
			return node;
		}
		if (node != root) {
			if (reader.peek() != ' ')
				throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", reader.getString(), reader.getCursor());
			reader.skip();
		}
		int start = reader.getCursor();
		String word = reader.readToken();
		reader.setCursor(start);
		List<CommandNode<S>> candidates = new ArrayList<>();
		CommandNode<S> literal = node.getChild(word);
		if (literal != null && literal.getType() == null) {
			candidates.add(literal);
		} else {
			for (CommandNode<S> child : node.getChildren())
				if (child.getType() != null)
					candidates.add(child);
		}
		CommandSyntaxException failure = null;
		for (CommandNode<S> child : candidates) {
			if (!child.canUse(source))
				continue;
			reader.setCursor(start);
			Map<String, Object> attempt = new HashMap<>(arguments);
			try {
				if (child.getType() == null)
					reader.setCursor(start + word.length());
				else
					attempt.put(child.getName(), child.getType().parse(reader));
				CommandNode<S> end = walk(child, reader, source, attempt);
				arguments.putAll(attempt);
				return end;
			} catch (CommandSyntaxException e) {
				if (failure == null)
					failure = e;
			}
		}
		if (failure != null)
			throw failure;
		throw new CommandSyntaxException(node == root ? "Unknown command" : "Incorrect argument for command", reader.getString(), start);
	}
}
