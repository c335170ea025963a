/*
 * Checks that LogOutputStream writes printed text into a JTextPane's styled document, colours each
 * line by its prefix, and leaves the caret at the end.
 */
package at.renbetix.toolchain.lib.applicationfwk.ui.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;

import javax.swing.JTextPane;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.jupiter.api.Test;

class LogOutputStreamTest {

    @Test
    void printedLinesLandInTheTextPaneColouredByTheirPrefix() throws Exception {
        JTextPane vPane = new JTextPane();
        LogOutputStream vOut = new LogOutputStream(vPane);
        vOut.println("[ERROR] kaputt");
        vOut.println("Warning: knapp");
        // print adds no line separator, so separators appear only between the three lines.
        vOut.print("normal");

        StyledDocument vDoc = vPane.getStyledDocument();
        String vText = vDoc.getText(0, vDoc.getLength());
        assertEquals(String.join(System.lineSeparator(), "[ERROR] kaputt", "Warning: knapp", "normal"), vText);
        // Offset 1 lies inside the "[ERROR]" line. The other two checks read the style at a word
        // inside the "Warning:" line and inside the unprefixed line.
        assertEquals(Color.red, StyleConstants.getForeground(vDoc.getCharacterElement(1).getAttributes()));
        assertEquals(new Color(247, 150, 70), StyleConstants.getForeground(vDoc.getCharacterElement(vText.indexOf("knapp")).getAttributes()));
        assertEquals(Color.black, StyleConstants.getForeground(vDoc.getCharacterElement(vText.indexOf("normal")).getAttributes()));
        // After writing, the caret is expected at the document length.
        assertEquals(vDoc.getLength(), vPane.getCaretPosition());
    }
}
