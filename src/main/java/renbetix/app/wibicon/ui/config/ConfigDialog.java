/*
 * Shows a settings window where the user picks a base data folder with a folder-only chooser, and
 * picks a CSV column delimiter and a quote character from fixed lists. Save checks that the folder
 * exists, then stores the three values through WiBiConConfig and builds the folder structure for
 * the WiBiDefinition through DataLayer. It then reloads the parent's data, reloads the config and
 * refreshes the fields. setDialogProperties fills the fields from the current config, both on
 * construction and after each successful save. Cancel and closing the window either just close, or
 * first ask whether to quit the whole application.
 */
package renbetix.app.wibicon.ui.config;

import at.renbetix.toolchain.lib.applicationfwk.AppUtil;
import at.renbetix.toolchain.lib.applicationfwk.ui.Window;
import at.renbetix.toolchain.lib.applicationfwk.ui.help.HelpBrowser;
import at.renbetix.toolchain.lib.applicationfwk.ui.layout.NaturalLayout;
import at.renbetix.toolchain.lib.applicationfwk.ui.widgets.FileDialog;
import at.renbetix.toolchain.lib.util.Resource;

import renbetix.app.wibicon.config.ConfigNotFoundException;
import renbetix.app.wibicon.config.ConfigStorageException;
import renbetix.app.wibicon.config.WiBiConConfig;
import renbetix.app.wibicon.data.DataLayer;
import renbetix.app.wibicon.data.WiBiDefinition;
import renbetix.app.wibicon.ui.WiBiConUI;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;

/**
 * @brief Userinterface Dialog zur Konfiguration des Programmes
 */
public final class ConfigDialog extends Window {

  /**
   * Parent UI; after a save its data reload is skipped when this is null.
   */
  private WiBiConUI mParent = null;
  /**
   * Passed to DataLayer.createFileStructur to decide which folders are created under the chosen
   * path.
   */
  private WiBiDefinition mWiBiDefinition = null;
  /**
   * Chooses between close() and closeAll() for both the Cancel button and the window's close
   * event.
   */
  private boolean mCloseOnCancel = false;
  /**
   * Read-only, so its text comes only from the folder chooser or from setDialogProperties.
   */
  private JTextField mFilePathField = null;
  /**
   * Item order semicolon, comma, tab gives indices 0, 1, 2, which the switch in
   * setDialogProperties must match.
   */
  private JComboBox mDelimiterSelection = null;
  /**
   * Item order none, double quote, single quote gives indices 0, 1, 2, matching the second switch
   * in setDialogProperties.
   */
  private JComboBox mQuoteCharSelection = null;
  /**
   * Assigned near the end of the constructor; the open button's listener uses it only when
   * clicked, which happens after construction.
   */
  private FileDialog mFileDialog = null;
  private HelpBrowser mHelpBrowser = null;

  public ConfigDialog(final WiBiConUI pParent, final WiBiDefinition pWiBiDefinition) {
    // Without the flag, Cancel and window closing simply close this dialog.
    this(pParent, pWiBiDefinition, false);
  }

