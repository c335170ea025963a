/*
 * Builds a dialog where the user fills in global and per-Verordnung attribute fields, picks
 * chapters and Kennzahlen, and starts XML generation with a preview. The constructor renders a
 * general settings panel, one layer per Verordnung switched by a combo box, and a cancel button.
 * Every attribute field goes into mSettingsComponentMap and every chapter marker list into
 * mCheckMarksMap. A layer's Generate button copies the field values onto its Verordnung, marks the
 * chosen chapters for export, sums their row counts and starts a progress indicator. Its callback
 * generates and transforms on one thread while a second thread polls the processed-row counter,
 * and the result opens in a WiBiXMLPreviewer.
 */
package renbetix.app.wibicon.ui;

import at.renbetix.toolchain.lib.applicationfwk.AppUtil;
import at.renbetix.toolchain.lib.applicationfwk.ui.Window;
import at.renbetix.toolchain.lib.applicationfwk.ui.event.EventHandler;
import at.renbetix.toolchain.lib.applicationfwk.ui.layout.Constraints;
import at.renbetix.toolchain.lib.applicationfwk.ui.layout.NaturalLayout;
import at.renbetix.toolchain.lib.applicationfwk.ui.widgets.Layer;
import at.renbetix.toolchain.lib.applicationfwk.ui.widgets.ProgressIndicatorV2;
import at.renbetix.toolchain.lib.util.Resource;

import renbetix.app.wibicon.config.ConfigStorageException;
import renbetix.app.wibicon.config.WiBiConConfig;
import renbetix.app.wibicon.csv.CSV;
import renbetix.app.wibicon.data.WiBiAttribute;
import renbetix.app.wibicon.data.WiBiDefinition;
import renbetix.app.wibicon.data.WiBiKapitel;
import renbetix.app.wibicon.data.WiBiKennzahl;
import renbetix.app.wibicon.data.WiBiSubKapitel;
import renbetix.app.wibicon.data.WiBiVerordnung;
import renbetix.app.wibicon.ui.config.ConfigSelectionComboBoxRenderer;
import renbetix.app.wibicon.ui.config.SelectionProperty;
import renbetix.app.wibicon.xml.XMLGenerator;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * GUI f\u00fcr XML-Generierung. Rendert Settings und Buttons.
 */
public final class GenXmlDialog extends Window
{
   private WiBiDefinition mWiBiDefinition = null;
   /**
    * Replaced on every Generate click and read later by the generation thread started in
    * genXmlCallback.
    */
   private XMLGenerator mGenerator = null;

   /**
    * Holds the input field of every rendered attribute, the global ones and those of every
    * Verordnung panel, so saveSettings can read them back.
    */
   private Map<WiBiAttribute, JComponent> mSettingsComponentMap = null;
   /**
    * Maps a Verordnung's Kurzbezeichnung to its chapter markers, in the same order as its Kapitel
    * list. If two Verordnungen share a Kurzbezeichnung, the later list replaces the earlier one.
    */
   private Map<String, List<JToggleButton>> mCheckMarksMap = null;
   /**
    * Holds one chapter panel per Verordnung, added in the same order as the combo box items, so a
    * combo index is also a layer index.
    */
   private Layer mLayer = null;

   public GenXmlDialog( final WiBiConUI pParent, final WiBiDefinition pWiBiDefinition )
   {
      super( pParent );
      setTitle( "XML generieren" );
      mWiBiDefinition = pWiBiDefinition;
      mSettingsComponentMap = new HashMap<WiBiAttribute, JComponent>();
      // Both maps must exist before the render calls below, because those calls fill them.
      mCheckMarksMap = new HashMap<String, List<JToggleButton>>();

      // One column and three rows: general settings, the Verordnung panel and the cancel button.
      NaturalLayout vLayout = new NaturalLayout( 1, 3 );
      vLayout.setMargin( 11 );
      vLayout.setSpacing( 6 );

      setLayout( vLayout );
      add( renderGeneralSettings() );
      add( renderVerordnungenPanel() );
      add( renderButtons(), "0,2,R,C" );
      pack();
      setResizable( false );
   }


