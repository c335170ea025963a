package at.renbetix.toolchain.lib.applicationfwk.ui.renderer;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * A simple renderer that shows a button with a fixed text in every cell it renders.
 */
public class ButtonTableCellRenderer extends JButton implements TableCellRenderer
{
	// ---------------------------------------------------------------------------------
    // CONSTRUCTOR																	
    // ---------------------------------------------------------------------------------
	public ButtonTableCellRenderer(String pText)
	{
		setText(pText);
	}
		
	/**
	 * Value, selection and focus are all ignored, so every cell this renderer serves shows the
	 * same text with the same look.
	 */
	@Override
	public Component getTableCellRendererComponent(JTable pTable, Object pValue, boolean pIsSelected, boolean pHasFocus, int pRow, int pColumn)
	{	
		return this; // the text is set once in the constructor
	}


} // End of class ButtonTableCellRenderer
