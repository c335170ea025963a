package at.renbetix.toolchain.lib.applicationfwk.ui.model;

import at.renbetix.toolchain.lib.applicationfwk.ui.Window;
import at.renbetix.toolchain.lib.applicationfwk.ui.widgets.ProgressIndicator;
import at.renbetix.toolchain.lib.util.Console;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * The class SQLTableModel is a table model for fetching data from a database.
 * Use setSQL to set up the SQL statements and setColumnNames to define the names
 * of the columns. If you need additional configuration or rendering then use setMasterTable.
 * <p>
 * The results of the SQL statements are stored in a vector representation so you have
 * got full random access. Also use setDetailModel if you have got some master/detail
 * relationship. Also use setMasterTable if you have got a JTable which should display
 * the data of this model. For automatic update on master/detail change add a "WHERE id=:<em>parameter</em>"
 * to the SQL statement of the detail model where <em>parameter</em> is the string
 * which has got to be set in Master/Detail relationship: setDetailModel(SQLTableModel,tableKey,parameter)
 * is the way to go. Note also that the SQL statement has to select the item defined
 * in "param" as first column!
 */
public class SQLTableModel extends AbstractTableModel {
   /**
    * Connection instance.
    */
   protected Connection mConnection = null;

   /**
    * SQL statement for query.
    */
   protected String mSQL = null;
   
   /**
    * SQL statement with the named parameter replaced by a bind placeholder
    * (including the WHERE clause) that is going to get executed.
    */
   protected String mParamSQL = null;

   /**
    * Value bound to the placeholder of {@link #mParamSQL}.
    */
   private Object mParamValue = null;

   /**
    * Count of columns in the fetched result set.
    */
   protected int mColumnCount = 0;

   /**
    * Column names.
    */
   protected String[] mColumnNames = null;
   
   /**
    * Data of table model.
    */
   protected Vector mTableData = null;

   /**
    * Table if data should be written to a JTable component.
    */
   protected JTable mMasterTable = null;

   /**
    * Detail model which gets updated on master change.
    */
   protected SQLTableModel mDetailModel = null;

   /**
    * Flag indicating the first run of fetch method.
    */
   protected boolean mIsFirstRun = true;

   /**
    * Stores flags whether a column cell is editable or not.
    */
   protected Hashtable mEditableCells = null;

   /**
    * Stores sizes for a column. Key is the column index and value is
    * an {@link java.lang.Integer} object.
    */
   protected HashMap<Integer, Integer> mColumnSize = null;
   
   /**
    * Stores renderers for a column. Key is the column index and value is
    * an {@link javax.swing.table.TableCellRenderer} object.
    */
   protected HashMap<Integer, TableCellRenderer> mColumnRenderer = null;

   /**
    * Stores the value classes per column.
    */
   protected HashMap<Integer, Class> mColumnClass = null;
   
   /**
    * Parent window of the progress indicator shown while loading the detail data.
    */
   protected Window mProgressIndicatorParent = null;
   
   /**
    * Name of the column key in the master table.
    */
   protected String mMasterKey = null;
   
   /**
    * Name of the parameter in the detail model which has to be updated on
    * master change.
    */
   protected String mDetailParameter = null;
   
   /**
    * Creates an empty SQLTableModel instance.
    */
   public SQLTableModel() {
      // All constructors delegate to the three-argument one, so the collections created there are
      // never null.
      this(null);
   }

   /**
    * Creates an SQLTableModel with connection instance set.
    * 
    * @param pConnection
    *           java.sql.Connection instance.
    */
   public SQLTableModel(Connection pConnection) {
      this(pConnection, null);
   }

   /**
    * Creates an SQLTableModel with connection and SQL statement instance set.
    * 
    * @param pConnection
    *           java.sql.Connection instance.
    * 
    * @param pSQLStatement
    *           SQL query for filling the model.
    */
   public SQLTableModel(Connection pConnection, String pSQLStatement) {
      mConnection = pConnection;
      setSQL(pSQLStatement);
      mTableData = new Vector();

      mEditableCells = new Hashtable<Integer, Boolean>();
      mColumnSize = new HashMap<Integer, Integer>();
      mColumnRenderer = new HashMap<Integer, TableCellRenderer>();
      mColumnClass = new HashMap<Integer, Class>();
   }