   /**
    * Rendert die allgemeinen Einstellungen (global definierte Attribute) in einem JPanel-Container
    * @return Panel mit den allgemeinen Einstellungen
    */
   private JPanel renderGeneralSettings()
   {
      // Three columns (label, field, format hint) and one row per global attribute.
      NaturalLayout vLayout = new NaturalLayout( 3, mWiBiDefinition.getAttributeList().size() );
      vLayout.setMargin( 11 );
      vLayout.setSpacing( 4 );
      JPanel vPanel = new JPanel( vLayout );
      vPanel.setBorder( BorderFactory.createTitledBorder( "Allgemeine Daten" ) );

      addAttributeFieldsToPanel( mWiBiDefinition.getAttributeList(), vPanel );

      return vPanel;
   }


   /**
    * Rendert das Panel in welchem die einzelnen Verordungen dargestellt werden
    * @return Panel mit Verordnungen und Einstellungen
    */
   private JPanel renderVerordnungenPanel()
   {
      mLayer = new Layer();

      JComboBox vCombobox = new JComboBox();
      // The callback is looked up by the name "selectVerordungLayerCallback", so renaming that
      // method breaks layer switching.
      vCombobox.addItemListener( EventHandler.registerEvent( vCombobox, "itemStateChanged", this, "selectVerordungLayerCallback" ) );

      Iterator<WiBiVerordnung> vIt = mWiBiDefinition.getVerordnungList().iterator();
      while( vIt.hasNext() )
      {
         WiBiVerordnung vCurrVerordnung = vIt.next();
         vCombobox.addItem( vCurrVerordnung );
         mLayer.add( renderChapterSelectionPanel( vCurrVerordnung ) );
      }

      // Two columns and two rows: the label and the combo box on the first row, the layer spanning
      // the second.
      NaturalLayout vLayout = new NaturalLayout( 2, 2, 11, 6 );
      vLayout.setColumn( 0, -3 );
      JPanel vPanel = new JPanel( vLayout );
      vPanel.setBorder( BorderFactory.createTitledBorder( "Verordnung" ) );

      vPanel.add( new JLabel( "Auswahl  " ), "0,0,R,C" );
      vPanel.add( vCombobox, "1,0,L,C" );
      vPanel.add( mLayer, "0,1,1,1,C,C" );

      return vPanel;
   }


