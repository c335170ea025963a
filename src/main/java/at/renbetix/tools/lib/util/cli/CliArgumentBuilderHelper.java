/*
 * Gives builders a pair of insertion-ordered maps for required and optional arguments, and starts
 * argument builders that report back to them. withArgument without a type declares a String
 * argument.
 */
package at.renbetix.tools.lib.util.cli;

import java.util.LinkedHashMap;
import java.util.Map;

public class CliArgumentBuilderHelper<T extends CliArgumentBuilderHelper<T>> {

    final Map<String, CliArgument> _reqArgs;
    final Map<String, CliArgument> _optArgs;

    CliArgumentBuilderHelper() {
        _reqArgs = new LinkedHashMap<>();
        _optArgs = new LinkedHashMap<>();
    }

    public CliArgument.ArgumentBuilder<T> withArgument(String name) {
        return withArgument(name, String.class);
    }

    @SuppressWarnings("unchecked")
    public CliArgument.ArgumentBuilder<T> withArgument(String name, Class<?> dataType) {
        // The cast relies on each subclass naming itself as T, so done() returns the concrete
        // builder.
        return new CliArgument.ArgumentBuilder<>((T) this, name, dataType);
    }

}
