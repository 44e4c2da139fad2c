// Small working replacement for brigadier's CommandDispatcher: own code, only what this mod uses.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** A literal registered again merges its children into the existing one. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public ParseResults<S> parse(String command, S source) {
        Map<String, Object> args = new LinkedHashMap<>();
        return parseNodes(root, new StringReader(command), new CommandContext<>(source, command, args, null), args);
    }

    public int execute(String command, S source) throws CommandSyntaxException {
        return execute(parse(command, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.getReader().canRead()) {
            if (parse.getExceptions().size() == 1) throw parse.getExceptions().values().iterator().next();
            // These messages carry no input or cursor, whereas brigadier's syntax exceptions built
            // from a reader add both to their message.
            throw new CommandSyntaxException(parse.getReader().getCursor() == 0
                    ? "Unknown command" : "Incorrect argument for command");
        }
        CommandContext<S> context = parse.getContext();
        if (context.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command");
        return context.getCommand().run(context);
    }

    // Tries the usable children at the cursor, literals first; the first branch that reads the
    // whole input wins, otherwise the first partial branch (or this level's errors) is returned.
    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader original, CommandContext<S> context,
                                       Map<String, Object> parentArgs) {
        List<CommandNode<S>> children = new ArrayList<>(node.getChildren());
        // Literals only go first here, and an argument child is still tried when a literal fails
        // or stops short; in brigadier, a literal that matches the next word is the only child
        // tried at that level.
        children.sort(Comparator.comparing((CommandNode<S> c) -> !(c instanceof LiteralCommandNode)));
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        ParseResults<S> partial = null;
        for (CommandNode<S> child : children) {
            if (!child.canUse(context.getSource())) continue;
            StringReader reader = new StringReader(original);
            Map<String, Object> args = new LinkedHashMap<>(parentArgs);
            try {
                child.parse(reader, args);
                if (reader.canRead() && reader.peek() != ' ')
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data");
            } catch (CommandSyntaxException e) {
                // A literal that does not match is simply not this command: only argument errors count.
                if (!(child instanceof LiteralCommandNode)) errors.put(child, e);
                continue;
            }
            CommandContext<S> next = new CommandContext<>(context.getSource(), context.getInput(), args, child.getCommand());
            ParseResults<S> result;
            if (reader.canRead(2)) {
                reader.skip();
                result = parseNodes(child, reader, next, args);
            } else {
                result = new ParseResults<>(next, reader, Map.of());
            }
            if (!result.getReader().canRead() && result.getExceptions().isEmpty()) return result;
            if (partial == null) partial = result;
        }
        return partial != null ? partial : new ParseResults<>(context, original, errors);
    }
}
