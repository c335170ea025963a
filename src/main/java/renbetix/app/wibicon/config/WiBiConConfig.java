package renbetix.app.wibicon.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public final class WiBiConConfig {

    private static Properties mConfigProperties = new Properties();

    private WiBiConConfig() {
    }

    public static void load() throws ConfigNotFoundException {
        try (FileInputStream vIn = new FileInputStream(new File(new File(System.getProperty("user.home")),
                ".WiBiCon.config"))) {
            mConfigProperties.load(vIn);
        } catch (Exception ex) {
            // Problem mit der Config Datei
            throw new ConfigNotFoundException(ex.getMessage());
        }
    }

    public static void store(String pIOFilePath, char pDelimiter, char pQuoteCharacter)
        throws ConfigStorageException {
        try {
            // Konfiguration lesen
            if (mConfigProperties == null) {
                load();
            }

            // Daten weitergeben
            mConfigProperties.setProperty("io.filepath", pIOFilePath);
            mConfigProperties.setProperty("csv.delimiter", String.valueOf(pDelimiter));
            mConfigProperties.setProperty("csv.quotecharacter", String.valueOf(pQuoteCharacter));

            // Speichern
            try (FileOutputStream vOut = new FileOutputStream(new File(new File(System.getProperty("user.home")),
                ".WiBiCon.config"))) {
                mConfigProperties.store(vOut, "");
            }
        } catch (ConfigNotFoundException ex) {
            // Problem mit der Config Datei
            throw new ConfigStorageException(ex.getMessage());
        } catch (IOException ex) {
            // Problem mit dem Speichern
            throw new ConfigStorageException(ex.getMessage());
        }
    }

    public static File getIOFilePath() {
        // The properties contain the ioFilePath as adjusted by the user.

        String vFilepath = mConfigProperties.getProperty("io.filepath");
        if (vFilepath != null) {
            return new File(vFilepath);
        }

        return null;
    }

    public static File getExportFilePath() {
        return new File(getIOFilePath(), "Export");
    }

    public static char getCsvDelimiter() {
        String vDelimiter = mConfigProperties.getProperty("csv.delimiter");
        if (vDelimiter != null) {
            return vDelimiter.toCharArray()[0];
        }
        return '\u0000';
    }

    public static char getCsvQuoteCharacter() {
        String vQuote = mConfigProperties.getProperty("csv.quotecharacter");
        if (vQuote == null || vQuote.equals("")) {
            return '\u0000';
        }
        return vQuote.toCharArray()[0];
    }
    
    // Methode zum Speichern eines allgemeinen Properties
    public static void storeAttribute(String pKey, String pValue) throws ConfigStorageException {
        try {
            // Konfiguration lesen
            if (mConfigProperties == null) {
                load();
            }

            // Setze den neuen Eintrag in die Properties
            mConfigProperties.setProperty(pKey, pValue);

            // Speichern
            try (FileOutputStream vOut = new FileOutputStream(new File(new File(System.getProperty("user.home")),
                ".WiBiCon.config"))) {
                mConfigProperties.store(vOut, "");
            }
        } catch (ConfigNotFoundException ex) {
            // Problem mit der Config Datei
            throw new ConfigStorageException(ex.getMessage());
        } catch (IOException ex) {
            // Problem mit dem Speichern
            throw new ConfigStorageException(ex.getMessage());
        }
    }

    // Methode zum Abrufen eines Eintrags aus der Konfiguration
    public static String getAttribute(String pKey) {
        String vValue = mConfigProperties.getProperty(pKey);
        if (vValue != null) {
            return vValue;
        }
        return null; // Rückgabe null, wenn der Schlüssel nicht existiert
    }
}
