/*
 * Builds and runs the main window for viewing and editing Kennzahl data. On the left is a
 * navigation tree of Verordnungen, Kapitel, Unterkapitel, Kennzahlen and Hinweise. On the right is
 * one of four layers chosen by the tree selection: an info page, a Kapitel list, an Unterkapitel
 * list, or a CSV table with an interpretation text. setWiBiDefinition and setDataInfo must be
 * called before open(), because open() builds the tree and the dialogs from the definition. The
 * selected Kennzahl in mCurrSelectedKennzahl is shared state read by the table listener, the mouse
 * and key handlers, the layer switching and the save and reload actions. Menu items and toolbar
 * buttons carry the same action commands and all go through one action listener, which calls
 * DataLayer to load, reload and save and keeps the buttons' enabled state in step.
 */
package renbetix.app.wibicon.ui;

import at.renbetix.toolchain.lib.applicationfwk.AppUtil;
import at.renbetix.toolchain.lib.applicationfwk.Application;
import at.renbetix.toolchain.lib.applicationfwk.ui.Window;
import at.renbetix.toolchain.lib.applicationfwk.ui.help.HelpBrowser;
import at.renbetix.toolchain.lib.applicationfwk.ui.layout.NaturalLayout;
import at.renbetix.toolchain.lib.applicationfwk.ui.misc.TableSorter;
import at.renbetix.toolchain.lib.applicationfwk.ui.widgets.SortableTable;
import at.renbetix.toolchain.lib.util.Resource;

import renbetix.app.wibicon.config.WiBiConConfig;
import renbetix.app.wibicon.csv.CSV;
import renbetix.app.wibicon.csv.CSVTableCellEditor;
import renbetix.app.wibicon.csv.CSVTableModel;
import renbetix.app.wibicon.data.DataInfo;
import renbetix.app.wibicon.data.DataLayer;
import renbetix.app.wibicon.data.WiBiColumnDef;
import renbetix.app.wibicon.data.WiBiDefinition;
import renbetix.app.wibicon.data.WiBiHinweis;
import renbetix.app.wibicon.data.WiBiKapitel;
import renbetix.app.wibicon.data.WiBiKennzahl;
import renbetix.app.wibicon.data.WiBiKennzahlInterpretation;
import renbetix.app.wibicon.data.WiBiSubKapitel;
import renbetix.app.wibicon.data.WiBiVerordnung;
import renbetix.app.wibicon.ui.config.ConfigDialog;
import renbetix.app.wibicon.ui.csv.CSVDefaultTableCellRenderer;
import renbetix.app.wibicon.ui.csv.CSVEnumTableCellRenderer;
import renbetix.app.wibicon.ui.tree.CheckboxTreeCellRenderer;

import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PrinterException;
import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

/**
 * Main window; all widgets are built in open(), so every widget field stays null until open() has
 * run.
 */
public final class WiBiConUI extends Window {

  //Daten-Layer
  private WiBiDefinition mWiBiDefinition = null;
  /**
   * Sortable view over one shared CSVTableModel; its getModel() returns the TableSorter, so row
   * indices from the table are view rows and must be mapped with getModelRowIndex before the model
   * is touched. The same model serves every Kennzahl, and prepareDataTable only swaps the CSV
   * inside it.
   */
  private SortableTable<CSVTableModel> mCSVTable = null;

  /**
   * Horizontal split with the tree panel on the left and, on the right, whichever layer
   * setActiveLayer put there.
   */
  private JSplitPane mSplitPane = null;
  /**
   * Layer 0, the HTML info page shown for the root, a Verordnung or a Hinweis.
   */
  private JScrollPane mLayer0 = null;
  /**
   * Layer 1 lists the Kennzahlen of a Kapitel, layer 2 those of an Unterkapitel, and layer 3 holds
   * the CSV table and the interpretation of one Kennzahl.
   */
  private JPanel mLayer1 = null, mLayer2 = null, mLayer3 = null;
  /**
   * Its node user objects are the domain objects themselves, and the selection listener dispatches
   * on their class.
   */
  private JTree mKapitelNavTree = null;
  /**
   * Editable interpretation text; every key release copies its whole text into the current
   * Kennzahl's interpretation.
   */
  private JTextPane mInterpretationTextArea = null;
  /**
   * Read-only bold captions above layers 1 and 2, filled with "Kurzbezeichnung: Name".
   */
  private JTextPane mKapitelCaptionLabel = null, mSubKapitelCaptionLabel = null;
  /**
   * The two description panes render the HTML lists built for layers 1 and 2; the third pane is
   * the caption above the CSV table.
   */
  private JTextPane mKennzahlDescription = null, mSubkapitelDescription = null, mKennzahlCaptionLabel = null;
  /**
   * HTML pane of layer 0, loaded from a resource file by setInfoPage.
   */
  private JTextPane mVerordnungInfoDescLabel = null;

  //CSV Table Context Menü
  private JPopupMenu mTableContextMenu = null;

  //Menüpunkte
  private JMenuItem mStatusItem = null,
      mGenXMLItem = null, mReloadItem = null, mReloadAllItem = null, mSaveItem = null, mSaveAllItem = null,
      mPrintItem = null, mInsertRowItem = null, mDeleteRowItem = null,
      mHelpItem = null;

  //Registrierungen der Action-Schaltflächen
  private JButton mSaveButton = null, mSaveAllButton = null,
      mPrintButton = null, mInsertRowButton = null, mDeleteRowButton = null,
      mGenXmlButton = null, mReloadButton = null, mReloadAllButton = null,
      mStatusButton = null;

  //Aktuell ausgewählte Kennzahl im Navigations-Tree
  private WiBiKennzahl mCurrSelectedKennzahl = null;

  //Dialoge
  private ConfigDialog mConfigDialog = null;
  /**
   * The dialogs are created near the end of open(), after the table, and stay null before that.
   */
  private AboutDialog mAboutDialog = null;
  private GenXmlDialog mGenXmlDialog = null;
  /**
   * Lookup list for columns with a lookup; it is given the table and opened with a view row, or -1
   * from the header, and a model column.
   */
  private WiBiDataLookupLOV mDataLookupLov = null;
  /**
   * Vertical split inside layer 3, with the caption and CSV table on top and the interpretation
   * below; its divider position hides one side for data-only or interpretation-only Kennzahlen.
   */
  private JSplitPane mDataSpliter = null;
  /**
   * Load information per Kennzahl CSV file, shown by the status dialog; reloadKennzahlenData
   * replaces it as a whole, and reloadCurrSelectedKennzahl replaces single entries.
   */
  private DataInfo mDataInfo = null;
  private CSVStatusDialog mStatusDialog = null;
  private HelpBrowser mHelpBrowser = null;

  /**
   * Setzt die eingelesenen Daten der WiBiCon Verordnungen
   * 
   * @param pDefinition
   *          eingelesene WiBiCon-Verordnungen
   */
  public void setWiBiDefinition(WiBiDefinition pDefinition) {
    // Must be set before open(). The tree, the config dialog and the XML dialog are built from it
    // there, and a later call does not rebuild them.
    mWiBiDefinition = pDefinition;
  }

  /**
   * Setzt die Ladeinformationen der eingelesenen WiBiCon Kennzahl-CSV-Dateien
   * 
   * @param pInitalDataInfo
   *          Ladeinformationen der eingelesenen Kennzahl-CSV-Dateien
   */
  public void setDataInfo(DataInfo pInitalDataInfo) {
    // Initial value only; reloadKennzahlenData replaces the object after each full reload.
    mDataInfo = pInitalDataInfo;
  }

