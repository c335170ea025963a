package renbetix.app.wibicon.data;

import renbetix.app.wibicon.config.WiBiConConfig;
import renbetix.app.wibicon.csv.CSV;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * Loads and saves data from/to the files.
 */
public final class DataLayer {

    private DataLayer() {
        // empty
    }

    /**
     * Reads data of an indicator from csv file
     * @param pKennzahl indicator
     * @return data in the csv file of an indicator as a CSV object
     * @throws IOException
     */
    public static CSV getCsvData(WiBiKennzahl pKennzahl) throws IOException {

        CSV csv = null;

        try {
            csv = CSV.read(pKennzahl.getFile(), WiBiConConfig.getCsvDelimiter(),  WiBiConConfig.getCsvQuoteCharacter());
        } catch (FileNotFoundException ex) {
            csv = new CSV();
            csv.setDelimiter(WiBiConConfig.getCsvDelimiter());
            csv.setQuoteCharacter(WiBiConConfig.getCsvQuoteCharacter());
        }

        // Set the column names
        List<WiBiColumnDef> vList = pKennzahl.getColumnList();
        String[] vColumnsNames = new String[vList.size()];

        for (int idx = 0; idx < vList.size(); idx++) {
            vColumnsNames[idx] = vList.get(idx).getKurzbezeichnung();
        }
        csv.setColumnNames(vColumnsNames);

        return csv;
    }

    /**
     * Reads the interpretation of an indicator;
     * returns an empty interpretation if the interpretation file does not exist.
     * @param pKennzahl indicator
     * @return The interpretation of an indicator as WiBiKennzahlInterpretation
     * @throws IOException
     */
    public static WiBiKennzahlInterpretation getInterpretation(WiBiKennzahl pKennzahl) throws IOException {

        File vFilename = pKennzahl.getInterpretionFile();

        WiBiKennzahlInterpretation vInterpretation = null;

        try {
            vInterpretation = WiBiKennzahlInterpretation.read(vFilename);
        } catch (FileNotFoundException ex) {
            vInterpretation = new WiBiKennzahlInterpretation(vFilename);
        }

        return vInterpretation;
    }


    /**
     * Save the data of an indicator and the interpretation to a file
     * @param pKennzahl indicator
     * @throws IOException
     */
    public static void saveKennzahlData(WiBiKennzahl pKennzahl) throws IOException {

        // Save the data
        CSV csv = pKennzahl.getCSV();

        // Only changed parts are written, and null parts are skipped.
        if (csv != null && csv.hasDataChanged()) {
            csv.write(pKennzahl.getFile());
        }

        // Save the interpretation
        WiBiKennzahlInterpretation vInter = pKennzahl.getInterpretation();

        if (vInter != null && vInter.hasDataChanged()) {
            vInter.save();
        }

        // The CSV is always re-read from disk afterwards, even if nothing was written, and
        // replaces the in-memory object. The interpretation is kept as it is.
        pKennzahl.setCSV(getCsvData(pKennzahl));
    }

    /**
     * Reads a template file line by line
     * @param pTemplate path to the file
     * @return the content of the template file as a StringBuffer
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static StringBuffer readTemplate(File pTemplate) throws FileNotFoundException, IOException {

        StringBuffer vXML = new StringBuffer();

        BufferedReader vReader = new BufferedReader(new FileReader(pTemplate));

        try {
            // Every line, including the last, gets the platform line separator appended, so the
            // result ends with one.
            while (vReader.ready()) {
                vXML.append(vReader.readLine() + System.getProperty("line.separator"));
            }
        } finally {
            vReader.close();
        }

        return vXML;
    }

    /**
     * Load Regulation, chapter and indicator data tree
     *
     * @param pBasePath      Basis Pfad des Programms
     * @return              Ein DataInfo-Objekt mit Daten über die einzelnen Kennzahlen
     * @throws IOException
     */
    public static DataInfo loadData(File pBasePath, WiBiDefinition pWiBiDefinition) throws IOException {

        DataInfo                       vInfo                = new DataInfo();
        Iterator<WiBiVerordnung>    vVerordnungIt        = pWiBiDefinition.getVerordnungList().iterator();

        // Traverse through each Verordnung
        while (vVerordnungIt.hasNext()) {

            WiBiVerordnung           vCurrVerordnung      = vVerordnungIt.next();
            Iterator<WiBiKapitel>       vKapitelIt           = vCurrVerordnung.getKapitelList().iterator();

            // Traverses through each chapter
            while (vKapitelIt.hasNext()) {

                WiBiKapitel              vCurrKapitel         = vKapitelIt.next();
                Iterator<WiBiSubKapitel> vSubkapitelIt        = vCurrKapitel.getSubKapitelList().iterator();

                while (vSubkapitelIt.hasNext()) {

                    WiBiSubKapitel   vCurrSubkapitel  = vSubkapitelIt.next();
                    // Subchapter indicators live in <base>/<chapter>/<subchapter>. The Verordnung
                    // adds no path level, so equal chapter abbreviations in different Verordnungen
                    // share a folder.
                    readKennzahlen(vCurrSubkapitel.getKennzahlenList(), vInfo, new File(new File(pBasePath, vCurrKapitel.getKurzbezeichnung()), vCurrSubkapitel.getKurzbezeichnung()));
                }

                // Chapter indicators live in <base>/<chapter>. They are added after all of the
                // chapter's subchapters, which fixes the order of the DataInfo entries.
                readKennzahlen(vCurrKapitel.getKennzahlenList(), vInfo, new File(pBasePath, vCurrKapitel.getKurzbezeichnung()));
            }
        }

        return vInfo;
    }

