/*
 * Models an option reachable by a short letter, a long name or both, with flags for required,
 * exclusive and hidden, plus positional arguments of its own that the parser reads right after the
 * option. OptionBuilder is itself an argument builder, so withArgument calls on it chain back to
 * the option. Its done() stores the option in its parent's option map and returns the parent.
 */
package at.renbetix.tools.lib.util.cli;

public class CliOption extends CliArgumentDefinition {

    /**
     * 0 stands for no short form.
     */
    protected char _shortOpt;
    protected String _longOpt;
    protected String _description;
    protected boolean _required;
    protected boolean _exclusive;
    protected boolean _hidden;

    CliOption(char shortOpt, String longOpt) {
        _shortOpt = shortOpt;
        _longOpt = longOpt;
    }

    public char getShortOpt() {
        return _shortOpt;
    }

    public String getLongOpt() {
        return _longOpt;
    }

    public String getDescription() {
        return _description;
    }

    public boolean isRequired() {
        return _required;
    }

    public boolean isExclusive() {
        return _exclusive;
    }

    public boolean isHidden() {
        return _hidden;
    }

    /*
     * Builder Pattern
     */
    public static class OptionBuilder<T extends CliOptionBuilderHelper<T>> extends CliArgumentBuilderHelper<OptionBuilder<T>> {

        final T _parent;

        final char _shortOpt;  // at least one required
        final String _longOpt; // at least one required

        String _description;
        boolean _required;
        boolean _exclusive;
        boolean _hidden;

        OptionBuilder(T parent, char shortOpt, String longOpt) {
            _parent = parent;
            _shortOpt = shortOpt;
            _longOpt = longOpt;
        }

        // builder

        public OptionBuilder<T> withDescription(String description) {
            _description = description;
            return this;
        }

        public OptionBuilder<T> withRequired() {
            _required = true;
            return this;
        }

        public OptionBuilder<T> withExclusive() {
            _exclusive = true;
            return this;
        }

        public OptionBuilder<T> withHidden() {
            _hidden = true;
            return this;
        }

        // final

        public T done() {
            CliOption option = new CliOption(_shortOpt, _longOpt);
            option._description = _description;
            option._required = _required;
            option._exclusive = _exclusive;
            option._hidden = _hidden;
            option._reqArgs = _reqArgs;
            option._optArgs = _optArgs;

            // Keyed by the long name when present, otherwise by the letter; with neither, the
            // option is built but not registered.
            if (_longOpt != null) {
                _parent._options.put(_longOpt, option);
            } else if (_shortOpt != 0) {
                _parent._options.put(String.valueOf(_shortOpt), option);
            }

            return _parent;
        }

    }

    @Override
    public String toString() {
        // The empty string forces string concatenation with the char, so e.g. a short-only 'v'
        // prints "v".
        return "" + (_longOpt != null ? _longOpt : _shortOpt);
    }

}