  /**
   * @param pCloseOnCancel beim Abbrechen wird angeboten, die gesamte Anwendung zu beenden
   */
  public ConfigDialog(final WiBiConUI pParent, final WiBiDefinition pWiBiDefinition,
      final boolean pCloseOnCancel) {
    super(pParent, true);

    mParent = pParent;
    mWiBiDefinition = pWiBiDefinition;
    mCloseOnCancel = pCloseOnCancel;

    // Three columns and six rows, matching the constraint strings below, which use columns 0 to 2
    // and rows 0 to 5.
    NaturalLayout vLayout = new NaturalLayout(3, 6);
    vLayout.setMargin(11);
    vLayout.setSpacing(6);
    this.setLayout(vLayout);

    this.setBorder(BorderFactory.createTitledBorder("Einstellungen"));

    mFilePathField = new JTextField();
    mFilePathField.setEditable(false);
    mFilePathField.setMinimumSize(new Dimension(320, 25));

    // The char constructor of SelectionProperty stores each char as a one-character String;
    // saveConfig reads it back with charAt(0).
    mDelimiterSelection = new JComboBox(new SelectionProperty[] {new SelectionProperty(
        "Semikolon (;)", ';'), new SelectionProperty("Komma (,)", ','),
        new SelectionProperty("Tab (\\t)", '\t') });
    mDelimiterSelection.setRenderer(new ConfigSelectionComboBoxRenderer());

    // The "none" entry holds '\0'; setDialogProperties maps every quote char other than '"' and
    // '\'' back to this index 0.
    mQuoteCharSelection = new JComboBox(new SelectionProperty[] {new SelectionProperty("{Keines}",
        '\0'), new SelectionProperty("Doppeltes Hochkomma (\")", '"'),
        new SelectionProperty("Einfaches Hochkomma (\')", '\'') });
    mQuoteCharSelection.setRenderer(new ConfigSelectionComboBoxRenderer());

    JButton vOpenButton = new JButton(AppUtil.getIcon("folder_open"));
    vOpenButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent pEvent) {
        // Opens the chooser at the current path; a null, empty or whitespace-only path leaves the
        // chooser's own start folder.
        String vFilepath = mFilePathField.getText();
        if (vFilepath != null && !vFilepath.trim().equals("")) {
          mFileDialog.setSelectedDirectory(new File(vFilepath));
        }

        int vOption = mFileDialog.showOpenDialog();
        // Only ACTION_OPEN with a chosen directory copies it into the field. Any other result, or
        // a file chosen instead, keeps the previous path.
        if (vOption == FileDialog.ACTION_OPEN && mFileDialog.getSelectedDirectory() != null) {
          mFilePathField.setText(mFileDialog.getSelectedDirectory().getAbsolutePath());
        }
      }
    });

    JTextPane vDatapathDescription = new JTextPane();
    vDatapathDescription.setOpaque(false);
    vDatapathDescription.setEditable(false);
    vDatapathDescription.setFont(vDatapathDescription.getFont().deriveFont(Font.PLAIN));
    vDatapathDescription
        .setText("Bitte wählen Sie den Basisordner für Ihre Rohdaten im CSV-Format.\nUnterhalb dieses "
            +
            "Basisordners wird eine Struktur angelegt, die den Wissensbilanz-Kapiteln entspricht.\n"
            +
            "(Beispiel: D:\\Daten\\WiBi\\2006)");

    // Row 0 holds label, path field and open button; rows 1 and 4 hold descriptions spanning
    // columns 1 to 2.
    this.add(new JLabel("Datenpfad  "), "0,0,R,C");
    this.add(mFilePathField, "1,0,L,C,");
    this.add(vOpenButton, "2,0,R,C");
    this.add(vDatapathDescription, "1,1,2,1,R,C");
    this.add(new JLabel("Spaltentrennzeichen  "), "0,2,R,C");
    this.add(mDelimiterSelection, "1,2,2,2,L,C");
    this.add(new JLabel("Texterkennungszeichen  "), "0,3,R,C");
    this.add(mQuoteCharSelection, "1,3,2,3,L,C");

    JTextPane vTextQualofierDescription = new JTextPane();
    vTextQualofierDescription.setOpaque(false);
    vTextQualofierDescription.setEditable(false);
    vTextQualofierDescription.setFont(vTextQualofierDescription.getFont().deriveFont(Font.PLAIN));
    vTextQualofierDescription.setText("Alle Rohdaten müssen konsistent die gleichen Spaltentrennzeichen\n"
        + "und Texterkennungszeichen verwenden.");
    this.add(vTextQualofierDescription, "1,4,2,4,R,C");

    JButton vHelpButton = new JButton("Hilfe", AppUtil.getIcon("help"));
    vHelpButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent pEvent) {
        // The help page is loaded as a resource URL.
        mHelpBrowser.show(Resource.getAsUrl("help/index.html"));
      }
    });

    JButton vSaveButton = new JButton("Speichern", AppUtil.getIcon("save"));
    vSaveButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent pEvent) {
        // When saving fails the dialog stays open so the user can correct the input.
        if (saveConfig()) {
          close();
        }
      }
    });

    JButton vCancelButton = new JButton("Abbrechen", AppUtil.getIcon("cancel"));
    vCancelButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent pEvent) {
        // Same branch as windowClosing below, so the title-bar close behaves like Cancel.
        if (mCloseOnCancel) {
          closeAll();
        }
        else {
          close();
        }
      }
    });

    this.setWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent pEvent) {
        if (mCloseOnCancel) {
          closeAll();
        }
        else {
          close();
        }
      }
    });

    // Four columns with column 1 left empty, which separates Help on the left from Cancel and Save
    // on the right.
    JPanel vButtonPanel = new JPanel(new NaturalLayout(4, 1));
    vButtonPanel.add(vHelpButton, "0,0,L,C");
    vButtonPanel.add(vCancelButton, "2,0,R,C");
    vButtonPanel.add(vSaveButton, "3,0,R,C");
    this.add(vButtonPanel, "0,5,2,5,C,C");

    this.setResizable(false);
    this.setLocationRelativeTo(pParent);
    this.setIcon(AppUtil.getIcon("settings"));
    this.setTitle("Einstellungen");

    // Runs after both combo boxes exist, since it sets their selected index.
    this.setDialogProperties();

    mFileDialog = new FileDialog(this);
    mFileDialog.enableDirectorySelection(true);

    mHelpBrowser = new HelpBrowser(this, "WiBiCon Hilfe");

    this.pack();
  }

  /**
   * Speichert die Konfiguration und legt die Verzeichnisstruktur im Datenpfad an.
   *
   * @return true, wenn alles erfolgreich war
   */
  private boolean saveConfig() {
    try {
      String vFilepath = mFilePathField.getText();
      // setDialogProperties always selects an index, so a selected item is present; its value is a
      // one-character String.
      char vDelimiter = ((SelectionProperty) mDelimiterSelection.getSelectedItem()).getValue()
          .charAt(0);
      char vQuoteChar = ((SelectionProperty) mQuoteCharSelection.getSelectedItem()).getValue()
          .charAt(0);

      // A null, empty or whitespace-only path skips this block and reaches the error below.
      if (vFilepath != null && !vFilepath.trim().equals("")) {
        File vDatapath = new File(vFilepath);
        // A path that does not exist is never a directory, so this rejects exactly the paths that
        // do not exist.
        if (!vDatapath.exists() && !vDatapath.isDirectory()) {
          error(this, "Fehler beim Anlegen der Verzeichnisstruktur:", "\"Der Pfad " + vFilepath
              +
              "\" existiert nicht, oder ist nicht gültig!");
          return false;
        }

        // Only a path that exists is stored.
        WiBiConConfig.store(vFilepath, vDelimiter, vQuoteChar);

        // Runs after the config is already stored; an IOException here shows an error and returns
        // false, with the new config kept.
        DataLayer.createFileStructur(mWiBiDefinition, vDatapath);
        if (mParent != null) {
          // Lets the parent reread its data from the new path.
          mParent.reloadKennzahlenData();
        }
        // Reloads the stored values so setDialogProperties shows what was actually saved.
        WiBiConConfig.load();
        this.setDialogProperties();
        return true;
      }

      // Reached only for a null or blank path.
      error(this, "Fehler beim Anlegen der Verzeichnisstruktur:", "\"" + vFilepath
          + "\" ist kein gültiger Pfad!");
      return false;
    }
    catch (ConfigStorageException ex) {
      // Each caught exception shows its message under a matching heading, then falls through to
      // return false.
      error(this, "Fehler beim Speichern der Konfiguration:", ex.getMessage());
    }
    catch (ConfigNotFoundException ex) {
      error(this, "Fehler beim Laden der Konfiguration:", ex.getMessage());
    }
    catch (IOException ex) {
      error(this, "Fehler beim Anlegen der Verzeichnisstuktur:", ex.getMessage());
    }

    return false;
  }

  /**
   * Übernimmt die aktuelle Konfiguration in die Dialogfelder.
   */
  private void setDialogProperties() {
    // With no configured path the field is left empty.
    File vFilename = WiBiConConfig.getIOFilePath();
    mFilePathField.setText(vFilename != null ? vFilename.getAbsolutePath() : "");

    int vIdx = 0;
    // A delimiter other than these three keeps index 0, the semicolon.
    switch (WiBiConConfig.getCsvDelimiter()) {
      case ';':
        vIdx = 0;
        break;

      case ',':
        vIdx = 1;
        break;

      case '\t':
        vIdx = 2;
        break;
    }
    mDelimiterSelection.setSelectedIndex(vIdx);

    vIdx = 0;
    switch (WiBiConConfig.getCsvQuoteCharacter()) {
      case '"':
        vIdx = 1;
        break;

      case '\'':
        vIdx = 2;
        break;

      default:
        vIdx = 0;
    }

    mQuoteCharSelection.setSelectedIndex(vIdx);
  }

  /**
   * Fragt nach, ob die Anwendung ohne Konfiguration beendet werden soll.
   */
  private void closeAll() {
    // Per the message text, OPTION_OK means "Ok" (quit) and anything else returns to the
    // dialog.
    int vOption = warning(this, "Fehlende Konfiguration!",
        "Ohne Konfiguration können die Kennzahldaten nicht korrekt verarbeitet werden.\n" +
            "Drücken Sie \"Ok\" um die Anwendung zu beenden, oder \"Abbrechen\" um zum\n" +
            "Konfigurationsdialog zurückzukehren.");

    // Any other answer does nothing, so the dialog stays open; OK closes both this dialog and the
    // parent.
    if (vOption == OPTION_OK) {
      close();
      mParent.close();
    }
  }
}
