package at.renbetix.toolchain.lib.applicationfwk.ui.dialog;

import at.renbetix.toolchain.lib.applicationfwk.AppUtil;
import at.renbetix.toolchain.lib.applicationfwk.ui.Window;
import at.renbetix.toolchain.lib.applicationfwk.ui.event.EventHandler;
import at.renbetix.toolchain.lib.applicationfwk.ui.layout.NaturalLayout;
import at.renbetix.toolchain.lib.applicationfwk.ui.model.GroupableTableModel;
import at.renbetix.toolchain.lib.applicationfwk.ui.model.SQLTableModel;
import at.renbetix.toolchain.lib.applicationfwk.ui.widgets.GroupableTable;
import at.renbetix.toolchain.lib.applicationfwk.ui.widgets.Layer;

import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

/**
 * A simple viewer dialog displaying a {@link javax.swing.table.TableModel TableModel} in a
 * {@link javax.swing.JTable JTable}.
 * 
 */
public final class TableViewer extends Window {
    /**
     * The model most recently set; stays null until setModel receives a non-null model.
     */
    private TableModel mModel = null;

    private JTable mTable = null;
    /**
     * Both tables exist at all times; grouped models go to this one, all others to mTable, and
     * open() shows the matching one.
     */
    private GroupableTable mGrpTable = null;

    /**
     * Preferred widths keyed by column index, applied to the visible table in open().
     */
    private HashMap<Integer, Integer> mColumWidths = null;

    private Layer mLayer = null;

    /**
     * Constructor. Creates an empty table viewer.
     * 
     * @param pParent
     *            The parent window.
     */
    public TableViewer(Window pParent) {
        this(pParent, null);
    }

    /**
     * Constructor.
     * 
     * @param pParent
     *            The parent window.
     * @param pModel
     *            The table model to display.
     */
    public TableViewer(Window pParent, TableModel pModel) {
        super(pParent, true);

        // initialize table and wrap into a scroll pane ...
        mTable = new JTable();
        mTable.setRowSelectionAllowed(false);
        mGrpTable = new GroupableTable();
        mGrpTable.setRowSelectionAllowed(false);

        // initialize model ...
        if (pModel != null) {
            // setModel may run this early because it only touches the two tables, which already
            // exist.
            setModel(pModel);
        }

        mLayer = new Layer();
        mLayer.setLayout(new NaturalLayout(1, 1, 0, 0));

        JScrollPane vScrollPane1 = new JScrollPane(mTable);
        // The viewport takes the table background so the empty area below the rows looks like part
        // of the table.
        vScrollPane1.getViewport().setBackground(UIManager.getColor("Table.background"));
        JScrollPane vScrollPane2 = new JScrollPane(mGrpTable);
        vScrollPane2.getViewport().setBackground(UIManager.getColor("Table.background"));

        // The order matters: index 0 is the plain table and index 1 the grouped one, matching
        // setSelectedIndex in open().
        mLayer.add(vScrollPane1);
        mLayer.add(vScrollPane2);

        // initialize layout ...
        NaturalLayout vLayout = new NaturalLayout(1, 2, 11, 6);
        vLayout.setRow(0, -1D);
        vLayout.setRow(1, -3D);
        setLayout(vLayout);

        // add scroll pane to this dialog ...
        add(mLayer, "0,0,C,C");

        // initialize button ...
        JButton vCloseButton = new JButton("Schließen", AppUtil.getIcon("close"));
        // The callback is resolved by its name, so renaming closeCallback requires changing this
        // string too.
        vCloseButton.addActionListener(EventHandler.registerEvent(vCloseButton, "actionPerformed", this,
                "closeCallback"));

        // add buttons to this dialog ...
        add(vCloseButton, "0,1,R,C");

        // set initial dialog size ...
        setSize(800, 600);

        // initialize column widths ...
        mColumWidths = new HashMap<Integer, Integer>();
    }

    /**
     * Sets the table model.
     * 
     * @param pModel
     *            The table model.
     */
    public void setModel(TableModel pModel) {
        // A null model is ignored and the previous model stays in place.
        if (pModel != null) {
            mModel = pModel;

            if (pModel instanceof GroupableTableModel) {
                mGrpTable.setModel(pModel);
            } else {
                mTable.setModel(pModel);
            }

            // A HEADER_ROW event tells the plain table that the structure changed, so it rebuilds
            // its columns from its model.
            mTable.tableChanged(new TableModelEvent(pModel, TableModelEvent.HEADER_ROW));
        }
    }

    /**
     * Returns the current model.
     * 
     * @return The table model.
     */
    public TableModel getModel() {
        return mModel;
    }

    /**
     * Sets the preferred width of the column specified by <code>pColIdx</code> to <code>pWidth</code>.
     * 
     * <p>
     * If <code>pColIdx</code> is greater the current number of columns in the table model, one hope
     * that in later time, a model with enough columns will be set.
     * </p>
     * 
     * @param pColIdx
     *            The column index.
     * @param pWidth
     *            The width.
     */
    public void setColumnWidth(int pColIdx, int pWidth) {
        // The index may exceed the current column count; it is only applied when open() runs.
        mColumWidths.put(pColIdx, pWidth);
    }

    /**
     * Return the width of the given column.
     * 
     * @param pColIdx
     *            The column.
     * @return The width.
     */
    public int getColumnWidth(int pColIdx) {
        // Only call this for indices that were set; for any other index, get returns null, and
        // unboxing it throws.
        return mColumWidths.get(pColIdx);
    }

    @Override
    public void open() {
        if (mModel != null) {
            // SQL models get the plain table as master and fetch their rows only when the dialog
            // opens. A fetch error is reported, but the dialog still opens.
            if (mModel instanceof SQLTableModel) {
                ((SQLTableModel) mModel).setMasterTable(mTable);

                try {
                    ((SQLTableModel) mModel).fetch();
                } catch (SQLException ex) {
                    error(this, "Fehler beim Ermitteln der Daten:", ex.getMessage());
                }
            }

            if (mModel instanceof GroupableTableModel) {
                mLayer.setSelectedIndex(1);
            } else {
                mLayer.setSelectedIndex(0);
            }

            // Each width goes to the column it was set for; an index beyond the model's columns
            // waits for a later model with enough columns.
            for (int idx : mColumWidths.keySet()) {
                if (idx >= mModel.getColumnCount()) {
                    continue;
                }
                if (mModel instanceof GroupableTableModel) {
                    mGrpTable.getColumnModel().getColumn(idx).setPreferredWidth(mColumWidths.get(idx));
                } else {
                    mTable.getColumnModel().getColumn(idx).setPreferredWidth(mColumWidths.get(idx));
                }
            }

            // Once the widths are set, only the last column absorbs resizing, so the chosen widths
            // of the other columns are kept.
            mGrpTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
            mTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        }

        super.open();
    }

    /**
     * The callback for the close button.
     * 
     * @param pEvent
     *            The action event.
     */
    @SuppressWarnings("unused")
    private void closeCallback(ActionEvent pEvent) {
        // A null event is ignored and the dialog stays open.
        if (pEvent == null) {
            return;
        }

        // close the dialog ...
        close();
    }
}