  /**
   * Initialisiert das Hauptfenster und wichtige UI-Komponenten
   */
  @Override
  public void open() {
    // Widgets are created in order of dependency: the table and text panes first, then the layers
    // that embed them, then the tree, toolbar and menu, and last the dialogs, whose lookup list
    // needs the finished table.
    setIcon(AppUtil.getIcon("wibicon"));
    setTitle("RenbeTix WiBiCon");
    // Window size before maximizing; renderDataLayer reads this height for the first divider
    // position.
    setSize(1024, 768);

    //Erzeuge Table und aktiviere Sortierung
    CSVTableModel vModel = new CSVTableModel(new CSV());
    // Runs on every model change. The save actions follow hasDataChanged of the current Kennzahl,
    // and the tree is repainted so its nodes are redrawn.
    vModel.addTableModelListener(new TableModelListener() {

      public void tableChanged(TableModelEvent pEvent) {
        if (mCurrSelectedKennzahl.hasDataChanged()) {
          mSaveButton.setEnabled(true);
          mSaveItem.setEnabled(true);
          mKapitelNavTree.repaint();
        } else {
          mSaveButton.setEnabled(false);
          mSaveItem.setEnabled(false);
        }
      }
    });
    mCSVTable = new SortableTable<CSVTableModel>(vModel);
    // Standard JTable client property that commits a running cell edit when the table loses focus,
    // so a value typed before clicking a button or the tree is kept.
    mCSVTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    // Column 0 is the 40 pixel actions column used for the row context menu; it holds no data and
    // is not sorted.
    mCSVTable.disableSortingForColumn(0);
    mCSVTable.setRowHeight(20);

    //Setze Default-Renderer und Editor für TableModell
    mCSVTable.setDefaultRenderer(CSVTableModel.EnumInteger.class, new CSVEnumTableCellRenderer());
    mCSVTable.setDefaultRenderer(Integer.class, new CSVDefaultTableCellRenderer());
    mCSVTable.setDefaultRenderer(Double.class, new CSVDefaultTableCellRenderer());
    mCSVTable.setDefaultRenderer(Date.class, new CSVDefaultTableCellRenderer());
    mCSVTable.setDefaultRenderer(String.class, new CSVDefaultTableCellRenderer());
    mCSVTable.setDefaultEditor(Integer.class, new CSVTableCellEditor());
    mCSVTable.setDefaultEditor(Double.class, new CSVTableCellEditor());
    mCSVTable.setDefaultEditor(Date.class, new CSVTableCellEditor());
    mCSVTable.setDefaultEditor(String.class, new CSVTableCellEditor());

    mCSVTable.addMouseListener(new MouseAdapter() {

      public void mouseClicked(MouseEvent pEvent) {
        JTable vTable = (JTable) pEvent.getSource();
        // View column index, compared as is against the actions column 0.
        int vCurrCol = vTable.columnAtPoint(pEvent.getPoint());

        // A single right-button click on the actions column opens the context menu for the row
        // under the pointer; the modifiers comparison is a second way to trigger it.
        if (vCurrCol == 0 && pEvent.getClickCount() == 1
            && (pEvent.getButton() == MouseEvent.BUTTON3 || pEvent.getModifiers() == 18))//Auslösung der Tabellen-Aktionen
        {
          // rowAtPoint returns -1 below the last row, and the context menu then acts as if no row
          // was hit.
          int vCurrRow = vTable.rowAtPoint(pEvent.getPoint());
          showTablePopupMenu(vCurrRow, pEvent.getPoint());
        }

        // From here on the model column is used, so reordered columns still match their
        // definitions. Model column n belongs to getColumnList().get(n - 1) because model column 0
        // is the actions column; for example, model column 3 uses the definition at index 2.
        vCurrCol = mCSVTable.convertColumnIndexToModel(vCurrCol);
        if (vCurrCol > 0 && pEvent.getClickCount() == 1)//Auslösung Spalten-LOV für Lookup-Spalten
        {
          // With an empty column list there is no definition to check, so no lookup opens.
          if (mCurrSelectedKennzahl.getColumnList().size() != 0) {
            WiBiColumnDef vColumnDef = mCurrSelectedKennzahl.getColumnList().get(vCurrCol - 1);

            if (vColumnDef.hasLookup()) {
              int vCurrRow = vTable.rowAtPoint(pEvent.getPoint());
              // The lookup gets the view row under the pointer and the model column of the clicked
              // cell.
              mDataLookupLov.open(vCurrRow, vCurrCol, vColumnDef);
            }
          }
        }
      }
    });

    //Interpretation
    mInterpretationTextArea = new JTextPane();
    // Interpretation edits don't pass through the table model, so this listener keeps the save
    // actions in step itself.
    mInterpretationTextArea.addKeyListener(new KeyAdapter() {

      public void keyReleased(KeyEvent pEvent) {
        // Only the first key release after a save enables the save actions and repaints the tree;
        // later releases just copy the text.
        if (!mSaveButton.isEnabled()) {
          mSaveButton.setEnabled(true);
          mSaveItem.setEnabled(true);
          mKapitelNavTree.repaint();
        }
        // The whole text is copied on each release, even for keys that change nothing, so the
        // interpretation object matches the pane.
        mCurrSelectedKennzahl.getInterpretation().setContent(mInterpretationTextArea.getText());
      }
    });

    //Labels für Beschreibungen
    mKennzahlCaptionLabel = new JTextPane();
    // Caption panes are read-only and transparent so they look like labels, while still wrapping
    // long names.
    mKennzahlCaptionLabel.setEditable(false);
    mKennzahlCaptionLabel.setOpaque(false);
    mKennzahlCaptionLabel.setFont(mKennzahlCaptionLabel.getFont().deriveFont(Font.BOLD));

    mKapitelCaptionLabel = new JTextPane();
    mKapitelCaptionLabel.setEditable(false);
    mKapitelCaptionLabel.setOpaque(false);
    mKapitelCaptionLabel.setFont(mKapitelCaptionLabel.getFont().deriveFont(Font.BOLD));

    mSubKapitelCaptionLabel = new JTextPane();
    mSubKapitelCaptionLabel.setEditable(false);
    mSubKapitelCaptionLabel.setOpaque(false);
    mSubKapitelCaptionLabel.setFont(mSubKapitelCaptionLabel.getFont().deriveFont(Font.BOLD));

    mKennzahlDescription = new JTextPane();
    // The HTML content type is needed because setKapitelDesciptionLayer and
    // setSubKapitelDesciptionLayer fill these panes with HTML strings.
    mKennzahlDescription.setContentType("text/html");
    mKennzahlDescription.setEditable(false);

    mSubkapitelDescription = new JTextPane();
    mSubkapitelDescription.setContentType("text/html");
    mSubkapitelDescription.setEditable(false);

    mVerordnungInfoDescLabel = new JTextPane();
    mVerordnungInfoDescLabel.setContentType("text/html");
    mVerordnungInfoDescLabel.setEditable(false);

    //Erzeuge Layer (Info, Kapitelbeschreibung, Unterkapitel-Beschreibung, Kennzahlendaten)
    mLayer0 = renderInfoScreen();
    mLayer1 = renderChapterDescriptionLayer();
    mLayer2 = renderSubChapterDescriptionLayer();
    mLayer3 = renderDataLayer();

    //Hauptlayout
    NaturalLayout vMainLayout = new NaturalLayout(1, 1);
    vMainLayout.setMargin(0);
    vMainLayout.setSpacing(0);
    vMainLayout.setRow(0, 20.0);
    setLayout(vMainLayout);

    //Split-Pane der Navigations-Tree und der ausgewählten Kennzahl-Detail-Layer
    mSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    // Building the tree panel selects the root row. That already fires the selection listener and
    // shows the welcome page in layer 0, before the toolbar and menus exist.
    mSplitPane.setLeftComponent(renderKapitelTreePanel());
    mSplitPane.setRightComponent(mLayer0);
    // Initial tree width of 300 pixels; setActiveLayer keeps whatever position the user drags it
    // to.
    mSplitPane.setDividerLocation(300);
    mSplitPane.setContinuousLayout(true);
    mSplitPane.setBorder(null);

    // Toolbar and menu are built after the split pane; until then the button and item fields are
    // null, which setActiveLayer checks for.
    addToolBar(renderToolBar());
    add(mSplitPane);
    setMenuBar(renderMenuBar());

    // The config and XML dialogs get the definition set by setWiBiDefinition, so it must be set
    // before open().
    mConfigDialog = new ConfigDialog(this, mWiBiDefinition);
    mAboutDialog = new AboutDialog(this);
    mGenXmlDialog = new GenXmlDialog(this, mWiBiDefinition);
    // The lookup list is given the table, so it is created after it.
    mDataLookupLov = new WiBiDataLookupLOV(this, mCSVTable);
    mStatusDialog = new CSVStatusDialog(this);
    mHelpBrowser = new HelpBrowser(this, "WiBiCon Hilfe");

    setMaximized(true);

    // Names exit() as the window's exit callback; exit() asks about unsaved changes before
    // closing.
    setExitCallback(this, "exit");

    //Fenster anzeigen
    super.open();
  }

  /**
   * Aktualisiert die Kennzahlendaten (CSV + Interpretation)
   */
  public void reloadKennzahlenData() {
    // Checks every Kennzahl, sub-Kennzahlen included, before reloading everything from disk.
    if (hasDataChanged()) {
      // OPTION_YES saves all Kennzahlen before reloading, and OPTION_CANCEL cancels the reload. Any
      // other answer reloads and discards the changes.
      int vOption = confirm(this, "Es gibt nicht gespeicherte Daten:", "Wollen Sie diese speichern?");

      if (vOption == OPTION_YES)
        saveAllKennzahlen();
      else if (vOption == OPTION_CANCEL)
        return;
    }

    try {
      // Reads all data below the configured IO path into the definition and returns fresh load
      // information, which replaces the old one for the status dialog.
      mDataInfo = DataLayer.loadData(WiBiConConfig.getIOFilePath(), mWiBiDefinition);

      // Before any Kennzahl was selected there is nothing shown to refresh; otherwise its CSV and
      // interpretation are reread so the table shows the new data.
      if (mCurrSelectedKennzahl != null)
        refreshCurrSelectedKennzahl();
    } catch (IOException ex) {
      // On failure the old load information stays in place.
      error(this, "Fehler beim Aktualisieren der Kennzahlen:", ex.getMessage());
    }
  }

