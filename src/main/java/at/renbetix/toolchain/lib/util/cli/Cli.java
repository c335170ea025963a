/*
 * Describes the root of a command-line grammar and renders its help text. A Builder collects
 * options, positional arguments and commands, registers exclusive help, hidden help-all and
 * version options first, and build() hands those maps to a new Cli and publishes it as the static
 * instance. CliParser records the chosen top-level command here through setSelectedCommand.
 * printUsage writes a synopsis line, then OPTIONS, ARGUMENTS and COMMANDS sections into one
 * StringBuilder, recursing into nested commands ten columns deeper, and prints nothing unless a
 * CliApplication instance exists.
 */
package at.renbetix.toolchain.lib.util.cli;

import at.renbetix.toolchain.lib.util.Console;

import java.util.LinkedHashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Erstellt ein CLI-ähnliches Programm
 */
public final class Cli extends AbstractCliCommand
{

	/**
	 * Starts as null; setSelectedCommand fills it.
	 */
	CliCommand                      _selectedCommand;

	/**
	 * Cli produced by the latest Builder.build(); null before any build, and each later build
	 * replaces it.
	 */
	static Cli                      _instance;

	/**
	 * When true, usage output also lists options and commands marked hidden, such as help-all.
	 */
	private boolean                 _showHiddenOptions;

	/**
	 * Copied from the Builder; CliParser reads it so that "-abc" is no longer split into three
	 * short options.
	 */
	boolean                         _disableOptionChaining;

	public static Cli getInstance()
	{
		return _instance;
	}

	private Cli(String prgname)
	{
		super(prgname);
		// Builder.build() replaces this empty map with the builder's own map right after
		// construction.
		_commands = new LinkedHashMap<>();
	}

	@Override
	void setSelectedCommand(final AbstractCliCommand command)
	{
		// The cast requires a CliCommand; any other AbstractCliCommand fails with
		// ClassCastException.
		_selectedCommand = (CliCommand) command;
	}

	public CliCommand getCommand()
	{
		return _selectedCommand;
	}

	public void printVersion()
	{
		final CliApplication app = CliApplication._instance;

		if (app == null)
		{
			return;
		}

		Console.outln("%s (%s)", app.getVersionString(), app.getBuildNumber());
	}

	public void printUsage()
	{
		final CliApplication app = CliApplication._instance;

		if (app == null)
		{
			return;
		}

		app.printHeader();

		final StringBuilder usage = new StringBuilder();
		usage.append("usage: ").append(getNameFormatted());

		if (hasOpts())
		{
			usage.append(" [options]");
		}

		if (hasArgs())
		{
			if (requiresArg())
			{
				// Up to three required arguments are named one by one, e.g. src and dst give "
				// <src> <dst>"; four or more collapse to " <arguments>".
				if (_reqArgs.size() <= 3)
				{
					for (final CliArgument arg : _reqArgs.values())
					{
						usage.append(" <").append(arg.getName()).append(">");
					}
				}
				else
				{
					usage.append(" <arguments>");
				}
			}
			else
			{
				usage.append(" [<arguments>]");
			}
		}

		if (requiresCmd())
		{
			usage.append(" <command>");

			// One shared "[<arguments>]" follows "<command>" if any top-level command takes
			// arguments.
			final boolean hasArgs = _commands.values()
												.stream()
												.anyMatch(command -> command.hasArgs());

			if (hasArgs)
			{
				usage.append(" [<arguments>]");
			}
		}

		usage.append("\n\n");

		printOptions(this, usage, 2, true);
		printArguments(this, usage, 2, true);
		printCommands(this, usage, 2, true);

		Console.outln(usage.toString());
	}

	private void printOptions(final AbstractCliCommand command, final StringBuilder usage, final int indent, final boolean printHeader)
	{
		if (printHeader)
		{
			usage.append(indent(indent)).append("OPTIONS\n");
		}

		// distinct() keeps an option object stored under more than one key from printing twice.
		command._options.values().stream().distinct().forEach(option -> {
			if (option.isHidden() && !_showHiddenOptions)
			{
				return;
			}

			usage.append(indent(indent + 4));

			// Required options get a space where optional ones get "[", keeping names aligned;
			// optional 'h' with "help" prints "[-h|--help]".
			if (option._required)
			{
				usage.append(" ");
			}
			else
			{
				usage.append("[");
			}

			if (option._shortOpt != 0)
			{
				usage.append("-").append(option._shortOpt);
			}

			if (option._longOpt != null)
			{
				if (option._shortOpt != 0)
				{
					usage.append("|");
				}

				usage.append("--").append(option._longOpt);
			}

			if (!option._required)
			{
				usage.append("]");
			}

			printArguments(option, usage, 1, false);

			usage.append("\n");

			if (option._description != null)
			{
				usage.append(indent(indent + 10));
				// Each embedded newline is followed by the same indentation, so multi-line
				// descriptions stay in their column.
				usage.append(option._description.replaceAll("\n", "\n" + indent(indent + 10)));
				usage.append("\n");
			}

			usage.append("\n");
		});
	}

