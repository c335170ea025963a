/*
 * Shows a pick-list of coded values for one cell of a data table and writes the chosen code back
 * into that cell. The constructor builds a single lookup table with an empty model, and open()
 * fills it with the lookup CSV that belongs to the column, remembers the target cell and shows the
 * window. A renderer on column 0 marks the lookup row that equals the cell's current value. A
 * double click copies that row's column 1 into the remembered cell and closes the dialog; open()
 * must run first, because the target row starts at -1 and blocks any write.
 */
package renbetix.app.wibicon.ui;

import at.renbetix.toolchain.lib.applicationfwk.AppUtil;
import at.renbetix.toolchain.lib.applicationfwk.ui.Window;
import at.renbetix.toolchain.lib.applicationfwk.ui.layout.NaturalLayout;
import at.renbetix.toolchain.lib.util.Resource;

import renbetix.app.wibicon.csv.CSV;
import renbetix.app.wibicon.csv.CSVTableModel;
import renbetix.app.wibicon.data.WiBiColumnDef;
import renbetix.app.wibicon.ui.csv.CSVLookupTableCellRenderer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public final class WiBiDataLookupLOV extends Window {

	private JTable mDataTable = null;
	private JTable mLookupTable = null;
	
	/**
	 * Target cell in mDataTable's model, set on each open(); a row of -1 means there is nothing to
	 * write back to.
	 */
	private int mSelectedRowIdx = -1;
	private int mSelectedColIdx = -1;
	
	private CSVLookupTableCellRenderer mSelectionRenderer = null;
	
	
	public WiBiDataLookupLOV( WiBiConUI pParent, JTable pDataTable ) {
		super( pParent );
		
		setTitle( "Datenkodierung" );
		mDataTable = pDataTable;
		
		// One model is built here and reused on every opening; open() swaps its data in through
		// setCSV. Column 0 reports Boolean so the renderer registered for Boolean draws it.
		CSVTableModel vModel = new CSVTableModel( new CSV() );
		vModel.setColumnClass( 0, Boolean.class );
		// Read-only, so values can change only through the double click.
		vModel.setCellEditingEnabled( false );
		
		mSelectionRenderer = new CSVLookupTableCellRenderer();
		
		mLookupTable = new JTable( vModel );
		mLookupTable.setDefaultRenderer( Boolean.class, mSelectionRenderer );
		
		mLookupTable.addMouseListener( new MouseAdapter() {
			@Override
			public void mouseClicked( MouseEvent pEvent ) {
				// Writes back only when open() was given a data row; with row -1 a double click
				// does nothing. Model column 1 of the clicked lookup row goes into the cell chosen
				// in open(), then the dialog closes. Both tables are read through their models, so
				// moved columns make no difference.
				if ( pEvent.getClickCount() == 2 && mSelectedRowIdx != -1 ) {
					int vRowIdx = mLookupTable.rowAtPoint( pEvent.getPoint() );
					Object vNewValue = mLookupTable.getModel().getValueAt( vRowIdx, 1 );
					mDataTable.getModel().setValueAt( vNewValue, mSelectedRowIdx, mSelectedColIdx );
					close();
				}
			}
		});
		
		NaturalLayout vLayout = new NaturalLayout( 1, 2 );
		vLayout.setMargin( 11 );
		vLayout.setSpacing( 6 );
		setLayout( vLayout );
		add( new JScrollPane( mLookupTable ) );
		add( renderButtons(), "0,1,R,C" );
		
		setSize( 400, 520 );
	}
	
	public void open( int pSelectedRowIdx, int pSelectedColIdx, WiBiColumnDef pWiBiColumnDef ) {
		try {
			mSelectedRowIdx = pSelectedRowIdx;
			mSelectedColIdx = pSelectedColIdx;
			
			// The row is one of the table as shown, which the table's sorter maps to its data row,
			// and the column a model column.
			Object vCurrSelectedValue = null;
			if ( pSelectedRowIdx != -1 ) {
				vCurrSelectedValue = mDataTable.getModel().getValueAt( pSelectedRowIdx, pSelectedColIdx );
			}
			
			// The renderer compares each lookup row against this value; it is null when no data
			// row was given, so no row is marked.
			mSelectionRenderer.setValueToCompare( vCurrSelectedValue );
			
			// A lookup already attached to the column definition is used as it is; only when there
			// is none is the file named by getLookupName read from the definitions/lookups
			// resource folder, split on ';'.
			CSV vLookupCSV = pWiBiColumnDef.getLookup();
			if ( vLookupCSV == null ) {
				vLookupCSV = CSV.read( new File( Resource.getAsFile( "/definitions/lookups" ), pWiBiColumnDef.getLookupName() ), ';' );
			}
			
			CSVTableModel vModel = ( CSVTableModel ) mLookupTable.getModel();
			vModel.setCSV( vLookupCSV );
			
			// Pins columns 0 and 1 to 50 pixels each, leaving the rest of the width to the later
			// columns; the renderer is also set on column 0 directly, not only by class.
			mLookupTable.getColumnModel().getColumn( 0 ).setCellRenderer( mSelectionRenderer );
			mLookupTable.getColumnModel().getColumn( 0 ).setMinWidth( 50 );
			mLookupTable.getColumnModel().getColumn( 0 ).setMaxWidth( 50 );
			mLookupTable.getColumnModel().getColumn( 1 ).setMinWidth( 50 );
			mLookupTable.getColumnModel().getColumn( 1 ).setMaxWidth( 50 );
			
			// Shown only if loading succeeded; any exception opens an error dialog naming the
			// lookup file and leaves the window unopened, although the target cell fields are
			// already updated.
			super.open();
		} catch ( Exception ex ) {
			error( this, "Fehler beim Lesen der Lookupdatei \"" + pWiBiColumnDef.getLookupName() + "\":", ex.getMessage() );
		}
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
				close();
			}
		});
		vPanel.add( vCloseButton );
		
		return vPanel;
	}
}
