package at.renbetix.toolchain.lib.applicationfwk.ui.widgets;

import at.renbetix.toolchain.lib.applicationfwk.ui.misc.TableSorter;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * A sortable table view. The table view makes use of a special header render
 * that has a paint method advanced in such a way the an icon or triangle can be rendered inside
 * the header to indicate the current sort order. The header renderer is {@link SortableTableHeaderRenderer}.
 */
public class SortableTable<TModel extends TableModel> extends JTable
{
    /**
     * One header action: its hit rectangle relative to the header cell, its listener and its icon.
     */
    class ActionStruct
    {
        public Rectangle rect = null;
        public ActionListener listener = null;
        public Icon icon = null;
    }

    /** The reference to the model object. */
    protected TModel mModel = null;

    /** The reference to the sorter instance. */
    protected TableSorter<TModel> mSorter = null;

    /** The map which holds the actions to be placed in the header. For every action a specific callback method can be defined. */
    protected Map<Integer, ArrayList<ActionStruct>> mActionMap = null;

    /** A further map of header actions per column. */
    protected Map<Integer, ArrayList<ActionStruct>> mClone = null;

    /**
     * Static, so the ascending/descending toggle is shared by every table and every column; 0
     * means the next sorting click sorts ascending.
     */
    private static int mClickState = 0;

    /**
     * -1 means no column is excluded; only one column can be excluded, and a later call replaces
     * it.
     */
    private int 		mDisableSortingForCol = -1;

    private MouseListener mMouseListener = null;

    private MouseMotionListener mMotionListener = null;

    public SortableTable()
    {
    	// With a null model there is no sorter and no model listener until setTableModel is
    	// called.
    	this(null);
    }


    /**
     * The constructor of this class. This method also inspects the model in order to register
     * mouse event listeners to the header object. When the user clicks the header the sorter
     * assigned to the model object does the resorting job and the underlying records are sorted
     * accordingly.
     * @param pModel The model that contains all the data too be displayed by this view.
     */
    public SortableTable(TModel pModel)
    {
        mActionMap = new HashMap<Integer, ArrayList<ActionStruct>>();
        if ( pModel != null)
        {
	        setTableModel(pModel);
	        // Registered only on the model given here; a model set later through setTableModel
	        // gets no such listener.
	        pModel.addTableModelListener(new TableModelListener()
	        {
	            @Override
	            public void tableChanged(TableModelEvent e)
	            {
	                // A header-structure change drops every action icon; any other event only
	                // reinstalls the header listeners.
	                if ( e.getType() == TableModelEvent.UPDATE && e.getFirstRow() == TableModelEvent.HEADER_ROW)
	                {
	                    mActionMap.clear();
	                }
	                // Old listeners are removed first so a click is not handled twice.
	                getTableHeader().removeMouseListener(mMouseListener);
	                getTableHeader().removeMouseMotionListener(mMotionListener);
	                addMouseListenerToHeaderInTable();
	            }
	        });
        }
    }



    /**
     * The JTable model becomes the sorter that wraps pModel; mModel keeps the unwrapped model.
     */
    public void setTableModel(TModel pModel)
    {
    	mModel = pModel;
        mSorter = new TableSorter<TModel>();
        mSorter.setModel(pModel);
        super.setModel(mSorter);
        if ( getTableHeader() != null)
        {
            // Listeners of an earlier model are removed first so a click is not handled twice.
            getTableHeader().removeMouseListener(mMouseListener);
            getTableHeader().removeMouseMotionListener(mMotionListener);
            addMouseListenerToHeaderInTable();
        }    	
    }

    /**
     * Method adds a column id to indicate that for this specific column header the sorting (ordering) 
     * of the displayed items by clicking on the header shall be disabled.
     * @param pColIdx index of the column for which the sorting shall be disabled.
     */
    public void disableSortingForColumn(int pColIdx)
    {
    	mDisableSortingForCol = pColIdx;
    }
    
    /**
     * Method is used to add an action icon to the table header. The given listener is called back
     * when the user clicks on the icon.
     * @param pColIdx Index of the column to be referenced.
     * @param pIcon The icon to be rendered in the header.
     * @param pListener The handler to the action event.
     */
    public void addActionToHeader(int pColIdx, Icon pIcon, ActionListener pListener)
    {
        // The column's header renderer must be a SortableTableHeaderRenderer or null; with null
        // the action is silently dropped.
        SortableTableHeaderRenderer vRenderer = (SortableTableHeaderRenderer)
                getTableHeader().getColumnModel().getColumn(pColIdx).getHeaderRenderer();
        if (vRenderer != null)
        {
            ArrayList<ActionStruct> vActionList = null;
            if (mActionMap.containsKey(pColIdx) == true)
            {
                vActionList = mActionMap.get(pColIdx);
            }
            else
            {
                vActionList = new ArrayList<ActionStruct>();
            }
            ActionStruct s = new ActionStruct();
            // The rectangle is relative to the header cell's origin.
            s.rect = vRenderer.addActionIcon(pIcon);
            s.listener = pListener;
            s.icon = pIcon;
            vActionList.add(s);
            mActionMap.put(pColIdx, vActionList);
        }
    }



