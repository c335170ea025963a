/*
 * Application-wide state and startup flow for a command-line tool. The platform is detected once
 * at class init, and each constructor stores itself as the shared instance read by getInstance.
 * exec first lets a hidden update command unpack a zip and exit. It then builds the Cli from the
 * builder that cliBuilder() created, so cliBuilder() must be called before exec. After parsing,
 * the global help, help-all and version options each print and end the process.
 */
package at.renbetix.toolchain.lib.util.cli;

import at.renbetix.toolchain.lib.util.CoIllegalArgumentException;
import at.renbetix.toolchain.lib.util.Console;
import at.renbetix.toolchain.lib.util.Version;
import at.renbetix.toolchain.lib.util.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;

/**
 * Application class used for parsing and generic operations throughout an
 * application life cycle.
 */
public final class CliApplication {

    public enum Platform {

        WINDOWS, MAC, LINUX, OTHERS
    }
    /**
     * Assigned in the static block below, so it is never null once the class is initialised.
     */
    private static Platform _platform = null;

    public static Platform getPlatform() {
        return _platform;
    }

    /**
     * Holds the most recently constructed application, because each constructor overwrites it.
     */
    static CliApplication _instance;

    public static CliApplication getInstance() {
        if (_instance == null) {
            throw new IllegalStateException("no application instance found");
        }

        return _instance;
    }

    static {
        // - detect platform on static init
        String osName = System.getProperty("os.name").toUpperCase();
        // Prefix match on the upper-cased os.name: "Windows 10" becomes "WINDOWS 10" and maps to
        // WINDOWS, and "Mac OS X" maps to MAC. Anything unmatched falls to OTHERS.
        if (osName.startsWith("WINDOWS")) {
            _platform = Platform.WINDOWS;
        } else if (osName.startsWith("MAC")) {
            _platform = Platform.MAC;
        } else if (osName.startsWith("LINUX")) {
            _platform = Platform.LINUX;
        } else {
            _platform = Platform.OTHERS;
        }

        // Set during class initialisation, so the logback configuration path is already in place
        // before any constructor or exec runs.
        System.setProperty("logback.configurationFile", "BOOT-INF/classes/logback.xml");
    }

    private final String _name;

    private final String _versionString;
    private final Version _parsedVersion;

    private final String _buildNumber;
    private final Date _buildTimestamp;
    private final String _buildScmBranch;

    private Cli.Builder _cliBuilder;
    private Cli _cli;

    private boolean _printHeader;

    public CliApplication(String name) {
        _instance = this;

        _name = name;

        // Loads the bundle "META-INF/<name>-app". A missing bundle or key raises
        // MissingResourceException, and non-numeric values make the Long and Integer parsing below
        // throw NumberFormatException.
        ResourceBundle resourceBundle = ResourceBundle.getBundle("META-INF/" + _name + "-app");

        _versionString = resourceBundle.getString("projectVersion");
        _buildNumber = resourceBundle.getString("projectBuildNumber");
        // The timestamp is stored as epoch milliseconds in text form.
        _buildTimestamp = new Date(Long.valueOf(resourceBundle.getString("projectBuildTimestamp")));
        _buildScmBranch = resourceBundle.getString("projectBuildScmBranch");

        // parse version string
        int majorVersion = Integer.valueOf(resourceBundle.getString("projectMajorVersion"));
        int minorVersion = Integer.valueOf(resourceBundle.getString("projectMinorVersion"));
        int incrementalVersion = Integer.valueOf(resourceBundle.getString("projectIncrementalVersion"));
        _parsedVersion = new Version(majorVersion, minorVersion, incrementalVersion);
    }

    /**
     * Used without a resource bundle, so all build metadata stays null; printHeader then uses the
     * current year.
     */
    public CliApplication(String name, Version version) {
        _instance = this;

        _name = name;

        _versionString = version.toString();
        _buildNumber = null;
        _buildTimestamp = null;
        _buildScmBranch = null;
        _parsedVersion = version;
    }

    public String getName() {
        return _name;
    }

    public String getVersionString() {
        return _versionString;
    }

    public Version getParsedVersion() {
        return _parsedVersion;
    }

    public String getBuildNumber() {
        return _buildNumber;
    }

    public Date getBuildTimestamp() {
        return _buildTimestamp;
    }

    public String getBuildScmBranch() {
        return _buildScmBranch;
    }

