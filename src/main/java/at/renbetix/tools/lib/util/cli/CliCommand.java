/*
 * Models a named command with a description, options keyed by name, and the positional arguments
 * of its base class. CommandBuilder gathers these for a subcommand under the root builder. On
 * done() it registers the finished command in the root's command table under its raw name and
 * returns the root builder.
 */
package at.renbetix.tools.lib.util.cli;

import java.util.LinkedHashMap;
import java.util.Map;

public class CliCommand extends CliArgumentDefinition {

    protected String _name;
    protected String _description;
    protected Map<String, CliOption> _options;

    CliCommand(String name) {
        _name = name;
        _options = new LinkedHashMap<>();
    }

    public String getName() {
        return _name;
    }

    /**
     * @return The name with all <code>_</code> characters replaced by <code>-</code> characters.
     */
    public String getNameFormatted() {
        return _name.replace('_', '-');
    }

    public String getDescription() {
        return _description;
    }

    /**
     * Looks up by the key used at registration: the long name, or the short letter as a string
     * when there is no long name; returns null if absent.
     */
    public CliOption getOption(String key) {
        return _options.get(key);
    }

    protected boolean hasOpts() {
        return _options.size() > 0;
    }

    /**
     * True when any option is marked required; CliParser uses it to reject an empty command line.
     */
    protected boolean requiresOpt() {
        for (CliOption option : _options.values()) {
            if (option._required) {
                return true;
            }
        }
        return false;
    }

    /*
     * Builder Pattern
     */
    public static class CommandBuilder extends CliOptionBuilderHelper<CommandBuilder> {

        final String _name;
        String _description;

        CommandBuilder(Cli.CliBuilder parent, String name) {
            // The parent is the root builder, whose command map receives this command.
            super(parent);
            _name = name;
        }

        // builder

        public CommandBuilder withDescription(String description) {
            _description = description;
            return this;
        }

        // final

        public Cli.CliBuilder done() {
            CliCommand command = new CliCommand(_name);
            command._description = _description;
            command._options = _options;
            command._reqArgs = _reqArgs;
            command._optArgs = _optArgs;
            // Commands are keyed by the raw name; the parser also accepts the formatted form with
            // dashes.
            _parent._commands.put(_name, command);
            return (Cli.CliBuilder) _parent;
        }

    }

}