  /**
   * Erstellt die Menü-Leiste
   * 
   * @return Menü-Leiste
   */
  private JMenuBar renderMenuBar() {
    //Handler für About, Einstellungen und Beenden
    Application.getInstance().setAboutHandler(e -> handleAbout());
    // Application-level about, preferences and quit handlers; quit goes through exit(), which asks
    // about unsaved changes.
    Application.getInstance().setPreferencesHandler(e -> handlePreferences());
    Application.getInstance().setQuitHandler(e -> exit());

    /************************************** Datei **************************************/
    //Menü-Items Datei
    mReloadItem = new JMenuItem("Neu Laden", AppUtil.getIcon("reload"));
    // Menu items and toolbar buttons share action commands, so mActionListener handles both; that
    // field is set when the object is constructed, so it is ready here. Reload starts disabled and
    // is enabled by setDataLayer for a Kennzahl with CSV data.
    mReloadItem.setActionCommand("reload");
    mReloadItem.addActionListener(mActionListener);
    mReloadItem.setEnabled(false);
    mReloadItem.setAccelerator(AppUtil.getFunctionAccelerator("F5"));

    mReloadAllItem = new JMenuItem("Alles Neu Laden", AppUtil.getIcon("reloadAll"));
    mReloadAllItem.setActionCommand("reloadAll");
    mReloadAllItem.addActionListener(mActionListener);
    mReloadAllItem.setEnabled(true);

    mSaveItem = new JMenuItem("Speichern", AppUtil.getIcon("save"));
    mSaveItem.setActionCommand("save");
    mSaveItem.addActionListener(mActionListener);
    // Save is enabled only once the current Kennzahl has unsaved changes, by the table listener or
    // the interpretation key listener.
    mSaveItem.setEnabled(false);
    mSaveItem.setAccelerator(AppUtil.getAccelerator(KeyEvent.VK_S));

    mSaveAllItem = new JMenuItem("Alles speichern", AppUtil.getIcon("save_all"));
    mSaveAllItem.setActionCommand("saveAll");
    mSaveAllItem.addActionListener(mActionListener);
    mSaveAllItem.setEnabled(true);

    mPrintItem = new JMenuItem("Drucken", AppUtil.getIcon("printer"));
    mPrintItem.setActionCommand("print");
    mPrintItem.addActionListener(mActionListener);
    // Print, insert and delete are enabled only while a Kennzahl with CSV data is shown.
    mPrintItem.setEnabled(false);
    mPrintItem.setAccelerator(AppUtil.getAccelerator(KeyEvent.VK_P));

    mStatusItem = new JMenuItem("CSV-Status", AppUtil.getIcon("status"));
    mStatusItem.setActionCommand("showStatus");
    mStatusItem.addActionListener(mActionListener);
    mStatusItem.setEnabled(true);

    mGenXMLItem = new JMenuItem("XML generieren", AppUtil.getIcon("generate_xml"));
    mGenXMLItem.setActionCommand("generateXML");
    mGenXMLItem.addActionListener(mActionListener);
    mGenXMLItem.setEnabled(true);

    // Items are grouped as reload, save, print, then status and XML generation.
    JMenu vFileMenu = new JMenu("Datei");
    vFileMenu.setMnemonic(KeyEvent.VK_D);
    vFileMenu.setIcon(AppUtil.getIcon("file"));
    vFileMenu.add(mReloadItem);
    vFileMenu.add(mReloadAllItem);
    vFileMenu.addSeparator();
    vFileMenu.add(mSaveItem);
    vFileMenu.add(mSaveAllItem);
    vFileMenu.addSeparator();
    vFileMenu.add(mPrintItem);
    vFileMenu.addSeparator();
    vFileMenu.add(mStatusItem);
    vFileMenu.add(mGenXMLItem);

    /************************************** Bearbeiten **************************************/
    //Menü-Items Bearbeiten
    mInsertRowItem = new JMenuItem("Zeile einfügen", AppUtil.getIcon("insert"));
    mInsertRowItem.setActionCommand("insertRow");
    mInsertRowItem.addActionListener(mActionListener);
    mInsertRowItem.setEnabled(false);
    // Plus and minus insert and delete at the selected row, as the toolbar buttons do.
    mInsertRowItem.setAccelerator(AppUtil.getAccelerator(KeyEvent.VK_PLUS));

    mDeleteRowItem = new JMenuItem("Zeile löschen", AppUtil.getIcon("delete"));
    mDeleteRowItem.setActionCommand("deleteRow");
    mDeleteRowItem.addActionListener(mActionListener);
    mDeleteRowItem.setEnabled(false);
    mDeleteRowItem.setAccelerator(AppUtil.getAccelerator(KeyEvent.VK_MINUS));

    JMenu vEditMenu = new JMenu("Bearbeiten");
    vEditMenu.setMnemonic(KeyEvent.VK_B);
    vEditMenu.setIcon(AppUtil.getIcon("edit"));
    vEditMenu.add(mInsertRowItem);
    vEditMenu.add(mDeleteRowItem);

    /************************************** Hilfe **************************************/
    //Menü-Items Hilfe
    mHelpItem = new JMenuItem("Hilfe", AppUtil.getIcon("help"));
    mHelpItem.setActionCommand("help");
    mHelpItem.addActionListener(mActionListener);
    mHelpItem.setAccelerator(AppUtil.getAccelerator(KeyEvent.VK_H));

    JMenu vHelpMenu = new JMenu("Hilfe");
    vHelpMenu.setMnemonic(KeyEvent.VK_H);
    vHelpMenu.setIcon(AppUtil.getIcon("help"));
    vHelpMenu.add(mHelpItem);

    /**********************************************************************************/
    //Zusammenfügen der Menüs
    JMenuBar vMenuBar = new JMenuBar();
    vMenuBar.add(vFileMenu);
    vMenuBar.add(vEditMenu);
    vMenuBar.add(vHelpMenu);

    return vMenuBar;
  }

  /**
   * Erzeugt die Toolleiste mit den Schaltflächen
   * 
   * @return Toolleiste mit den Schaltflächen
   */
  private JToolBar renderToolBar() {
    // Fixed, flat toolbar; each button uses the same command and starts in the same enabled state
    // as its matching menu item.
    JToolBar vToolBar = new JToolBar();
    vToolBar.setBorderPainted(false);
    vToolBar.setFloatable(false);
    vToolBar.setRollover(true);

    //Schaltflächen der Toolbox
    mReloadButton = new JButton("Neu laden");
    // Text is centred below the icon.
    mReloadButton.setHorizontalTextPosition(SwingConstants.CENTER);
    mReloadButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    mReloadButton.setIcon(AppUtil.getIcon("reload"));
    mReloadButton.setActionCommand("reload");
    mReloadButton.addActionListener(mActionListener);
    mReloadButton.setEnabled(false);
    mReloadButton.setToolTipText("Aktuelle Kennzahl aktualisieren");

    mReloadAllButton = new JButton("Alles neu laden");
    mReloadAllButton.setHorizontalTextPosition(SwingConstants.CENTER);
    mReloadAllButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    mReloadAllButton.setIcon(AppUtil.getIcon("reloadAll"));
    mReloadAllButton.setActionCommand("reloadAll");
    mReloadAllButton.addActionListener(mActionListener);
    mReloadAllButton.setEnabled(true);
    mReloadAllButton.setToolTipText("Alle Kennzahlen aktualisieren");

    mStatusButton = new JButton("CSV Status");
    mStatusButton.setHorizontalTextPosition(SwingConstants.CENTER);
    mStatusButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    mStatusButton.setIcon(AppUtil.getIcon("status"));
    mStatusButton.setActionCommand("showStatus");
    mStatusButton.addActionListener(mActionListener);
    mStatusButton.setEnabled(true);
    mStatusButton.setToolTipText("CSV-Ladestatus anzeigen");

    mSaveButton = new JButton("Speichern");
    mSaveButton.setHorizontalTextPosition(SwingConstants.CENTER);
    mSaveButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    mSaveButton.setIcon(AppUtil.getIcon("save"));
    mSaveButton.setActionCommand("save");
    mSaveButton.addActionListener(mActionListener);
    mSaveButton.setEnabled(false);
    mSaveButton.setToolTipText("Aktuelle Kennzahl speichern");

    mSaveAllButton = new JButton("Alles speichern");
    mSaveAllButton.setHorizontalTextPosition(SwingConstants.CENTER);
    mSaveAllButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    mSaveAllButton.setIcon(AppUtil.getIcon("save_all"));
    mSaveAllButton.setActionCommand("saveAll");
    mSaveAllButton.addActionListener(mActionListener);
    // No setEnabled call, so this button keeps Swing's default enabled state, like the matching
    // menu item.
    mSaveAllButton.setToolTipText("Alle Kennzahlen Speichern");

    mPrintButton = new JButton("Drucken");
    mPrintButton.setHorizontalTextPosition(SwingConstants.CENTER);
    mPrintButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    mPrintButton.setIcon(AppUtil.getIcon("printer"));
    mPrintButton.setActionCommand("print");
    mPrintButton.addActionListener(mActionListener);
    mPrintButton.setEnabled(false);
    mPrintButton.setToolTipText("Aktuelle Kennzahl drucken");

    mInsertRowButton = new JButton("Zeile einfügen");
    mInsertRowButton.setHorizontalTextPosition(SwingConstants.CENTER);
    mInsertRowButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    mInsertRowButton.setIcon(AppUtil.getIcon("insert"));
    mInsertRowButton.setActionCommand("insertRow");
    mInsertRowButton.addActionListener(mActionListener);
    mInsertRowButton.setEnabled(false);
    mInsertRowButton.setToolTipText("Zeile einfügen");

    mDeleteRowButton = new JButton("Zeile löschen");
    mDeleteRowButton.setHorizontalTextPosition(SwingConstants.CENTER);
    mDeleteRowButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    mDeleteRowButton.setIcon(AppUtil.getIcon("delete"));
    mDeleteRowButton.setActionCommand("deleteRow");
    mDeleteRowButton.addActionListener(mActionListener);
    mDeleteRowButton.setEnabled(false);
    mDeleteRowButton.setToolTipText("Zeile löschen");

    mGenXmlButton = new JButton("XML generieren");
    mGenXmlButton.setHorizontalTextPosition(SwingConstants.CENTER);
    mGenXmlButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    mGenXmlButton.setIcon(AppUtil.getIcon("generate_xml"));
    mGenXmlButton.setActionCommand("generateXML");
    mGenXmlButton.addActionListener(mActionListener);
    mGenXmlButton.setEnabled(true);
    mGenXmlButton.setToolTipText("XML generieren");

    //Hinzufügen der Schaltflächen zur Toolleiste
    vToolBar.add(mReloadButton);
    vToolBar.add(mReloadAllButton);
    vToolBar.addSeparator();
    vToolBar.add(mStatusButton);
    vToolBar.addSeparator();
    vToolBar.add(mSaveButton);
    vToolBar.add(mSaveAllButton);
    vToolBar.addSeparator();
    vToolBar.add(mPrintButton);
    vToolBar.addSeparator();
    vToolBar.add(mInsertRowButton);
    vToolBar.add(mDeleteRowButton);
    vToolBar.addSeparator();
    vToolBar.add(mGenXmlButton);
    vToolBar.addSeparator();

    return vToolBar;
  }