    protected void addMouseListenerToHeaderInTable()
    {
        final SortableTable tableView = this;
        for (int idx = 0; idx < getColumnModel().getColumnCount(); idx++)
        {
            // Only columns without a renderer get a new one, so renderers already holding action
            // icons survive a reinstall.
            if (getColumnModel().getColumn(idx).getHeaderRenderer() == null)
            {
                getColumnModel().getColumn(idx).setHeaderRenderer(new SortableTableHeaderRenderer());
            }
        }
        mMouseListener = new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                TableColumnModel columnModel = getColumnModel();
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                // Actions and sorting are keyed by model column, so they follow columns that were
                // moved.
                int column = tableView.convertColumnIndexToModel(viewColumn);
                boolean actionPerformed = false;
                // Single clicks only; -1 means the click fell past the last column.
                if (e.getClickCount() == 1 && column != -1)
                {
                    if (mActionMap.containsKey(column) == true)
                    {
                        // Perform an action now.
                        ArrayList<ActionStruct> vActionList = mActionMap.get(column);
                        for (int idx = 0; idx < vActionList.size(); idx++)
                        {
                            ActionStruct vAction = vActionList.get(idx);
                            Rectangle vIconCoords = vAction.rect;
                            // Row -1 gives the x and width of the column where it is shown, with
                            // y 0. For example, a column starting at x=120 and an icon rect
                            // (5,0,16,16) give a hit box from 125 to 140.
                            Rectangle vCellRect = getCellRect(-1, viewColumn, false);
                            Rectangle vPosition = new Rectangle(vCellRect.x + vIconCoords.x,
                                    vCellRect.y + vIconCoords.y, vIconCoords.width,
                                    vIconCoords.height);
                            if (vPosition.contains(e.getPoint()) == true)
                            {
                                // The event id is column times icon index, e.g. column 2, second
                                // icon gives 2; the command is always "X".
                                vAction.listener.actionPerformed(new ActionEvent(getTableHeader(), column * idx, "X"));
                                actionPerformed = true;
                            }
                        }
                        // A hit on an icon suppresses sorting for this click.
                        if (actionPerformed == true)
                        {
                            return;
                        }
                    }
                    if ( column == mDisableSortingForCol)
                    {
                    	return;
                    }
                    boolean ascending = false;
                    if (mClickState == 0)
                    {
                        ascending = true;
                        mClickState = 1;
                    }
                    else
                    {
                        ascending = false;
                        mClickState = 0;
                    }
                    mSorter.sortByColumn(column, ascending);
                    // All triangles are cleared so only the sorted column shows one.
                    for (int idx = 0; idx < getColumnCount(); idx++)
                    {
                        SortableTableHeaderRenderer vRenderer = (SortableTableHeaderRenderer)
                                getColumnModel().getColumn(idx).getHeaderRenderer();
                        if (vRenderer != null)
                        {
                            vRenderer.setDirection(-1);
                        }
                    }
                    SortableTableHeaderRenderer vRenderer = (SortableTableHeaderRenderer)
                            getColumnModel().getColumn(viewColumn).getHeaderRenderer();
                    if (vRenderer != null)
                    {
                        // The toggled state is used as direction: an ascending click leaves 1 and
                        // draws DOWN; a descending click leaves 0 and draws UP.
                        vRenderer.setDirection(mClickState);
                    }
                }
            }
        };
        JTableHeader th = tableView.getTableHeader();
        th.addMouseListener(mMouseListener);
        mMotionListener = new MouseMotionAdapter()
        {
            @Override
            public void mouseMoved(MouseEvent pEvent)
            {
                // columnModel is the JTable field.
                int viewColumn = columnModel.getColumnIndexAtX(pEvent.getX());
                int column = tableView.convertColumnIndexToModel(viewColumn);
                if (mActionMap.containsKey(column) == true)
                {
                    // Show a hand cursor while hovering over an action icon.
                    ArrayList<ActionStruct> vActionList = mActionMap.get(column);
                    for (int idx = 0; idx < vActionList.size(); idx++)
                    {
                        ActionStruct vAction = vActionList.get(idx);
                        Rectangle vIconCoords = vAction.rect;
                        Rectangle vCellRect = getCellRect(-1, viewColumn, false);
                        Rectangle vPosition = new Rectangle(vCellRect.x + vIconCoords.x,
                                vCellRect.y + vIconCoords.y, vIconCoords.width,
                                vIconCoords.height);
                        // The hand cursor is shown only over an icon; columns without actions
                        // leave the cursor unchanged.
                        if (vPosition.contains(pEvent.getPoint()) == true)
                        {
                            getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                            return;
                        }
                        getTableHeader().setCursor(Cursor.getDefaultCursor());
                    }
                }
            }
        };
        th.addMouseMotionListener(mMotionListener);
    }



    @Override
    public boolean getScrollableTracksViewportWidth()
    {
        // Fills the viewport only while auto resize is on and the viewport is wider than the
        // table's preferred width; otherwise the width stays and horizontal scrolling is possible.
        if (autoResizeMode != AUTO_RESIZE_OFF)
        {
            if (getParent() instanceof JViewport)
            {
                JViewport parent = (JViewport) getParent();
                return( parent.getWidth() > getPreferredSize().width);
            }
        }
        return(false);
    }



    /*
     * (non-Javadoc)
     * @see javax.swing.JTable#getPreferredSize()
     */
    @Override
    public Dimension getPreferredSize()
    {
        if (getParent() instanceof JViewport)
        {
            // When the viewport is narrower than the preferred width, the minimum size is reported
            // instead.
            if (((JViewport) getParent()).getWidth() < super.getPreferredSize().getSize().width)
            {
                return(getMinimumSize());
            }
        }
        return(super.getPreferredSize());
    }

}
