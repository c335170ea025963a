package at.renbetix.toolchain.lib.applicationfwk.ui.renderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renders cell values in a given color. If a reference value is given, only values
 * differing from it are highlighted (bold and colored).
 */
public class ColorTableCellRenderer extends JLabel implements TableCellRenderer
{
	private Color   mColor = null;
	private Object  mHighlightIfNotEqualTo = null;
	private Font	mPlainFont = null;
	private Font	mBoldFont = null;
	
	// ---------------------------------------------------------------------------------
    // CONSTRUCTOR																	
    // ---------------------------------------------------------------------------------
	public  ColorTableCellRenderer(Color pColor)
	{
		this(pColor, null);
	}
	
	/**
	 * The reference value is compared with equals(), so a type mismatch counts as a difference: an
	 * Integer 5 against a Long 5 is highlighted.
	 */
	public  ColorTableCellRenderer(Color pColor, Object pHighlightIfNotEqualTo)
	{
		mColor = pColor;
		mHighlightIfNotEqualTo = pHighlightIfNotEqualTo;
		// Both fonts are derived once from the label's font at construction time. A later
		// setFont() on the renderer does not change them.
		mPlainFont = getFont().deriveFont(Font.PLAIN);
		mBoldFont  = getFont().deriveFont(Font.BOLD);
		
		// A JLabel is transparent by default. Without this, the selection background set per cell
		// would not be painted.
		setOpaque(true);
	}
	
	public Component getTableCellRendererComponent(JTable pTable, Object pValue, boolean pIsSelected, boolean pHasFocus, int pRow, int pColumn)
	{
		setBackground(pIsSelected ? pTable.getSelectionBackground() : pTable.getBackground());
		
		if (pValue != null)
		{	
			if (mHighlightIfNotEqualTo != null)
			{
				if (!pValue.equals(mHighlightIfNotEqualTo)) // Value differs???
				{
					setFont(mBoldFont); 
					setForeground(mColor);
				}
				else
				{
					setFont(mPlainFont);
					setForeground(pTable.getForeground());
				}
			}
			else
			{
				setFont(mPlainFont);
				setForeground(mColor);
			}
			
			setText(String.valueOf(pValue)); // Important, if we want to 'mark' the field
		}
		else
		{
			setText(""); // an empty cell shows nothing, not the text of the cell painted before
		}
		
		// This runs even when the value is null.
		setEnabled(pTable.isEnabled()); // Mirror the enabled state of the table
		
		return this; // the same component is reused for drawing every cell
	}
	
} // End of class ColorTableCellRenderer
