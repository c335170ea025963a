package at.renbetix.toolchain.lib.util.cli;

import java.util.Objects;

/**
 * An class/object which holds the information and parameters of a command line
 * option (eg. --verbose or -V).
 */
public class CliOption extends CliArgumentDefinition {

    protected char _shortOpt;
    protected String _longOpt;

    protected String _description;

    protected boolean _required;
    protected boolean _exclusive;
    protected boolean _hidden;

    /**
     * Creates an object that represents an option.
     *
     * @param shortOpt the short option (-a).
     * @param longOpt the long option (--all).
     */
    CliOption(char shortOpt, String longOpt) {
        this._shortOpt = shortOpt;
        this._longOpt = longOpt;
    }

    /**
     * Return the short option if set.
     *
     * @return shortOpt The short option, if not set {@code 0}.
     */
    public char getShortOpt() {
        return _shortOpt;
    }

    /**
     * Return the long option if set.
     *
     * @return longOpt The long option, if not set {@code null}.
     */
    public String getLongOpt() {
        return _longOpt;
    }

    /**
     * Return the description of the option.
     *
     * @return description The description of the option.
     */
    public String getDescription() {
        return _description;
    }

    /**
     * Return true if the option is required.
     *
     * @return true if the option is required, otherwise false.
     */
    public boolean isRequired() {
        return _required;
    }

    /**
     * Return true if the option is exclusive.
     *
     * @return true if the option is exclusive, otherwise false.
     */
    public boolean isExclusive() {
        return _exclusive;
    }

    /**
     * Return true if the option is hidden.
     *
     * @return true if the option is hidden, otherwise false.
     */
    public boolean isHidden() {
        return _hidden;
    }

    @Override
    public String toString() {
        return _longOpt != null ? _longOpt : String.valueOf(_shortOpt);
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 61 * hash + this._shortOpt;
        hash = 61 * hash + Objects.hashCode(this._longOpt);
        hash = 61 * hash + Objects.hashCode(this._description);
        hash = 61 * hash + (this._required ? 1 : 0);
        hash = 61 * hash + (this._exclusive ? 1 : 0);
        hash = 61 * hash + (this._hidden ? 1 : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final CliOption other = (CliOption) obj;
        if (this._shortOpt != other._shortOpt) {
            return false;
        }
        if (this._required != other._required) {
            return false;
        }
        if (this._exclusive != other._exclusive) {
            return false;
        }
        if (this._hidden != other._hidden) {
            return false;
        }
        if (!Objects.equals(this._longOpt, other._longOpt)) {
            return false;
        }
        if (!Objects.equals(this._description, other._description)) {
            return false;
        }
        return true;
    }

    public static class OptionBuilder<T extends CliOptionBuilderHelper<T>> extends CliArgumentBuilderHelper<OptionBuilder<T>> {

        final T _parent;
        final char _shortOpt;
        final String _longOpt;

        String _description;
        boolean _required;
        boolean _exclusive;
        boolean _hidden;

        OptionBuilder(T parent, char shortOpt, String longOpt) {
            this._parent = parent;
            this._shortOpt = shortOpt;
            this._longOpt = longOpt;
        }

        public OptionBuilder<T> withDescription(String description) {
            this._description = description;
            return this;
        }

        public OptionBuilder<T> withRequired() {
            this._required = true;
            return this;
        }

        public OptionBuilder<T> withExclusive() {
            this._exclusive = true;
            return this;
        }

        public OptionBuilder<T> withHidden() {
            this._hidden = true;
            return this;
        }

        public T done() {
            CliOption option = new CliOption(_shortOpt, _longOpt);
            option._description = _description;
            option._required = _required;
            option._exclusive = _exclusive;
            option._hidden = _hidden;

            option._reqArgs = _reqArgs;
            option._optArgs = _optArgs;

            if (_longOpt != null) {
                _parent._options.put(_longOpt, option);
            }
            if (_shortOpt != 0) {
                _parent._options.put(String.valueOf(_shortOpt), option);
            }

            return _parent;
        }
    }
}
