// Stand-in for Brigadier's Command: the action run when a command line matches.
package com.mojang.brigadier;

@FunctionalInterface
public interface Command<S> {
    int run(com.mojang.brigadier.context.CommandContext<S> context) throws com.mojang.brigadier.exceptions.CommandSyntaxException;
}
