/*
 * Adds options and subcommands to the argument builder base, backing both the root builder and
 * command builders. Each withOption variant starts an option builder bound to this builder; a
 * missing short form is passed as char 0 and a missing long form as null.
 */
package at.renbetix.tools.lib.util.cli;

import java.util.LinkedHashMap;
import java.util.Map;

public class CliOptionBuilderHelper<T extends CliOptionBuilderHelper<T>> extends CliArgumentBuilderHelper<T> {

    /**
     * Null for the root builder; a command builder points at the root, whose _commands map
     * receives its command.
     */
    final CliOptionBuilderHelper<?> _parent;
    final Map<String, CliCommand> _commands;
    final Map<String, CliOption> _options;

    CliOptionBuilderHelper(CliOptionBuilderHelper<?> parent) {
        _parent = parent;
        // Cli.build reads this map from the root; CommandBuilder.done registers into its parent's
        // map instead of its own.
        _commands = new LinkedHashMap<String, CliCommand>();
        _options = new LinkedHashMap<String, CliOption>();
    }

    @SuppressWarnings("unchecked")
    public CliOption.OptionBuilder<T> withOption(char shortOpt) {
        return new CliOption.OptionBuilder<T>((T) this, shortOpt, null);
    }

    @SuppressWarnings("unchecked")
    public CliOption.OptionBuilder<T> withOption(String longOpt) {
        return new CliOption.OptionBuilder<T>((T) this, (char) 0, longOpt);
    }

    @SuppressWarnings("unchecked")
    public CliOption.OptionBuilder<T> withOption(char shortOpt, String longOpt) {
        return new CliOption.OptionBuilder<T>((T) this, shortOpt, longOpt);
    }

}
