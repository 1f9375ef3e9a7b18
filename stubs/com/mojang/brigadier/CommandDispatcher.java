// Stand-in for Brigadier's CommandDispatcher: the literal command tree, dispatch of a typed line, usage listing.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
        return command;
    }

    /** Follows one literal per word, skipping nodes whose requirement the source fails, and runs the last node's command. */
    public int execute(String input, S source) throws CommandSyntaxException {
        List<ArgumentBuilder<S, ?>> children = roots;
        ArgumentBuilder<S, ?> node = null;
        for (String word : input.trim().split("\\s+")) {
            node = null;
            for (ArgumentBuilder<S, ?> child : children) {
                if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word)
                        && child.getRequirement().test(source)) {
                    node = child;
                    break;
                }
            }
            if (node == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
            children = node.getArguments();
        }
        if (node == null || node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source));
    }

    /** Every runnable command line the source may use. */
    public List<String> getAllUsage(S source) {
        List<String> usage = new ArrayList<>();
        collectUsage(roots, "", source, usage);
        return usage;
    }

    private void collectUsage(List<ArgumentBuilder<S, ?>> nodes, String prefix, S source, List<String> out) {
        for (ArgumentBuilder<S, ?> node : nodes) {
            if (!(node instanceof LiteralArgumentBuilder<?> literal) || !node.getRequirement().test(source)) continue;
            String line = prefix + literal.getLiteral();
            if (node.getCommand() != null) out.add(line);
            collectUsage(node.getArguments(), line + " ", source, out);
        }
    }
}