   /**
    * Rendert das Panel welches die verfuegbaren Kapitel anzeigt
    * @param pVerordnung     Verordnung fuer die das Panel erstellt werden soll
    * @return                Panel mit Kapitel
    */
   private JPanel renderChapterSelectionPanel( final WiBiVerordnung pVerordnung )
   {
      // Reserves two rows per chapter (marker and Kennzahl list) plus two for the settings and
      // button panels. For example, three chapters give 8 rows.
      final int vSize = pVerordnung.getKapitelList().size() * 2 + 2;
      NaturalLayout vLayout = new NaturalLayout( 1, vSize );
      vLayout.setMargin( 0 );
      vLayout.setSpacing( 6 );

      JPanel vPanel = new JPanel( vLayout );

      // Attributes local to this Verordnung get their own settings panel, and their fields also go
      // into mSettingsComponentMap.
      if( pVerordnung.getAttributeList().size() > 0 )
      {
         NaturalLayout vSettingsLayout = new NaturalLayout( 3, pVerordnung.getAttributeList().size() );
         vSettingsLayout.setMargin( 11 );
         vSettingsLayout.setSpacing( 4 );
         JPanel vSettingsPanel = new JPanel( vSettingsLayout );

         addAttributeFieldsToPanel( pVerordnung.getAttributeList(), vSettingsPanel );

         vPanel.add( vSettingsPanel );
      }

      ButtonGroup vButtonGroup = new ButtonGroup();
      List<JToggleButton> vMarkerList = new ArrayList<JToggleButton>();

      for( WiBiKapitel vCurrKapitel : pVerordnung.getKapitelList() )
      {
         // For example, Kurzbezeichnung "K1" and name "Bilanz" give the label "K1: Bilanz".
         final String vText = vCurrKapitel.getKurzbezeichnung() + ": " + vCurrKapitel.getName();
         JToggleButton vCurrMarker = null;

         // MULTIPLE gives independent check boxes, all checked. Otherwise the radio buttons share
         // one ButtonGroup, which keeps the first selected button and clears each later one added
         // as selected, so only the first chapter starts selected.
         if( pVerordnung.getSelectionType() == WiBiVerordnung.SelectionType.MULTIPLE )
         {
            vCurrMarker = new JCheckBox( vText );
            vCurrMarker.setSelected( true );
         }
         else
         {
            vCurrMarker = new JRadioButton( vText, true );
            vButtonGroup.add( vCurrMarker );
         }

         vPanel.add( vCurrMarker );

         // Chapters of type NONE get no Kennzahl list. For the others, the list is only usable
         // while its chapter marker is selected, and the listener below keeps the two in step.
         if( vCurrKapitel.getKennzahlSelectionTypen() != WiBiKapitel.KennzahlenSelectionType.NONE )
         {
            final JComboBox vKzSelectList = new JComboBox();
            vKzSelectList.setEnabled( vCurrMarker.isSelected() );
            vPanel.add( renderKennzahlenSelectList( vCurrKapitel, vKzSelectList ) );

            vCurrMarker.addChangeListener( new ChangeListener() {
               @Override
               public void stateChanged( final ChangeEvent pEvent )
               {
                  vKzSelectList.setEnabled( ((JToggleButton)pEvent.getSource()).isSelected() );
               }
            } );
         }

         // The marker's position here must match the chapter's index, because generateAndPreview
         // looks markers up by Kapitel index.
         vMarkerList.add( vCurrMarker );
      }

      mCheckMarksMap.put( pVerordnung.getKurzbezeichnung(), vMarkerList );

      JPanel vButtonPanel = new JPanel( new NaturalLayout( 2, 1 ) );

      JButton vGenerateButton = new JButton( "Generieren", AppUtil.getIcon( "generate_xml" ) );
      vGenerateButton.addActionListener( new ActionListener() {
         @Override
         public void actionPerformed( final ActionEvent pEvent )
         {
            // The settings are saved first so the Verordnung carries the current attribute values
            // before the XMLGenerator is built from it.
            saveSettings( pVerordnung );
            generateAndPreview( pVerordnung );
         }
      } );

      vButtonPanel.add( vGenerateButton, "1,0,R,C" );
      vPanel.add( vButtonPanel );

      return vPanel;
   }


   /**
    * Markiert nur die gewaehlte Kennzahl fuer den Export, oder alle, wenn keine einzelne Kennzahl gewaehlt ist
    * @param selectList Auswahlliste der Kennzahlen
    */
   private void selectionChanged( final JComboBox selectList )
   {
      // If the selected item is a Kennzahl, only that Kennzahl is marked for export. If the "<Alle
      // Kennzahlen>" entry is selected, every Kennzahl in the list is marked.
      ComboBoxModel vModel = selectList.getModel();

      for( int idx = 0; idx < vModel.getSize(); idx++ )
      {
         if( vModel.getElementAt( idx ) instanceof WiBiKennzahl )
         {
            WiBiKennzahl vCurrKennzahl = (WiBiKennzahl)vModel.getElementAt( idx );
            if( vModel.getSelectedItem() instanceof WiBiKennzahl )
            {
               vCurrKennzahl.markForExport( vCurrKennzahl.equals( vModel.getSelectedItem() ) );
            }
            else
            {
               vCurrKennzahl.markForExport( true );
            }
         }
      }
   }


