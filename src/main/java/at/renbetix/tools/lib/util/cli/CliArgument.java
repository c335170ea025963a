/*
 * Describes one positional argument and holds the text given for it, converting that text to the
 * declared class on request. An argument marked infinite collects every remaining token as a list
 * of child CliArgument objects, one per value, and each child is converted on its own.
 * ArgumentBuilder records the settings; on done() it files the argument under the required or
 * optional map of its parent builder and returns that parent for chaining.
 */
package at.renbetix.tools.lib.util.cli;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

// simple datatype parser..
public class CliArgument extends _Settable {

    private final String _name;
    private final Class<?> _clazz;
    private boolean _required;
    private boolean _infinite;
    private String _description;
    /**
     * Raw text for a single-valued argument. addValue leaves it null, so getValue on an infinite
     * argument returns null and getValues must be used instead.
     */
    private String _value;
    private LinkedList<CliArgument> _args;
    Map<String, Class<?>> _alternatives;

    CliArgument(String name, Class<?> clazz) {
        _name = name;
        _clazz = clazz;
    }

    public String getName() {
        return _name;
    }

    public Class<?> getClazz() {
        return _clazz;
    }

    public boolean isRequired() {
        return _required;
    }

    public boolean isInfinite() {
        return _infinite;
    }

    public String getDescription() {
        return _description;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue() throws IllegalArgumentValueException {
        // An argument that was never given yields null rather than a conversion error.
        if (_value == null) {
            return null;
        }

        if (_clazz.equals(String.class)) {
            return (T) _value;
        }

        // try to parse datatype..
        try {
            try {
                Method valueOf = _clazz.getMethod("valueOf", String.class);
                return (T) valueOf.invoke(null, _value);
            } catch (NoSuchMethodException ex) {
                Constructor<?> con = _clazz.getConstructor(String.class);
                return (T) con.newInstance(_value);
            }
        } catch (IllegalAccessException ex) {
            throw new RuntimeException(ex);
        } catch (NoSuchMethodException |
                 SecurityException |
                 IllegalArgumentException |
                 InvocationTargetException |
                 InstantiationException t) {
            throw new IllegalArgumentValueException(Cli._instance, this);
        }
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public <T> List<T> getValues() throws IllegalArgumentValueException {
        if (_args == null) {
            return null;
        }
        // Converts each collected value separately, keeping the order in which they were given.
        return (List<T>) ((List) _args.stream().map(arg -> arg.getValue()).collect(Collectors.toList()));
    }

    public LinkedList<CliArgument> getAllArguments() {
        return _args;
    }

    /**
     * Returns false only when valueOf rejects the value with an IllegalArgumentException, such as
     * NumberFormatException or an unknown enum name; any other failure inside valueOf still counts
     * as true.
     */
    public boolean isValueOfClass(Class<?> clazz) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        try {
            clazz.getMethod("valueOf", String.class).invoke(null, _value);
        } catch (InvocationTargetException ex) {
            if (ex.getCause() instanceof IllegalArgumentException) {
                return false;
            }
        }
        return true;
    }

    void setValue(String value) {
        set();
        _value = value;
    }

    void addValue(String value) {
        set();
        if (_args == null) {
            _args = new LinkedList<>();
        }
        // Each value becomes a child sharing name, class and required flag, so getValue works per
        // element.
        CliArgument arg = new CliArgument(_name, _clazz);
        arg._required = _required;
        arg.setValue(value);
        _args.add(arg);
    }

    /*
     * Builder Pattern
     */
    public static class ArgumentBuilder<T extends CliArgumentBuilderHelper<T>> {

        final T _parent;

        final String _name;  // required
        final Class<?> _clazz; // required

        boolean _required;
        boolean _infinite;
        private String _description;

        final Map<String, Class<?>> _alternatives;

        ArgumentBuilder(T parent, String name, Class<?> clazz) {
            _parent = parent;
            _name = name;
            _clazz = clazz;
            _alternatives = new LinkedHashMap<>();
        }

        // builder

        public ArgumentBuilder<T> withRequired() {
            _required = true;
            return this;
        }

        public ArgumentBuilder<T> withInfinite() {
            _infinite = true;
            return this;
        }

        public ArgumentBuilder<T> withDescription(String description) {
            _description = description;
            return this;
        }

        // final

        public T done() {
            CliArgument argument = new CliArgument(_name, _clazz);
            argument._required = _required;
            argument._infinite = _infinite;
            argument._description = _description;
            // The argument holds the builder's alternatives map itself, not a copy.
            argument._alternatives = _alternatives;

            // Required and optional arguments keep separate insertion-ordered maps; the parser
            // fills all required ones before any optional ones.
            if (argument.isRequired()) {
                _parent._reqArgs.put(_name, argument);
            } else {
                _parent._optArgs.put(_name, argument);
            }

            return _parent;
        }

    }

}
