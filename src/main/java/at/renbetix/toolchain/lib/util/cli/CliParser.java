/*
 * Walks the command-line tokens front to back against the grammar held by a Cli, marking matched
 * options and commands as set and storing argument values. parse copies the array into a queue
 * that parseArgs consumes recursively: each option with arguments and each selected command gets
 * its own parseArgs call on the same queue, so a nested call eats tokens before control returns to
 * its caller. Plain tokens fill required arguments first, then optional ones. Afterwards leftover
 * tokens, missing required arguments or a missing sub command raise exceptions, except while
 * reading an option's arguments.
 */
package at.renbetix.toolchain.lib.util.cli;

import java.util.Arrays;
import java.util.LinkedList;

public class CliParser
{

	/**
	 * Makes debug() trace each token decision to standard error.
	 */
	protected boolean _debugEnabled;

	private final Cli _cli;
	/**
	 * Counts commands selected and is not reset between parse calls, so at most two command levels
	 * are recognised per parser.
	 */
	private int       _cmdCnt;

	public CliParser(final Cli cli)
	{
		_cli = cli;
	}

	public void parse(final String[] args) throws UnknownOptionException, UnknownCommandException, TooManyArgumentsException, TooFewArgumentsException, ExclusiveOptionException
	{
		final LinkedList<String> arglist = new LinkedList<>();

		// A null array is parsed like an empty one.
		if (args != null)
		{
			arglist.addAll(Arrays.asList(args));
		}

		parseArgs(_cli, arglist);
	}

	private void parseArgs(final CliArgumentDefinition parent, final LinkedList<String> arglist) throws UnknownOptionException, UnknownCommandException, TooManyArgumentsException, TooFewArgumentsException, ExclusiveOptionException
	{
		// Positional slots in order: all required arguments, then optional ones; each plain token
		// takes the next slot.
		final LinkedList<CliArgument> definedArgs = new LinkedList<CliArgument>();
		definedArgs.addAll(parent._reqArgs.values());
		definedArgs.addAll(parent._optArgs.values());

		boolean noMoreOpts = false;

		String arg;

		while ((arg = arglist.peek()) != null)
		{
			debug("\n%s: (parent=%s)\n", arg, parent.getClass().getSimpleName());
			if (isOption(arg) && !noMoreOpts)
			{
				// Inside an option's arguments, an option-like token ends that option and is left
				// in the queue for the enclosing command.
				if (!(parent instanceof CliOption))
				{
					arglist.remove();
					debug("  is-opt;");

					if (arg.startsWith("--"))
					{
						parseSingleOpt((AbstractCliCommand) parent, arglist, arg.substring(2));
					}
					else
					{
						// Each letter is its own short option, e.g. "-vx" parses 'v' then 'x',
						// each possibly taking its arguments from the queue.
						for (final char c : arg.toCharArray())
						{
							if (c != '-')
							{
								parseSingleOpt((AbstractCliCommand) parent, arglist, String.valueOf(c));
							}
						}
					}
				}
				else
				{
					debug("  break;\n");
					break;
				}
			}
			else if (isCommand(parent, arg) && _cmdCnt < 2)
			{
				// A command name met while reading an option's arguments ends the option and is
				// left for the caller's loop.
				if (!(parent instanceof CliOption))
				{
					_cmdCnt++;
					debug("  is-cmd;");

					final AbstractCliCommand pcmd = (AbstractCliCommand) parent;

					debug("found: %d\n", _cmdCnt);
					final AbstractCliCommand cmd = pcmd._commands.get(arg);
					cmd.set();
					pcmd.setSelectedCommand(cmd);

					arglist.remove();
					// Required arguments of the command start with their defaults; a value the user
					// gives takes its place.
					cmd._reqArgs.values().stream().filter(a -> a.getDefaultValue() != null).forEach(a -> a.setValue(a.getDefaultValue().toString()));

					// The nested call either empties the queue or throws, so this loop ends right
					// after it returns.
					parseArgs(cmd, arglist);
				}
				else
				{
					debug("  break;\n");
					break;
				}
			}
			else if ("--".equals(arg))
			{
				// After "--", option-like tokens become positional values; command names are still
				// recognised.
				noMoreOpts = true;
				arglist.remove();
			}
			else
			{
				debug("  is-arg;");
				final CliArgument cliArg = definedArgs.poll();

				if (cliArg != null)
				{
					// An infinite argument takes every remaining token, including ones that look
					// like options or commands.
					if (cliArg.isInfinite())
					{
						debug("invinite\n");

						while (!arglist.isEmpty())
						{
							arg = arglist.poll();
							debug("    addValue: %s\n", arg);
							cliArg.addValue(arg);
						}
					}
					else
					{
						debug("set-value: %s\n", arg);
						cliArg.setValue(arg);
						arglist.remove();
					}
				}
				else
				{
					debug("no-args defined\n");
					// For a command the leftover check below reports this token; for an option the
					// caller takes it over.
					break;
				}
			}
		}

		if (!(parent instanceof CliOption))
		{
			if (!arglist.isEmpty())
			{
				// At the root a stray token counts as an unknown command when a command is
				// required, e.g. "foo" with no such command.
				if (parent instanceof Cli && _cli.requiresCmd())
				{
					throw new UnknownCommandException(_cli, arg);
				}
				throw new TooManyArgumentsException(_cli);
			}
			else
			{
				final boolean reqArgsSet = parent._reqArgs.values().stream().allMatch(x -> x.isSet());

				debug("arglist.isEmpty() (parent=%s)\n", parent.getClass().getSimpleName());
				debug("req arg = %s\n", parent.requiresArg());
				debug("req args set = %s\n", reqArgsSet);

				if (parent.requiresArg() && !reqArgsSet)
				{
					throw new TooFewArgumentsException(_cli);
				}

				if (parent instanceof CliCommand)
				{
					final CliCommand cmd = (CliCommand) parent;

					debug("'%s': req cmd = %s\n", cmd.getName(), cmd.requiresCmd());
					debug("'%s': sub cmd = %s\n", cmd.getName(), cmd.getSubCommand());

					// A command that needs a sub command fails here when none was chosen.
					if (cmd.requiresCmd() && cmd.getSubCommand() == null)
					{
						throw new TooFewArgumentsException(_cli);
					}
				}
			}
		}
	}

