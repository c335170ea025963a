/*
 * A command nested under a top-level command. Its Builder copies the collected description,
 * options, arguments and hidden flag into a new CliSubCommand. It then registers the command in
 * the parent's command map and returns the parent builder.
 */
package at.renbetix.toolchain.lib.util.cli;

public class CliSubCommand extends AbstractCliCommand {
    
    CliSubCommand(String name) {
        super(name);
    }

    /**
     * A subcommand never records a selection; the call is accepted and dropped.
     */
    @Override
    void setSelectedCommand(AbstractCliCommand command) {
        // do nothing
    }
    
    public static class Builder extends AbstractBuilder<CliCommand.Builder, CliSubCommand.Builder> {
        
        public Builder(CliCommand.Builder parent, String name) {
            super(parent, name);
        }
        
        @Override
        public CliCommand.Builder done() {
            CliSubCommand command = new CliSubCommand(_name);
            command._description  = _description;
            command._options      = _options;
            command._reqArgs      = _reqArgs;
            command._optArgs      = _optArgs;
            command._hidden       = _hidden;
            // Registering a second subcommand under the same name replaces the earlier entry.
            _parent._commands.put(_name, command);
            return (CliCommand.Builder) _parent;
        }

    }
}
