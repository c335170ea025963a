/*
 * Holds the root command-line definition: the program name, its options and arguments inherited
 * from CliCommand, and a table of subcommands, and renders a usage text from them. CliBuilder
 * collects options, arguments and commands in insertion-ordered maps, and build() hands those very
 * maps to a new Cli, which it also stores in the static _instance. The usage printer walks
 * options, arguments and commands in that order and uses the shared indent helper for alignment.
 */
package at.renbetix.tools.lib.util.cli;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Command Line Interface definition that is built with the Builder Pattern
 *
 */
public final class Cli extends CliCommand {

    /**
     * Set by CliParser when a token matches a command name; null until then.
     */
    CliCommand _selectedCommand;
    Map<String, CliCommand> _commands;

    /**
     * The last Cli built. CliArgument uses it when reporting a value that cannot be converted, so
     * build() must run first.
     */
    static Cli _instance;

    private Cli(String prgname) {
        super(prgname);
        _commands = new LinkedHashMap<>();
    }

    /**
     * A Cli with any registered command requires one on the command line.
     */
    boolean requiresCmd() {
        return _commands.size() > 0;
    }

    /**
     * @return The current {@link CliCommand}.
     */
    public CliCommand getCommand() {
        return _selectedCommand;
    }

    /**
     * @return A {@code Map} of all registered {@code CliCommand}'s by their name.
     */
    public Map<String, CliCommand> getCommands() {
        return _commands;
    }

    public void printUsage() {
        StringBuilder usage = new StringBuilder();
        usage.append("usage: ").append(getNameFormatted());

        if (hasOpts()) {
            usage.append(" [options]");
        }

        if (hasArgs()) {
            if (requiresArg()) {
                // Up to three required arguments are named, e.g. src and dst give " <src> <dst>";
                // four or more collapse to " <arguments>".
                if (_reqArgs.size() <= 3) {
                    for (CliArgument arg : _reqArgs.values()) {
                        usage.append(" <").append(arg.getName()).append(">");
                    }
                } else {
                    usage.append(" <arguments>");
                }
            } else {
                usage.append(" [arguments]");
            }
        }

        if (requiresCmd()) {
            usage.append(" <command>");

            // The "[arguments]" hint follows the command placeholder when at least one command
            // takes arguments.
            boolean hasArgs = _commands.values().stream().anyMatch(cmd -> cmd.hasArgs());
            if (hasArgs) {
                usage.append(" [arguments]");
            }
        }

        // append some newlines for formatting reasons
        usage.append("\n\n");

        // Sections appear in this order, and each is omitted when empty except the OPTIONS header,
        // which is always written.
        printOptions(this, usage, 2, true);
        printArguments(this, usage, 2, true);
        printCommands(this, usage, 2);


        System.out.println(usage.toString());
    }

    /*
     * pretty printing options
     */
    private void printOptions(CliCommand command, StringBuilder usage, int indent, boolean printHeader) {
        if (printHeader) {
            usage.append(indent(indent)).append("OPTIONS\n");
        }

        for (CliOption option : command._options.values()) {

            if (option.isHidden()) {
                continue;
            }

            usage.append(indent(indent + 4));

            // Required options get a space where optional ones get brackets, so both line up; e.g.
            // an optional 'h' with "help" prints "[-h|--help]".
            if (option._required) {
                usage.append(" ");
            } else {
                usage.append("[");
            }

            // A short option of 0 means none, so only the long form is shown.
            if (option._shortOpt != 0) {
                usage.append("-").append(option._shortOpt);
            }

            if (option._longOpt != null) {
                if (option._shortOpt != 0) {
                    usage.append("|");
                }
                usage.append("--").append(option._longOpt);
            }

            if (!option._required) {
                usage.append("]");
            }

            // Option arguments follow on the same line, without descriptions.
            printArguments(option, usage, 1, false);
            usage.append("\n");

            if (option._description != null) {
                usage.append(indent(indent + 10));
                // Multi-line descriptions are re-indented after each newline so they stay in the
                // description column.
                usage.append(option._description.replaceAll("\n", "\n" + indent(indent + 10)));
                usage.append("\n");
            }

            usage.append("\n");
        }
    }