  /**
   * Panel für den Grundinformations-Screen (Willkommens-Seite)
   * 
   * @return Grundinformations-Panel (Willkommens-Seite)
   */
  private JScrollPane renderInfoScreen() {
    // Layer 0 is the info pane in a borderless scroll pane.
    JScrollPane sp = new JScrollPane(mVerordnungInfoDescLabel);
    sp.setBorder(null);
    return sp;
  }

  /**
   * Erzeugt das Panel für die Navigations-Bäume.
   * 
   * @return Panel mit den Navigation-Bäumen
   */
  private JPanel renderKapitelTreePanel() {
    NaturalLayout vLayout = new NaturalLayout(1, 1);
    JPanel vPanel = new JPanel(vLayout);

    //Root-Knoten
    DefaultMutableTreeNode vRootNode = new DefaultMutableTreeNode("Verordnungen");

    //Erzeuge Verordnungs-Knoten und deren Kapitel und Unterkapitel als Unterknoten
    Iterator<WiBiVerordnung> vVerordnungIt = mWiBiDefinition.getVerordnungList().iterator();
    // Tree levels are the root, a node per Verordnung, its Kapitel, each Kapitel's Unterkapitel,
    // and below those the Kennzahlen with their sub-Kennzahlen.
    while (vVerordnungIt.hasNext()) {
      WiBiVerordnung vCurrVerordnung = vVerordnungIt.next();
      DefaultMutableTreeNode vCurrVerordnungNode = new DefaultMutableTreeNode(vCurrVerordnung);

      Iterator<WiBiKapitel> vKapitelIt = vCurrVerordnung.getKapitelList().iterator();
      while (vKapitelIt.hasNext()) {
        WiBiKapitel vCurrKapitel = vKapitelIt.next();
        DefaultMutableTreeNode vCurrKapitelNode = new DefaultMutableTreeNode(vCurrKapitel);

        // Unterkapitel nodes are added before the Kapitel's own Kennzahlen, so a Kapitel lists its
        // Unterkapitel first; saveAllKennzahlen and hasDataChanged walk in the same order.
        Iterator<WiBiSubKapitel> vSubkapitelIt = vCurrKapitel.getSubKapitelList().iterator();
        while (vSubkapitelIt.hasNext()) {
          WiBiSubKapitel vCurrSubkapitel = vSubkapitelIt.next();
          DefaultMutableTreeNode vCurrSubKapitelNode = new DefaultMutableTreeNode(vCurrSubkapitel);

          //Erzeugen der Kennzahlen-Knoten (inkl. möglicher Sub-Kennzahlen)
          createKennzahlenNodes(vCurrSubkapitel.getKennzahlenList(), vCurrSubKapitelNode);

          vCurrKapitelNode.add(vCurrSubKapitelNode);
        }
        //Erzeugen der Kennzahlen-Knoten (inkl. möglicher Sub-Kennzahlen)
        createKennzahlenNodes(vCurrKapitel.getKennzahlenList(), vCurrKapitelNode);

        vCurrVerordnungNode.add(vCurrKapitelNode);
      }

      //Hinweis-Knoten der Verordnung
      List<WiBiHinweis> hinweisList = vCurrVerordnung.getHinweisList();
      // Without a Hinweis list a Verordnung has no Hinweis nodes; when there is one, its nodes
      // come after all the Verordnung's Kapitel.
      if (hinweisList != null)
        hinweisList.forEach((hinweis) -> vCurrVerordnungNode.add(new DefaultMutableTreeNode(hinweis)));

      vRootNode.add(vCurrVerordnungNode);
    }

    //Navigations-Baum
    mKapitelNavTree = new JTree(vRootNode);
    // Only one node can be selected, so the listener always handles a single node.
    mKapitelNavTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    mKapitelNavTree.setScrollsOnExpand(true);
    mKapitelNavTree.setEditable(false);
    // A value of 0 turns off expanding and collapsing by clicking a node, so a click only selects
    // it.
    mKapitelNavTree.setToggleClickCount(0);
    mKapitelNavTree.setCellRenderer(new CheckboxTreeCellRenderer());
    mKapitelNavTree.addTreeSelectionListener(new TreeSelectionListener() {

      public void valueChanged(TreeSelectionEvent pEvent) {
        // A running cell edit is committed first, while the table still shows the old Kennzahl, so
        // the typed value lands in that Kennzahl's CSV.
        if (mCSVTable.isEditing())
          mCSVTable.getCellEditor().stopCellEditing();

        JTree vTree = (JTree) pEvent.getSource();

        // Null when the selection was cleared; nothing changes then.
        if (vTree.getLastSelectedPathComponent() == null)
          return;

        // Dispatch by node type: a Kennzahl shows layer 3, a Kapitel layer 1 and an Unterkapitel
        // layer 2; anything else shows an HTML page in layer 0.
        Object vCurrNodeData = ((DefaultMutableTreeNode) vTree.getLastSelectedPathComponent()).getUserObject();
        if (vCurrNodeData instanceof WiBiKennzahl)
          setDataLayer((WiBiKennzahl) vCurrNodeData);
        else if (vCurrNodeData instanceof WiBiKapitel)
          setKapitelDesciptionLayer((WiBiKapitel) vCurrNodeData);
        else if (vCurrNodeData instanceof WiBiSubKapitel)
          setSubKapitelDesciptionLayer((WiBiSubKapitel) vCurrNodeData);

        else {
          // A Verordnung's page is derived from its Kurzbezeichnung in lower case, e.g. "ABC"
          // gives "help/abc_info.html". A Hinweis names its own file, and the root shows the
          // welcome page.
          if (vCurrNodeData instanceof WiBiVerordnung)
            setInfoPage("help/" + ((WiBiVerordnung) vCurrNodeData).getKurzbezeichnung().toLowerCase() + "_info.html");

          else if (vCurrNodeData instanceof WiBiHinweis)
            setInfoPage(((WiBiHinweis) vCurrNodeData).getFile());

          else
            setInfoPage("help/welcome.html");

          setActiveLayer(0);
        }
      }
    });
    // Selecting the root during construction triggers the listener above, which loads the welcome
    // page into layer 0.
    mKapitelNavTree.setSelectionRow(0);

    // A JTree shows its renderer's tool tips only when registered with the ToolTipManager.
    ToolTipManager.sharedInstance().registerComponent(mKapitelNavTree);

    JScrollPane sp = new JScrollPane(mKapitelNavTree);
    sp.setBorder(null);
    vPanel.add(sp);

    return vPanel;
  }

  /**
   * Erzeugt alle Kennzahlen-Knoten mit einer Liste von Kennzahlen (inkl. möglicher Sub-Kennzahlen)
   * 
   * @param pKennzahlenList
   *          Liste von Kennzahlen-Knoten
   * @param pParentNode
   *          übergeordneter Vater-Kennzahlen-Knoten
   */
  private void createKennzahlenNodes(List<WiBiKennzahl> pKennzahlenList, DefaultMutableTreeNode pParentNode) {
    // Depth-first recursion over getKennzahlList. Children are attached to a node before that node
    // joins its parent, so the whole subtree is built at any depth.
    Iterator<WiBiKennzahl> vKennzahlIt = pKennzahlenList.iterator();

    while (vKennzahlIt.hasNext()) {
      WiBiKennzahl vCurrKennzahl = vKennzahlIt.next();
      DefaultMutableTreeNode vCurrKennzahlNode = new DefaultMutableTreeNode(vCurrKennzahl);

      if (vCurrKennzahl.getKennzahlList().size() > 0)
        createKennzahlenNodes(vCurrKennzahl.getKennzahlList(), vCurrKennzahlNode);

      pParentNode.add(vCurrKennzahlNode);
    }
  }

