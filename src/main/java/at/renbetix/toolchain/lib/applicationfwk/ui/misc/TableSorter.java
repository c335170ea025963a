package at.renbetix.toolchain.lib.applicationfwk.ui.misc;

import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Table model that shows the rows of its model sorted by one column. View rows map to model rows
 * through getModelRowIndex; unsorted, the order is the model's own. The model's events are passed
 * on; after rows are inserted or deleted the current sort order is applied again, changed values
 * stay in their rows until the next sort, and new columns end the sorting.
 */
public class TableSorter<M extends TableModel> extends AbstractTableModel implements TableModelListener {

    private static final long serialVersionUID = 1L;

    private M mModel = null;
    private Integer[] mIndexes = new Integer[0];
    private int mSortColumn = -1;
    private boolean mAscending = true;

    public TableSorter() {
    }

    public void setModel(M pModel) {
        if (mModel != null) {
            mModel.removeTableModelListener(this);
        }
        mModel = pModel;
        if (mModel != null) {
            mModel.addTableModelListener(this);
        }
        mSortColumn = -1;
        reindex();
        fireTableStructureChanged();
    }

    public M getModel() {
        return mModel;
    }

    /**
     * @return the model row shown in the given view row
     */
    public int getModelRowIndex(int pViewRow) {
        return mIndexes[pViewRow];
    }

    /**
     * @return the view row that shows the given model row, or -1
     */
    public int getViewRowIndex(int pModelRow) {
        return Arrays.asList(mIndexes).indexOf(pModelRow);
    }

    public void sortByColumn(int pModelColumn, boolean pAscending) {
        mSortColumn = pModelColumn;
        mAscending = pAscending;
        reindex();
        fireTableDataChanged();
    }

    /** Baut die Abbildung Ansichtszeile -> Modellzeile neu auf und sortiert sie. */
    private void reindex() {
        int vRows = (mModel == null) ? 0 : mModel.getRowCount();
        mIndexes = new Integer[vRows];
        for (int idx = 0; idx < vRows; idx++) {
            mIndexes[idx] = idx;
        }
        if (mSortColumn >= 0 && mSortColumn < mModel.getColumnCount()) {
            // Zahlenspalten (Number als Spaltenklasse) nach ihrem Wert, auch wenn die Werte Text sind
            boolean vNumbers = Number.class.isAssignableFrom(mModel.getColumnClass(mSortColumn));
            Comparator<Integer> vComparator = (a, b) -> compare(value(a, vNumbers), value(b, vNumbers));
            // stabile Sortierung: gleiche Werte behalten die Reihenfolge des Modells
            Arrays.sort(mIndexes, mAscending ? vComparator : vComparator.reversed());
        }
    }

    /** Wert der Modellzeile in der Sortierspalte; in Zahlenspalten als Double (Dezimalkomma erlaubt), null ohne Zahl */
    private Object value(int pRow, boolean pNumber) {
        Object vValue = mModel.getValueAt(pRow, mSortColumn);
        if (!pNumber || vValue == null) {
            return vValue;
        }
        try {
            return Double.valueOf(vValue.toString().trim().replace(',', '.'));
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return (a == null) ? ((b == null) ? 0 : -1) : 1;
        }
        if (a instanceof Comparable && a.getClass().isInstance(b)) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    @Override
    public void tableChanged(TableModelEvent pEvent) {
        int vFirst = pEvent.getFirstRow();
        if (vFirst == TableModelEvent.HEADER_ROW) {
            // neue Spalten: die Sortierung der alten gilt nicht mehr
            mSortColumn = -1;
            reindex();
            fireTableStructureChanged();
        } else if (pEvent.getType() == TableModelEvent.UPDATE && mIndexes.length == mModel.getRowCount()) {
            // geänderte Werte bleiben an ihrer Stelle, bis neu sortiert wird
            if (vFirst == pEvent.getLastRow()) {
                int vView = getViewRowIndex(vFirst);
                if (vView >= 0) {
                    fireTableChanged(new TableModelEvent(this, vView, vView, pEvent.getColumn()));
                }
            } else {
                fireTableDataChanged();
            }
        } else {
            reindex();
            fireTableDataChanged();
        }
    }

    @Override
    public int getRowCount() {
        return mIndexes.length;
    }

    @Override
    public int getColumnCount() {
        return (mModel == null) ? 0 : mModel.getColumnCount();
    }

    @Override
    public String getColumnName(int pColumn) {
        return mModel.getColumnName(pColumn);
    }

    @Override
    public Class<?> getColumnClass(int pColumn) {
        return mModel.getColumnClass(pColumn);
    }

    @Override
    public boolean isCellEditable(int pRow, int pColumn) {
        return mModel.isCellEditable(getModelRowIndex(pRow), pColumn);
    }

    @Override
    public Object getValueAt(int pRow, int pColumn) {
        return mModel.getValueAt(getModelRowIndex(pRow), pColumn);
    }

    @Override
    public void setValueAt(Object pValue, int pRow, int pColumn) {
        mModel.setValueAt(pValue, getModelRowIndex(pRow), pColumn);
    }
}
