package at.renbetix.toolchain.lib.applicationfwk.ui.model;

import java.util.HashMap;

import javax.swing.table.AbstractTableModel;

/**
 * Abstract class for grouping rows of table rows in groups.
 */
public abstract class GroupableTableModel extends AbstractTableModel {
    /**
     * Maps each actual row index (including groups) to the index of its group.
     */
    protected HashMap<Integer, Integer> mGroupIdxAtRow = new HashMap<Integer, Integer>();
    /**
     * Map with entries for all rows which represent a group.
     */
    protected HashMap<Integer, Boolean> mIsGroupAtRow = new HashMap<Integer, Boolean>();
    /**
     * Map for getting a row index within a group mapped on the actual row index (which includes groups).
     */
    protected HashMap<Integer, Integer> mRowIdxAtGroup = new HashMap<Integer, Integer>();
    /**
     * Number of all rows (including groups).
     */
    protected int mRowCount = 0;

    /**
     * Returns the number of groups.
     * 
     * @return number of groups
     */
    public abstract int getGroupCount();

    /**
     * Returns the object of the group identified by its index.
     * 
     * @param pGroupIdx
     *           index of group
     *           
     * @return Object for a group
     */
    public abstract Object getGroup(int pGroupIdx);

    /**
     * Returns the number of rows for a group.
     * 
     * @param pGroupIdx
     *           index of group
     *           
     * @return row count of a group
     */
    public abstract int getRowCount(int pGroupIdx);

    /**
     * Returns whether a group should be selectable.
     * 
     * @param pGroupIdx
     *           index if the group
     *           
     * @return True or False
     */
    public abstract boolean isGroupSelectable(int pGroupIdx);

    /**
     * Sets the group to selected.
     * 
     * @param pGroupIdx
     *           index of group
     *           
     * @param pIsSelected
     *           new selection status of the group
     */
    public abstract void setGroupSelected(int pGroupIdx, boolean pIsSelected);

    /**
     * Returns whether a group is selected.
     * 
     * @param pGroupIdx
     *           index of group
     *           
     * @return True if this group is selected, False otherwise
     */
    public abstract boolean isGroupSelected(int pGroupIdx);

    /**
     * Concrete model classes have to implement this method instead of {@link #getValueAt(int, int)}.
     * The given row index corresponds to the actual value within the group and doesn't contain
     * the row index of the group (in opposite to the table model).
     * 
     * @param pGroupIdx
     *           index of group
     *           
     * @param pRowIdxForGroup
     *           index of the element (row) within the group referenced by pGroupIdx
     *           
     * @param pColumnIdx
     *           column index
     *           
     * @return Object
     */
    public abstract Object getValueAt(int pGroupIdx, int pRowIdxForGroup, int pColumnIdx);

