package renbetix.util;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Instances of this class can parse command-line arguments according to defined options, option parameters and sub-commands.
 * </p>
 * 
 * <p>
 * A command-line parser object is constructed with an application's/program's name in order to be able to emit usage information. It can be set up to
 * abide by the following conventions:
 * 
 * <ul>
 * <li>All options must be prefixed by a hyphen: <code>-a</code>.</li>
 * <li>Arguments passed to an option must not be prefixed by a hyphen, otherwise they are considered options themselves.</li>
 * <li>If an option requires an argument it must follow the given option immediately.</li>
 * <li>Options that do not require an argument must not be passed an argument.</li>
 * <li>Commands that do not have their own options or sub-command may not take any arguments.</li>
 * </ul>
 * </p>
 * 
 *
 */
@Deprecated
public class CommandlineParser {
	/**
	 * Instances of this inner class encapsulate a commandline option and its modifiers.
	 * 
	 *
	 */
	class Option {

		/**
		 * A commandline option must start with a hyphen, e.g. <code>-a</code> or <code>--file</code>.
		 */
		private String mOptionKey = null;

		/**
		 * Flag indicating whether the given commandline token requires an argument (i.e. <code>--file param</code>), default is false
		 */
		private boolean mReqArg = false;

		/**
		 * Flag indicating whether the given commandline token is required (i.e. has to be used on command-line), default is false
		 */
		private boolean mIsRequired = false;

		/**
		 * Description as to what is intended with this option
		 */
		private String mDescription = null;

		/**
		 * Flag indicating whether the given commandline token is set (i.e. <code>--option</code> was used along with its arguments if requireArgument = true)
		 */
		private boolean mIsSet = false;

		/**
		 * The actual value of the argument (may be empty)
		 */
		private String mValue = null;

		/**
		 * Flag indicating whether the given commandline token in combination with other commandline token is valid (i.e. --help is a flag that should not be
		 * combined with other options.
		 */
		private boolean mStandalone = false;

		/**
		 * Creates a new option. A commandline option must start with a hyphen, e.g. <code>-a</code> or <code>--file</code>.
		 * 
		 * @param optionKey the key of the option (uniquely identifies it)
		 * @param arg set to <code>true</code> if the option requires an additional argument (i.e. <code>--file param</code>)
		 * @param required set to <code>true</code> if the option is required, default=<code>false</code>.
		 * @param description the description of this option, null is also valid
		 * @throws IllegalArgumentException if the option key is <code>null</code> or an empty <code>String</code>.
		 */
		public Option(final String optionKey, final boolean arg, final boolean required, final String description) {
			// Fields are assigned before validation. A null, empty or whitespace-only key still
			// throws, so no Option with a blank key is ever returned.
			mOptionKey = optionKey;
			mReqArg = arg;
			mIsRequired = required;
			mDescription = description;

			if (mOptionKey == null || mOptionKey.trim().equals("")) {
				throw new IllegalArgumentException("The option key must not be NULL or an empty string.");
			}
		}

		/**
		 * Returns the key used for the given Option/command (<code>-a</code>, <code>--file</code>)
		 */
		public String getOptionKey() {
			return mOptionKey;
		}

		/**
		 * Returns <code>true</code> if the given command requires parameters otherwise <code>false</code>
		 */
		public boolean requiresArgument() {
			return mReqArg;
		}

		/**
		 * Returns <code>true</code> if the given option is required otherwise <code>false</code>
		 */
		public boolean isRequired() {
			return mIsRequired;
		}

		/**
		 * Returns the description for this option
		 * 
		 * @return the description, may be <code>null</code>
		 */
		public String getDescription() {
			return mDescription;
		}

		/**
		 * Defines if the given option is set or not.
		 * 
		 * @param set <code>true</code> if the option is set, otherwise <code>false</code>
		 */
		public void set(final boolean set) {
			mIsSet = set;
		}

		/**
		 * Returns true if the given option is set, otherwise false.
		 */
		public boolean isSet() {
			return mIsSet;
		}

		/**
		 * Sets the argument of the option.
		 * 
		 * @param value The value passed
		 */
		public void setValue(final String value) {
			mValue = value;
		}

		/**
		 * Returns the value of the Option.
		 */
		public String getValue() {
			return mValue;
		}

		/**
		 * If isStandalone is set to true, no other option may be combined with this option. This is for example useful for --help.
		 */
		public void setStandalone(final boolean standalone) {
			mStandalone = standalone;
		}

		/**
		 * returns true if this is a standalone option (no other options may be combined).
		 */
		public boolean isStandalone() {
			return mStandalone;
		}
	}

	/**
	 * Instances of this inner class represent a command on a commandline. Commands are special options without a preceding hyphen.
	 * 
	 *
	 */
	public final class Command extends CommandlineParser {
		/** the name of the command */
		String mName;

		/** a short description of what the command does */
		String mDesc;

