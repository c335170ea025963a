/*
 * Holds one boolean flag, false until set() and cleared again by unset().
 */
package at.renbetix.toolchain.lib.util.cli;

class _Settable
{
	private boolean _set;

	public boolean isSet()
	{
		return _set;
	}

	void set()
	{
		_set = true;
	}

	void unset()
	{
		_set = false;
	}
}