   /**
    * Sets the connection instance.
    * 
    * @param pConnection
    *           java.sql.Connection instance.
    */
   public void setConnection(Connection pConnection) {
      mConnection = pConnection;
   }

   /**
    * Returns the connection instance.
    * 
    * @return Connection
    */
   public Connection getConnection() {
      return mConnection;
   }

   /**
    * Sets the SQL statement for filling the model.
    * 
    * @param pSQLStatement
    *           SQL statement.
    */
   public void setSQL(String pSQLStatement) {
      mSQL = pSQLStatement;
      // A parameter bound to the earlier text no longer applies.
      mParamSQL = null;
   }

   /**
    * Returns the SQL statement of the model.
    * 
    * @return SQL statement for querying the database.
    */
   public String getSQL() {
      return mSQL;
   }
   
   /**
    * Binds a new value to a WHERE-clause parameter in the SQL statement.
    * 
    * @param pParameter
    *           name of the parameter which has to get replaced
    *           
    * @param pValue
    *           new value
    */
   public void setNamedParameter(String pParameter, Object pValue) throws SQLException {
      // indexOf matches the text literally, while replaceFirst treats ":" + pParameter as a
      // regular expression. The name is also matched as a prefix, so "id" also matches ":idx".
      if (mSQL.indexOf(":" + pParameter) == -1)
         throw new SQLException("Parameter " + pParameter + " not found.");

      // The text is always derived from mSQL, so repeated calls rebind rather than accumulate.
      // Example: "... WHERE id=:pid" with "pid" becomes "... WHERE id=?". Only the first
      // occurrence is replaced, so the parameter may appear only once.
      mParamSQL = mSQL.replaceFirst(":" + pParameter, "?");
      mParamValue = pValue;
   }

   /**
    * Sets names for columns. Use this if you want to use a specific
    * column header naming.
    * 
    * @param pColumnNames
    *           array of strings.
    */
   public void setColumnNames(String[] pColumnNames) {
      mColumnNames = pColumnNames;
   }

   /**
    * Sets the master table where the model is bound to.
    * 
    * @param pTable
    *           JTable instance where values get copied to.
    */
   public void setMasterTable(JTable pTable) {
      mMasterTable = pTable;
   }
   
   /**
    * Sets the master table where the model is bound to. Using this 
    * method uses the progressbar parent as parent window object 
    * for the progressbar window.
    * 
    * @param pTable
    *           JTable instance where values get copied to.
    *           
    * @param pProgressParent
    *           window which acts as parent object for progressbar window.
    */
   public void setMasterTable(JTable pTable, Window pProgressParent) {
      mMasterTable = pTable;
      mProgressIndicatorParent = pProgressParent;
   }

   /**
    * Returns the instance of the table which uses this model.
    * 
    * @return JTable
    */
   public JTable getMasterTable() {
      return mMasterTable;
   }

   /**
    * Sets a detail model which forces an update on detail model. Use parameter "param"
    * in your SQL statement to make your master and detail tables to 'communicate'. On change
    * in master this value is set and on request also the detail is updated.
    * 
    * @param pDetailModel
    *           object of {@link SQLTableModel} class for the detail.
    * 
    * @param pMasterKey
    *           name of the key column in the master table.
    * 
    * @param pDetailParameter
    *           name of the parameter which value depends on the changes in master.
    */
   public void setDetailModel(SQLTableModel pDetailModel, String pMasterKey, String pDetailParameter) {
      mDetailModel = pDetailModel;
      mMasterKey = pMasterKey;
      mDetailParameter = pDetailParameter;
   }