    public boolean isPrintHeader() {
        return _printHeader;
    }

    public void setPrintHeader(boolean printHeader) {
        _printHeader = printHeader;
    }

    /**
     * Prints only when enabled. The year comes from the build timestamp, or from today when the
     * version-only constructor left it null.
     */
    void printHeader() {
        if (_printHeader) {
            Console.out(Console.Style.BOLD,
                    "%s v%s (%s) - (c) %s ExampleSoft - Example Institute", _name,
                    _versionString,_buildNumber,new SimpleDateFormat("yyyy").format(_buildTimestamp != null ? _buildTimestamp : new Date()));
            Console.outln("\n");
        }
    }

    /**
     * Created lazily on first call, and the same builder is returned on every later call.
     */
    public Cli.Builder cliBuilder() {
        if (_cliBuilder == null) {
            _cliBuilder = Cli.builder(_name);
        }

        return _cliBuilder;
    }

    public Cli cli() {
        return _cli;
    }

    public void exec(String[] args) throws UnknownOptionException, UnknownCommandException,
            TooManyArgumentsException,
            TooFewArgumentsException, ExclusiveOptionException {
        exec(args, false);
    }

    public void exec(String[] args, boolean hideUsageOnStartup) throws UnknownOptionException, UnknownCommandException,
            TooManyArgumentsException, TooFewArgumentsException, ExclusiveOptionException {
        
        // Runs before the Cli is built. For a matching update invocation it ends the JVM, so
        // nothing below runs.
        handleApplicationUpdate(args);

        _cli = _cliBuilder.build();
        CliParser parser = new CliParser(_cli);

        // print usage if no arguments are passed
        if (!hideUsageOnStartup && (args == null || args.length == 0)) {
            _cli.printUsage();
            System.exit(0);
        }

        try {
            parser.parse(args);

            // check for global help option
            CliOption helpOpt = _cli.getOption("help");
            if (helpOpt != null && helpOpt.isSet()) {
                _cli.printUsage();
                System.exit(0);
            }

            // check for global help-all option
            CliOption helpAllOpt = _cli.getOption("help-all");
            if (helpAllOpt != null && helpAllOpt.isSet()) {
                // Hidden options are revealed first so the usage text includes them.
                _cli.showHiddenOptions();
                _cli.printUsage();
                System.exit(0);
            }

            // check for global version option
            CliOption versionOpt = _cli.getOption("version");
            if (versionOpt != null && versionOpt.isSet()) {
                _cli.printVersion();
                System.exit(0);
            }
        } finally {
            printHeader();
        }
    }
    
    /**
     * Acts only on exactly three arguments: the update token, a zip path and a target directory,
     * for example [token, "/tmp/app.zip", "/opt/app"].
     */
    private void handleApplicationUpdate(String[] args) {
        if (args == null || args.length != 3) {
            return;
        }
        
        if (!CliApplicationUpdater.CMD_HANDLE_APP_UPDATE.equals(args[0])) {
            return;
        }
        
        // A small separate Cli with two required File arguments parses args[1] and args[2],
        // reusing the normal String-to-File conversion.
        Cli cli = Cli.builder("app-updater")
                .withArgument("zip", File.class).withRequired().done()
                .withArgument("path", File.class).withRequired().done()
                .build();

        CliParser parser = new CliParser(cli);

        try {
            parser.parse(new String[] {args[1], args[2]});

            File zip = cli.getArgument("zip").getValue();
            File path = cli.getArgument("path").getValue();

            // The zip is checked for existence and then for zip format, and the target is checked
            // as a directory, all before anything is extracted.
            if (!zip.isFile()) {
                throw new CoIllegalArgumentException("'%s' is not a file", zip);
            }
            
            if (!ZipUtil.isZipFile(zip)) {
                throw new CoIllegalArgumentException("'%s' is not vaild a zip file", zip);
            }
            
            if (!path.isDirectory()) {
                throw new CoIllegalArgumentException("'%s' is not a directory", path);
            }
            
            // On success the process exits with status 0. Parse and I/O errors print the error and
            // exit with status 1.
            ZipUtil.unzip(zip, path);
            System.exit(0);
        } catch (UnknownOptionException | UnknownCommandException | TooManyArgumentsException
                | TooFewArgumentsException | ExclusiveOptionException | IOException ex) {
            Console.error(ex);
            System.exit(1);
        }
    }
}