    /**
     * Load the data for one indicator.
     *
     * @param pKennzahl Die Kennzahl die neu geladen werden soll.
     * @return          Ein Objekt, das die neu geladenen Daten der Kennzahl beinhaltet.
     */
    public static DataInfoStruct reloadSingleKennzahlData(WiBiKennzahl pKennzahl) {

        DataInfoStruct vInfoStruct = new DataInfoStruct();

        File        vKennzahlFile                   = pKennzahl.getFile();

        vInfoStruct.setFilename(vKennzahlFile.getAbsolutePath());
        vInfoStruct.setKennzahlKB(pKennzahl.getKurzbezeichnung());
        vInfoStruct.setExists(vKennzahlFile.exists());
        // isValid is only asked when the data file exists, and a missing file counts as invalid.
        vInfoStruct.setIsValid(vKennzahlFile.exists() ? pKennzahl.isValid() : false);
        vInfoStruct.setIsInterpretationSupported(!pKennzahl.dataOnly());
        vInfoStruct.setExistsInterpretation(pKennzahl.getInterpretionFile().exists());

        // For interpretation-only indicators, exists, isValid and interpretation support still
        // come from the file and dataOnly here. Only noData is forced, unlike the flags set during
        // the initial load.
        if (pKennzahl.interpretationOnly()) {
            vInfoStruct.setNoData(true);
        } else {
            vInfoStruct.setNoData(false);
        }

        return vInfoStruct;
    }

    /**
     * Checks if the necessary folders are available and if not creates them.
     * @throws IOException
     */
    public static void createFileStructur(WiBiDefinition pWiBiDefinition, File pDataPath) throws IOException {

        Iterator<WiBiVerordnung>   vVerordnungIt = pWiBiDefinition.getVerordnungList().iterator();

        while (vVerordnungIt.hasNext()) {
            WiBiVerordnung vCurrVerordnung = vVerordnungIt.next();
            Iterator<WiBiKapitel> vKapitelIt = vCurrVerordnung.getKapitelList().iterator();
            // Traverses through each chapter
            while (vKapitelIt.hasNext()) {
                WiBiKapitel vCurrKapitel = vKapitelIt.next();

                File vKapitelPath = new File(pDataPath, vCurrKapitel.getKurzbezeichnung());

                if (!vKapitelPath.exists()) {
                    // mkdir creates only the last path level, so pDataPath must already exist.
                    // Each subchapter folder relies on its chapter folder being made just before.
                    vKapitelPath.mkdir();
                }

                //Traverses through each sub chapter
                Iterator<WiBiSubKapitel> vSubkapitelIt = vCurrKapitel.getSubKapitelList().iterator();

                while (vSubkapitelIt.hasNext()) {
                    WiBiSubKapitel vCurrSubKapitel = vSubkapitelIt.next();

                    File vSubKapitelPath = new File(vKapitelPath, vCurrSubKapitel.getKurzbezeichnung());

                    if (!vSubKapitelPath.exists()) {
                        vSubKapitelPath.mkdir();
                    }
                }
            }
        }
        File vExportPath = WiBiConConfig.getExportFilePath();
        if (!vExportPath.exists()) {
            // The same single-level rule applies to the export folder.
            vExportPath.mkdir();
        }
    }

    private static void readKennzahlen(List<WiBiKennzahl> pKennzahlList, DataInfo pInfo, File pFilePath) throws IOException {

        Iterator<WiBiKennzahl> vKennzahlIt        = pKennzahlList.iterator();

        // Traverses through each indicator
        while (vKennzahlIt.hasNext()) {

            WiBiKennzahl vCurrKennzahl   = vKennzahlIt.next();

            // The base path is set before any of the indicator's files are read below.
            vCurrKennzahl.setBasePath(pFilePath);

            // Load the data
            vCurrKennzahl.setCSV(getCsvData(vCurrKennzahl));

            // Load the interpretation
            vCurrKennzahl.setInterpretation(getInterpretation(vCurrKennzahl));

            // Add data to the collection
            File vKennzahlFile = vCurrKennzahl.getFile();

            // Interpretation-only indicators are recorded as having no data file, not valid,
            // noData and interpretation supported, whatever is on disk.
            if (vCurrKennzahl.interpretationOnly()) {
                pInfo.addInfo(vKennzahlFile.getAbsolutePath(),
                              vCurrKennzahl.getKurzbezeichnung(),
                              false,
                              false,
                              true,
                              true,
                              vCurrKennzahl.getInterpretionFile().exists());
            } else {
                pInfo.addInfo(vKennzahlFile.getAbsolutePath(),
                              vCurrKennzahl.getKurzbezeichnung(),
                              vKennzahlFile.exists(),
                              vKennzahlFile.exists() ? vCurrKennzahl.isValid() : false,
                              false,
                              !vCurrKennzahl.dataOnly(),
                              vCurrKennzahl.getInterpretionFile().exists());
            }

            // Nested indicators share the parent's folder. They are added depth first, right after
            // their parent.
            if (vCurrKennzahl.getKennzahlList().size() > 0) {
                readKennzahlen(vCurrKennzahl.getKennzahlList(), pInfo, pFilePath);
            }

        }
    }
}