  /**
   * Panel für die CSV-Inhalte und die Interpretation der ausgewählten Kennzahl
   * 
   * @return Panel für die CSV-Inhalte
   */
  private JPanel renderDataLayer() {
    // Layer 3 consists of one panel holding the vertical split between table and interpretation.
    NaturalLayout vPanelLayout = new NaturalLayout(1, 1);
    vPanelLayout.setMargin(0);
    vPanelLayout.setSpacing(0);
    JPanel vPanel = new JPanel(vPanelLayout);

    mDataSpliter = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    mDataSpliter.setBorder(null);
    // The divider position depends on the current height, so it is set again on every resize of
    // the split. The same three cases that setActiveLayer(3) uses apply here.
    mDataSpliter.addComponentListener(new ComponentAdapter() {

      public void componentResized(ComponentEvent pEvent) {
        //Wenn die angezeigte Komponente das Kennzahlen-Daten-Panel ist
        if (mSplitPane.getRightComponent().equals(mLayer3)) {
          //Versteckt die Interpretation (nur CSV-Tabelle)
          if (mCurrSelectedKennzahl.dataOnly()) {
            // Data only: the divider moves to the window height, pushing the interpretation out of
            // sight, and a size of 0 hides the divider handle.
            mDataSpliter.setDividerLocation(getSize().height);
            mDataSpliter.setDividerSize(0);
          }
          //Versteckt die CSV-Tabelle (nur Interpretation)
          else if (mCurrSelectedKennzahl.interpretationOnly()) {
            // Interpretation only: a divider at 40 matches the 40 given to the caption row of the
            // top layout and hides the table.
            mDataSpliter.setDividerLocation(40);
            mDataSpliter.setDividerSize(0);
          }
          //Standard-Anzeige
          else {
            // Standard view: the bottom 200 pixels go to the interpretation; e.g. a layer height
            // of 700 puts the divider at 500.
            mDataSpliter.setDividerLocation(mLayer3.getHeight() - 200);
            mDataSpliter.setDividerSize(8);
          }
        }
      }
    });

    //Titel-Pannel
    NaturalLayout vTopLayout = new NaturalLayout(1, 2);
    vTopLayout.setSpacing(6);
    vTopLayout.setRow(0, 40.0);

    JPanel vTopPanel = new JPanel(vTopLayout);
    vTopPanel.add(mKennzahlCaptionLabel);
    //Scroll-View und einfügen der CSV-Tabelle in zweite Zelle des Titel-Panels
    vTopPanel.add(new JScrollPane(mCSVTable));
    mDataSpliter.setTopComponent(vTopPanel);

    //Panel für Interpretations-Pannel
    NaturalLayout vBottomLayout = new NaturalLayout(1, 1);
    vBottomLayout.setSpacing(6);
    JPanel vBottomPanel = new JPanel(vBottomLayout);
    vBottomPanel.setBorder(BorderFactory.createTitledBorder("Interpretation"));
    //Scroll-View und einfügen des Interpretations-Textes in Interpretations-Pannel
    vBottomPanel.add(new JScrollPane(mInterpretationTextArea));
    mDataSpliter.setBottomComponent(vBottomPanel);
    // First position from the window height at this point, which open() set to 768, so 768 - 200 =
    // 568. Later positions come from setActiveLayer and the resize listener.
    mDataSpliter.setDividerLocation(getSize().height - 200);

    vPanel.add(mDataSpliter);

    return vPanel;
  }

  /**
   * Setzt eine Info-Seite als HTML ein.
   * 
   * @param pFilename
   *          Dateiname der Info-Seite
   */
  private void setInfoPage(String pFilename) {
    // Resource.getAsUrl resolves the file name. On a read failure the message goes to standard
    // error and the pane keeps the page it had.
    try {
      mVerordnungInfoDescLabel.setPage(Resource.getAsUrl(pFilename));
    } catch (IOException ex) {
      System.err.println(ex.toString());
    }
  }

  /**
   * Panel des Kapitel-Beschreibungs-Layers
   * 
   * @return Kapitel-Beschreibungs-Panel
   */
  private JPanel renderChapterDescriptionLayer() {
    //Layout-Container
    NaturalLayout vLayout = new NaturalLayout(1, 2);
    vLayout.setSpacing(6);
    // Caption row of 40 above the Kennzahl list.
    vLayout.setRow(0, 40.0);

    JPanel vPanel = new JPanel(vLayout);
    vPanel.add(mKapitelCaptionLabel);

    JPanel vTreePanel = new JPanel(new NaturalLayout(1, 1));
    vTreePanel.setBorder(BorderFactory.createTitledBorder("Kennzahlen"));
    vTreePanel.add(new JScrollPane(mKennzahlDescription));

    vPanel.add(vTreePanel);

    return vPanel;
  }

  /**
   * Panel des Unterkapitel-Beschreibungs-Layers
   * 
   * @return Unterkapitel-Beschreibungs-Panel
   */
  private JPanel renderSubChapterDescriptionLayer() {
    //Layout-Container
    NaturalLayout vLayout = new NaturalLayout(1, 2);
    vLayout.setSpacing(6);
    vLayout.setRow(0, 40.0);

    JPanel vPanel = new JPanel(vLayout);
    vPanel.add(mSubKapitelCaptionLabel);

    JPanel vTreePanel = new JPanel(new NaturalLayout(1, 1));
    vTreePanel.setBorder(BorderFactory.createTitledBorder("Kennzahlen"));
    // No horizontal scroll bar, so the HTML list wraps to the pane width.
    vTreePanel.add(new JScrollPane(mSubkapitelDescription, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
        JScrollPane.HORIZONTAL_SCROLLBAR_NEVER));

    vPanel.add(vTreePanel);

    return vPanel;
  }

  /**
   * Setzt den aktiven Layer im rechten Bereich des Hauptfensters.
   * 
   * @param pIndex
   *          Layer-Index (0: Info; 1: Kapitel; 2: Unterkapitel; 3: Kennzahl)
   */
  private void setActiveLayer(int pIndex) {
    // The tree divider position is saved and set again at the end, so swapping the right component
    // keeps the width the user chose.
    int vCurrDividerPos = mSplitPane.getDividerLocation();

    // Only 0 to 3 change the right component; other values leave it as it is but still run the
    // button check below.
    if (pIndex == 0)
      mSplitPane.setRightComponent(mLayer0);

    else if (pIndex == 1)
      mSplitPane.setRightComponent(mLayer1);

    else if (pIndex == 2)
      mSplitPane.setRightComponent(mLayer2);

    else if (pIndex == 3) {
      //Versteckt die Interpretation (nur CSV-Tabelle)
      if (mCurrSelectedKennzahl.dataOnly()) {
        // Same three divider cases as the resize listener in renderDataLayer, applied before layer
        // 3 is put in place.
        mDataSpliter.setDividerLocation(getSize().height);
        mDataSpliter.setDividerSize(0);
      }
      //Versteckt die CSV-Tabelle (nur Interpretation)
      else if (mCurrSelectedKennzahl.interpretationOnly()) {
        mDataSpliter.setDividerLocation(40);
        mDataSpliter.setDividerSize(0);
      }
      //Standard-Anzeige
      else {
        mDataSpliter.setDividerLocation(mLayer3.getHeight() - 200);
        mDataSpliter.setDividerSize(8);
      }

      mSplitPane.setRightComponent(mLayer3);
    }

    // Disables the table actions when leaving layer 3, or when the current Kennzahl is
    // interpretation-only. The null checks cover the first call, made while the tree is built and
    // before toolbar and menu exist; mCurrSelectedKennzahl is also null then, so neither case
    // applies. Enabling for a Kennzahl with CSV is done by setDataLayer before it calls here.
    if ((mPrintButton != null && mPrintItem != null && mInsertRowButton != null && mDeleteRowButton != null && pIndex != 3)
        || (mCurrSelectedKennzahl != null && mCurrSelectedKennzahl.interpretationOnly())) {
      mPrintButton.setEnabled(false);
      mPrintItem.setEnabled(false);
      mInsertRowButton.setEnabled(false);
      mInsertRowItem.setEnabled(false);
      mDeleteRowButton.setEnabled(false);
      mDeleteRowItem.setEnabled(false);
      mReloadButton.setEnabled(false);
      mReloadItem.setEnabled(false);
    }

    mSplitPane.setDividerLocation(vCurrDividerPos);
  }

  /**
   * Setzt das Data-Layer der ausgewählten Kennzahl
   * 
   * @param pKennzahl
   *          ausgewählte Kennzahl
   */
  private void setDataLayer(WiBiKennzahl pKennzahl) {
    //Ausgewählte Kennzahl setzen
    mKennzahlCaptionLabel.setText(pKennzahl.getKurzbezeichnung() + ": " + pKennzahl.getName());
    // Set first, because setActiveLayer and prepareDataTable read the current Kennzahl.
    mCurrSelectedKennzahl = pKennzahl;
    CSV csv = null;
    WiBiKennzahlInterpretation vInterpretation = null;

    //Wenn nicht nur Interpretation
    if (!mCurrSelectedKennzahl.interpretationOnly()) {
      //CSV-Daten holen
      csv = mCurrSelectedKennzahl.getCSV();

      //Wenn CSV-Daten vorhanden sind
      if (csv != null) {
        //SchaltflächenAktionen aktivieren
        mInsertRowButton.setEnabled(true);
        mInsertRowItem.setEnabled(true);
        mDeleteRowButton.setEnabled(true);
        mDeleteRowItem.setEnabled(true);
        mPrintButton.setEnabled(true);
        mPrintItem.setEnabled(true);
        mReloadButton.setEnabled(true);
        mReloadItem.setEnabled(true);
      }
      //Deaktiviere Schaltflächen-Zugriff
      else {
        // Schaltflächenaktionen deaktivieren
        mInsertRowButton.setEnabled(false);
        mInsertRowItem.setEnabled(false);
        mDeleteRowButton.setEnabled(false);
        mDeleteRowItem.setEnabled(false);
        mPrintButton.setEnabled(false);
        mPrintItem.setEnabled(false);
        mReloadButton.setEnabled(false);
        mReloadItem.setEnabled(false);
      }
    }

    //Wenn nicht nur CSV
    if (!mCurrSelectedKennzahl.dataOnly()) {
      // The cached interpretation is used first. If there is none, it is read through DataLayer; a
      // read error gives null, and prepareDataTable then skips the text update.
      vInterpretation = mCurrSelectedKennzahl.getInterpretation();
      if (vInterpretation == null)
        vInterpretation = getInterpretation(mCurrSelectedKennzahl);
    }

    // The layer is switched before the table is filled. The CSV is the one cached in the Kennzahl,
    // and a null CSV leaves the table actions disabled.
    setActiveLayer(3);
    prepareDataTable(csv, vInterpretation);
  }

