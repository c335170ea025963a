/*
 * Tests the Cli builder's three option forms (short and long, long only, short only) through
 * CliParser, and checks that a command built from an enum constant maps back to that constant.
 */
package at.renbetix.toolchain.lib.util.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CliOptionBuilderHelperTest {

    @Test
    void cliBuiltWithOptionsParsesThem() throws Exception {
        Cli cli = Cli.builder("prg")
                .withOption('v', "verbose").withDescription("mehr Ausgabe").done()
                .withOption("dry-run").done()
                .withOption('q').done()
                .build();
        new CliParser(cli).parse(new String[] { "--verbose", "-q" });
        assertTrue(cli.getOption("verbose").isSet());
        assertEquals('v', cli.getOption("verbose").getShortOpt());
        // An option given only as 'q' is looked up under the name "q".
        assertTrue(cli.getOption("q").isSet());
        assertFalse(cli.getOption("dry-run").isSet());
    }

    enum Cmd { DRY_RUN }

    @Test
    void commandMadeFromAnEnumMapsBackToIt() throws Exception {
        // The constant DRY_RUN yields the command "dry-run", which is what the parsed line uses.
        Cli cli = Cli.builder("prg").withCommand(Cmd.DRY_RUN).done().build();
        new CliParser(cli).parse(new String[] { "dry-run" });
        assertEquals(Cmd.DRY_RUN, cli.getCommand().map(Cmd.class));
    }
}