   private JPanel renderKennzahlenSelectList( final WiBiKapitel pKapitel, final JComboBox opSelectList )
   {
      List<Object> vKzList = new ArrayList<Object>();

      // Only SEQUENCE chapters get the "<Alle Kennzahlen>" entry. For other chapters index 0 is
      // the first Kennzahl, so at first only that one is exported.
      if( pKapitel.getKennzahlSelectionTypen() == WiBiKapitel.KennzahlenSelectionType.SEQUENCE )
      {
         vKzList.add( "<Alle Kennzahlen>" );
      }

      // A chapter with sub-chapters lists the Kennzahlen of all its sub-chapters and ignores its
      // own direct list.
      if( pKapitel.getSubKapitelList().size() > 0 )
      {
         for( WiBiSubKapitel vSubKapitel : pKapitel.getSubKapitelList() )
         {
            vKzList.addAll( vSubKapitel.getKennzahlenList() );
         }
      }
      else
      {
         vKzList.addAll( pKapitel.getKennzahlenList() );
      }

      opSelectList.setModel( new DefaultComboBoxModel( vKzList.toArray() ) );
      opSelectList.addItemListener( new ItemListener() {
         @Override
         public void itemStateChanged( final ItemEvent pEvent )
         {
            selectionChanged( opSelectList );
         }
      } );

      // A new DefaultComboBoxModel already selects its first element, so this may fire no event.
      // The explicit selectionChanged call therefore sets the initial export marks. An empty list
      // (no Kennzahlen and no placeholder) would make JComboBox reject index 0.
      opSelectList.setSelectedIndex( 0 );
      selectionChanged( opSelectList );

      NaturalLayout vLayout = new NaturalLayout( 2, 1, 0, 0 );
      vLayout.setColumn( 0, 20 );
      JPanel vPanel = new JPanel( vLayout );

      vPanel.add( opSelectList, "1,0,F,C" );

      return vPanel;
   }


   /**
    * Rendert die Buttons "Abbrechen".
    * Hinzufuegen des Action-Handlers
    * @return JPanel mit Action-Button
    */
   private JPanel renderButtons()
   {
      JButton vCancelButton = new JButton( "Abbrechen", AppUtil.getIcon( "cancel" ) );
      vCancelButton.addActionListener( new ActionListener() {
         @Override
         public void actionPerformed( final ActionEvent pEvent )
         {
            close();
         }
      } );

      // Holds only the cancel button; each Generate button lives inside its Verordnung's layer
      // instead.
      NaturalLayout vLayout = new NaturalLayout( 1, 1 );
      vLayout.setMargin( 11 );
      vLayout.setSpacing( 6 );

      JPanel vPanel = new JPanel( vLayout );
      vPanel.add( vCancelButton );

      return vPanel;
   }


   /**
    * Writes the value of each relevant field onto pVerordnung and stores flagged values in
    * WiBiConConfig.
    */
   private void saveSettings( final WiBiVerordnung pVerordnung )
   {
      // This map holds the general fields and the fields of every Verordnung panel; only the
      // general ones and those of pVerordnung are written into it.
      for( WiBiAttribute vCurrAttribute : mSettingsComponentMap.keySet() )
      {
         if( !mWiBiDefinition.getAttributeList().contains( vCurrAttribute ) && !pVerordnung.getAttributeList().contains( vCurrAttribute ) )
            continue;
         JComponent vCurrComponent = mSettingsComponentMap.get( vCurrAttribute );
         String vKey = null;
         String vValue = null;

         // Combo boxes only ever hold SelectionProperty items, as built in
         // addAttributeFieldsToPanel. The selected key is stored under the lookup key column and
         // its display name under the lookup display column.
         if( vCurrComponent instanceof JComboBox )
         {
            SelectionProperty vProperty = (SelectionProperty)((JComboBox)vCurrComponent).getSelectedItem();
            vKey = vCurrAttribute.getLookupKeyColumn();
            vValue = vProperty.getValue();
            pVerordnung.setAttribute( vCurrAttribute.getLookupDisplayColumn(), vProperty.getName() );
         }
         else
         {
            // For a text field the key is the lowercased attribute name, for example "Ort" becomes
            // "ort", which is the same key addAttributeFieldsToPanel reads from the config.
            vKey = vCurrAttribute.getName().toLowerCase();
            vValue = ((JTextField)vCurrComponent).getText();
         }

         pVerordnung.setAttribute( vKey, vValue );

         // The placeholder entry has a null value, so it is never stored. Unchanged values are
         // skipped so the config is only written when something differs.
         if( vValue != null && vCurrAttribute.isStoreFlagSet() && !vValue.equals( WiBiConConfig.getAttribute( vKey ) ) )
         {
            try
            {
               WiBiConConfig.storeAttribute( vKey, vValue );
            }
            catch( ConfigStorageException ex )
            {
               error( this, "Fehler beim Speichern der Daten:", ex.getMessage() );
            }
         }
      }
   }


