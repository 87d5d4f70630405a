// Stand-in for Mojang's brigadier CommandDispatcher (not the real library): a tree of literal commands; execute matches
// the typed words against it and runs the command of the last one.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> roots = new LinkedHashMap<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.put(command.getLiteral(), command);
    }

    /** Runs the command the words name; an unknown word, or words that stop before a command, are refused. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, LiteralArgumentBuilder<S>> next = roots;
        LiteralArgumentBuilder<S> node = null;
        int cursor = 0;
        for (String word : input.trim().split("\\s+")) {
            LiteralArgumentBuilder<S> child = next.get(word);
            if (child == null) {
                throw new CommandSyntaxException(node == null ? "Unknown command" : "Incorrect argument for command", cursor);
            }
            node = child;
            next = child.children();
            cursor += word.length() + 1;
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command", cursor - 1);
        }
        return node.getCommand().run(new CommandContext<>(source));
    }
}
