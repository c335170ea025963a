/*
 * Checks that CommandlineParser accepts input without options that are not required, both after a
 * subcommand and on a parser with no commands that is given an empty argument array.
 */
package renbetix.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class CommandlineParserTest {

    @Test
    void runsWithoutArgumentsWhereNoneIsRequired() {
        CommandlineParser vParser = new CommandlineParser("prog");
        vParser.addCommand("status", "zeigt den Status");
        vParser.addCommand("log", "zeigt das Log").addOption("-n", true, false, "Zeilen");
        vParser.parse(new String[] { "status" });
        assertEquals("status", vParser.getCommand().getName());
        // Parsing "log" alone must not fail for the missing -n, and -n must then read as unset.
        vParser.parse(new String[] { "log" });
        assertFalse(vParser.getCommand().isSet("-n"));

        CommandlineParser vOptional = new CommandlineParser("prog").addOption("-v", false, false, "ausführlich");
        // An empty array must also parse, and -v stays unset.
        vOptional.parse(new String[0]);
        assertFalse(vOptional.isSet("-v"));
    }
}
