package at.renbetix.tools.lib.util.cli;

/**
 * Superclass for command line options, arguments and commands.
 * 
 *
 */
class _Settable {
	/**
	 * Flag indicating whether the given commandline token is set (i.e. <code>--option</code> was used or a command was issued)
	 * 
	 */
	private boolean _set;

	public boolean isSet() {
		return _set;
	}

	/**
	 * Package-private, so only classes in this package can change the flag. It starts false until
	 * set() is called.
	 */
	void set() {
		_set = true;
	}

	void unset() {
		_set = false;
	}
}
