/*
 * Tests CliApplication end to end: one command tree is built, and exec parses argument arrays into
 * options, commands, subcommands and typed arguments. Wrong command lines must raise specific
 * exceptions, and usage and version text is captured through Console. Each case builds a fresh
 * application with app(), because parse results stay on its Cli. Console output goes to a buffer
 * and is restored after every test.
 */
package at.renbetix.toolchain.lib.util.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.renbetix.toolchain.lib.util.Console;
import at.renbetix.toolchain.lib.util.Version;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CliApplicationTest {

    /**
     * Collects everything printed through Console; it is shared by all app() calls within one test
     * and reset wherever a test compares output.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /** The example's META-INF/coinst-app properties lie on the build's class path. */
    private CliApplication app() {
        Console.setOut(new PrintStream(out, true));
        CliApplication app = new CliApplication("coinst");
        // Declares a global -q/--quiet and an install command. install has option -l/--log with a
        // required file, a required File zip and an optional Integer count. A log command has
        // subcommand show with an optional file, which matches the usage text checked below.
        app.cliBuilder()
                .withOption('q', "quiet").done()
                .withCommand("install")
                    .withOption('l', "log").withArgument("file").withRequired().done().done()
                    .withArgument("zip", File.class).withRequired().done()
                    .withArgument("count", Integer.class).done()
                    .done()
                .withCommand("log").withSubCommand("show").withArgument("file").done().done().done();
        return app;
    }

    /**
     * Varargs shorthand so that each command line reads as a list.
     */
    private static String[] args(String... args) {
        return args;
    }

    @AfterEach
    void restoreOut() {
        // Console is static, so without this step later tests would keep writing into this test's
        // buffer.
        Console.setOut(System.out);
    }

    @Test
    void execParsesOptionsCommandsSubCommandsAndTypedArguments() throws Exception {
        CliApplication app = app();
        app.exec(args("-q", "install", "-l", "x.log", "a.zip", "3"));
        CliCommand install = app.cli().getCommand();
        assertTrue(app.cli().getOption("quiet").isSet());
        assertEquals("install", install.getName());
        assertEquals("x.log", install.getOption("log").getArgument("file").getValue());
        assertEquals(new File("a.zip"), install.getArgument("zip").getValue());
        // count arrives as the text "3" and is read back as an Integer.
        assertEquals(3, install.getArgument("count").<Integer>getValue());

        app = app();
        app.exec(args("log", "show", "f.log"));
        CliSubCommand show = app.cli().getCommand().getSubCommand();
        assertEquals("show", show.getName());
        assertEquals("f.log", show.getArgument("file").getValue());
        // A fresh app() shows that quiet is not carried over from the first parse.
        assertFalse(app.cli().getOption("quiet").isSet());

        // a top-level command name below a command is an argument
        app = app();
        app.exec(args("install", "log"));
        assertEquals(new File("log"), app.cli().getCommand().getArgument("zip").getValue());

        // a required argument's default gives way to the value given
        for (String[] given : new String[][] { args("wait", "7"), args("wait") }) {
            app = app();
            // The wait command is added to the builder after app() has returned; withRequired(5)
            // gives sec a default.
            app.cliBuilder().withCommand("wait").withArgument("sec", Integer.class).withRequired(5).done().done();
            app.exec(given);
            // With "7" given the value is 7; with the argument left out, exec does not fail and
            // sec falls back to 5.
            assertEquals(given.length == 2 ? 7 : 5, app.cli().getCommand().getArgument("sec").<Integer>getValue());
        }
    }

    @Test
    void execRejectsWrongCommandLines() throws Exception {
        assertEquals("coinst: unknown option 'x'\nTry 'coinst --help' for more information.",
                assertThrows(UnknownOptionException.class, () -> app().exec(args("-x"))).getMessage());
        assertThrows(UnknownCommandException.class, () -> app().exec(args("remove")));
        assertThrows(TooManyArgumentsException.class, () -> app().exec(args("install", "a.zip", "1", "b")));
        assertThrows(TooFewArgumentsException.class, () -> app().exec(args("install")));
        // Calling log without its show subcommand counts as too few arguments.
        assertThrows(TooFewArgumentsException.class, () -> app().exec(args("log")));
        // --version is not declared in app() yet is recognized, and it cannot be combined with -q.
        assertThrows(ExclusiveOptionException.class, () -> app().exec(args("--version", "-q")));

        CliApplication app = app();
        // exec accepts "drei" for the Integer count; the conversion, and its failure, happens only
        // in getValue.
        app.exec(args("install", "a.zip", "drei"));
        CliArgument count = app.cli().getCommand().getArgument("count");
        assertThrows(IllegalArgumentValueException.class, () -> count.getValue());
    }

    @Test
    void appWithoutBuildInfoPrintsItsHeader() throws Exception {
        Console.setOut(new PrintStream(out, true));
        CliApplication app = new CliApplication("tool", new Version(1, 2, 3));
        app.cliBuilder().withOption('q', "quiet").done();
        app.setPrintHeader(true);
        app.exec(args("-q"));
        // With the header switched on, output starts with the name and the version passed to the
        // constructor; the assertion message shows the whole output on failure.
        assertTrue(out.toString().startsWith("tool v1.2.3 "), out.toString());
    }

    @Test
    void olderTwinParserSplitsBundledShortOptions() throws Exception {
        // A separate Cli from package at.renbetix.tools.lib.util.cli, whose parser must split the
        // bundled "-av" into -a and -v.
        at.renbetix.tools.lib.util.cli.Cli cli = at.renbetix.tools.lib.util.cli.Cli.builder("alt")
                .withOption('a', "all").done().withOption('v', "verbose").done().build();
        new at.renbetix.tools.lib.util.cli.CliParser(cli).parse(args("-av"));
        assertTrue(cli.getOption("all").isSet() && cli.getOption("verbose").isSet());
    }

    @Test
    void helpAndVersionComeFromTheCliAndTheAppProperties() {
        CliApplication app = app();
        Cli cli = app.cliBuilder().build();
        cli.printUsage();
        String usage = out.toString();
        assertTrue(usage.startsWith("usage: coinst [options] <command> [<arguments>]\n"), usage);
        // The help option appears in the usage although app() never declares it.
        assertTrue(usage.contains("[-h|--help]") && usage.contains("install <zip> [<count>]"), usage);
        assertTrue(usage.contains("[-l|--log] <file>") && usage.contains("show [<file>]"), usage);
        // --help-all stays hidden until showHiddenOptions is called.
        assertFalse(usage.contains("--help-all"));

        out.reset();
        cli.showHiddenOptions();
        cli.printUsage();
        assertTrue(out.toString().contains("[--help-all]"));

        out.reset();
        cli.printVersion();
        // The version line joins the version and "(1)" from the application's properties, and
        // getParsedVersion yields the same number as a Version.
        assertEquals("1.0.0 (1)\n", out.toString());
        assertEquals(new Version(1, 0, 0), app.getParsedVersion());

        // without an application the Cli prints nothing
        CliApplication._instance = null;
        out.reset();
        cli.printUsage();
        cli.printVersion();
        assertEquals("", out.toString());
    }
}
