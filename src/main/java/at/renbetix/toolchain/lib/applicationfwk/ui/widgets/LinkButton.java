/*
 * Renders a Swing button as a hyperlink: no border, margin, fill or opaque background, a hand
 * cursor, and underlined HTML text whose colour follows the enabled state.
 */
package at.renbetix.toolchain.lib.applicationfwk.ui.widgets;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Insets;

import javax.swing.JButton;

/** simulates a LinkButton */
public class LinkButton extends JButton {

    /**
     * Shared by all instances; setEnabled switches between these two colours.
     */
    protected static Color enabledForgroundColor = new Color (0x5b,  0x77, 0xae);
    protected static Color disabledForgroundColor = Color.LIGHT_GRAY;

    protected String mActionCommand = null;

    public LinkButton() {
        this(null);
    }

    public LinkButton(String pText) {
        super(pText);

        setBorderPainted(false);
        setMargin(new Insets(0,0,0,0));
        setOpaque(false);
        setContentAreaFilled(false);

        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        setForeground(enabledForgroundColor);
    }

    public void setText(String pText) {
        // A null text leaves the label as it is.
        if (pText != null) {
            // Wrapping in HTML is what underlines the label, so getText returns the markup rather
            // than pText.
            super.setText("<html><body><u>" + pText + "</u></body></html>");
        }
    }

    public void setEnabled(boolean pEnable) {
        super.setEnabled(pEnable);
        if (pEnable) {
            setForeground(enabledForgroundColor);
        }
        else {
            setForeground(disabledForgroundColor);
        }
    }

    public void setActionCommand(String pActionCommand) {
        mActionCommand = pActionCommand;
    }

    public String getActionCommand() {
        return mActionCommand;
    }
}
