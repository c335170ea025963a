package renbetix.app.wibicon;

import at.renbetix.toolchain.lib.applicationfwk.Application;
import at.renbetix.toolchain.lib.util.Resource;
import at.renbetix.toolchain.lib.util.Version;

import renbetix.app.wibicon.config.ConfigNotFoundException;
import renbetix.app.wibicon.config.WiBiConConfig;
import renbetix.app.wibicon.data.DataLayer;
import renbetix.app.wibicon.data.WiBiDefXmlHandler;
import renbetix.app.wibicon.data.WiBiDefinition;
import renbetix.app.wibicon.ui.WiBiConUI;
import renbetix.app.wibicon.ui.config.ConfigDialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.CountDownLatch;

import javax.xml.parsers.SAXParserFactory;

/**
 * Startklasse: lädt Konfiguration und Definition, erzeugt das Hauptfenster mit den Daten und
 * startet die Anwendung. Ohne Konfiguration (Erststart) wird zuerst der Konfigurationsdialog
 * gezeigt.
 */
public final class WiBiCon {

  /** Definition der Verordnungen unter den Ressourcen */
  public static final String DEFINITION = "definitions/wibicon.xml";

  private WiBiCon() {
  }

  public static void main(String[] pArgs) throws Exception {
    new Application("WiBiCon", new Version(1, 0, 0));

    //Konfiguration laden; fehlt sie, ist es der erste Start
    boolean vFirstRun = false;
    try {
      WiBiConConfig.load();
    } catch (ConfigNotFoundException ex) {
      vFirstRun = true;
    }

    //Definition einlesen
    WiBiDefXmlHandler vHandler = new WiBiDefXmlHandler();
    SAXParserFactory.newInstance().newSAXParser().parse(Resource.getAsFile(DEFINITION), vHandler);
    WiBiDefinition vDefinition = vHandler.getDefinition();

    WiBiConUI vUI = new WiBiConUI();
    vUI.setWiBiDefinition(vDefinition);

    if (vFirstRun) {
      // Ohne sichtbares Hauptfenster ist der Dialog nicht modal, daher wird auf sein Schließen
      // gewartet. Speichern legt die Struktur an und lädt die Daten in das Hauptfenster.
      CountDownLatch vClosed = new CountDownLatch(1);
      ConfigDialog vConfigDialog = new ConfigDialog(vUI, vDefinition, true);
      vConfigDialog.addWindowListener(new WindowAdapter() {
        @Override
        public void windowClosed(WindowEvent pEvent) {
          vClosed.countDown();
        }
      });
      vConfigDialog.open();
      vClosed.await();

      if (WiBiConConfig.getIOFilePath() == null)
        System.exit(0);
    } else {
      DataLayer.createFileStructur(vDefinition, WiBiConConfig.getIOFilePath());
      vUI.setDataInfo(DataLayer.loadData(WiBiConConfig.getIOFilePath(), vDefinition));
    }

    Application.getInstance().setMainWindow(vUI);
    Application.getInstance().exec();
  }
}