   /**
    * Generiert XML-Datei mit Hilfe von {@link XMLGenerator} und ruft den Previewer auf
    * @param pVerordnung aktuelle Verordnung
    */
   private void generateAndPreview( final WiBiVerordnung pVerordnung )
   {
      int vMaxRowCount = 0;

      // Marks each chapter from the marker at the same index. For selected chapters it adds up the
      // row counts of the Kennzahlen in their sub-chapters and their direct lists. For example,
      // sub-chapter Kennzahlen of 20 rows plus direct ones of 10 and 5 rows give 35.
      for( int idx = 0; idx < pVerordnung.getKapitelList().size(); idx++ )
      {
         WiBiKapitel vCurrKapitel = pVerordnung.getKapitelList().get( idx );

         final boolean vIsSelected = mCheckMarksMap.get( pVerordnung.getKurzbezeichnung() ).get( idx ).isSelected();
         vCurrKapitel.markForExport( vIsSelected );

         if( vIsSelected )
         {
            List<WiBiSubKapitel> vSubKapitelList = vCurrKapitel.getSubKapitelList();

            for( WiBiSubKapitel vCurrSubKapitel : vSubKapitelList )
            {
               List<WiBiKennzahl> vKennzahlList = vCurrSubKapitel.getKennzahlenList();

               for( WiBiKennzahl vCurrKennzahl : vKennzahlList )
               {
                  vMaxRowCount += vCurrKennzahl.getRowCount();
               }
            }

            List<WiBiKennzahl> vKennzahlList = vCurrKapitel.getKennzahlenList();

            for( WiBiKennzahl vCurrKennzahl : vKennzahlList )
            {
               vMaxRowCount += vCurrKennzahl.getRowCount();
            }
         }
      }

      mGenerator = new XMLGenerator( pVerordnung );

      final ProgressIndicatorV2 vProgressIndicator = new ProgressIndicatorV2( this, "XML wird generiert..." );
      // The indicator calls genXmlCallback by name with these two arguments, so the method's name
      // and parameter types must stay as they are.
      vProgressIndicator.executeCallback( this, "genXmlCallback", vProgressIndicator, vMaxRowCount );
   }


   private void genXmlCallback( final ProgressIndicatorV2 pIndicator, final Integer pMaxRowCount )
   {
      // The first thread generates and transforms and then opens the preview. The second thread
      // reports progress until the indicator is finished.
      final WiBiXMLPreviewer vPreviewer = new WiBiXMLPreviewer( this );

      Thread vThread = new Thread( new Runnable() {
         @Override
         public void run()
         {
            File vXMLFile = getXmlFile();
            // getXmlFile returns null when generation failed; then nothing is transformed.
            File vHTMLFile = vXMLFile == null ? null : getHtmlFile( vXMLFile );

            // Progress is forced to 100 once both files exist or have failed, whatever the polling
            // thread last computed.
            pIndicator.setProgress( 100 );

            vPreviewer.init( vXMLFile, vHTMLFile, mGenerator );
            vPreviewer.open();
            System.gc();
         }
      } );
      vThread.start();

      vThread = new Thread( new Runnable() {
         @Override
         public void run()
         {
            // The progress is recomputed every 500 ms from the shared processed-row counter. For
            // example, 250 processed of 1000 rows gives 25. A row count of 0 is replaced by 1 to
            // avoid dividing by zero.
            while( pIndicator.getStatus() != ProgressIndicatorV2.Status.FINISHED )
            {
               pIndicator.setProgress( 100 * WiBiKennzahl.getProcessedRows() / (pMaxRowCount == 0 ? 1 : pMaxRowCount) );

               try
               {
                  Thread.sleep( 500 );
               }
               catch( InterruptedException ex )
               {
                  // An interrupt is only printed, and polling goes on until the status is
                  // FINISHED.
                  System.err.println( ex.toString() );
               }
            }

            // The counter is static, so it is reset here so that the next generation starts
            // counting from zero.
            WiBiKennzahl.resetProcessedRows();
         }
      } );
      vThread.start();
   }


