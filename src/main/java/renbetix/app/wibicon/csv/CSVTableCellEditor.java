/*
 * Text-field cell editor that commits the typed value as soon as the field loses focus, rather
 * than only on Enter.
 */
package renbetix.app.wibicon.csv;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

public class CSVTableCellEditor extends DefaultCellEditor {

	public CSVTableCellEditor(){
		super(new JTextField());
		this.getComponent().addFocusListener(new FocusAdapter(){
			@Override
			public void focusLost(FocusEvent pEvent){
				CSVTableCellEditor.this.stopCellEditing();
			}
		});
	}
}
