// Stand-in for Brigadier's com.mojang.brigadier.Command: a command body taking the words after its name.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.List;

@FunctionalInterface
public interface Command<S> {
    int run(S source, List<String> args) throws CommandSyntaxException;
}
