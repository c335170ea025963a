/*
 * Base for anything that takes positional arguments, commands and options alike, keeping required
 * and optional ones in separate ordered maps.
 */
package at.renbetix.tools.lib.util.cli;

import java.util.LinkedHashMap;
import java.util.Map;

public class CliArgumentDefinition extends _Settable {

    protected Map<String, CliArgument> _reqArgs;
    protected Map<String, CliArgument> _optArgs;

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
     * Required arguments are searched first, so a name present in both maps resolves to the
     * required one. An unknown name throws IllegalArgumentException instead of returning null.
     */
    public CliArgument getArgument(String name) {
        if (_reqArgs.containsKey(name)) {
            return _reqArgs.get(name);
        } else if (_optArgs.containsKey(name)) {
            return _optArgs.get(name);
        }
        throw new IllegalArgumentException("argument/option key '" + name + "' not found.");
    }

}
