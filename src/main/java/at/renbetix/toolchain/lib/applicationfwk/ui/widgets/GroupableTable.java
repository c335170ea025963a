/*
 * A JTable in which group rows, as reported by GroupableTableModel, span every column and carry a
 * check box that toggles the group's selection, a row of clickable actions, or plain text. The
 * table and its UI delegate share the work: getCellRect widens group rows to full width,
 * columnAtPoint maps clicks in them to column 0, and both columnAtPoint and the UI's paintCell
 * install the editor and renderer fitting the row into column 0 right before use. Column 0's
 * editor and renderer are therefore shared state that every paint and hit test overwrites. Actions
 * are added with addActionToGroupHeader and run through EventHandler when their label is clicked.
 */
package at.renbetix.toolchain.lib.applicationfwk.ui.widgets;

import at.renbetix.toolchain.lib.applicationfwk.ui.event.EventHandler;
import at.renbetix.toolchain.lib.applicationfwk.ui.layout.NaturalLayout;
import at.renbetix.toolchain.lib.applicationfwk.ui.model.GroupableTableModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class GroupableTable extends JTable 
{
	/**
	 * Editor for selectable group rows; each call for its component flips the group's selection in
	 * the model, so starting an edit on the row is what toggles the group.
	 */
	static class GroupableBooleanEditor extends DefaultCellEditor
	{
		private int mGroupIdx = 0;
		
		public GroupableBooleanEditor(int pGroupIdx)
		{
			super(new JCheckBox());
			mGroupIdx = pGroupIdx;
		}
		
		public Component getTableCellEditorComponent(JTable pTable, Object pValue, boolean pIsSelected, int pRowIdx, int pColumnIdx)
		{
			getComponent().setBackground(pIsSelected ? GROUP_HEADER_COLOR_SEL : GROUP_HEADER_COLOR);
			getComponent().setForeground(pIsSelected ? GROUP_HEADER_TEXT_COLOR_SEL : GROUP_HEADER_TEXT_COLOR);
			if (pValue != null) ((JCheckBox)getComponent()).setText(pValue.toString());
			
			GroupableTableModel vModel = (GroupableTableModel)pTable.getModel();
			// The check box shows the new state, not the cell value: a selected group becomes
			// unselected and vice versa.
			boolean vIsSelected = vModel.isGroupSelected(mGroupIdx);
	 
			((JCheckBox)getComponent()).setSelected(!vIsSelected);
			vModel.setGroupSelected(mGroupIdx, !vIsSelected);
	 
			return getComponent();
		}
	}
	
	/**
	 * Renderer for group rows that are neither selectable nor have actions: text only, in group
	 * header colours.
	 */
	static class GroupableTextRenderer extends JLabel implements TableCellRenderer
	{
		public Component getTableCellRendererComponent(JTable pTable, Object pValue, boolean pIsSelected, boolean pHasFocus, int pRowIdx, int pColumnIdx)
		{
			setOpaque(true);
			setBackground(pIsSelected ? GROUP_HEADER_COLOR_SEL : GROUP_HEADER_COLOR);
			setForeground(pIsSelected ? GROUP_HEADER_TEXT_COLOR_SEL : GROUP_HEADER_TEXT_COLOR);
			if (pValue != null) setText(pValue.toString());

			return this;
		}
	}
	
	/**
	 * Renderer for selectable group rows; the tick comes from the model's group selection, not
	 * from the cell value.
	 */
	static class GroupableBooleanRender extends JCheckBox implements TableCellRenderer
	{
		private int mGroupIdx = 0;
		
		public GroupableBooleanRender(int pGroupIdx)
		{
			mGroupIdx = pGroupIdx;
		}
		
		public Component getTableCellRendererComponent(JTable pTable, Object pValue, boolean pIsSelected, boolean pHasFocus, int pRowIdx, int pColumnIdx)
		{
			setOpaque(true);
			setBackground(pIsSelected ? GROUP_HEADER_COLOR_SEL : GROUP_HEADER_COLOR);
			setForeground(pIsSelected ? GROUP_HEADER_TEXT_COLOR_SEL : GROUP_HEADER_TEXT_COLOR);
			if (pValue != null) setText(pValue.toString());

			GroupableTableModel vModel = (GroupableTableModel)pTable.getModel();
			setSelected(vModel.isGroupSelected(mGroupIdx));
			
			return this;
		}
	}
	
	/**
	 * Clickable label for one group action; the name "action" is what isCellEditable uses to tell
	 * action labels from the text label.
	 */
	static class ActionLabel extends JLabel
	{
		private GroupAction  mAction = null;
		
		public ActionLabel(GroupAction pAction)
		{
			setText(pAction.getText());
			setIcon(pAction.getIcon());
			setName("action");
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			
			mAction = pAction;
		}
		
		public GroupAction getGroupAction()
		{
			return mAction;
		}
		
	} // End of class ActionLabel
	
	/**
	 * One shared panel serves as renderer and editor of action group rows; it never really edits,
	 * it only detects clicks on action labels.
	 */
	static class GroupableActionRenderer extends JPanel implements TableCellRenderer, TableCellEditor
	{
		private JLabel mTextLabel = null;
		
		public GroupableActionRenderer()
		{
			mTextLabel = new JLabel();

			// First column holds the group text, the remaining ones the actions
			NaturalLayout vLayout = new NaturalLayout(11, 1, 0, 6);
			vLayout.setColumn(0, -1.0);
			for (int idx = 1; idx < vLayout.getNumColumns(); idx++)
				vLayout.setColumn(idx, -3.0);

			setLayout(vLayout);
		}
		
		public Component getTableCellRendererComponent(JTable pTable, Object pValue, boolean pIsSelected, boolean pHasFocus, int pRowIdx, int pColumnIdx)
		{
			setBackground(pIsSelected ? GROUP_HEADER_COLOR_SEL : GROUP_HEADER_COLOR);
			mTextLabel.setForeground(pIsSelected ? GROUP_HEADER_TEXT_COLOR_SEL : GROUP_HEADER_TEXT_COLOR);
			
			if (pValue != null)
				mTextLabel.setText(pValue.toString());
	
			// Now, add the actions ...
			GroupableTable vTable = (GroupableTable)pTable;
			// Children are added only on the first render, so every action must be registered
			// before any group row is painted; actions added later do not appear.
			if (getComponentCount() == 0)
			{
				add(mTextLabel, "0,0,F,C");
				
				for (GroupAction vAction : vTable.mGroupActionList)
					add(new ActionLabel(vAction));
			}
			
			return this;
		}
		
		public Component getTableCellEditorComponent(JTable pTable, Object pValue, boolean pIsSelected, int pRow, int pColumn)
		{		
			return null;
		}
		
		public boolean isCellEditable(EventObject pEvent)
		{
			// Only single mouse clicks are examined; no event ever starts editing.
			if (pEvent instanceof MouseEvent)	
			{
				MouseEvent vEvent = (MouseEvent)pEvent;
				if (vEvent.getClickCount() == 1)
				{
					GroupableTable vTable  = (GroupableTable)pEvent.getSource();
					// The group row's column 0 value is what the action callback receives.
					Object		   vValue  = vTable.getValueAt(vTable.rowAtPoint(vEvent.getPoint()), 0);
					int            x = vEvent.getX();
					// Only x comes from the click; y is fixed at half the row height, so the
					// vertical test passes for any label at least that tall. Label bounds are
					// those from the panel's last render across the full row.
					int			   y = (vTable.getRowHeight() / 2);
					
					// Compute whether an action (click) has taken place 
					for (Component c : getComponents())
					{
						if (c.getName() != null && c.getName().equals("action"))
						{
							// Example: a label at x 120 with width 40 is hit for click x from 120
							// to 160, both ends included.
							if ((x >= c.getX()) 				&& 
								(x <= c.getX() + c.getWidth()) 	&&
								(y >= 0) 						&&
								(y <= c.getHeight())				)
							{
								((ActionLabel)c).getGroupAction().executeCallback(vValue);
								// Editing is stopped and false returned even after a hit, so the
								// cell never stays in edit mode; the callback is the click's only
								// effect.
								vTable.editingStopped(new ChangeEvent(vTable));
								return false;
							}
						}
					}
				}
			}
			
			return false;
		}

		public Object 	getCellEditorValue() 		{ return null; }
		public boolean	shouldSelectCell(EventObject pEvent)			{ return false; }
		public boolean	stopCellEditing() 											{ return true;  }
		public void 	cancelCellEditing() 										{ /*NOOP*/      }
		public void 	addCellEditorListener(CellEditorListener l) 				{ /*NOOP*/		}
		public void 	removeCellEditorListener(CellEditorListener l) 				{ /*NOOP*/      }
	
	} // End of class GroupableActionRenderer
	
	/**
	 * UI delegate that paints row by row so a group row can be drawn as one cell over all columns.
	 */
	static class GroupableTableUI extends BasicTableUI
	{
	 	public void paint(Graphics pGraphics, JComponent pComponent) 
	 	{
	 		Rectangle rect = pGraphics.getClipBounds();
	   
	 		int vFirstRow = table.rowAtPoint(new Point(0, rect.y));
	 		int vLastRow  = table.rowAtPoint(new Point(0, rect.y + rect.height));
	   
	 		// rowAtPoint gives -1 when the clip reaches below the last row; painting then runs to
	 		// the last row.
	 		if (vLastRow  < 0) 
	   			vLastRow = table.getRowCount() - 1;
	   
	 		for (int idx = vFirstRow; idx <= vLastRow; idx++)
	 			paintRow(idx, pGraphics);

	 		// The renderers painted are released again, since group rows get new ones on each paint.
	 		rendererPane.removeAll();
	 	}
	 	
	 	private void paintRow(int pRow, Graphics pGraphics)
	 	{
	 		Rectangle rect = pGraphics.getClipBounds();

	 		for (int idx = 0; idx < table.getColumnCount(); idx++)
	 		{
	 			Rectangle vCellRect = table.getCellRect(pRow, idx, true);
	 			if (vCellRect.intersects(rect)) 
	 			{
	     			GroupableTableModel vModel = (GroupableTableModel)table.getModel();

	     			// Group rows are always painted as column 0 with the full-width rectangle from
	     			// getCellRect.
	     			int vColSpan = vModel.isRowGroup(pRow) ? 0 : idx;

	     			paintCell(pRow, vColSpan, pGraphics, vCellRect);
	     			// After a group row's single cell the index jumps to the end, so its other
	     			// columns are not painted; e.g. with 4 columns idx becomes 0 + 3, and the
	     			// loop's ++ ends it.
	     			idx += vModel.isRowGroup(pRow) ? table.getColumnCount() - 1 : 0;
	 			 }
	 		 }
	 	 }

	 	private void paintCell(int row, int column, Graphics g, Rectangle area)
	 	{
	 		GroupableTableModel vModel = (GroupableTableModel)table.getModel();

	 		// Column 0's editor and renderer are reset here for the row about to be painted,
	 		// before getCellRenderer is called below; selectable groups get new editor and
	 		// renderer objects on each paint.
	 		if (vModel.isRowGroup(row) && column == 0)
	 		{
	 			int vGroupIdx = vModel.getGroupIdxAtRow(row);

	 			if (vModel.isGroupSelectable(vGroupIdx)) 
	 			{
	     			table.getColumnModel().getColumn(0).setCellEditor(new GroupableBooleanEditor(vGroupIdx));
	     			table.getColumnModel().getColumn(0).setCellRenderer(new GroupableBooleanRender(vGroupIdx));
	 			} 
	 			else 
	 			{
	 				if (((GroupableTable)table).mGroupActionList != null)
	 				{
	 					table.getColumnModel().getColumn(0).setCellEditor(((GroupableTable)table).mDefaultGroupCellRenderer);
	 					table.getColumnModel().getColumn(0).setCellRenderer(((GroupableTable)table).mDefaultGroupCellRenderer);
	 				}
	 				else
	 				{
	 					table.getColumnModel().getColumn(0).setCellEditor(null);
	 					table.getColumnModel().getColumn(0).setCellRenderer(new GroupableTextRenderer());
	 				}
	 			}
	 		} 
	 		else 
	 		{
	 			// Normal rows get the column class defaults back in column 0, undoing what a group
	 			// row installed, and are indented by 20 pixels.
	 			if (column == 0) 
	 			{
	     			table.getColumnModel().getColumn(0).setCellEditor(table.getDefaultEditor(table.getColumnClass(column)));
	     			table.getColumnModel().getColumn(0).setCellRenderer(table.getDefaultRenderer(table.getColumnClass(column)));
	     			area.x += 20;
	     			area.width -= 20;
	 			}

	 			Color c = g.getColor();
	 			g.setColor(table.getGridColor());
	 			// A grid box is drawn round each normal cell by hand, since this paint replaces
	 			// BasicTableUI's own painting, grid included.
	 			g.drawRect(area.x-1, area.y, area.width, area.height);
	 			g.setColor(c);

	 			int verticalMargin   = table.getRowMargin();
	 			int horizontalMargin = table.getColumnModel().getColumnMargin();
	 			// The cell is then shrunk by the margins, e.g. a row margin of 1 and column margin
	 			// of 2 turn a 100x16 area into 98x15 at x+1, y+0.
	 			area.setBounds(area.x + horizontalMargin / 2, area.y + verticalMargin / 2, area.width - horizontalMargin, area.height - verticalMargin);
	 		}

	 		if (table.isEditing() && table.getEditingRow() == row && table.getEditingColumn() == column) 
	 		{
	 			Component component = table.getEditorComponent();
	 			component.setBounds(area);
	 			component.validate();
	 		} 
	 		else 
	 		{
	 			TableCellRenderer renderer = table.getCellRenderer(row, column);
	 			Component component = table.prepareRenderer(renderer, row, column);
	 			// Renderers not yet in the renderer pane are added to it for painting; paint()
	 			// removes them all again at the end.
	 			if (component.getParent() == null) 
	     			rendererPane.add(component);
	     		rendererPane.paintComponent(g, component, table, area.x, area.y, area.width, area.height, true);
	 		}
	 	}

	} // End of class GroupableTableUI
	
	
	/**
	 * Selected and unselected group headers use the same colours, so selection does not change how
	 * a group row looks.
	 */
	protected static final Color GROUP_HEADER_COLOR          = UIManager.getColor("Tree.selectionBackground"); // Java standard
	protected static final Color GROUP_HEADER_COLOR_SEL      = GROUP_HEADER_COLOR;
	protected static final Color GROUP_HEADER_TEXT_COLOR     = Color.WHITE; 
	protected static final Color GROUP_HEADER_TEXT_COLOR_SEL = GROUP_HEADER_TEXT_COLOR;
	
	/**
	 * One action shown on group headers: text or icon, plus the owner and method name handed to
	 * EventHandler.invokeMethod when it is clicked.
	 */
	private class GroupAction
	{
		private String 	mText 	= null;
		private Icon   	mIcon 	= null;
		
		private Object 	mCallbackOwner  = null;
		private String 	mCallbackMethod = null;
		
		public GroupAction(String pText, Icon pIcon, Object pOwner, String pMethod)
		{
			mText			= pText;
			mIcon			= pIcon;
			mCallbackOwner  = pOwner;
			mCallbackMethod = pMethod;
		}
		
		public String getText() { return mText; }
		public Icon   getIcon() { return mIcon; }
		
		public void executeCallback(Object... pParameters)
		{
			EventHandler.invokeMethod(mCallbackOwner, mCallbackMethod, pParameters);
		}
		
	} // End of class GroupAction
	
	/**
	 * Null until the first action is added; paintCell and columnAtPoint use the action renderer
	 * only once it is non-null.
	 */
	protected List<GroupAction> 		 mGroupActionList 		   = null;
	protected GroupableActionRenderer	 mDefaultGroupCellRenderer = null;

	// =================================================================================
    // CONSTRUCTION PHASE
    // =================================================================================
	public GroupableTable()
	{
		this(null);
	}
	
	public GroupableTable(GroupableTableModel pModel)
	{
		super(pModel);
		setUI(new GroupableTableUI());

		mDefaultGroupCellRenderer = new GroupableActionRenderer(); // Create once and share for all group rows
	}
	
	// =================================================================================
    // PUBLIC FUNCTIONS
    // =================================================================================
	public Rectangle getCellRect(int pRow, int pColumn, boolean pIncludeSpacing)
	{
		// For a group row the rectangle of column 0 is widened by every other column's width, e.g.
		// columns 100, 50 and 80 wide give a group row 230 wide with spacing included; normal rows
		// keep the plain cell rectangle.
		GroupableTableModel vModel   = (GroupableTableModel)getModel();
		int					vColSpan = vModel.isRowGroup(pRow) ? 0 : pColumn;
		Rectangle           rect     = super.getCellRect(pRow, vColSpan, pIncludeSpacing);

		if (vModel.isRowGroup(pRow)) 
		{
			for (int idx = 1; idx < getColumnCount(); idx++)   
				rect.width += getColumnModel().getColumn(vColSpan+idx).getWidth();
		}

		return rect;
	}
	
	/**
	 * Group rows span all columns, so any point in them reports column 0.
	 * Also installs the editor and renderer matching the row in column 0.
	 */
	public int columnAtPoint(Point pPoint) 
	{
		int vColumn = super.columnAtPoint(pPoint);
		if (vColumn < 0) 
			return vColumn;

		int				   vRow   = super.rowAtPoint(pPoint);
		GroupableTableModel vModel = (GroupableTableModel)getModel();

		// A group row reports column 0 wherever it is hit, so its editor is installed for every column.
		if (vColumn == 0 || vModel.isRowGroup(vRow)) 
		{
			if (vModel.isRowGroup(vRow)) 
			{
				int vGroupIdx = vModel.getGroupIdxAtRow(vRow);

				if (vModel.isGroupSelectable(vGroupIdx)) 
				{
					// Installing here matters because mouse handling resolves the clicked cell
					// through columnAtPoint before editing starts, so column 0 matches the clicked
					// row even if painting last set it up for another row.
					getColumnModel().getColumn(0).setCellEditor(new GroupableBooleanEditor(vGroupIdx));
					getColumnModel().getColumn(0).setCellRenderer(new GroupableBooleanRender(vGroupIdx));
				} 
				else if (mGroupActionList != null)
				{
					getColumnModel().getColumn(0).setCellEditor(mDefaultGroupCellRenderer);
					getColumnModel().getColumn(0).setCellRenderer(mDefaultGroupCellRenderer);
				}
	     	} 
			else 
			{
			  	getColumnModel().getColumn(0).setCellEditor(getDefaultEditor(getColumnClass(0)));
			  	getColumnModel().getColumn(0).setCellRenderer(getDefaultRenderer(getColumnClass(0)));
			}
		 }
		
		return vModel.isRowGroup(vRow) ? 0 : vColumn;
	}
	
	public void addActionToGroupHeader(String pText, Object pCallbackOwner, String pCallbackMethod)
	{
		// The list is made on first use; the eleventh action throws, so either overload allows at
		// most ten.
		if (mGroupActionList == null)
			mGroupActionList = new ArrayList<GroupAction>();
		if (mGroupActionList.size() == 10)
			throw new RuntimeException("Maximum number of actions = 10."); // Unlikely to happen, but anyway
		
		mGroupActionList.add(new GroupAction(pText, null, pCallbackOwner, pCallbackMethod));
	}
	
	public void addActionToGroupHeader(Icon pIcon, Object pCallbackOwner, String pCallbackMethod)
	{
		if (mGroupActionList == null)
			mGroupActionList = new ArrayList<GroupAction>();
		if (mGroupActionList.size() == 10)
			throw new RuntimeException("Maximum number of actions = 10."); // Unlikely to happen, but anyway
		
		mGroupActionList.add(new GroupAction(null, pIcon, pCallbackOwner, pCallbackMethod));
	}
	

} // End of class GroupableTable