   private File getXmlFile()
   {
      // On any exception the error is shown and null is returned, which tells genXmlCallback to
      // skip the HTML step.
      File vFile = null;

      try
      {
         vFile = mGenerator.generateXML();
      }
      catch( Exception ex )
      {
         error( this, "Fehler beim Generieren des XML-Dokuments:", ex.getMessage() );
         ex.printStackTrace();
      }

      return vFile;
   }


   private File getHtmlFile( final File pXmlFile )
   {
      File vFile = null;

      try
      {
         // A missing stylesheet is reported as information rather than an error. In both failure
         // cases null is returned and the previewer receives no HTML file.
         vFile = mGenerator.transformXML( pXmlFile );
      }
      catch( FileNotFoundException ex )
      {
         info( this, "XSLT wurde nicht gefunden:", "Das Stylesheet f\u00fcr die \"formatierte Ausgabe\" ist nicht vorhanden, da das Bundesministerium\n" +
                                                   "diese Datei noch nicht zur Verf\u00fcgung gestellt hat." );
      }
      catch( Exception ex )
      {
         error( this, "Fehler beim Generieren des HTML-Dokuments:", ex.getMessage() );
      }

      return vFile;
   }


   /**
    * Adds one row per attribute: the name label, an input field and a format hint. Each field is
    * registered in mSettingsComponentMap under its attribute.
    */
   private void addAttributeFieldsToPanel( final List<WiBiAttribute> pAttributeList, final JPanel pPanel )
   {
      for( int idx = 0; idx < pAttributeList.size(); idx++ )
      {
         WiBiAttribute vCurrAttribute = pAttributeList.get( idx );

         JLabel vCurrSettingsLabel = new JLabel( vCurrAttribute.getName() + "  " );
         JComponent vCurrSettingsField = null;

         if( vCurrAttribute.hasLookup() )
         {
            JComboBox vLookupEntry = new JComboBox();
            vLookupEntry.setRenderer( new ConfigSelectionComboBoxRenderer() );
            // The placeholder sits at combo index 0, so CSV row rowIdx appears at combo index
            // rowIdx + 1. When the lookup cannot be read, the combo offers only the placeholder.
            vLookupEntry.addItem( new SelectionProperty( "<Bitte w\u00e4hlen...>", null ) );
            vCurrSettingsField = vLookupEntry;

            try
            {
               // The lookup file is read from definitions/lookups under the attribute's lookup
               // name, as semicolon-separated CSV.
               CSV vLookupCsv = CSV.read( Resource.getAsFile( "definitions/lookups/" + vCurrAttribute.getLookupName() ), ';' );

               for( int rowIdx = 0; rowIdx < vLookupCsv.getRowCount(); rowIdx++ )
               {
                  String vKey = (String)vLookupCsv.getValueAt( rowIdx, vCurrAttribute.getLookupKeyColumn() );
                  String vValue = (String)vLookupCsv.getValueAt( rowIdx, vCurrAttribute.getLookupDisplayColumn() );
                  SelectionProperty vCurrProp = new SelectionProperty( vValue, vKey );

                  vLookupEntry.addItem( vCurrProp );

                  // Only stored attributes are preselected, by matching each row's key against the
                  // saved key. If several rows match, the last one stays selected.
                  if( vCurrAttribute.isStoreFlagSet() && vKey.equals( WiBiConConfig.getAttribute( vCurrAttribute.getLookupKeyColumn() ) ) )
                  {
                     vLookupEntry.setSelectedIndex( rowIdx + 1 );
                  }
               }
            }
            catch( FileNotFoundException ex )
            {
               error( this, "Fehler beim Lesen von " + vCurrAttribute.getLookupName() + ":", ex.getMessage() );
            }
            catch( IOException ex )
            {
               error( this, "Fehler beim Lesen von " + vCurrAttribute.getLookupName() + ":", ex.getMessage() );
            }
         }
         else
         {
            vCurrSettingsField = new JTextField();
            vCurrSettingsField.setMinimumSize( new Dimension( 90, 20 ) );
            vCurrSettingsField.setMaximumSize( new Dimension( 90, 20 ) );

            // The saved value is read under the lowercased name, the same key saveSettings writes.
            String vCurrValue = WiBiConConfig.getAttribute( vCurrAttribute.getName().toLowerCase() );

            // The default is used when the attribute is not stored or nothing has been saved yet.
            if( !vCurrAttribute.isStoreFlagSet() || vCurrValue == null )
            {
               String vDefaultValue = vCurrAttribute.getDefaultValue();

               if( vDefaultValue != null )
               {
                  // The default is trimmed and lowercased even when it is not a token, so "ABC" is
                  // shown as "abc". A token starting with "$" other than the two below stays as
                  // its lowercased text.
                  vDefaultValue = vDefaultValue.trim().toLowerCase();

                  if( !vDefaultValue.isEmpty() && vDefaultValue.charAt( 0 ) == '$' )
                  {
                     Date vCurrDate = null;

                     if( vDefaultValue.equals( "$currenttimestamp" ) )
                     {
                        vCurrDate = new Date();
                     }
                     else if( vDefaultValue.equals( "$lastyear" ) )
                     {
                        // 365 days in milliseconds. The L suffix makes the final multiplication
                        // happen in long, because 31,536,000,000 exceeds the int range.
                        long vOneYear = 365 * 24 * 60 * 60 * 1000L;
                        vCurrDate = new Date( System.currentTimeMillis() - vOneYear );
                     }

                     if( vCurrDate != null )
                     {
                        if( vCurrAttribute.getFormat() != null )
                        {
                           // Uses the attribute's format pattern if it has one, otherwise
                           // SimpleDateFormat's locale default pattern.
                           vDefaultValue = new SimpleDateFormat( vCurrAttribute.getFormat() ).format( vCurrDate );
                        }
                        else
                        {
                           vDefaultValue = new SimpleDateFormat().format( vCurrDate );
                        }
                     }
                  }
               }

               vCurrValue = vDefaultValue;
            }

            ((JTextField)vCurrSettingsField).setText( vCurrValue );
         }

         mSettingsComponentMap.put( vCurrAttribute, vCurrSettingsField );

         JLabel vCurrSettingsFormat = new JLabel();

         // Attributes without a format get an empty label, so every row still fills all three
         // columns.
         if( vCurrAttribute.getFormat() != null )
         {
            vCurrSettingsFormat.setFont( vCurrSettingsFormat.getFont().deriveFont( Font.PLAIN ) );
            vCurrSettingsFormat.setText( "Format: " + vCurrAttribute.getFormat() );
         }

         pPanel.add( vCurrSettingsLabel, new Constraints( 0, idx, 0, idx, 3, 1 ) );
         pPanel.add( vCurrSettingsField, new Constraints( 1, idx, vCurrSettingsField instanceof JComboBox ? 2 : 1, idx, 0, 1 ) );
         pPanel.add( vCurrSettingsFormat, new Constraints( 2, idx, 2, idx, 3, 1 ) );
      }
   }


   private void selectVerordungLayerCallback( final ItemEvent pEvent )
   {
      // JComboBox sends DESELECTED and SELECTED events for one change, and only SELECTED is
      // handled. pack() then resizes the dialog because the layers can differ in size.
      if( pEvent.getStateChange() == ItemEvent.SELECTED )
      {
         JComboBox vSource = (JComboBox)pEvent.getSource();
         mLayer.setSelectedIndex( vSource.getSelectedIndex() );
         pack();
      }
   }
}
