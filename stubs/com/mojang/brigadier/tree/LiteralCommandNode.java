// Small working replacement for brigadier's LiteralCommandNode: own code, only what this mod uses.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Map;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(command, requirement);
        this.literal = literal;
    }

    @Override
    public String getName() {
        return literal;
    }

    @Override
    public void parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException {
        // A mismatch here leaves the cursor past the word read; brigadier puts it back where the
        // literal began.
        if (!reader.readUnquotedString().equals(literal)) throw new CommandSyntaxException("Expected literal " + literal);
    }
}
