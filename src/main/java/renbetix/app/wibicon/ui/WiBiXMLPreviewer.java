/*
 * Previews a generated XML file and its HTML rendering side by side in tabs and reports whether
 * the XML passes validation. The constructor builds a status panel of caption/value labels, a
 * raw-text pane, an HTML pane and a close button; init() must then be called to size the window
 * and fill them. init() loads each file into its pane by URL and clears the pane and path label of
 * any null file. It replaces the HTML view with a notice when the file is too large, then runs the
 * generator's validation and colours the result green or red. A read error opens an error dialog,
 * but validation still runs afterwards.
 */
package renbetix.app.wibicon.ui;

import at.renbetix.toolchain.lib.applicationfwk.AppUtil;
import at.renbetix.toolchain.lib.applicationfwk.Application;
import at.renbetix.toolchain.lib.applicationfwk.ui.Window;
import at.renbetix.toolchain.lib.applicationfwk.ui.layout.NaturalLayout;

import renbetix.app.wibicon.xml.XMLGenerator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.text.Document;

public final class WiBiXMLPreviewer extends Window {
	
	/**
	 * Text colour of the validation result when validateXML throws nothing; failures use red.
	 */
	private static final Color VALID_XML_COLOR = new Color( 80, 172, 87 );
	
	/**
	 * 500KB
	 */
	private static final long MAX_FILE_SIZE = 512000L;
	
	private JEditorPane mPlainXMLTextPane = null;
	private JTextPane   mStyledXMLTextPane = null;
	
	private JLabel mXmlFileNameLabel = null;
	private JLabel mXmlFilePathLabel = null;	
	private JLabel mHtmlFileNameLabel = null;
	private JLabel mHtmlFilePathLabel = null;
	private JLabel mValidationLabel = null;
	private JLabel mValidationMsgLabel = null;
	
	
	public WiBiXMLPreviewer( Window pParent ) {
		super( pParent );
		
		setTitle( "Vorschau" );
		
		mPlainXMLTextPane = new JEditorPane();
		mPlainXMLTextPane.setEditable( false );
		mPlainXMLTextPane.setContentType( "text/xml; charset=UTF-8" );
		// Monospaced keeps the indentation of the raw XML lined up.
		mPlainXMLTextPane.setFont( Font.decode( "Monospaced" ) );
		
		mStyledXMLTextPane = new JTextPane();
		mStyledXMLTextPane.setEditable( false );
		mStyledXMLTextPane.setContentType( "text/html" );
		
		mXmlFileNameLabel = new JLabel( "XML-Datei: " + " " );
		mXmlFilePathLabel = new JLabel();
		mXmlFilePathLabel.setFont( mXmlFilePathLabel.getFont().deriveFont( Font.BOLD ) );
		
		mHtmlFileNameLabel = new JLabel( "HTML-Datei: " + " " );
		mHtmlFilePathLabel = new JLabel();
		mHtmlFilePathLabel.setFont( mHtmlFilePathLabel.getFont().deriveFont( Font.BOLD ) );
		
		mValidationLabel = new JLabel( "Gültigkeit: " + " " );
		mValidationMsgLabel = new JLabel();
		mValidationMsgLabel.setFont( mValidationMsgLabel.getFont().deriveFont( Font.BOLD ) );
		
		NaturalLayout vLayout = new NaturalLayout( 1, 3 );
		vLayout.setMargin( 11 );
		vLayout.setSpacing( 6 );
		setLayout( vLayout );
		
		JTabbedPane vTabPane = new JTabbedPane();
		vTabPane.addTab( "XML Rohdaten", AppUtil.getIcon( "plain" ), renderPlainXMLPanel() );
		vTabPane.addTab( "Formatierte Ausgabe", AppUtil.getIcon( "html" ), renderStyledXMLPanel() );
		
		add( renderMsgPanel() );
		add( vTabPane );
		add( renderButtons(), "0,2,R,C" );
	}
	