  /**
   * Holt und liest die CSV-Daten und gibt diese mittels Objekt von CSV zurück.
   * Tritt ein Fehler auf, wird ein Fehlerdialog erzeugt, der den Fehler meldet.
   * 
   * @param pKennzahl
   *          Kennzahl, von der die CSV-Daten abgefragt werden sollen
   * @return CSV-Daten
   */
  private CSV getCsvData(WiBiKennzahl pKennzahl) {
    try {
      // Errors are shown in a dialog and turned into null, which refreshCurrSelectedKennzahl
      // stores in the Kennzahl.
      return DataLayer.getCsvData(pKennzahl);
    }
    catch (IOException ex) {
      error(this, "Fehler beim Lesen der CSV-Datei:", ex.getMessage());
      return null;
    }
  }

  /**
   * Holt und liest die Interpretations-Daten und gibt diese mittels Objekt von WiBiKennzahlInterpretation
   * zurück. Tritt ein Fehler auf, wird ein Fehlerdialog erzeugt, der den Fehler meldet.
   * 
   * @param pKennzahl
   *          Kennzahl, von der die Interpretations-Daten abgefragt werden sollen
   * @return Interpretation
   */
  private WiBiKennzahlInterpretation getInterpretation(WiBiKennzahl pKennzahl) {
    try {
      // Same pattern as getCsvData: an error dialog, then null.
      return DataLayer.getInterpretation(pKennzahl);
    }
    catch (IOException ex) {
      error(this, "Fehler beim Lesen Interpretations-Datei:", ex.getMessage());
      return null;
    }
  }

  /**
   * Setzt die Kapitel-Beschreibung mit der Liste der Kennzahlen des Kapitels und seiner Unterkapitel
   * und zeigt sie an.
   * 
   * @param pKapitel
   *          das Kapitel, das selektiert wurde
   */
  private void setKapitelDesciptionLayer(WiBiKapitel pKapitel) {
    // Builds an HTML bullet list, first the Kennzahlen of every Unterkapitel and then the
    // Kapitel's own; sub-Kennzahlen are not listed.
    StringBuffer vBuffer = new StringBuffer();
    vBuffer.append("<html>");
    vBuffer.append("  <body>");
    vBuffer.append("    <ul>");

    //Für jedes Subkapitel
    Iterator<WiBiSubKapitel> vIt = pKapitel.getSubKapitelList().iterator();
    while (vIt.hasNext()) {
      WiBiSubKapitel vSubkapitel = vIt.next();
      Iterator<WiBiKennzahl> vKennzahlIt = vSubkapitel.getKennzahlenList().iterator();
      while (vKennzahlIt.hasNext()) {
        WiBiKennzahl vCurrKennzahl = vKennzahlIt.next();
        // Each item shows the Kurzbezeichnung in bold, a colon and the name, followed by a line
        // break and a non-breaking space.
        vBuffer.append("<li><b>" + vCurrKennzahl.getKurzbezeichnung() + "</b>: " + vCurrKennzahl.getName() + "<br>&nbsp;<br></li>");
      }
    }

    //Für jede Kennzahl
    Iterator<WiBiKennzahl> vKennzahlIt = pKapitel.getKennzahlenList().iterator();
    while (vKennzahlIt.hasNext()) {
      WiBiKennzahl vCurrKennzahl = vKennzahlIt.next();
      vBuffer.append("<li><b>" + vCurrKennzahl.getKurzbezeichnung() + "</b>: " + vCurrKennzahl.getName() + "<br>&nbsp;<br></li>");
    }

    vBuffer.append("    </ul>");
    vBuffer.append("  </body>");
    vBuffer.append("</html>");

    mKapitelCaptionLabel.setText(pKapitel.getKurzbezeichnung() + ": " + pKapitel.getName());
    mKennzahlDescription.setText(vBuffer.toString());
    // Moves the caret to the start so a long list is shown from the top, not at the last scroll
    // position.
    mKennzahlDescription.setCaretPosition(0);

    setActiveLayer(1);
  }

  /**
   * Setzt die Unterkapitel-Beschreibung mit der Liste der Kennzahlen des Unterkapitels und zeigt sie an.
   * 
   * @param pSubKapitel
   *          das Unterkapitel, das selektiert wurde
   */
  private void setSubKapitelDesciptionLayer(WiBiSubKapitel pSubKapitel) {
    // Same HTML list as for a Kapitel, but only with the Unterkapitel's own Kennzahlen.
    StringBuffer vBuffer = new StringBuffer();
    vBuffer.append("<html>");
    vBuffer.append("  <body>");
    vBuffer.append("    <ul>");

    //Für jede Kennzahl
    Iterator<WiBiKennzahl> vIt = pSubKapitel.getKennzahlenList().iterator();
    while (vIt.hasNext()) {
      WiBiKennzahl vKennzahl = vIt.next();
      vBuffer.append("<li><b>" + vKennzahl.getKurzbezeichnung() + "</b>: " + vKennzahl.getName() + "<br>&nbsp;<br></li>");
    }

    vBuffer.append("    </ul>");
    vBuffer.append("  </body>");
    vBuffer.append("</html>");

    mSubKapitelCaptionLabel.setText(pSubKapitel.getKurzbezeichnung() + ": " + pSubKapitel.getName());

    mSubkapitelDescription.setText(vBuffer.toString());
    // Caret at the start shows the list from the top.
    mSubkapitelDescription.setCaretPosition(0);

    setActiveLayer(2);
  }

  //Zeilenindex, für den das Kontextmenü geöffnet wurde
  private int mRowIdx = -1;

  /**
   * Zeigt das Kontextmenü einer Zeile bei der Kennzahlen-Datentabelle an.
   * 
   * @param pRowIdx
   *          Index der Zeile
   * @param pPosition
   *          Position des Kontextmenüs
   */
  private void showTablePopupMenu(int pRowIdx, Point pPosition) {
    // Kept in a field because the popup and its items are built once and read the row only when an
    // item is clicked. A value of -1, from a click below the rows, makes insert append and delete
    // report an error.
    mRowIdx = pRowIdx;

    //Erstelle Kontextmenü
    if (mTableContextMenu == null) {
      // The menu is built on first use only and then reused.
      JMenuItem vInsertItem = new JMenuItem("Zeile einfügen", AppUtil.getIcon("insert"));
      vInsertItem.addActionListener(new ActionListener() {

        public void actionPerformed(ActionEvent pEvent) {
          insertCSVRow(mRowIdx);
        }
      });

      JMenuItem vDeleteItem = new JMenuItem("Zeile löschen", AppUtil.getIcon("delete"));
      vDeleteItem.addActionListener(new ActionListener() {

        public void actionPerformed(ActionEvent pEvent) {
          deleteCSVRow(mRowIdx);
        }
      });

      mTableContextMenu = new JPopupMenu();
      mTableContextMenu.add(vInsertItem);
      mTableContextMenu.add(vDeleteItem);
    }

    //Zeige Kontexmenü
    mTableContextMenu.show(mCSVTable, pPosition.x, pPosition.y);
  }

  /**
   * Fügt Zeile in die Tabelle ein.
   * 
   * @param pRowIdx
   *          Index der Zeile
   */
  private void insertCSVRow(int pRowIdx) {
    // The table's model is the sorter, so the cast gives access to the underlying CSV model.
    @SuppressWarnings("unchecked")
    TableSorter<CSVTableModel> vSorter = (TableSorter<CSVTableModel>) mCSVTable.getModel();
    CSVTableModel vModel = vSorter.getModel();

    // -1 (no selected row) appends the new empty row at the end. The new row is then selected.
    // A view row of the sorted table is mapped to its model row, and back for the selection.
    if (pRowIdx == -1)
      pRowIdx = vModel.getRowCount();
    else
      pRowIdx = vSorter.getModelRowIndex(pRowIdx);

    // Example: with 10 model rows, -1 inserts at model row 10. With sorting, view row 2 may map to
    // model row 5; the empty row then goes in at 5, and the selection moves to wherever row 5 now
    // appears.
    vModel.insertEmptyRow(pRowIdx);
    // changeSelection with both flags false selects just that row, at column 0.
    mCSVTable.changeSelection(vSorter.getViewRowIndex(pRowIdx), 0, false, false);
  }

  /**
   * Löscht Zeile aus der Tabelle
   * 
   * @param pRowIdx
   *          Index der Zeile
   */
  private void deleteCSVRow(int pRowIdx) {
    // -1 comes from no selected row or from a click below the rows.
    if (pRowIdx == -1) {
      error(this, "Zeile löschen:", "Keine Zeile zum Löschen markiert.");
      return;
    }

    int vOption = confirm(this, "Zeile löschen:", "Soll die ausgewählte Zeile gelöscht werden?");

    // OPTION_YES confirms the deletion. Any other answer keeps the row.
    if (vOption == OPTION_YES) {
      @SuppressWarnings("unchecked")
      TableSorter<CSVTableModel> vSorter = (TableSorter<CSVTableModel>) mCSVTable.getModel();
      CSVTableModel vModel = vSorter.getModel();

      // The view row is mapped to its model row, so the row the user sees is the one deleted, even
      // when the table is sorted.
      vModel.deleteRow(vSorter.getModelRowIndex(pRowIdx));
    }
  }