	private void parseSingleOpt(final AbstractCliCommand parent, final LinkedList<String> arglist, final String arg) throws UnknownOptionException, UnknownCommandException, TooManyArgumentsException, TooFewArgumentsException, ExclusiveOptionException
	{
		// Only the current command's options are searched, so a root option written after a
		// command name is unknown.
		if (parent._options.containsKey(arg))
		{
			debug("found\n");

			final CliOption opt = parent._options.get(arg);

			// Any exclusive option already set blocks every later option, e.g. "--help -v" throws
			// at v; an exclusive option given after others passes this check.
			for (final CliOption exclOpt : parent._options.values())
			{
				if (exclOpt.isSet() && exclOpt.isExclusive())
				{
					throw new ExclusiveOptionException(_cli, exclOpt);
				}
			}

			opt.set();

			if (opt.hasArgs())
			{
				// The option's arguments are read from the same queue before this command
				// continues.
				parseArgs(opt, arglist);
			}
		}
		else
		{
			debug("not found\n");
			throw new UnknownOptionException(_cli, arg);
		}
	}

	private boolean isOption(final String arg)
	{
		if (_cli._disableOptionChaining)
		{
			// without option chaining only single-character short options are accepted
			return arg.matches("(^-[a-zA-Z0-9]$)|(^--[a-zA-Z0-9][-a-zA-Z0-9]+$)");
		}

		// With chaining "-abc" qualifies too; long names need at least two characters, so "--x"
		// counts as a plain token.
		return arg.matches("(^-[a-zA-Z0-9]+$)|(^--[a-zA-Z0-9][-a-zA-Z0-9]+$)");
	}

	private boolean isCommand(final CliArgumentDefinition parent, final String arg)
	{
		// Top-level command names also end the arguments of an option; below a command only its own
		// sub commands are looked up.
		return (parent instanceof AbstractCliCommand && ((AbstractCliCommand) parent)._commands != null && ((AbstractCliCommand) parent)._commands.containsKey(arg)) || (parent instanceof CliOption && _cli._commands != null && _cli._commands.containsKey(arg));
	}

	private void debug(final String str, final Object... args)
	{
		if (_debugEnabled)
		{
			System.err.print(String.format(str, args));
		}
	}
}
