/*
 * A label for group headers that draws white text on the tree selection colour and fills its own
 * background, so the colour shows even though a JLabel is not opaque by default.
 */
package at.renbetix.toolchain.lib.applicationfwk.ui.widgets;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.UIManager;

/**
 * A label for group headers ...
 */
public class GroupLabel extends JLabel 
{
	// =================================================================================
    // CONSTRUCTION PHASE
    // =================================================================================
	public GroupLabel()
	{
		this(null, null);
	}
	
	public GroupLabel(String pText)
	{
		this(pText, null);
	}

	public GroupLabel(Icon pIcon)
	{
		this(null, pIcon);
	}
	
	public GroupLabel(String pText, Icon pIcon)
	{
		setText(pText);
		setIcon(pIcon);
		setForeground(Color.WHITE);
		setBackground(UIManager.getColor("Tree.selectionBackground"));
	}
	
	// =================================================================================
    // EVENT HANDLERS
    // =================================================================================
	public void paint(Graphics pGraphics)
	{
		// When disabled the fill is light gray, whatever background was set.
		if (isEnabled())	pGraphics.setColor(getBackground());
		else				pGraphics.setColor(Color.LIGHT_GRAY);
		
		pGraphics.fillRect(0, 0, getWidth(), getHeight());

		// The label is painted after the fill so its text and icon lie on top of it.
		super.paint(pGraphics);
	}
	
} // End of class GroupLabel