	private void printArguments(final CliArgumentDefinition argdef, final StringBuilder usage, final int indent, final boolean printDesc)
	{
		if (!argdef.hasArgs())
		{
			return;
		}

		CliArgument lastArg = null;

		// Only in description mode is there a header; otherwise names follow inline after a single
		// space.
		if (printDesc)
		{
			usage.append(indent(indent)).append("ARGUMENTS\n");
			usage.append(indent(indent + 2));
		}

		for (final CliArgument arg : argdef._reqArgs.values())
		{
			usage.append(indent(indent)).append("<").append(arg.getName());

			// Alternative keys follow the name, e.g. name mode with keys fast and slow prints
			// "<mode|fast|slow>".
			if (arg._alternatives != null && arg._alternatives.size() > 0)
			{
				usage.append("|").append(StringUtils.join(arg._alternatives.keySet(), '|'));
			}

			usage.append(">");

			if (printDesc && arg.getDescription() != null)
			{
				usage.append("\n");
				usage.append(indent(indent + 10));
				usage.append(arg.getDescription().replaceAll("\n", "\n" + indent(indent + 10)));
				usage.append("\n\n");
			}
			lastArg = arg;
		}

		for (final CliArgument arg : argdef._optArgs.values())
		{
			usage.append(indent(indent)).append("[<").append(arg.getName()).append(">]");

			if (printDesc && arg.getDescription() != null)
			{
				usage.append("\n");
				usage.append(indent(indent + 10));
				usage.append(arg.getDescription().replaceAll("\n", "\n" + indent(indent + 10)));
				usage.append("\n\n");
			}

			lastArg = arg;
		}

		// A last argument without description never ended its line, so blank lines separate it
		// from the next section.
		if (printDesc && lastArg != null && lastArg.getDescription() == null)
		{
			usage.append("\n\n\n");
		}
	}

	private void printCommands(final AbstractCliCommand parent, final StringBuilder usage, final int indent, final boolean printHeader)
	{
		if (!requiresCmd())
		{
			return;
		}

		if (printHeader)
		{
			usage.append(indent(indent)).append("COMMANDS\n");
		}

		for (final AbstractCliCommand command : parent._commands.values())
		{
			if (command.isHidden() && !_showHiddenOptions)
			{
				continue;
			}

			usage.append(indent(indent + 4));
			usage.append(command.getNameFormatted());
			printArguments(command, usage, 1, false);
			usage.append("\n");

			if (command._description != null)
			{
				usage.append(indent(indent + 10));
				usage.append(command._description.replaceAll("\n", "\n" + indent(indent + 10)));
				usage.append("\n");
			}

			if (command.hasOpts())
			{
				// A command's options go ten columns deeper and without a header; with none, a
				// blank line separates it from the next command.
				printOptions(command, usage, indent + 10, false);
			}
			else
			{
				usage.append("\n");
			}

			if (command.requiresCmd())
			{
				printCommands(command, usage, indent + 10, false);
			}
		}
	}

	private String indent(final int indent) {
		// Left-justifying the empty string pads it to exactly that width, e.g. 4 gives four
		// spaces.
		return String.format("%1$-" + indent + "s", "");
	}

	public static Builder builder(final String prgname)
	{
		return new Builder(prgname);
	}

	void showHiddenOptions() {
		_showHiddenOptions = true;
	}

	public static class Builder extends CliOptionBuilderHelper<Builder>
	{
		final String  _prgname;

		boolean       _disableOptionChaining;

		Builder(final String prgname)
		{
			super(null);
			_prgname = prgname;
			// Every Cli starts with help, help-all and version as exclusive options; help-all
			// stays hidden from usage.
			withOption('h', "help").withExclusive().withDescription("show this help and exit").done();
			withOption("help-all").withHidden().withExclusive().withDescription("show this help and exit").done();
			withOption("version").withExclusive().withDescription("show version and exit").done();
		}

		public CliCommand.Builder withCommand(final String name)
		{
			return new CliCommand.Builder(this, name);
		}

		public <T extends Enum<T>> CliCommand.Builder withCommand(final Enum<T> cmd) {
			// Enum constants become names by swapping underscores for hyphens and lowercasing,
			// e.g. SHOW_ALL becomes "show-all".
			return new CliCommand.Builder(this, cmd.name().replace("_", "-").toLowerCase());
		}

		public Builder disableOptionChaining() {
			_disableOptionChaining = true;
			return this;
		}

		public Cli build()
		{
			final Cli cli = new Cli(_prgname);
			// The builder's maps are assigned directly, so the Cli and its builder share them.
			cli._options = _options;
			cli._reqArgs = _reqArgs;
			cli._optArgs = _optArgs;
			cli._commands = _commands;
			cli._disableOptionChaining = _disableOptionChaining;

			Cli._instance = cli;

			return cli;
		}
	}
}