    /**
     * Concrete model classes have to implement this method instead of {@link #setValueAt(Object, int, int)}.
     * The given row index corresponds to the actual value within the group and doesn't contain
     * the row index of the group (in opposite to the table model).
     * 
     * @param pValue
     *           the new value to set
     *           
     * @param pGroupIdx
     *           index of group
     *           
     * @param pRowIdxForGroup
     *           index of the element (row) within the group referenced by pGroupIdx
     *           
     * @param pColumnIdx
     *           column index
     */
    public abstract void setValueAt(Object pValue, int pGroupIdx, int pRowIdxForGroup, int pColumnIdx);

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    @Override
    public final Object getValueAt(int pRowIdx, int pColumnIdx) {
       // Row indices outside the built layout give -1 here, e.g. before getRowCount() has run.
       int vCurrentGroupIdx = getGroupIdxAtRow(pRowIdx);

       // A header row returns the group object for every column; the column index is ignored.
       if (isRowGroup(pRowIdx))
          return getGroup(vCurrentGroupIdx);

       // Example: group 0 with 2 elements and group 1 with 1 element give rows 0=header g0,
       // 1=(g0,0), 2=(g0,1), 3=header g1, 4=(g1,0), so row 4 becomes getValueAt(1, 0, col).
       return getValueAt(vCurrentGroupIdx, getRowIdxForGroup(pRowIdx), pColumnIdx);
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
     */
    @Override
    public final void setValueAt(Object pValue, int pRowIdx, int pColumnIdx) {
       int vCurrentGroupIdx = getGroupIdxAtRow(pRowIdx);

       // Header rows cannot be edited; writes to them are silently dropped.
       if (!isRowGroup(pRowIdx))
          setValueAt(pValue, vCurrentGroupIdx, getRowIdxForGroup(pRowIdx), pColumnIdx);
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.table.TableModel#getRowCount()
     */
    @Override
    public final int getRowCount() {
       // The layout is built lazily and only while mRowCount is 0, so the maps are not filled
       // until getRowCount() has been called once. With zero groups or only empty groups nothing
       // is cached, and the layout is rebuilt on each call.
       if (mRowCount == 0) {
          int vFirstRowPerGroupIdx = 0;
          // First pass: each group takes one header row plus one row per element, and every one of
          // those rows maps to the group index.
          for (int grpIdx = 0; grpIdx < getGroupCount(); grpIdx++) {
             // insert a "row" in which the group is displayed
             mIsGroupAtRow.put(mRowCount, true);
             // unfold the group and add all elements as rows
             mRowCount += getRowCount(grpIdx) + 1;

             // connect rows from the last iteration till the current one with
             // this group
             for (int idx = vFirstRowPerGroupIdx; idx < mRowCount; idx++)
                mGroupIdxAtRow.put(idx, grpIdx);

             // The next group starts right after this group's last element row.
             vFirstRowPerGroupIdx = mRowCount;
          }

          // Second pass: for each row, store its index inside the group. The outer index advances
          // only inside the inner loop.
          for (int idx = 0; idx < mRowCount;) {
             int vCurrentGroupIdx = getGroupIdxAtRow(idx);
             // The +1 covers the header. vRowIdx - 1 maps the header to -1 and the elements to
             // 0..n-1, e.g. a group of 2 gives -1, 0, 1.
             for (int vRowIdx = 0; vRowIdx < getRowCount(vCurrentGroupIdx) + 1; vRowIdx++)
                mRowIdxAtGroup.put(idx++, vRowIdx - 1);
          }
       }

       return mRowCount;
    }

    /**
     * Checks whether the given row is showing the group (not one of its values).
     * Note: Uses the actual row (containing groups).
     * 
     * @param pRowIdx
     *           actual row index (containing groups)
     * 
     * @return True or False
     */
    public final boolean isRowGroup(int pRowIdx) {
       // Only header rows have an entry in this map, so the stored Boolean value is never read.
       return mIsGroupAtRow.containsKey(pRowIdx);
    }

    /**
     * Returns the group index for the given actual row index.
     * 
     * @param pRowIdx
     *           actual row index (containing groups)
     * 
     * @return index of group for the row
     */
    public int getGroupIdxAtRow(int pRowIdx) {
       // Returns -1 for rows that are not mapped, such as rows beyond mRowCount or rows read
       // before the layout was built.
       if (!mGroupIdxAtRow.containsKey(pRowIdx))
          return -1;
       return mGroupIdxAtRow.get(pRowIdx);
    }

    /**
     * Gets the index of the row in which the element resides within the group
     * for the given actual row index.
     * 
     * @param pActualRowIdx
     *           actual row index (containing groups)
     * 
     * @return index of row within group
     */
    public int getRowIdxForGroup(int pActualRowIdx) {
       // Returns -1 both for unmapped rows and for header rows, because headers are stored as -1.
       if (!mRowIdxAtGroup.containsKey(pActualRowIdx))
          return -1;
       return mRowIdxAtGroup.get(pActualRowIdx);
    }
}
