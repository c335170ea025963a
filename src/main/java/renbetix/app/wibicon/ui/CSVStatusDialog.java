/*
 * Shows the status of the CSV data in a table inside a scroll pane, with a close button below it.
 * The table model is created once in the constructor and reused, so each call to open only swaps
 * the data and shows the window again. Cells of type DataInfoStruct are drawn by their own
 * renderer.
 */
package renbetix.app.wibicon.ui;

import at.renbetix.toolchain.lib.applicationfwk.AppUtil;
import at.renbetix.toolchain.lib.applicationfwk.ui.Window;
import at.renbetix.toolchain.lib.applicationfwk.ui.layout.NaturalLayout;

import renbetix.app.wibicon.data.DataInfo;
import renbetix.app.wibicon.data.DataInfoStruct;
import renbetix.app.wibicon.ui.info.DataInfoTableCellRenderer;
import renbetix.app.wibicon.ui.info.DataInfoTableModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Dialog mit dem Status der CSV-Dateien (vorhanden, gültig, Interpretation) aller Kennzahlen.
 */
public final class CSVStatusDialog extends Window {

	private DataInfoTableModel mModel = null;

	public CSVStatusDialog( WiBiConUI pParent ) {
		super( pParent );

		setTitle( "CSV-Status" );

		mModel = new DataInfoTableModel();
		JTable vTable = new JTable( mModel );
		// JTable picks the renderer by the column class the model reports, so only DataInfoStruct
		// columns use this renderer and all others keep the defaults.
		vTable.setDefaultRenderer( DataInfoStruct.class, new DataInfoTableCellRenderer() );

		NaturalLayout vLayout = new NaturalLayout( 1, 2 );
		vLayout.setMargin( 11 );
		vLayout.setSpacing( 6 );
		setLayout( vLayout );
		add( new JScrollPane( vTable ) );
		add( renderButtons(), "0,1,R,C" );

		setSize( 600, 520 );
	}

	/**
	 * Zeigt den Status der übergebenen Daten (null: keine Zeilen).
	 */
	public void open( DataInfo pDataInfo ) {
		// The data is set before the window opens, so the table is already filled when it appears,
		// and it replaces what an earlier open showed.
		mModel.setDataInfo( pDataInfo );
		super.open();
	}

	private JPanel renderButtons() {
		NaturalLayout vLayout = new NaturalLayout( 1, 1 );
		vLayout.setMargin( 11 );
		vLayout.setSpacing( 6 );

		JPanel vPanel = new JPanel( vLayout );
		JButton vCloseButton = new JButton( "Schließen", AppUtil.getIcon( "close" ) );
		vCloseButton.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent pEvent ) {
				// The anonymous listener has no close method of its own, so this closes the
				// enclosing dialog.
				close();
			}
		});
		vPanel.add( vCloseButton );

		return vPanel;
	}
}
