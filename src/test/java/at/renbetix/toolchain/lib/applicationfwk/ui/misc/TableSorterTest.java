/*
 * Checks TableSorter, a table model placed over another model that presents its rows in sorted
 * order. It covers sorting both ways, mapping view rows to model rows and back, writing values
 * through to the model, following rows inserted into or removed from the model, and comparing
 * number columns by value.
 */
package at.renbetix.toolchain.lib.applicationfwk.ui.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

class TableSorterTest {

    /**
     * Concatenates column 0 in view order, so "bca" means the rows b, c, a.
     */
    private static String column(TableSorter<?> sorter) {
        StringBuilder sb = new StringBuilder();
        for (int row = 0; row < sorter.getRowCount(); row++) {
            sb.append(sorter.getValueAt(row, 0));
        }
        return sb.toString();
    }

    @Test
    void sortsBothWaysAndMapsRowsAfterInsertAndDelete() {
        DefaultTableModel model = new DefaultTableModel(new Object[][] { { "b" }, { "c" }, { "a" } }, new Object[] { "x" });
        TableSorter<DefaultTableModel> sorter = new TableSorter<>();
        sorter.setModel(model);
        assertEquals("bca", column(sorter));

        sorter.sortByColumn(0, true);
        assertEquals("abc", column(sorter));
        // View row 0 shows "a", which is model row 2.
        assertEquals(2, sorter.getModelRowIndex(0));
        sorter.sortByColumn(0, false);
        assertEquals("cba", column(sorter));

        sorter.setValueAt("z", 2, 0); // Ansichtszeile 2 ist Modellzeile 2 ("a")
        assertEquals("z", model.getValueAt(2, 0));

        // The model is now d, b, c, z. The descending view becomes z, d, c, b, with z at model row
        // 3.
        model.insertRow(0, new Object[] { "d" });
        assertEquals("zdcb", column(sorter));
        assertEquals(3, sorter.getModelRowIndex(0));

        // Removes model row 3, the "z" row. The rest stay descending as d, c, b, with d now at
        // model row 0.
        model.removeRow(3);
        assertEquals("dcb", column(sorter));
        assertEquals(0, sorter.getModelRowIndex(0));
    }

    @Test
    void sortsNumberColumnsByValue() {
        // Strings in a Double-typed column. "7,5" sorts before "12", which a plain text comparison
        // would not do, and the empty cell, model row 2, comes first.
        DefaultTableModel model = new DefaultTableModel(new Object[][] { { "30" }, { "7,5" }, { "" }, { "12" } }, new Object[] { "n" }) {
            @Override
            public Class<?> getColumnClass(int column) {
                return Double.class;
            }
        };
        TableSorter<DefaultTableModel> sorter = new TableSorter<>();
        sorter.setModel(model);
        sorter.sortByColumn(0, true);
        assertEquals("7,51230", column(sorter));
        assertEquals(2, sorter.getModelRowIndex(0));
    }

    @Test
    void keepsChangedRowsInPlaceAndEndsTheSortingOnNewColumns() {
        DefaultTableModel model = new DefaultTableModel(new Object[][] { { "b" }, { "a" } }, new Object[] { "x" });
        TableSorter<DefaultTableModel> sorter = new TableSorter<>();
        sorter.setModel(model);
        sorter.sortByColumn(0, true);
        // Model row 1, "a", is shown first after the ascending sort.
        assertEquals(0, sorter.getViewRowIndex(1));

        // Changing "a" to "c" and firing a data change leaves the rows where they were, c then b,
        // instead of sorting them again.
        model.setValueAt("c", 1, 0);
        model.fireTableDataChanged();
        assertEquals("cb", column(sorter));

        // A structure change ends the sorting, so the rows show in model order, b then c.
        model.fireTableStructureChanged();
        assertEquals("bc", column(sorter));
    }
}
