/*
 * Tree delegate that fills selected rows across the full clip width in the
 * Tree.selectionBackground color. On every paint it also strips the border from the component
 * holding the tree's viewport. Both paintRow and paintExpandControl do the fill for selected rows,
 * so the highlight stays behind the expand control whichever method runs first.
 */
package renbetix.macfwk.laf;

import com.apple.laf.AquaTreeUI;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.ComponentUI;
import javax.swing.tree.TreePath;

public class PolishedMetalTreeUI extends AquaTreeUI {

	/**
	 * A single empty border is shared by every tree's enclosing pane.
	 */
	private static final Border mBorder = BorderFactory.createEmptyBorder();
	
	public static ComponentUI createUI(JComponent pComponent) {
		return new PolishedMetalTreeUI();
	}
	
    @Override
    protected void paintRow(Graphics pGraphics, Rectangle pClipBounds, Insets pInsets, Rectangle pBounds, TreePath pPath,
            				int pRow, boolean pIsExpanded, boolean pHasBeenExpanded, boolean pIsLeaf) 
    {
    	// The tree field is the JTree inherited from the Basic tree delegate that AquaTreeUI
    	// extends.
    	if (tree.isRowSelected(pRow)) {
    		pGraphics.setColor(UIManager.getColor("Tree.selectionBackground"));
    		// The fill spans the clip area across the row. It covers any expand control
    		// already drawn for this row, so the control is painted again on top before the cell.
    		pGraphics.fillRect(pClipBounds.x, pBounds.y, pClipBounds.width, pBounds.height);
    		// This dispatches to the override below, which fills the same rectangle again before
    		// the superclass draws the control.
    		paintExpandControl(pGraphics, pClipBounds, pInsets, pBounds, 
    						   pPath, pRow, pIsExpanded, 
    						   pHasBeenExpanded, pIsLeaf);
    	}
    	// The superclass paints the cell renderer last, so it appears on top of the fill.
    	super.paintRow(pGraphics, pClipBounds, pInsets, pBounds, pPath, 
    				   pRow, pIsExpanded, pHasBeenExpanded, pIsLeaf);
    }
    
    @Override
    protected void paintExpandControl(Graphics pGraphics, Rectangle pClipBounds, Insets pInsets, Rectangle pBounds,
            						  TreePath pPath, int pRow, boolean pIsExpanded, boolean pHasBeenExpanded, boolean pIsLeaf)
    {
    	if (tree.isRowSelected(pRow)) {
    		pGraphics.setColor(UIManager.getColor("Tree.selectionBackground"));
    		pGraphics.fillRect(pClipBounds.x, pBounds.y, pClipBounds.width, pBounds.height);
    	}
    	super.paintExpandControl(pGraphics, pClipBounds, pInsets, pBounds, 
       			   				 pPath, pRow, pIsExpanded, 
       			   				 pHasBeenExpanded, pIsLeaf);
    }
    	
	@Override
    public void paint(Graphics pGraphics, JComponent pComponent) 
	{
		// The viewport's parent, normally a JScrollPane, is cast to JComponent and given the empty
		// border; this runs on every paint, not only once.
		if ((pComponent.getParent() instanceof JViewport)) {
			((JComponent)pComponent.getParent().getParent()).setBorder(mBorder);
		}
    	super.paint(pGraphics, pComponent);
	}
}