  /**
   * Speichert die Kennzahl-Daten (CSV-Inhalte (falls vorhanden) und Interpretation)
   * inklusive aller Sub-Kennzahlen.
   * 
   * @param pKennzahl
   *          Kennzahl, deren Daten gespeichert werden sollen
   */
  private void saveKennzahlData(WiBiKennzahl pKennzahl) {
    // Saves the Kennzahl itself first, then its sub-Kennzahlen depth-first.
    try {
      DataLayer.saveKennzahlData(pKennzahl);

      //Speicherung der Kennzahl-Data und allen Sub-Kennzahlen
      if (pKennzahl.getKennzahlList().size() > 0) {
        // A failure inside a sub-Kennzahl is caught in that call, so its siblings are still saved;
        // a failure on this Kennzahl skips its sub-Kennzahlen.
        Iterator<WiBiKennzahl> vIt = pKennzahl.getKennzahlList().iterator();
        while (vIt.hasNext())
          saveKennzahlData(vIt.next());
      }

      // Repaint so the tree nodes are redrawn after saving.
      mKapitelNavTree.repaint();
    } catch (IOException ex) {
      error(this, "Fehler beim Speichern der CSV-Datei:", ex.getMessage());
    }

    // The save actions are disabled after every call, also after a failure.
    mSaveButton.setEnabled(false);
    mSaveItem.setEnabled(false);
  }

  /**
   * Speichert alle Kennzahl-Daten in den Verordnungen und deren Kapiteln bzw. Unterkapiteln.
   */
  private void saveAllKennzahlen() {
    // Walks in the same order as the tree: for each Kapitel, the Unterkapitel first, then its own
    // Kennzahlen. Each one is saved whether it changed or not, and each failure gets its own error
    // dialog. Hinweis entries are not visited.
    Iterator<WiBiVerordnung> vVerordnungIt = mWiBiDefinition.getVerordnungList().iterator();
    while (vVerordnungIt.hasNext()) {
      WiBiVerordnung vCurrVerordnung = vVerordnungIt.next();

      Iterator<WiBiKapitel> vKapitelIt = vCurrVerordnung.getKapitelList().iterator();
      while (vKapitelIt.hasNext()) {
        WiBiKapitel vCurrKapitel = vKapitelIt.next();

        Iterator<WiBiSubKapitel> vSubkapitelIt = vCurrKapitel.getSubKapitelList().iterator();
        while (vSubkapitelIt.hasNext()) {
          WiBiSubKapitel vCurrSubkapitel = vSubkapitelIt.next();

          Iterator<WiBiKennzahl> vKennzahlenIt = vCurrSubkapitel.getKennzahlenList().iterator();
          while (vKennzahlenIt.hasNext())
            saveKennzahlData(vKennzahlenIt.next());
        }

        Iterator<WiBiKennzahl> vKennzahlenIt = vCurrKapitel.getKennzahlenList().iterator();
        while (vKennzahlenIt.hasNext())
          saveKennzahlData(vKennzahlenIt.next());
      }
    }
  }

  /**
   * Beendet das Programm
   */
  private void exit() {
    if (hasDataChanged()) {
      // OPTION_YES saves everything and then exits, and OPTION_CANCEL cancels the exit. Any other
      // answer exits without saving.
      int vOption = confirm(this, "Es gibt nicht gespeicherte Daten:", "Wollen Sie diese speichern?");

      if (vOption == OPTION_YES)
        saveAllKennzahlen();
      else if (vOption == OPTION_CANCEL)
        return;
    }

    // close() comes first, then System.exit(0) ends the JVM with status 0.
    close();
    System.exit(0);
  }

  /**
   * Druckt die Inhalte des Kennzahl-CSV-Tabellendaten.
   * Tritt ein Fehler beim Drucken auf, wird dieser in einem Fenster angezeigt.
   */
  private void print() {
    try {
      // JTable.print shows the print dialog and prints the table as displayed, in its current sort
      // order.
      mCSVTable.print();
    }
    catch (PrinterException ex) {
      // The message names the Kennzahl by its Kurzbezeichnung.
      error(this, "Fehler beim Ausdrucken der Kennzahl '" + mCurrSelectedKennzahl.getKurzbezeichnung() + "':", ex.toString());
    }
  }

  /**
   * Prüft, ob eine Kennzahl der Kapitel bzw. Unterkapitel ungespeicherte Änderungen hat.
   * 
   * @return <i>true</i>, wenn eine Änderung gefunden wurde, sonst <i>false</i>
   */
  private boolean hasDataChanged() {
    // Returns at the first changed Kennzahl found. The Kennzahlen of chapters and sub-chapters are
    // asked together with their sub-Kennzahlen, as saveKennzahlData saves them.
    Iterator<WiBiVerordnung> vVerordnungIt = mWiBiDefinition.getVerordnungList().iterator();
    while (vVerordnungIt.hasNext()) {
      WiBiVerordnung vCurrVerordnung = vVerordnungIt.next();

      Iterator<WiBiKapitel> vKapitelIt = vCurrVerordnung.getKapitelList().iterator();
      while (vKapitelIt.hasNext()) {
        WiBiKapitel vCurrKapitel = vKapitelIt.next();

        Iterator<WiBiSubKapitel> vSubkapitelIt = vCurrKapitel.getSubKapitelList().iterator();
        while (vSubkapitelIt.hasNext()) {
          WiBiSubKapitel vCurrSubkapitel = vSubkapitelIt.next();

          Iterator<WiBiKennzahl> vKennzahlenIt = vCurrSubkapitel.getKennzahlenList().iterator();
          while (vKennzahlenIt.hasNext()) {
            WiBiKennzahl vCurrKennzahl = vKennzahlenIt.next();
            if (hasDataChanged(vCurrKennzahl))
              return true;
          }
        }

        Iterator<WiBiKennzahl> vKennzahlenIt = vCurrKapitel.getKennzahlenList().iterator();
        while (vKennzahlenIt.hasNext()) {
          WiBiKennzahl vCurrKennzahl = vKennzahlenIt.next();
          if (hasDataChanged(vCurrKennzahl))
            return true;
        }
      }
    }
    return false;
  }

  /**
   * Prüft, ob die Kennzahl oder eine ihrer Sub-Kennzahlen ungespeicherte Änderungen hat.
   * 
   * @param pKennzahl
   *          zu prüfende Kennzahl
   * @return <i>true</i>, wenn eine Änderung gefunden wurde, sonst <i>false</i>
   */
  private static boolean hasDataChanged(WiBiKennzahl pKennzahl) {
    // Depth-first: stops at the first changed Kennzahl in the subtree.
    if (pKennzahl.hasDataChanged())
      return true;
    for (WiBiKennzahl vSubKennzahl : pKennzahl.getKennzahlList())
      if (hasDataChanged(vSubKennzahl))
        return true;
    return false;
  }

  /**
   * Aktualisiert CSV und Interpretations-Daten der ausgewählten Kennzahl.
   * Falls davor Änderungen gemacht wurden, wird nachgefragt,
   * ob die Änderungen gespeichert werden sollen.
   */
  private void reloadCurrSelectedKennzahl() {
    if (mCurrSelectedKennzahl.hasDataChanged()) {
      // OPTION_YES saves this Kennzahl before reloading, and OPTION_CANCEL cancels. Any other
      // answer reloads and discards its changes.
      int vOption = confirm(this, "Die gewählte Kennzahl wurde geändert.", "Möchten Sie die Änderungen speichern?");

      if (vOption == OPTION_YES)
        saveKennzahlData(mCurrSelectedKennzahl);
      else if (vOption == OPTION_CANCEL)
        return;
    }
    // Rereads the data first. It then looks for the load information entry whose Kennzahl
    // Kurzbezeichnung matches and replaces only the first match; with no match the load
    // information stays unchanged. For example, reloading Kennzahl "K1" replaces just the "K1"
    // entry shown by the status dialog.
    refreshCurrSelectedKennzahl();
    for (int idx = 0; idx < mDataInfo.getDataInfoList().size(); idx++)
      if (mDataInfo.getDataInfoList().get(idx).getKennzahlKB().equals(mCurrSelectedKennzahl.getKurzbezeichnung())) {
        mDataInfo.setInfoAt(idx, DataLayer.reloadSingleKennzahlData(mCurrSelectedKennzahl));
        break;
      }
  }

  /**
   * Lädt CSV- und Interpretations-Daten der ausgewählten {@link WiBiKennzahl} neu,
   * setzt sie in der Kennzahl und aktualisiert die Anzeige.
   */
  private void refreshCurrSelectedKennzahl() {
    // Reads from disk every time, ignoring cached data, and stores the results in the Kennzahl,
    // null included, before showing them.
    CSV csv = null;
    WiBiKennzahlInterpretation vInterpretation = null;

    //Wenn nicht nur Interpretation
    if (!mCurrSelectedKennzahl.interpretationOnly()) {
      csv = getCsvData(mCurrSelectedKennzahl);
      mCurrSelectedKennzahl.setCSV(csv);
    }

    //Wenn nicht nur CSV-Data
    if (!mCurrSelectedKennzahl.dataOnly()) {
      vInterpretation = getInterpretation(mCurrSelectedKennzahl);
      mCurrSelectedKennzahl.setInterpretation(vInterpretation);
    }

    prepareDataTable(csv, vInterpretation);

    // Repaint so the tree nodes reflect the reloaded state.
    mKapitelNavTree.repaint();
  }

