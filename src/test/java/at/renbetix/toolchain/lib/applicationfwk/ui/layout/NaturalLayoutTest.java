/*
 * Checks how NaturalLayout divides a container into a grid of fixed, preferred-size and variable
 * columns and rows. It places components by constraint strings or in the next free cell, and
 * applies alignments. It also checks how the layout shares out or takes away space when the
 * container is larger or smaller than its contents.
 */
package at.renbetix.toolchain.lib.applicationfwk.ui.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class NaturalLayoutTest {

    /**
     * A button with a fixed preferred size, so the expected bounds depend only on that size.
     */
    private static JButton button(int w, int h) {
        JButton b = new JButton();
        b.setPreferredSize(new Dimension(w, h));
        return b;
    }

    @Test
    void placesComponentsInCellsWithFixedAndSharedSizesAndAlignments() {
        // Three columns and two rows, with a margin of 10 around the grid and a gap of 5 between
        // cells, as the width sums below use.
        NaturalLayout layout = new NaturalLayout(3, 2, 10, 5);
        layout.setColumn(0, 50);   // fest
        layout.setColumn(1, -2);   // bevorzugte Größe
        layout.setRow(0, 30);      // Zeile 1 und Spalte 2 teilen sich den Rest
        JPanel panel = new JPanel(layout);
        JButton fixed = button(20, 10);
        JButton pref = button(40, 10);
        JButton right = button(20, 10);
        JButton span = button(10, 10);
        JButton next = button(10, 10);
        // L,T keeps the preferred 20x10 size at the cell's top left corner, x=10, y=10.
        panel.add(fixed, "0,0,L,T");
        // F,F fills the cell. Column 1 starts at 10+50+5=65 and is 40 wide, taken from the
        // button's preferred width, and row 0 is 30 high.
        panel.add(pref, "1,0,F,F");
        // R,B: column 2 ends at 110+180=290, giving x=270, and row 0 ends at 10+30=40, giving
        // y=30.
        panel.add(right, "2,0,R,B");
        // Spans columns 0 to 1 in row 1 and fills the area, so its width is 50+5+40=95.
        panel.add(span, "0,1,1,1,F,F");
        panel.add(next); // nächste freie Zelle: 2,1
        panel.setSize(300, 200);
        panel.doLayout();

        assertEquals(new Rectangle(10, 10, 20, 10), fixed.getBounds());
        assertEquals(new Rectangle(65, 10, 40, 30), pref.getBounds());
        // Spalte 2: 300 - 2*10 - 2*5 - 50 - 40 = 180 breit, ab x = 110
        assertEquals(new Rectangle(270, 30, 20, 10), right.getBounds());
        // Zeile 1: 200 - 2*10 - 5 - 30 = 145 hoch, ab y = 45
        assertEquals(new Rectangle(10, 45, 95, 145), span.getBounds());
        assertEquals(new Rectangle(110, 45, 180, 145), next.getBounds());

        // The preferred size adds up the margins, the gaps and each track's size. Column 2 and row
        // 1 contribute their largest component, 20 wide and 10 high.
        assertEquals(new Dimension(10 + 50 + 5 + 40 + 5 + 20 + 10, 10 + 30 + 5 + 10 + 10), layout.preferredLayoutSize(panel));
    }

    @Test
    void spreadsTheSpaceLeftOverAllWhenNoneIsVariable() {
        // The single row is set with a double, 20.0. The button is still expected to cover all 100
        // by 80, because the leftover space is spread when nothing is variable.
        NaturalLayout layout = new NaturalLayout(1, 1);
        layout.setMargin(0);
        layout.setRow(0, 20.0);
        JPanel panel = new JPanel(layout);
        JButton b = button(10, 10);
        panel.add(b);
        panel.setSize(100, 80);
        panel.doLayout();
        assertEquals(new Rectangle(0, 0, 100, 80), b.getBounds());
    }

    @Test
    void withoutRoomVariableRowsGetTheirMinimumAndWhatTheyLack() {
        // One column and three rows without margin or gap. The preferred heights total 1070, but
        // only 300 is available.
        NaturalLayout layout = new NaturalLayout(1, 3, 0, 0);
        JPanel panel = new JPanel(layout);
        JButton status = button(10, 40);
        status.setMinimumSize(new Dimension(10, 40));
        JButton preview = button(10, 1000);
        preview.setMinimumSize(new Dimension(10, 20));
        JButton buttons = button(10, 30);
        buttons.setMinimumSize(new Dimension(10, 30));
        panel.add(status);
        panel.add(preview);
        panel.add(buttons);
        panel.setSize(100, 300);
        // The minimums total 40+20+30=90, so 210 is left over. Only the preview row lacks height
        // above its minimum, so it gets 20+210=230, and the button row starts at 40+230=270.
        panel.doLayout();
        assertEquals(40, status.getHeight());
        assertEquals(230, preview.getHeight());
        assertEquals(new Rectangle(0, 270, 100, 30), buttons.getBounds());
    }

    @Test
    void withoutRoomForTheMinimumSizesTheContentStillFits() {
        NaturalLayout layout = new NaturalLayout(2, 2, 0, 0);
        JPanel panel = new JPanel(layout);
        JButton label = button(20, 10);
        label.setMinimumSize(new Dimension(20, 10));
        // getMinimumSize returning null must be tolerated; the column then simply takes whatever
        // width remains.
        JButton reason = new JButton() {
            @Override
            public Dimension getMinimumSize() {
                return null; // wie ein Window ohne gesetzte Mindestgröße
            }
        };
        reason.setPreferredSize(new Dimension(400, 10));
        JButton close = button(40, 10);
        panel.add(label);
        panel.add(reason);
        panel.add(close, "1,1,R,C");
        // At 220 wide, column 0 keeps its minimum of 20 and column 1 gets the remaining 200,
        // although its content prefers 400. Each row is 10 high.
        panel.setSize(220, 20);
        panel.doLayout();
        assertEquals(new Rectangle(0, 0, 20, 10), label.getBounds()); // die kleine Spalte behält ihre Mindestgröße
        assertEquals(new Rectangle(20, 0, 200, 10), reason.getBounds());
        // R,C in column 1, which runs from 20 to 220, gives x=220-40=180. C in the 10-high row 1
        // leaves y=10.
        assertEquals(new Rectangle(180, 10, 40, 10), close.getBounds());
    }
}
