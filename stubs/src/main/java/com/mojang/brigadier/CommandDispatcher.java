// A plain stand-in for Mojang's brigadier library, written from the mod's calls, not from the maker's code.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Registered command trees, run against space-separated input lines. */
public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    /**
     * Walks the trees word by word; the first visible child that matches wins. A node the source
     * may not use counts as absent, so missing permission reads as an unknown command.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        List<ArgumentBuilder<S, ?>> children = roots;
        while (true) {
            int start = reader.getCursor();
            int end = input.indexOf(' ', start);
            String word = input.substring(start, end < 0 ? input.length() : end);
            ArgumentBuilder<S, ?> match = null;
            for (ArgumentBuilder<S, ?> child : children) {
                if (!child.getRequirement().test(source)) continue;
                if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word)) {
                    reader.setCursor(start + word.length());
                } else if (child instanceof RequiredArgumentBuilder<?, ?> argument) {
                    arguments.put(argument.getName(), argument.getType().parse(reader));
                } else {
                    continue;
                }
                match = child;
                break;
            }
            boolean last = reader.getCursor() >= input.length();
            if (match == null || last && match.getCommand() == null) {
                throw new CommandSyntaxException("Unknown or incomplete command: " + input);
            }
            if (last) {
                return match.getCommand().run(new CommandContext<>(source, arguments));
            }
            // Literals stop at a space and the greedy string at the end, so a space is next.
            reader.setCursor(reader.getCursor() + 1);
            children = match.getArguments();
        }
    }
}
