/*
 * One declared argument and its parsed value or values. ArgumentBuilder.done registers it in the
 * parent's required or optional map, depending on the required flag. Parsing stores raw strings
 * through setValue, or through addValue for repeated occurrences, each of which becomes a child
 * CliArgument. getValue converts the string only when called, using reflection on the declared
 * type.
 */
package at.renbetix.toolchain.lib.util.cli;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The CliArgument represent the parsed argument or option.
 */
public class CliArgument extends _Settable {

    private final String _name;
    private final Class<?> _clazz;

    private boolean _required;
    private boolean _infinite;

    private String _description;

    private String _value;
    /**
     * One child per occurrence added by addValue; null until the first one.
     */
    private LinkedList<CliArgument> _args;

    Map<String, Class<?>> _alternatives;
    
    private Object _defaultValue;

    /**
     * Constructs a new argument.
     *
     * @param name The name of the argument/option.
     * @param clazz
     */
    CliArgument(String name, Class<?> clazz) {
        this._name = name;
        this._clazz = clazz;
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

    /**
     * Return the value of the argument converted into the
     * corresponding datatype.
     *
     * @param <T>
     * @return the value.
     * @throws IllegalArgumentValueException if the type missmatches.
     */
    public <T> T getValue() throws IllegalArgumentValueException {
        // An argument that was not given returns null here, not the default value, which only
        // getDefaultValue exposes.
        if (_value == null) {
            return null;
        }

        if (_clazz.equals(String.class)) {
            return (T) _value;
        }

        // The static valueOf(String) is tried first, then a String constructor. Integer with "42"
        // gives 42, enums resolve through their valueOf, and File, which has no valueOf(String),
        // goes through new File(String).
        try {
            try {
                Method valueOf = _clazz.getMethod("valueOf", String.class);
                return (T) valueOf.invoke(null, _value);
            } catch (NoSuchMethodException ex) {
                Constructor<?> con = _clazz.getConstructor(String.class);
                return (T) con.newInstance(_value);
            }

        } catch (IllegalAccessException ex) {
            // Access failures, such as a non-public type, are rethrown unchecked rather than
            // reported as bad input.
            throw new RuntimeException(ex);
        } catch (NoSuchMethodException | SecurityException | IllegalArgumentException | InvocationTargetException | InstantiationException ex) {
            // Conversion failures, for example Integer with "abc", whose NumberFormatException
            // arrives wrapped in InvocationTargetException, become an
            // IllegalArgumentValueException built with the shared Cli instance.
            throw new IllegalArgumentValueException(Cli._instance, this);
        }
    }

    /**
     * Return the values of all occurrences.
     *
     * @param <T>
     * @return the values of all occurrences.
     * @throws IllegalArgumentValueException
     */
    public <T> List<T> getValues() throws IllegalArgumentValueException {
        if (_args == null) {
            return null;
        }

        // Each occurrence is converted on its own. The result is null, not an empty list, when
        // addValue never ran.
        return _args.stream().map(arg -> arg.<T>getValue()).collect(Collectors.toList());
    }

    /**
     * Return all values of all occurrences.
     *
     * @return all values of all occurrences.
     */
    public LinkedList<CliArgument> getAllArguments() {
        return _args;
    }

    /**
     * Returns false only when valueOf fails with an IllegalArgumentException, a case that also
     * covers NumberFormatException.
     */
    public boolean isValueOfClass(Class<?> clazz) throws NoSuchMethodException, IllegalAccessException,
            InvocationTargetException {
        try {
            clazz.getMethod("valueOf", String.class).invoke(null, this._value);
        } catch (InvocationTargetException ex) {
            if (ex.getCause() instanceof IllegalArgumentException) {
                return false;
            }
        }
        return true;
    }

    void setValue(String value) {
        set();
        this._value = value;
    }

    void addValue(String value) {
        set();

        if (_args == null) {
            _args = new LinkedList<>();
        }

        // A child copies the name, type and required flag, but not the infinite flag, description
        // or default.
        CliArgument arg = new CliArgument(_name, _clazz);
        arg._required = _required;
        arg.setValue(value);

        _args.add(arg);
    }
    
    public Object getDefaultValue() {
        return _defaultValue;
    }

    public static class ArgumentBuilder<T extends CliArgumentBuilderHelper<T>> {

        final T _parent;
        final String _name;
        final Class<?> _clazz;
        boolean _required;
        boolean _infinite;
        private String _description;

        final Map<String, Class<?>> _alternatives;
        private Object _defaultValue;

        ArgumentBuilder(T parent, String name, Class<?> clazz) {
            this._parent = parent;
            this._name = name;
            this._clazz = clazz;
            this._alternatives = new LinkedHashMap<>();
        }

        public ArgumentBuilder<T> withRequired() {
            this._required = true;
            return this;
        }
        
        /**
         * Giving a default value also marks the argument as required.
         */
        public <V> ArgumentBuilder<T> withRequired(Object defaultValue) {
            this._defaultValue = defaultValue;
            return withRequired();
        }

        /**
         * Wildcard the argument and use it as pipe.
         *
         * @return
         */
        public ArgumentBuilder<T> withInfinite() {
            this._infinite = true;
            return this;
        }

        public ArgumentBuilder<T> withDescription(String description) {
            this._description = description;
            return this;
        }

        public T done() {
            CliArgument argument = new CliArgument(_name, _clazz);
            argument._required = _required;
            argument._infinite = _infinite;
            argument._description = _description;
            argument._alternatives = _alternatives;
            argument._defaultValue = _defaultValue;

            // Arguments are keyed by name, so a later argument with the same name replaces the
            // earlier one in the same map while keeping its original position.
            if (argument.isRequired()) {
                _parent._reqArgs.put(_name, argument);
            } else {
                _parent._optArgs.put(_name, argument);
            }

            return _parent;
        }
    }
}
