package at.renbetix.toolchain.lib.util.cli;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.stream.Collectors;

/**
 * Parses by consuming tokens from the front of one shared list. _cmdCnt counts commands across the
 * whole parse, so at most two command levels are recognised.
 */
public class CliParser {
    protected boolean _debugEnabled;
    private final Cli _cli;
    private int _cmdCnt;

    public CliParser(Cli cli) {
        _cli = cli;
    }

    public void parse(String[] args) throws UnknownOptionException, UnknownCommandException, TooManyArgumentsException, TooFewArgumentsException, ExclusiveOptionException {
        LinkedList<String> arglist = new LinkedList<>();
        // A null array is parsed like an empty one.
        if (args != null) {
            arglist.addAll(Arrays.asList(args));
        }
        parseArgs(_cli, arglist);
    }
    
    /**
     * Consumes tokens that belong to parent and leaves the rest in arglist for the caller. With a
     * CliOption parent, the next option or command token ends its values, and the leftover and
     * required checks below are skipped.
     */
    private void parseArgs(CliArgumentDefinition parent, LinkedList<String> arglist) throws UnknownOptionException, UnknownCommandException, TooManyArgumentsException, TooFewArgumentsException, ExclusiveOptionException {
        LinkedList<CliArgument> definedArgs = new LinkedList<>();
        definedArgs.addAll(parent._reqArgs.values());
        definedArgs.addAll(parent._optArgs.values());

        boolean noMoreOpts = false;
        String arg;
        while ((arg = arglist.peek()) != null) {
            debug("\n%s: (parent=%s)\n", arg, parent.getClass().getSimpleName());
            
            if (isOption(arg) && !noMoreOpts) {
                if (!(parent instanceof CliOption)) {
                    arglist.remove();
                    debug("  is-opt;");

                    if (arg.startsWith("--")) {
                        parseSingleOpt((AbstractCliCommand) parent, arglist, arg.substring(2));
                        continue;
                    }
                    
                    // Chained short options: "-abc" is handled as -a, -b, -c in that order. Each
                    // one may take the following tokens as its own arguments.
                    for (char c : arg.toCharArray()) {
                        if (c != '-') {
                            parseSingleOpt((AbstractCliCommand) parent, arglist, String.valueOf(c));
                        }
                    }
                    continue;
                } else {
                    debug("  break;\n");
                }
            } else if (isCommand(parent, arg) && _cmdCnt < 2) {
                if (!(parent instanceof CliOption)) {
                    _cmdCnt++;
                    debug("  is-cmd;");
                    
                    AbstractCliCommand pcmd = (AbstractCliCommand) parent;
                    debug("found: %d\n", _cmdCnt);
                    
                    AbstractCliCommand cmd = pcmd._commands.get(arg);
                    cmd.set();
                    pcmd.setSelectedCommand(cmd);
                    
                    arglist.remove();
                    // Required arguments that have a default are pushed in as tokens. They
                    // therefore fill the first positional slots, in declaration order, before user
                    // tokens.
                    arglist.addAll(0, cmd._reqArgs.values().stream()
                            .filter(a -> a.getDefaultValue() != null)
                            .map(a -> a.getDefaultValue().toString())
                            .collect(Collectors.toList()));
                    
                    // The recursive call consumes the same list. This loop then carries on with
                    // whatever the command left.
                    parseArgs(cmd, arglist);
                    continue;
                } else {
                    debug("  break;\n");
                }
            } else if ("--".equals(arg)) {
                noMoreOpts = true;
                arglist.remove();
                continue;
            } else {
                debug("  is-arg;");
                CliArgument cliArg = definedArgs.poll();
                if (cliArg != null) {
                    if (cliArg.isInfinite()) {
                        debug("invinite\n");
                        
                        // An infinite argument swallows every remaining token, including ones that
                        // look like options or commands.
                        while (!arglist.isEmpty()) {
                            arg = arglist.poll();
                            debug("    addValue: %s\n", arg);
                            cliArg.addValue(arg);
                        }
                        continue;
                    } else {
                        debug("set-value: %s\n", arg);
                        cliArg.setValue(arg);
                        arglist.remove();
                        continue;
                    }
                } else {
                    debug("no-args defined\n");
                }
            }
            // Reached when a token fits nowhere. The loop stops so the leftover check below
            // reports it.
            break;
        }
        
        if (!(parent instanceof CliOption)) {
            if (!arglist.isEmpty()) {
                if (parent instanceof Cli && _cli.requiresCmd()) {
                    // arg is the first unconsumed token here.
                    throw new UnknownCommandException(_cli, arg);
                } else {
                    throw new TooManyArgumentsException(_cli);
                }
            } else {
                // With no required arguments, allMatch is true.
                boolean reqArgsSet = parent._reqArgs.values().stream().allMatch(x -> x.isSet());
                debug("arglist.isEmpty() (parent=%s)\n", parent.getClass().getSimpleName());
                debug("req arg = %s\n", parent.requiresArg());
                debug("req args set = %s\n", reqArgsSet);
                if (parent.requiresArg() && !reqArgsSet) {
                    throw new TooFewArgumentsException(_cli);
                } else if (parent instanceof CliCommand) {
                    CliCommand cmd = (CliCommand) parent;
                    debug("'%s': req cmd = %s\n", cmd.getName(), cmd.requiresCmd());
                    debug("'%s': sub cmd = %s\n", cmd.getName(), cmd.getSubCommand());
                    if (cmd.requiresCmd() && cmd.getSubCommand() == null) {
                        throw new TooFewArgumentsException(_cli);
                    }
                }
            }
        }
    }

    private void parseSingleOpt(AbstractCliCommand parent, LinkedList<String> arglist, String arg) throws UnknownOptionException, UnknownCommandException, TooManyArgumentsException, TooFewArgumentsException, ExclusiveOptionException {
        if (parent._options.containsKey(arg)) {
            debug("found\n");
            
            CliOption opt = parent._options.get(arg);
            // Only options already set are checked. An exclusive option set earlier rejects any
            // later option, including a repeat of itself.
            for (CliOption exclOpt : parent._options.values()) {
                if (exclOpt.isSet() && exclOpt.isExclusive()) {
                    throw new ExclusiveOptionException(_cli, exclOpt);
                }
            }
            
            opt.set();
            if (opt.hasArgs()) {
                // The option becomes the parent, so its values stop at the next option, command or
                // undefined slot.
                parseArgs(opt, arglist);
            }
            return;
        } else {
            debug("not found\n");
            
            throw new UnknownOptionException(_cli, arg);
        }
    }

    /**
     * "--x" needs two characters after the dashes and is not an option. With chaining disabled,
     * "-ab" is not an option either and falls through to positional handling.
     */
    private boolean isOption(String arg) {
        if (_cli._disableOptionChaining) {
            return arg.matches("-[a-zA-Z0-9]?|--[a-zA-Z0-9]{1,}(-?[a-zA-Z0-9])+");
        }
        return arg.matches("-[a-zA-Z0-9]+|--[a-zA-Z0-9]{1,}(-?[a-zA-Z0-9])+");
    }
    
    private boolean isCommand(CliArgumentDefinition parent, String arg) {
        return (parent instanceof AbstractCliCommand && ((AbstractCliCommand) parent)._commands != null
                                                     && ((AbstractCliCommand) parent)._commands.containsKey(arg))
                || (_cli._commands != null && _cli._commands.containsKey(arg));
    }

    private void debug(String format, Object... args) {
        if (_debugEnabled) {
            System.err.print(String.format(format, args));
        }
    }
}
