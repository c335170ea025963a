package at.renbetix.toolchain.lib.applicationfwk.ui.model;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.DefaultComboBoxModel;

/**
 * Class for creating a combobox model from an SQL query. The values
 * of the first column of the result are used in a combobox.
 *
 */
public class SQLComboBoxModel extends DefaultComboBoxModel {
    /**
     * Creates a combo box model by using values from given SQL statement.
     * 
     * @param pConnection
     *           database connection instance.
     * 
     * @param pSQLStatement
     *           SQL statement for fetching the values.
     */
    public SQLComboBoxModel(Connection pConnection, String pSQLStatement) throws SQLException {
       // Only the first column of each result row is used. getString converts each value to text,
       // and the query's row order becomes the combo box order.
       Statement vStmt = pConnection.createStatement();
       try {
          ResultSet rSet = vStmt.executeQuery(pSQLStatement);
          
          while (rSet.next())
             super.addElement(rSet.getString(1));
       } finally {
          // closing the statement also closes its result set, on errors as well.
          vStmt.close();
       }
    }
}
