/*
 * Walks the command-line tokens against a Cli definition and records what it finds on the
 * definition's own objects. parse copies the tokens into a queue and consumes them from the front
 * in a fixed order: root options, then the help check, then root arguments, then at most one
 * command followed by that command's options and arguments. Options, arguments and the chosen
 * command are marked set and given their values in place. Errors surface as the checked exceptions
 * declared on parse.
 */
package at.renbetix.tools.lib.util.cli;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * Parse values based on the information in a {@link Cli} object.
 *
 */
public class CliParser {

    protected Cli _cli;
    private boolean _printUsageOnStartup;

    public CliParser(Cli cli) {
        _cli = cli;
    }

    public void parse(String[] args)
            throws UnknownOptionException,
            UnknownCommandException,
            TooManyArgumentsException,
            TooFewArgumentsException,
            ExclusiveOptionException {

        // With no tokens at all, anything required ends the run: usage plus exit code -1 when
        // printing on startup is enabled, otherwise TooFewArgumentsException. With nothing
        // required, the call returns having set nothing.
        if (args == null || args.length == 0) {
            if (_cli.requiresArg() || _cli.requiresOpt() || _cli.requiresCmd()) {
                if (_printUsageOnStartup) {
                    _cli.printUsage();
                    System.exit(-1);
                }
                throw new TooFewArgumentsException(_cli);
            }

            return;
        }

        LinkedList<String> arglist = new LinkedList<>(Arrays.asList(args));

        parseOpts(_cli, arglist);

        // Help is checked only after root options are parsed, and it exits with -1 even though
        // help was asked for.
        CliOption helpOpt = _cli.getOption("help");
        if (helpOpt != null && helpOpt.isSet()) {
            _cli.printUsage();
            System.exit(-1);
        }

        if (_cli.hasArgs()) {
            parseArgs(_cli, arglist);
        }

        // Runs even when tokens are left over; with no commands defined it returns at once.
        parseCmds(arglist);
    }

    public boolean isPrintUsageOnStartup() {
        return _printUsageOnStartup;
    }

    public void setPrintUsageOnStartup(boolean printUsageOnStartup) {
        this._printUsageOnStartup = printUsageOnStartup;
    }

    protected void parseArgs(CliArgumentDefinition argdef, LinkedList<String> args) throws TooFewArgumentsException, TooManyArgumentsException {
        // Stray tokens for a definition that takes no arguments are reported against the command
        // or option that owns them.
        if (!argdef.hasArgs() && !args.isEmpty()) {
            if (argdef instanceof CliCommand) {
                throw new TooManyArgumentsException(_cli, (CliCommand) argdef);
            } else {
                throw new TooManyArgumentsException(_cli, (CliOption) argdef);
            }
        }

        for (CliArgument arg : argdef._reqArgs.values()) {
            // poll removes the token even when it is an option, so a missing required argument
            // ends the parse with TooFewArgumentsException.
            String next = args.poll();

            if (next != null && isArgument(next)) {
                // An infinite argument takes every remaining token, option-like or not; e.g. an
                // infinite argument given tokens a b -v collects all three.
                if (arg.isInfinite()) {
                    do {
                        arg.addValue(next);
                        next = args.poll();
                    } while (next != null);
                } else {
                    arg.setValue(next);
                }
            } else {
                if (argdef instanceof CliCommand) {
                    throw new TooFewArgumentsException(_cli, (CliCommand) argdef);
                } else {
                    throw new TooFewArgumentsException(_cli, (CliOption) argdef);
                }
            }
        }

        for (CliArgument arg : argdef._optArgs.values()) {
            // Optional arguments only peek, stopping at the first option-like token or the end, so
            // that token stays for later stages.
            String next = args.peek();

            if (next != null && isArgument(next)) {
                if (arg.isInfinite()) {
                    args.remove();
                    do {
                        arg.addValue(next);
                        next = args.poll();
                    } while (next != null);
                } else {
                    arg.setValue(next);
                    args.remove();
                }
            } else {
                break;
            }
        }

        if (!args.isEmpty()) {
            // Leftover tokens are an error only when all of these hold: the root takes no
            // arguments, the next token is not a command name, a command has already been chosen,
            // and that command takes no arguments.
            if (!_cli.hasArgs() && !_cli._commands.containsKey(args.peek()) && _cli.getCommand() != null && !_cli.getCommand().hasArgs()) {
                if (argdef instanceof CliCommand) {
                    throw new TooManyArgumentsException(_cli, (CliCommand) argdef);
                } else {
                    throw new TooManyArgumentsException(_cli, (CliOption) argdef);
                }
            }
        }
    }