	public void init( File pWiBiXmlFile, File pWiBiHtmlFile, XMLGenerator pGenerator ) {
		
		// Sized from the main window minus a sixth of each side, by integer division: 1200×900
		// gives 1000×750, and a width of 1000 gives 834. The size is 800×600 when there is no
		// application or main window.
		if ( Application.getInstance() != null && Application.getInstance().getMainWindow() != null ) {
			Dimension vSize = Application.getInstance().getMainWindow().getSize();
			setSize( vSize.width - ( vSize.width / 6 ), vSize.height - ( vSize.height / 6 ) );
		} else {
			setSize( 800, 600 );
		}
		
		try {
			if ( pWiBiXmlFile != null ) {
				mXmlFilePathLabel.setText( pWiBiXmlFile.getAbsolutePath() );
				// setPage skips the page already shown, so a file regenerated at the same path is
				// read again only once the shown page is forgotten.
				mPlainXMLTextPane.getDocument().putProperty( Document.StreamDescriptionProperty, null );
				mPlainXMLTextPane.setPage( pWiBiXmlFile.toURI().toURL() );
				// Puts the caret at the start so the newly loaded document is shown from the top.
				mPlainXMLTextPane.setCaretPosition( 0 );
			} else {
				mXmlFilePathLabel.setText( "" );
				mPlainXMLTextPane.setText( "" );
			}
			
			if ( pWiBiHtmlFile != null ) {
				mHtmlFilePathLabel.setText( pWiBiHtmlFile.getAbsolutePath() );
				// File.length() returns 0 for a missing file, so a missing file still reaches
				// setPage and its failure ends up in the catch below.
				if ( pWiBiHtmlFile.length() < MAX_FILE_SIZE ) {
					mStyledXMLTextPane.getDocument().putProperty( Document.StreamDescriptionProperty, null );
					mStyledXMLTextPane.setPage( pWiBiHtmlFile.toURI().toURL() );
					mStyledXMLTextPane.setCaretPosition( 0 );
				} else {
					mStyledXMLTextPane.setText( 
						"<html>" +
							"<body>" +
								"<p style=\"text-align: center; font-family: Verdana, Arial, Helvetica, sans-serif;\">" +
									"Die Datei <b>" + "\"" + pWiBiHtmlFile.getAbsolutePath() + "\"" + "</b> ist zu groß um in WiBiCon korrekt dargestellt werden zu können. Bitte sehen Sie sich diese Datei in einem Browser Ihrer Wahl an." + 
							"</body>" +
						"</html>" );
				}
			} else {
				mHtmlFilePathLabel.setText( "" );
				mStyledXMLTextPane.setText( "" );
			}
		} catch ( Exception ex ) {
			// Any failure ends this block early, so a failed XML load leaves the HTML pane and its
			// label holding what they showed before.
			error( this, "Fehler beim Lesen der XML-Datei:", ex.getMessage() );
		}
		
		// Kept apart from the loading so that a validation result is shown even after a read
		// error; any exception counts as invalid and its message is appended to the text.
		try {
			pGenerator.validateXML( pWiBiXmlFile );
			mValidationMsgLabel.setForeground( VALID_XML_COLOR );
			mValidationMsgLabel.setText( "gültig" );
		} catch ( Exception ex ) {
			mValidationMsgLabel.setForeground( Color.RED );
			mValidationMsgLabel.setText( "ungültig: " + ex.getMessage() );
		}
	}
	
	private JPanel renderMsgPanel() {
		NaturalLayout vLayout = new NaturalLayout( 2, 3 );
		vLayout.setMargin( 11 );
		vLayout.setSpacing( 6 );
		
		JPanel vPanel = new JPanel( vLayout );
		vPanel.setBorder( BorderFactory.createTitledBorder( "Status" ) );
		vPanel.add( mXmlFileNameLabel, "0,0,R,C" );
		vPanel.add( mXmlFilePathLabel, "1,0,L,C" );
		vPanel.add( mHtmlFileNameLabel, "0,1,R,C" );
		vPanel.add( mHtmlFilePathLabel, "1,1,L,C" );
		vPanel.add( mValidationLabel, "0,2,R,C" );
		vPanel.add( mValidationMsgLabel, "1,2,L,C" );
		
		return vPanel;
	}
	
	private JPanel renderPlainXMLPanel() {
		NaturalLayout vLayout = new NaturalLayout( 1, 1 );
		vLayout.setMargin( 11 );
		vLayout.setSpacing( 6 );
		
		JPanel vPanel = new JPanel( vLayout );
		vPanel.add( new JScrollPane( mPlainXMLTextPane ) );
		
		return vPanel;
	}
	
	private JPanel renderStyledXMLPanel() {
		NaturalLayout vLayout = new NaturalLayout( 1, 1 );
		vLayout.setMargin( 11 );
		vLayout.setSpacing( 6 );
		
		JPanel vPanel = new JPanel( vLayout );
		vPanel.add( new JScrollPane( mStyledXMLTextPane ) );
		
		return vPanel;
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
				// Only hides the window; the panes keep their content until the next init().
				close();
			}
		});
		vPanel.add( vCloseButton );
		
		return vPanel;
	}
}
