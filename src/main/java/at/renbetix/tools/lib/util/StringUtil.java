package at.renbetix.tools.lib.util;

import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

/**
 * Provides helper methods for dealing with Strings.
 */
public final class StringUtil {

    /**
     * Indents given String by given indent using String format syntax.
     *
     * @param indent indent value.
     * @param str String to indent.
     * @param args arguments supplied to String#format
     * @return new indented String.
     */
    public static String indent(final int indent, final String str, final Object... args) {
        if (indent <= 0) {
            return String.format(str, args);
        }
        return String.format("%1$-" + indent + "s%2$s", "", String.format(str, args));
    }

    /**
     * Concatenates given string array.
     *
     * @param str string to concatenate
     * @return concatenated string.
     */
    public static String concat(final String... str) {
        if (str == null) {
            return null;
        }
        return Stream.of(str).collect(StringBuilder::new, StringBuilder::append, StringBuilder::append).toString();
    }

    /**
     * Returns quoted representation of given string.
     *
     * @param str string to quote
     * @return quoted string
     */
    public static String quote(final Object str) {
        return StringUtil.concat("\"", str.toString(), "\"");
    }

    /**
     * If first argument is null, empty string is returned. If not, the strings
     * given in the 2nd argument 'strToReturn' are concatenated.
     *
     * @param strToCheck the first string.
     * @param strToReturn strings returned as joined string if condition applies.
     * @return empty string if first argument is null. Otherwise concatenated strings.
     */
    public static String ifNotNull(final String strToCheck, final String... strToReturn) {
        return strToCheck == null
                ? ""
                : StringUtils.join(strToReturn);
    }

    private StringUtil() {
    }
}
