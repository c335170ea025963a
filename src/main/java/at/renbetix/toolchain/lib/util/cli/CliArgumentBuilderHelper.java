package at.renbetix.toolchain.lib.util.cli;

import java.util.LinkedHashMap;
import java.util.Map;

public class CliArgumentBuilderHelper<T extends CliArgumentBuilderHelper<T>> {

    final Map<String, CliArgument> _reqArgs;
    final Map<String, CliArgument> _optArgs;

    CliArgumentBuilderHelper() {
        this._reqArgs = new LinkedHashMap<>();
        this._optArgs = new LinkedHashMap<>();
    }

    /**
     * Define an argument for the cli tool.
     *
     * @param name
     * @return
     */
    public CliArgument.ArgumentBuilder<T> withArgument(String name) {
        return withArgument(name, String.class);
    }

    /**
     * Define an argument for the cli tool.
     *
     * @param name
     * @param dataType
     * @return
     */
    public CliArgument.ArgumentBuilder<T> withArgument(String name, Class<?> dataType) {
        return new CliArgument.ArgumentBuilder<>((T) this, name, dataType);
    }
}