  /**
   * Öffnet den XML-Generator-Dialog. Gibt es noch nicht gespeicherte Änderungen,
   * müssen diese nach einem Hinweis-Dialog zuerst gespeichert werden.
   */
  private void showXmlGenDialog() {
    //Daten speichern
    if (hasDataChanged()) {
      // Only OPTION_OK continues, after saving and reloading all Kennzahlen (as "Alles speichern"
      // does). Any other answer aborts without opening the generator.
      int vOption = warning(this, "Es gibt nicht gespeicherte Daten:", "Um fortfahren zu können, müssen diese gespeichert werden.");

      // After saving, everything is reloaded from disk, so the generator dialog works with what is
      // stored.
      if (vOption != OPTION_OK)
        return;
      else
        { saveAllKennzahlen(); reloadKennzahlenData(); }
    }

    // Reached directly when there are no unsaved changes.
    mGenXmlDialog.open();
  }

  /**
   * Zeigt Informations-Dialog an.
   * 
   * @param pInfoMsg
   *          Information, die im Information-Dialog angezeigt wird
   */
  private void showColumnInfoDialog(String pInfoMsg) {
    // Used by the info icon that prepareDataTable adds to the headers of optional columns.
    info(this, "Optionale Spalte:", pInfoMsg);
  }

  /**
   * Dialog "Über WiBiCon".
   */
  private void handleAbout() {
    // Reached through the application's about handler registered in renderMenuBar.
    mAboutDialog.open();
  }

  /**
   * Dialog "Konfiguration".
   */
  private void handlePreferences() {
    // Reached through the application's preferences handler registered in renderMenuBar.
    mConfigDialog.open();
  }

  /**
   * Bereitet Datentabelle und Interpretation der ausgewählten Kennzahl vor und prüft die Spalten
   * der CSV-Datei gegen die WiBiCon-Definition. Bei einer Abweichung folgt ein Dialog mit einer Information.
   */
  private void prepareDataTable(CSV pCSV, WiBiKennzahlInterpretation pInterpretation) {
    // Collects the expected header line of the CSV, used only in the message below when the
    // Kennzahl's file exists but isValid() is false. It stays empty for an interpretation-only
    // Kennzahl or without CSV. Example: with delimiter ';', quote character '"' and columns A and
    // B, it reads "A";"B".
    final StringBuffer vColumnNames = new StringBuffer();
    //Spaltennamen setzen
    @SuppressWarnings("unchecked")
    TableSorter<CSVTableModel> vSorter = (TableSorter<CSVTableModel>) mCSVTable.getModel();
    CSVTableModel vModel = vSorter.getModel();
    // The shared model gets the new CSV, null included, before its columns are configured.
    vModel.setCSV(pCSV);

    //Wenn nicht nur Interpretation
    if (!mCurrSelectedKennzahl.interpretationOnly() && pCSV != null) {
      //Initialer Wert für Spalte "Aktionen"
      mCSVTable.getColumnModel().getColumn(0).setMinWidth(40);
      // Equal minimum and maximum widths fix the actions column at 40.
      mCSVTable.getColumnModel().getColumn(0).setMaxWidth(40);

      //Datenspalten konfigurieren (Mindestbreite 120)
      int vIdx = 0;
      Iterator<WiBiColumnDef> vColIt = mCurrSelectedKennzahl.getColumnList().iterator();
      while (vColIt.hasNext()) {
        // vIdx counts from 1, matching each definition's model column, because model column 0 is
        // the actions column.
        vIdx++;
        WiBiColumnDef vColumnDef = vColIt.next();
        // Final copy for the header listeners below, which run after the loop has moved on.
        final int col = vIdx;

        // A quote character of 0 means none is configured, and names are not quoted.
        boolean vIsQuoteCharSet = WiBiConConfig.getCsvQuoteCharacter() != 0;
        // The delimiter goes before every name but the first.
        vColumnNames.append(vIdx > 1 ? String.valueOf(WiBiConConfig.getCsvDelimiter()) : "");
        vColumnNames.append(vIsQuoteCharSet ? String.valueOf(WiBiConConfig.getCsvQuoteCharacter()) : "");
        vColumnNames.append(vColumnDef.getKurzbezeichnung());
        vColumnNames.append(vIsQuoteCharSet ? String.valueOf(WiBiConConfig.getCsvQuoteCharacter()) : "");

        // A column can get both icons: a lookup column opens the lookup list with row -1, and an
        // optional column shows an info dialog.
        if (vColumnDef.hasLookup())
          mCSVTable.addActionToHeader(col, AppUtil.getIcon("lookup", "12x12"), new ActionListener() {

            public void actionPerformed(ActionEvent pEvent) {
              mDataLookupLov.open(-1, col, vColumnDef);
            }
          });

        if (!vColumnDef.isMandatory())
          mCSVTable.addActionToHeader(col, AppUtil.getIcon("info", "12x12"), new ActionListener() {

            public void actionPerformed(ActionEvent pEvent) {
              showColumnInfoDialog("Die Eingabe von Werten in dieser Spalte ist optional.");
            }
          });

        // Data columns are at least 120 wide.
        mCSVTable.getColumnModel().getColumn(vIdx).setMinWidth(120);

        // The column class selects the renderer and editor registered in open(); other column
        // types keep the class the model already reports.
        if (vColumnDef.getColumnType() == WiBiColumnDef.ColumnType.INTEGER)
          vModel.setColumnClass(vIdx, Integer.class);
        else if (vColumnDef.getColumnType() == WiBiColumnDef.ColumnType.DOUBLE)
          vModel.setColumnClass(vIdx, Double.class);
        else if (vColumnDef.getColumnType() == WiBiColumnDef.ColumnType.DATE)
          vModel.setColumnClass(vIdx, Date.class);
        else if (vColumnDef.getColumnType() == WiBiColumnDef.ColumnType.STRING)
          vModel.setColumnClass(vIdx, String.class);
      }
    }

    //Wenn nicht nur CSV
    if (!mCurrSelectedKennzahl.dataOnly() && pInterpretation != null) {
      // The interpretation is also stored in the Kennzahl, so the key listener writes into the
      // same object that is saved.
      mCurrSelectedKennzahl.setInterpretation(pInterpretation);
      mInterpretationTextArea.setText(pInterpretation.getContent());
    }

    //Spaltenanordnung der CSV-Datei mit der Spalten-Definition vergleichen
    if (mCurrSelectedKennzahl.getFile().exists() && !mCurrSelectedKennzahl.isValid())
      info(this, "Ungültige CSV-Datei:",
          "Die Anordnung der Spalten der CSV-Datei \"" + mCurrSelectedKennzahl.getFile().getName()
              + "\" stimmt nicht mit der Spalten-Definition überein.\nBitte ordnen Sie die Spalten wie folgt an:\n\n"
              + vColumnNames.toString() + "\n\nbzw. kontollieren Sie auf Tippfehler.");
  }

  /**
   * Action-Listener, der die Methoden für die UI-Elemente beinhaltet
   */
  private ActionListener mActionListener = new ActionListener() {

    // Stops a running cell edit first, so save, print, reload and the row actions see the typed
    // value. Save writes the current Kennzahl and then reloads it from disk; saveAll does the same
    // for all Kennzahlen, and both repaint the table. Insert and delete use the selected view row,
    // which is -1 when none is selected.
    public void actionPerformed(ActionEvent pEvent) {
      //Laufende Zellbearbeitung beenden
      if (mCSVTable.isEditing())
        mCSVTable.getCellEditor().stopCellEditing();
      // Status and XML generation are tested in their own chain and the rest in a second one; each
      // command matches at most one branch, so only one action runs.
      String vAction = pEvent.getActionCommand();

      //CSV-Status-Knopf drücken
      if (vAction.equals("showStatus"))
        mStatusDialog.open(mDataInfo);
      //XML-Generieren-Knopf drücken
      else if (vAction.equals("generateXML"))
        showXmlGenDialog();

      //Reload-Knopf drücken
      if (vAction.equals("reload"))
        reloadCurrSelectedKennzahl();
      //Alles-Neu-Laden-Knopf drücken
      else if (vAction.equals("reloadAll"))
        reloadKennzahlenData();
      //Speichern-Knopf drücken
      else if (vAction.equals("save"))
        { saveKennzahlData(mCurrSelectedKennzahl); reloadCurrSelectedKennzahl(); mCSVTable.repaint(); }
      //Alles-Speichern-Knopf drücken
      else if (vAction.equals("saveAll"))
        { saveAllKennzahlen(); reloadKennzahlenData(); mCSVTable.repaint(); }
      //Print-Knopf drücken
      else if (vAction.equals("print"))
        print();
      //Zeile-einfügen-Knopf drücken
      else if (vAction.equals("insertRow"))
        insertCSVRow(mCSVTable.getSelectedRow());
      //Zeile-löschen-Knopf drücken
      else if (vAction.equals("deleteRow"))
        deleteCSVRow(mCSVTable.getSelectedRow());
      else if (vAction.equals("help"))
        mHelpBrowser.show(Resource.getAsUrl("help/index.html"));
    }
  };
}