		/**
		 * Constructor
		 */
		private Command(final String name, final String desc) {
			// Uses an empty program name. printUsage() tests for the Command type to skip the
			// "usage:" header and the trailing usage line for nested parsers.
			super("");
			mName = name;
			mDesc = desc;
		}

		public String getName() {
			return mName;
		}

		@Override
		public void printUsage() {
			// Prints the command's own line, then its options indented four spaces, because this
			// instance is a Command.
			System.out.println("  " + mName + "\t" + mDesc);
			super.printUsage();
		}
	}

	/**
	 * Map containing all Options Key = OptionKey, Value = Option
	 */
	private Map<String, Option> mOptionMap = null;

	/**
	 * Map containing all commands Key = Command name, Value = Command
	 */
	private Map<String, Command> mCommandMap = null;

	/**
	 * Used for printing out errors on the Console.
	 */
	private String mProgramName = null;

	/**
	 * You may fully nest CommandlineParsers into the same Parser - the instance variable mCommand holds the actual command on the commandline.
	 */
	private Command mCommand = null;

	/**
	 * Constructor for the CommandlineParser class.
	 * 
	 * @param programName the name of the program (used while emitting usage information)
	 */
	public CommandlineParser(final String programName) {
		mProgramName = programName;
		// Linked maps keep declaration order for usage output. Re-adding an existing key replaces
		// the value but keeps its original position.
		mOptionMap = new LinkedHashMap<String, Option>();
		mCommandMap = new LinkedHashMap<String, Command>();
	}

	/**
	 * Add a new Option to the list of available options.
	 * 
	 * @param optionKey The key of the option
	 * @param arg If the Option requires an argument
	 * @param required if the option is required
	 * @param description the description of this option, null is also valid
	 * @return this instance of the parser
	 */
	public CommandlineParser addOption(final String optionKey, final boolean arg, final boolean required, final String description) {
		final Option option = new Option(optionKey, arg, required, description);
		// A duplicate key replaces the earlier option without any error.
		mOptionMap.put(optionKey, option);
		return this;
	}

	/**
	 * Add a new Option to the list of available options.
	 * 
	 * @param optionKey The key of the option
	 * @param arg If the Option requires an argument
	 * @param required if the option is required
	 * @param description the description of this option, null is also valid
	 * @param standalone if no other options may be combined with this option
	 * @return this instance of the parser
	 */
	public CommandlineParser addOption(final String optionKey, final boolean arg, final boolean required, final String description, final boolean standalone) {
		final Option option = new Option(optionKey, arg, required, description);
		option.setStandalone(standalone);
		mOptionMap.put(optionKey, option);
		return this;
	}

	/**
	 * Add a new Command to the list of available commands.
	 * 
	 * @return the command to this instance of the parser (allows nesting of CommandlineParsers)
	 */
	public Command addCommand(final String command, final String description) {
		final Command cmd = new Command(command, description);
		// The returned Command is itself a parser, so options or nested commands are added to it
		// directly.
		mCommandMap.put(command, cmd);
		return cmd;
	}

	/**
	 * Parses the command line arguments passed to the program.
	 * 
	 * @param args The command line parameters passed to the program.
	 * @throws IllegalArgumentException in case of invalid arguments
	 */
	public void parse(final String[] args) {
		// show usage with "usage", or with no parameters where a command or a required option is missing, and exit
		if (args == null || (args.length == 0 && (!mCommandMap.isEmpty() || mOptionMap.values().stream().anyMatch(Option::isRequired)))
				|| (args.length == 1 && args[0].trim().equals("usage"))) {
			// Also reached by a nested Command with a required option when nothing follows its name,
			// so "prog cmd" alone prints that command's usage; a command that needs nothing runs.
			// System.exit(0) then ends the whole JVM.
			printUsage();
			System.exit(0);
		}

		// Once any command is declared, this parser's own options are never parsed. The first
		// token must be a command name, matched exactly without trimming.
		if (!mCommandMap.isEmpty()) {
			// parse commands

			// 1. check if it is a valid command and start nested parsing
			if (!mCommandMap.containsKey(args[0])) {
				throw new IllegalArgumentException(mProgramName + ": unknown command \"" + args[0] + "\".");
			}
			mCommand = mCommandMap.get(args[0]);
			// Everything after the command name goes to the command's own parser; e.g. ["build",
			// "-v"] passes ["-v"].
			final String[] cmdArgs = Arrays.copyOfRange(args, 1, args.length);
			mCommand.parse(cmdArgs);

		} else {
			// parse options

			// 1. throw exception if a required option is missing
			final List<String> argList = Arrays.asList(args);
			// Only the first token is tested: if it is a standalone option such as --help, all
			// required-option checks are skipped.
			for (final Option opt : mOptionMap.values()) {
				// a standalone option has been used, accept without any other checks
				final Option currOpt = (argList.isEmpty()) ? null : mOptionMap.get(argList.get(0).trim());
				if (currOpt != null && currOpt.isStandalone()) {
					break;
				}

				// check for required options
				if (opt.isRequired() && !argList.contains(opt.getOptionKey())) {
					throw new IllegalArgumentException(mProgramName + ": Missing option \"" + opt.getOptionKey() + "\".");
				}
			}

			// 2. parse command-line arguments
			for (int idx = 0; idx < args.length; idx++) {

				// get current option
				final String token = args[idx].trim();
				// Every token outside an option's value must be a declared key, so bare words are
				// rejected.
				if (!mOptionMap.containsKey(token)) {
					throw new IllegalArgumentException(mProgramName + ": Unkown option \"" + token + "\".");
				}
				final Option opt = mOptionMap.get(token);
				// Marked set before the standalone and value checks, so a failed parse can leave
				// options marked set.
				opt.set(true);

				// a standalone option must not be combined with other options
				if (opt.isStandalone() && args.length > ((opt.requiresArgument()) ? 2 : 1)) {
					throw new IllegalArgumentException(mProgramName + ": Option \"" + opt.getOptionKey() + "\" cannot be combined with other options.");
				}
				// if no argument is needed, continue with next iteration
				if (!opt.requiresArgument()) {
					continue;
				}

				// check if the next token is no option and a correct argument
				idx++;
				// The value consumes the next token, so the loop skips it. A repeated option keeps
				// the last value.
				if (idx >= args.length) {
					throw new IllegalArgumentException(mProgramName + ": Too few arguments to option \"" + token + "\".");
				}
				final String nextToken = args[idx];
				// Only declared keys are refused as values, so an undeclared hyphenated token such
				// as "-x" is accepted. The lookup uses the untrimmed token, but the stored value
				// is trimmed.
				if (nextToken == null || nextToken.trim().equals("") || mOptionMap.containsKey(nextToken)) {
					throw new IllegalArgumentException(mProgramName + ": Too few arguments to option \"" + token + "\".");
				}

				// option is ok: set argument
				opt.setValue(nextToken.trim());
			}
		}
	}

