/*
 * Base for CLI builders that collect options and nested commands in insertion-ordered maps. Each
 * withOption overload hands a new option builder the current builder, cast to the self type T, so
 * the fluent chain can return to the concrete builder subclass. The unchecked cast holds only
 * while every subclass passes itself as T.
 */
package at.renbetix.toolchain.lib.util.cli;

import java.util.LinkedHashMap;
import java.util.Map;

public class CliOptionBuilderHelper <T extends CliOptionBuilderHelper<T>> extends CliArgumentBuilderHelper<T> {
    final CliOptionBuilderHelper<?> _parent;
    final Map<String, AbstractCliCommand> _commands;
    final Map<String, CliOption> _options;

    CliOptionBuilderHelper(CliOptionBuilderHelper<?> parent) {
        _parent   = parent;
        _commands = new LinkedHashMap<>();
        _options  = new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    public CliOption.OptionBuilder<T> withOption(char shortOpt) {
        return new CliOption.OptionBuilder<T>((T) this, shortOpt, null);
    }

    @SuppressWarnings("unchecked")
    public CliOption.OptionBuilder<T> withOption(String longOpt) {
        return new CliOption.OptionBuilder<T>((T) this, (char) 0, longOpt);
    }

    @SuppressWarnings("unchecked")
    public CliOption.OptionBuilder<T> withOption(char shortOpt, String longOpt) {
        return new CliOption.OptionBuilder<T>((T) this, shortOpt, longOpt);
    }
}
