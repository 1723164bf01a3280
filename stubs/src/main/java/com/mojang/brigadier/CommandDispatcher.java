// Stand-in for Brigadier's com.mojang.brigadier.CommandDispatcher: commands keyed by their first word.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import host.Log;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CommandDispatcher<S> {
    private final Map<String, Command<S>> commands = new ConcurrentHashMap<>();

    public void register(String firstWord, Command<S> command) { commands.put(firstWord, command); }

    /** Parses and runs input as is (a leading "/" is not stripped, as in Brigadier). */
    public int execute(String input, S source) throws CommandSyntaxException {
        // Splitting on whitespace allows no quoted arguments, whereas Brigadier's StringReader
        // reads a quoted string as one argument.
        List<String> words = Arrays.asList(input.trim().split("\\s+"));
        Command<S> command = commands.get(words.get(0));
        try {
            if (command == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
            int result = command.run(source, words.subList(1, words.size()));
            Log.log("command %s -> %d", input, result);
            return result;
        } catch (CommandSyntaxException | RuntimeException e) {
            Log.log("command %s failed: %s", input, e instanceof CommandSyntaxException ? e.getMessage() : e);
            throw e;
        }
    }
}
