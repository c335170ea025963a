package at.renbetix.toolchain.lib.util.cli;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * CLI command (like 'run'), can contain sub commands (like 'test' or 'show').
 * These sub commands can hold further options.
 */
public class CliCommand extends AbstractCliCommand {

    private CliSubCommand _selectedCommand;

    CliCommand(String name) {
        super(name);
    }

    /**
     * Return the Cli object.
     *
     * @return the Cli object.
     */
    @Deprecated
    public Cli getCli() {
        return Cli.getInstance();
    }

    /**
     * Return the sub command of the executed command.
     *
     * @return the SubCommand.
     */
    public CliSubCommand getSubCommand() {
        return _selectedCommand;
    }

    @Override
    void setSelectedCommand(AbstractCliCommand command) {
        _selectedCommand = (CliSubCommand) command;
    }

    public static class Builder extends AbstractCliCommand.AbstractBuilder<Cli.Builder, Builder> {

        Builder(Cli.Builder parent, String name) {
            super(parent, name);
        }

        public CliSubCommand.Builder withSubCommand(String name) {
            return new CliSubCommand.Builder(this, name);
        }

        @Override
        public Cli.Builder done() {
            CliCommand command = new CliCommand(_name);
            command._description = _description;
            command._options = _options;
            command._reqArgs = _reqArgs;
            command._optArgs = _optArgs;

            command._hidden = _hidden;

            if (_commands != null) {
                command._commands = new LinkedHashMap<>();

                for (Map.Entry<String, AbstractCliCommand> entry : _commands.entrySet()) {
                    command._commands.put(entry.getKey(), (CliSubCommand) entry.getValue());
                }
            }

            _parent._commands.put(_name, command);

            return (Cli.Builder) _parent;
        }
    }
}
