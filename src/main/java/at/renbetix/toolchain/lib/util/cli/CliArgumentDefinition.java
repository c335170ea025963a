package at.renbetix.toolchain.lib.util.cli;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Superclass that holds all arguments and its parameters of an object, which are
 * {@link Cli}, {@link CliCommand} and {@link CliOption}.
 */
public class CliArgumentDefinition extends _Settable {

    protected Map<String, CliArgument> _reqArgs;
    protected Map<String, CliArgument> _optArgs;

    /**
     * Super constructor for extending classes.
     */
    protected CliArgumentDefinition() {
        _reqArgs = new LinkedHashMap<>();
        _optArgs = new LinkedHashMap<>();
    }

    protected boolean hasArgs() {
        return _reqArgs.size() > 0 || _optArgs.size() > 0;
    }

    protected boolean requiresArg() {
        return _reqArgs.size() > 0;
    }

    /**
     * Return an object of {@link CliArgument} bound to the parameter of the
     * given name. If the parameter is not passed to the application this
     * method will return an object of {@link CliArgument} with "value=null"
     * and/or "set=false" and {@code isSet()} returns false.
     *
     * @param name the name of the parameter.
     * @return an object of {@link CliArgument}.
     * @throws IllegalArgumentException if the argument/option key is not found
     */
    public CliArgument getArgument(String name) {
        if (_reqArgs.containsKey(name)) {
            return _reqArgs.get(name);
        }

        if (_optArgs.containsKey(name)) {
            return _optArgs.get(name);
        }

        throw new IllegalArgumentException("argument/option key '" + name + "' not found.");
    }
}