    /*
     * Example:
     *   option key
     *   -o  <-> o
     *   -abc  <-> a,b,c
     *   --option  <-> option
     */
    protected void parseOpts(CliCommand cmd, LinkedList<String> args)
            throws UnknownOptionException,
            TooFewArgumentsException,
            ExclusiveOptionException,
            TooManyArgumentsException {

        // Loops while the front token looks like an option and stops at the first one that does
        // not, leaving it for argument parsing.
        while (!args.isEmpty()) {
            String arg = args.peek();

            if (isOption(arg)) {

                // Any exclusive option already set rejects a further option token; e.g. -h -v
                // fails on -v.
                for (CliOption opt : cmd._options.values()) {
                    if (opt.isSet() && opt.isExclusive()) {
                        throw new ExclusiveOptionException(_cli, opt);
                    }
                }

                args.remove();

                if (arg.startsWith("--")) { // long option
                    parseOpt(cmd, arg.substring(2), args);
                } else {    // short option(s)
                    // Each letter of a grouped token is looked up on its own, in order, e.g. -abc
                    // as a, b and c; the leading dash is skipped.
                    for (char c : arg.toCharArray()) {
                        if (c != '-') {
                            parseOpt(cmd, String.valueOf(c), args);
                        }
                    }
                }

            } else {
                break;
            }
        }
    }

    protected void parseOpt(CliCommand cmd, String opt, LinkedList<String> args) throws UnknownOptionException, TooFewArgumentsException, TooManyArgumentsException {
        for (CliOption option : cmd._options.values()) {
            // Matches by long name, or by letter when the key is one character, regardless of
            // which key the option is stored under.
            if (opt.equals(option._longOpt) || (opt.length() == 1 && opt.charAt(0) == option._shortOpt)) {
                option.set();

                if (option.hasArgs()) {
                    // The option's own arguments are taken from the tokens right after the option
                    // token.
                    parseArgs(option, args);
                }

                return;
            }
        }
        // The unknown key is reported as given: a long name without dashes, or a single letter.
        throw new UnknownOptionException(_cli, opt);
    }

    protected void parseCmds(LinkedList<String> args) throws UnknownOptionException, TooFewArgumentsException, UnknownCommandException, ExclusiveOptionException, TooManyArgumentsException {
        if (!_cli.requiresCmd()) {
            return;
        }

        // Example: a command registered as dry_run is chosen by either dry_run or dry-run.
        if (!args.isEmpty()) {
            String arg = args.peek();

            for (CliCommand cmd : _cli._commands.values()) {
                if (arg.equals(cmd._name) || arg.equals(cmd.getNameFormatted())) {

                    // Recorded on the Cli so callers can read it through getCommand.
                    _cli._selectedCommand = cmd;
                    cmd.set();

                    // The chosen command then takes its own options and arguments from the
                    // remaining tokens.
                    args.remove();
                    parseOpts(cmd, args);
                    parseArgs(cmd, args);

                    return;
                }
            }

            throw new UnknownCommandException(_cli, arg);
        }

        // Commands are defined but none was given.
        throw new TooFewArgumentsException(_cli);
    }

    private boolean isOption(String arg) {
        // Matches "-v", "-7", "-vx" (v and x) and "--dry-run". It does not match "--a": a long
        // option has at least two characters.
        return arg.matches("-[a-zA-Z0-9]+" + "|" + "--[a-zA-Z0-9]{1,}(-?[a-zA-Z0-9])+");
    }

    /**
     * Anything not shaped like an option counts as an argument, so "-5" or "-x1" cannot be passed
     * as a value, but "-" or "--" can.
     */
    private boolean isArgument(String arg) {
        return !isOption(arg);
    }

}
