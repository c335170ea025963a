/*
 * A mutable major.minor.patch version with an optional qualifier, parsed from text or packed into
 * one integer. Ordering compares the numbers first, then puts a qualified version below the plain
 * one, so 1.0.0-rc sorts before 1.0.0.
 */
package at.renbetix.toolchain.lib.util;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public final class Version implements Comparable<Version>
{
	/**
	 * Group 1 is major, 3 minor, 5 patch, 7 qualifier; "1.2-beta" gives 1.2.0-beta, and a
	 * qualifier needs at least a minor part.
	 */
	public static final String REGEX = "([0-9]+)(\\.([0-9]+)(\\.([0-9]+))?(\\-(.*))?)?";

    private int _major;
    private int _minor;
    private int _patch;
    private String _qualifier;

    public Version()
    {

    }

    public Version(int major)
    {
    	this(major, 0);
	}

    public Version(int major, int minor)
    {
        this(major, minor, 0);
    }

    public Version(int major, int minor, int patch)
    {
        this(major, minor, patch, null);
    }

    public Version(int major, int minor, int patch, String qualifier)
    {
        _major = major;
        _minor = minor;
        _patch = patch;
        _qualifier = qualifier;
    }

    public int getMajor()
    {
        return _major;
    }

    public void setMajor(int major)
    {
        this._major = major;
    }

    public int getMinor()
    {
        return _minor;
    }

    public void setMinor(int minor)
    {
        this._minor = minor;
    }

    public int getPatch()
    {
        return _patch;
    }

    public void setPatch(int patch)
    {
        this._patch = patch;
    }

    public String getQualifier()
    {
        return _qualifier;
    }

    public void setQualifier(String qualifier)
    {
        this._qualifier = qualifier;
    }

    @Override
    public String toString()
    {
        return _major + "." + _minor + "." + _patch + (_qualifier != null ? "-" + _qualifier : "");
    }

    @Override
    public int hashCode()
    {
        // Uses the same four fields as equals, so equal versions hash alike.
        int hash = 5;
        hash = 67 * hash + _major;
        hash = 67 * hash + _minor;
        hash = 67 * hash + _patch;
        hash = 67 * hash + Objects.hashCode(_qualifier);
        return hash;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        if (obj == null)
        {
            return false;
        }

        if (getClass() != obj.getClass())
        {
            return false;
        }

        Version other = (Version)obj;

        if (this._major != other._major)
        {
            return false;
        }

        if (this._minor != other._minor)
        {
            return false;
        }

        if (this._patch != other._patch)
        {
            return false;
        }

        if (!Objects.equals(this._qualifier, other._qualifier))
        {
            return false;
        }

        return true;
    }

    @Override
    public int compareTo(Version version)
    {
        if (this.equals(version))
        {
            return 0;
        }

        int compareMajor = Integer.compare(this._major, version._major);

        if (compareMajor == 0)
        {
            int compareMinor = Integer.compare(this._minor, version._minor);

            if (compareMinor == 0)
            {
                int comparePatch = Integer.compare(this._patch, version._patch);

                if (comparePatch == 0)
                {
                    // Null and blank qualifiers both become "" here, so they compare as 0 against
                    // each other.
                    int compareQualifier = StringUtils.defaultIfBlank(this._qualifier, "")
                            .compareTo(StringUtils.defaultIfBlank(version._qualifier, ""));

                    if (compareQualifier == 0)
                    {
                        return 0;
                    }
                    // With the texts unequal, a version with no qualifier ranks above one that has
                    // one: 2.0.0 beats 2.0.0-beta.
                    if (this._qualifier == null)
                    {
                        return 1;
                    }
                    if (version._qualifier == null)
                    {
                        return -1;
                    }
                    return compareQualifier;
                }
                else
                {
                    return comparePatch;
                }
            }
            else
            {
                return compareMinor;
            }
        }
        else
        {
            return compareMajor;
        }
    }

	public boolean isLessThan(Version version) {
		return compareTo(version) < 0;
	}

	public boolean isGreaterThan(Version version) {
		return compareTo(version) > 0;
	}

    public static Version valueOf(String value)
    {
        if (value == null)
        {
            return null;
        }

        // The pattern is compiled anew on each call.
        Pattern pattern = Pattern.compile(REGEX);
        Matcher matcher = pattern.matcher(value);

        if (!matcher.matches())
        {
            throw new IllegalArgumentException(String.format("Version.valueOf: '%1s' does not match format", value));
        }

        String majorStr = matcher.group(1);
        String minorStr = matcher.group(3);
        String patchStr = matcher.group(5);
        String qualifier = matcher.group(7);

        // Digit runs longer than int allows make Integer.valueOf throw NumberFormatException.
        int major = Integer.valueOf(majorStr);
        int minor = minorStr == null ? 0 : Integer.valueOf(minorStr);
        int patch = patchStr == null ? 0 : Integer.valueOf(patchStr);

        return new Version(major, minor, patch, qualifier);
    }

	public static Version valueOf(int value)
	{
		// Pads to seven digits and splits 3-2-2: 10203 becomes "0010203", then "001.02.03", which
		// gives 1.2.3.
		String versionString = StringUtils.leftPad(String.valueOf(value), 7, '0');
		return valueOf(versionString.substring(0, 3) + "." + versionString.substring(3, 5) + "." + versionString.substring(5));
	}

	public int toInt()
	{
		// Packs as 3-2-2 digits, so 1.2.3 becomes 10203; the qualifier is dropped, and a round
		// trip through valueOf(int) holds only for major up to 999 and minor and patch up to 99.
		return Integer.valueOf(String.format("%03d%02d%02d", _major, _minor, _patch));
	}
}