    /*
     * pretty printing arguments
     */
    private void printArguments(CliArgumentDefinition argdef, StringBuilder usage, int indent, boolean printDesc) {

        if (!argdef.hasArgs()) {
            return;
        }

        CliArgument lastArg = null;

        // With descriptions, the section gets a header and each argument its own block; without
        // them, arguments are listed inline, as after an option or command name.
        if (printDesc) {
            usage.append(indent(indent)).append("ARGUMENTS\n");
            usage.append(indent(indent + 2));
        }

        for (CliArgument arg : argdef._reqArgs.values()) {
            usage.append(indent(indent)).append("<").append(arg.getName());

            // Alternative names are joined with bars inside the angle brackets, e.g.
            // <mode|fast|slow>.
            if (arg._alternatives != null && arg._alternatives.size() > 0) {
                usage.append("|").append(StringUtils.join(arg._alternatives.keySet(), '|'));
            }

            usage.append(">");

            if (printDesc && arg.getDescription() != null) {
                usage.append("\n");
                usage.append(indent(indent + 10));
                usage.append(arg.getDescription().replaceAll("\n", "\n" + indent(indent + 10)));
                usage.append("\n\n");
            }

            lastArg = arg;
        }

        for (CliArgument arg : argdef._optArgs.values()) {
            usage.append(indent(indent)).append("[").append(arg.getName()).append("]");

            if (printDesc && arg.getDescription() != null) {
                usage.append("\n");
                usage.append(indent(indent + 10));
                usage.append(arg.getDescription().replaceAll("\n", "\n" + indent(indent + 10)));
                usage.append("\n\n");
            }

            lastArg = arg;
        }

        // Pads the section when the last argument printed had no description, since only described
        // arguments end with blank lines.
        if (printDesc && lastArg != null && lastArg.getDescription() == null) {
            usage.append("\n\n\n");
        }
    }

    /**
     * Reads requiresCmd on this instance and the command table of parent; printUsage passes this
     * for both.
     */
    private void printCommands(Cli parent, StringBuilder usage, int indent) {
        if (!requiresCmd()) {
            return;
        }

        usage.append(indent(indent)).append("COMMANDS\n");
        for (CliCommand command : parent._commands.values()) {
            usage.append(indent(indent + 4));
            usage.append(command.getNameFormatted());
            printArguments(command, usage, 1, false);
            usage.append("\n");

            if (command._description != null) {
                usage.append(indent(indent + 10));
                usage.append(command._description.replaceAll("\n", "\n" + indent(indent + 10)));
                usage.append("\n");
            }

            // Command options are nested under the command's description, without an OPTIONS
            // header.
            if (command.hasOpts()) {
                printOptions(command, usage, indent + 10, false);
            } else {
                usage.append("\n");
            }
        }
    }

    /**
     * Left-justifies an empty string in a field of the given width, giving that many spaces; e.g.
     * 4 gives four spaces.
     */
    private String indent(int indent) {
        return String.format("%1$-" + indent + "s", "");
    }

    /*
     * Builder Pattern
     */
    public static CliBuilder builder(String prgname) {
        return new CliBuilder(prgname);
    }

    public static class CliBuilder extends CliOptionBuilderHelper<CliBuilder> {

        final String _prgname;

        CliBuilder(String prgname) {
            // The root builder has no parent.
            super(null);
            _prgname = prgname;

            // always add help
            this.withOption('h', "help")
                    .withExclusive()
                    .withDescription("show this help and exit")
                    .done();

        }

        // builder // root

        public CliCommand.CommandBuilder withCommand(String name) {
            return new CliCommand.CommandBuilder(this, name);
        }

        public CliCommand.CommandBuilder withCommand(Object cmd) {
            return new CliCommand.CommandBuilder(this, cmd.toString());
        }

        // final

        public Cli build() {
            Cli cli = new Cli(_prgname);
            // The builder's maps are assigned, not copied, so later changes made through this
            // builder show up in the built Cli.
            cli._commands = _commands;
            cli._options = _options;
            cli._reqArgs = _reqArgs;
            cli._optArgs = _optArgs;
            // Each build replaces the shared instance.
            Cli._instance = cli;
            return cli;
        }

    }

}
