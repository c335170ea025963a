/*
 * Shared base for commands and subcommands. It holds the name, description, hidden flag, an
 * options map and an optional map of nested commands. The self-typed AbstractBuilder collects the
 * same settings fluently, and its subclasses copy them into a new command in done(), which returns
 * the parent builder.
 */
package at.renbetix.toolchain.lib.util.cli;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Abstract class for CLI commands.
 */
public abstract class AbstractCliCommand extends CliArgumentDefinition {

    protected String _name;

    protected String _description;
    /**
     * Keyed by long name and by the short option character as a one-letter string, so one
     * CliOption can appear under two keys. The LinkedHashMap keeps declaration order for usage
     * output.
     */
    protected Map<String, CliOption> _options;

    protected boolean _hidden;

    /**
     * Null when no subcommands were declared; requiresCmd treats null and empty alike.
     */
    Map<String, AbstractCliCommand> _commands;

    AbstractCliCommand(String name) {
        _name = name;
        _options = new LinkedHashMap<>();
    }

    public String getName() {
        return _name;
    }

    /**
     * RETURN: name.replace('_', '-')
     *
     * @return
     */
    public String getNameFormatted() {
        return _name.replace('_', '-');
    }

    public String getDescription() {
        return _description;
    }

    public boolean isHidden() {
        return _hidden;
    }

    public CliOption getOption(String key) {
        return _options.get(key);
    }

    protected boolean hasOpts() {
        return _options.size() > 0;
    }

    protected boolean requiresOpt() {
        // An option stored under both its long and short key is visited twice here, which does not
        // change the answer.
        for (CliOption option : _options.values()) {
            if (option._required) {
                return true;
            }
        }

        return false;
    }

    boolean requiresCmd() {
        return _commands != null && !_commands.isEmpty();
    }

    abstract void setSelectedCommand(AbstractCliCommand command);

    /**
     * Returns the matching enum value based on the name of this command or subcommand.
     * If the name contains minus '-' it will search for underscore in the enum value; the name is
     * upper-cased, as Cli.Builder.withCommand(Enum) lower-cases it.
     * @param enumType
     * @return
     */
    public <T extends Enum<T>> T map(Class<T> enumType) {
        // Reverses the lower-casing and dash form of the name: "show-all" becomes "SHOW_ALL".
        // Enum.valueOf throws IllegalArgumentException when no constant has that name.
        return Enum.<T>valueOf(enumType, _name.replace("-", "_").toUpperCase());
    }

    /**
     * P is the builder that done() returns to, and T is the concrete builder itself, so chained
     * calls keep the subclass type.
     */
    abstract static class AbstractBuilder<P extends CliOptionBuilderHelper<?>, T extends AbstractBuilder<P, T>> extends
            CliOptionBuilderHelper<T> {

        final String _name;

        String _description;
        boolean _hidden;

        AbstractBuilder(P parent, String name) {
            super(parent);
            this._name = name;
        }

        public T withDescription(String description) {
            this._description = description;
            // The unchecked cast holds because every subclass binds T to its own type.
            return (T) this;
        }

        public T withHidden() {
            _hidden = true;
            return (T) this;
        }

        public T withHidden(boolean condition) {
            _hidden = condition;
            return (T) this;
        }

        public abstract P done();
    }
}