   /**
    * Fills this SQLTableModel object with data. For storing those into a table component as well
    * refer to the setMasterTable method. Also use setColumnNames to meet your needs and setSQL to
    * define the query.
    */
   public void fetch() throws SQLException {
      // Old rows are dropped before the query runs, so a failing query leaves the model empty.
      mTableData.clear();

      // SQL statement is prepared with a scrollable, read-only result set
      PreparedStatement vStmt = mConnection.prepareStatement(
            mParamSQL == null ? mSQL : mParamSQL,
            ResultSet.TYPE_SCROLL_INSENSITIVE,
            ResultSet.CONCUR_READ_ONLY);
      try {
         // The single bind placeholder is always parameter 1.
         if (mParamSQL != null)
            vStmt.setObject(1, mParamValue);
         ResultSet vResultSet = vStmt.executeQuery();
         ResultSetMetaData vMetaData = vResultSet.getMetaData();
      
         // mColumnCount comes from the query, while getColumnCount() comes from mColumnNames.
         // Without column names set, the table shows no columns even though rows are loaded.
         mColumnCount = vMetaData.getColumnCount();

         while (vResultSet.next()) {
            Object[] vCurrentRow = new Object[mColumnCount];
            for (int idx = 0; idx < mColumnCount; idx++)
               vCurrentRow[idx] = vResultSet.getObject(idx + 1);
            mTableData.add(vCurrentRow);
         }

         vResultSet.close();
      } finally {
         // closing the statement also closes its result set, on errors as well.
         vStmt.close();
      }

      // On the first fetch with a master table set, bind this model to it and
      // configure the columns and the master/detail listeners.
      if (mMasterTable != null && mIsFirstRun) {
         // Set only when a master table exists, so fetching before setMasterTable() still allows a
         // later setup. The setup runs once per model.
         mIsFirstRun = false;

         // Binding the model lets the table build its columns from getColumnCount(), so
         // setColumnNames() must be called before the first fetch with a master table.
         mMasterTable.setModel(this);
         
         // first set the column size
         Enumeration<TableColumn> cols = mMasterTable.getColumnModel().getColumns();
         int colIdx = 0;
         while (cols.hasMoreElements()) {
            TableColumn col = cols.nextElement();            
            // Sizes are keyed by column position at setup time. Columns without a size get the
            // whole table's preferred width.
            if (mColumnSize.containsKey(colIdx)) 
               col.setPreferredWidth(mColumnSize.get(colIdx));
            else
               col.setPreferredWidth(mMasterTable.getPreferredSize().width);
            colIdx++;
         }

         // Each renderer index must be below the table's column count, or getColumn() fails.
         // Renderers added after the first fetch are never applied.
         for (int vColIdx : mColumnRenderer.keySet())
            mMasterTable.getColumnModel().getColumn(vColIdx).setCellRenderer(mColumnRenderer.get(vColIdx));

         if (mDetailModel != null) {
            // Listeners are added only once and only when a detail model existed at the first
            // fetch. Setting a detail model later has no effect on an already-set-up table.
            mMasterTable.addMouseListener(new MouseAdapter() {
               public void mouseClicked(MouseEvent pEvent) {
                  updateDetail();
               };
            });

            mMasterTable.addKeyListener(new KeyAdapter() {
               public void keyReleased(KeyEvent pEvent) {
                  // Only the up and down arrow keys trigger a refresh. Other selection changes,
                  // such as paging keys, do not. On release the table has already moved the
                  // selection, so the key of the new row is read.
                  if (pEvent.getKeyCode() == KeyEvent.VK_UP || pEvent.getKeyCode() == KeyEvent.VK_DOWN)
                     updateDetail();
               };
            });

            // Added before the fireTableChanged below, so the first fetch already loads the
            // detail, and every later fetch of the master refreshes it again.
            addTableModelListener(new TableModelListener() {
               public void tableChanged(TableModelEvent pEvent) {
                  updateDetail();
               }
            });
         }
      }

      fireTableChanged(new TableModelEvent(this));
   }

   /**
    * Defines that a cell of a given column is editable.
    * 
    * @param pColumn
    *           column index.
    * 
    * @param pEditable
    *           True if editable, otherwise False.
    */
   public void setEditable(int pColumn, boolean pEditable) {
      // Editability is per column; the row is never considered.
      mEditableCells.put(new Integer(pColumn), pEditable);
   }

   /**
    * Defines the preferred pixel size for the given column.
    * 
    * @param pColumn
    *           index of the column.
    * 
    * @param pSize
    *           size in pixel.
    */
   public void setColumnSize(int pColumn, int pSize) {
      mColumnSize.put(pColumn, pSize);
   }
   
