/*
 * String formatting, joining, quoting, stream reading and regex extraction helpers, each stateless
 * and standing alone.
 */
package at.renbetix.toolchain.lib.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public final class StringUtil
{
	private StringUtil()
	{
		
	}

	/**
	 * Pads with indent spaces: indent(2, "x=%d", 5) gives "  x=5"; zero or less just formats.
	 */
	public static String indent(int indent, String str, Object... args)
    {
        if (indent <= 0)
            return String.format(str, args);

        return String.format("%1$-" + indent + "s%2$s", "", String.format(str, args));
    }

    public static String concat(String... str)
    {
        return concat("", str);
    }

    public static String concat(CharSequence delimiter, String... str)
    {
        if (str == null)
            return null;
        return concat(delimiter, Arrays.asList(str));
    }

    public static String concat(List<?> list)
    {
    	return concat("", list);
    }

    /**
     * Each element's toString is used, so a null element throws NullPointerException.
     */
    public static String concat(CharSequence delimiter, List<?> list) 
    {
		if (list == null)
			return null;
		return list
				.stream()
				.map(e -> e.toString())
				.collect(Collectors.joining(delimiter));
	}
    
    /**
     * Wraps the string form in double quotes: abc becomes "abc".
     */
    public static String quote(Object str)
    {
    	return StringUtil.concat("\"", str.toString(), "\"");
    }

	public static String ifNotNull(String strToCheck, String... strToReturn)
	{
		// Joins the given strings with no separator unless the checked string is null.
		return strToCheck == null ? "" : StringUtils.join(strToReturn);
	}

	public static String fromInputStream(InputStream inputStream) throws IOException
	{
		return fromInputStream(inputStream, Charset.forName("UTF-8"));
	}

	/**
	 * Lines are rejoined with "\n", so line endings become "\n" and a trailing newline is dropped;
	 * the stream is closed afterwards.
	 */
	public static String fromInputStream(InputStream inputStream, Charset charset) throws IOException
	{
		if (inputStream == null)
			return null;

		try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, charset)))
		{
			return reader.lines()
				.collect(Collectors.joining("\n"));
		}
	}

	public static String extract(String str, String regex)
	{
		return extract(str, regex, 1);
	}

	/**
	 * matches() needs the whole string to fit; extract("v12.x", "v(\\d+)\\..*") gives "12", and no
	 * match gives null.
	 */
	public static String extract(String str, String regex, int group)
	{
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(str);
		if (matcher.matches())
		{
			return matcher.group(group);
		}
		return null;
	}
}