	/**
	 * Returns the value of the given option, e.g. the <code>param</code> of <code>--file param</code>.
	 * 
	 * @param optionKey The key of the option
	 * @return The value of the given argument, if the Option does not exist or no value is defined, <code>null</code> is returned
	 */
	public String getValue(final String optionKey) {
		// Returns null both for an undeclared key and for a declared option that was given no
		// value.
		return (mOptionMap.containsKey(optionKey)) ? mOptionMap.get(optionKey).getValue() : null;
	}

	/**
	 * Returns true if the given option is set otherwise false.
	 * 
	 * @param optionKey The key of the option
	 * @return <code>true</code> if the argument set otherwise <code>false</code>
	 */
	public boolean isSet(final String optionKey) {
		// Undeclared keys report false rather than throwing.
		return (mOptionMap.containsKey(optionKey)) ? mOptionMap.get(optionKey).isSet() : false;
	}

	/**
	 * Return the current command (when combining CommandlineParsers this is the nested command)
	 */
	public Command getCommand() {
		// Stays null until parse() selects a command, which only happens on parsers that declare
		// commands.
		return mCommand;
	}

	/**
	 * Prints out usage information.
	 */
	public void printUsage() {

		// init usage string
		if (!(this instanceof Command)) {
			System.out.print("usage: " + mProgramName); // command line parser
		}

		// print commands
		if (!mCommandMap.isEmpty()) {
			System.out.println(" <command> [<args>]");
			System.out.println();
			System.out.println("supported commands:");
			for (final Command cmd : mCommandMap.values()) {
				cmd.printUsage();
			}
		} else {
			if (!(this instanceof Command)) {
				System.out.println(" <args>");
			}
		}

		// determine longest option key
		int maxOptionLength = (mCommand != null) ? mCommand.getName().length() : 0;
		// Starts from the selected command's name length, then widens to the longest key. Since
		// keys are non-blank, the width is at least 1 whenever options exist.
		for (final String key : mOptionMap.keySet()) {
			if (key.length() > maxOptionLength) {
				maxOptionLength = key.length();
			}
		}

		// print options
		for (final Option opt : mOptionMap.values()) {
			System.out.print(((this instanceof Command)) ? "    " : "  ");
			// print optional options in brackets, required ones w/o brackets but some additional spaces
			System.out.print((!opt.isRequired()) ? "[" : " ");
			// Left-justified padding aligns the descriptions; e.g. keys "-a" and "--file" give
			// width 6, so "-a" prints as "[-a    ]".
			System.out.print(String.format("%1$-" + maxOptionLength + "s", opt.getOptionKey()));
			System.out.print((!opt.isRequired()) ? "]" : "");
			final String desc = opt.getDescription();
			if (desc != null) {
				// A required key uses a leading space and this extra space instead of the two
				// brackets, which keeps its description in the same column.
				System.out.print((opt.isRequired()) ? " " : "");
				System.out.print("  ");
				System.out.print(desc);
			}
			System.out.println();
		}

		// usage
		if (!(this instanceof Command)) {
			// Printed only at top level, and describes the "usage" word that parse() accepts.
			System.out.print("\n  usage\t\tShows this usage\n");
		}
	}
}