   /**
    * Returns the size of the column in pixel.
    * 
    * @param pColumn
    *           index of the column.
    *           
    * @return Size in pixel.
    */
   public int getColumnSize(int pColumn) {
      // The size must have been set for this column; otherwise unboxing the missing value throws a
      // NullPointerException.
      return mColumnSize.get(pColumn);
   }

   /**
    * Sets the cell renderer for the given column.
    * 
    * @param pColumn
    *           column index.
    * 
    * @param pRenderer
    *           TableCellRenderer instance.
    */
   public void setColumnRenderer(int pColumn, TableCellRenderer pRenderer) {
      mColumnRenderer.put(pColumn, pRenderer);
   }

   /**
    * Returns the cell renderer of the given column.
    * 
    * @param pColumn
    *           column index.
    * 
    * @return TableCellRenderer instance.
    */
   public TableCellRenderer getColumnRenderer(int pColumn) {
      return mColumnRenderer.get(pColumn);
   }
   
   /**
    * Defines the class for values in the given column.
    * 
    * @param pColumn
    *           column index.
    * 
    * @param pClass
    *           class which values use.
    */
   public void setColumnClass(int pColumn, Class pClass) {
      mColumnClass.put(pColumn, pClass);
   }

   /*
    * (non-Javadoc)
    * 
    * @see javax.swing.table.TableModel#getRowCount()
    */
   public int getRowCount() {
      return mTableData.size();
   }

   /*
    * (non-Javadoc)
    * 
    * @see javax.swing.table.TableModel#getColumnCount()
    */
   public int getColumnCount() {
      return (mColumnNames == null ? 0 : mColumnNames.length);
   }

   /*
    * (non-Javadoc)
    * 
    * @see javax.swing.table.TableModel#getColumnName(int)
    */
   public String getColumnName(int pColumn) {
      if (mColumnNames != null)
         return mColumnNames[pColumn];
      // Without column names, headers are the numeric column indices.
      return String.valueOf(pColumn);
   }

   /*
    * (non-Javadoc)
    * 
    * @see javax.swing.table.TableModel#getColumnClass(int)
    */
   public Class getColumnClass(int pColumn) {
      // An explicit class from setColumnClass() takes priority. Otherwise the class is inferred
      // from row 0, and no rows or a null value there is reported as String.
      if (mColumnClass.containsKey(pColumn))
         return mColumnClass.get(pColumn);
      
      Object vObj = (mTableData.isEmpty() ? null : getValueAt(0, pColumn));
      if (vObj == null) {
         return String.class;
      }
      return vObj.getClass();
   }

   /*
    * (non-Javadoc)
    * 
    * @see javax.swing.table.TableModel#getValueAt(int, int)
    */
   public Object getValueAt(int pRow, int pColumn) {
      // Each row is an Object[] of mColumnCount values from the last fetch.
      return ((Object[]) mTableData.get(pRow))[pColumn];
   }

   /*
    * (non-Javadoc)
    * 
    * @see javax.swing.table.TableModel#isCellEditable(int, int)
    */
   public boolean isCellEditable(int pRow, int pColumn) {
      if (!mEditableCells.containsKey(new Integer(pColumn)))
         return false;

      return (Boolean) mEditableCells.get(new Integer(pColumn));
   }

   /**
    * Updates the detail model. Only called due to a master value change.
    */
   private void updateDetail() {
      try {
         // The key is read from view column 0 of the selected row, or of row 0 when nothing is
         // selected. mMasterKey is not used, so the key must be the first selected column. A fetch
         // of the master calls here before the table drops its selection, so a selected row beyond
         // the fetched rows counts as none; without rows the key is null and the detail empty.
         int vRow = mMasterTable.getSelectedRow();
         mDetailModel.setNamedParameter(mDetailParameter, mMasterTable.getRowCount() == 0 ? null
               : mMasterTable.getValueAt(vRow == -1 || vRow >= mMasterTable.getRowCount() ? 0 : vRow, 0));
         // The string names the detail model's fetch method, so renaming fetch requires changing
         // this string too.
         new ProgressIndicator(mProgressIndicatorParent, "Daten werden geladen...")
                .executeCallback(0.5, mDetailModel, "fetch");
      }
      catch (SQLException ex) {
         // Errors are only logged. If binding fails, the detail keeps its previous data.
         Console.error(ex);
      }
   }
}
