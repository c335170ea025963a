package renbetix.app.wibicon.csv;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * CSV Daten: eine Kopfzeile mit den Spaltennamen und Zeilen mit String-Werten.
 * <p>
 * Das Texterkennungszeichen '\0' bedeutet: keine Anführung. Sonst wird beim Schreiben jedes Feld
 * angeführt, und beim Lesen werden die Zeichen entfernt; Trennzeichen und Zeilenumbrüche innerhalb
 * bleiben erhalten, ein doppeltes Zeichen steht für ein einzelnes.
 */
public class CSV {

    /** Zeichensatz für Lesen und Schreiben, wenn keiner angegeben ist */
    private static final String DEFAULT_CHARSET = "UTF-8";

    protected char mDelimiter = ';';
    protected char mQuoteCharacter = '"';
    protected String mCharset = DEFAULT_CHARSET;

    // aktuelle Spaltennamen und die Spaltennamen der Kopfzeile der gelesenen Datei
    protected String[] mColumnNames = null;
    protected String[] mColumnNamesDefinedInFile = null;

    protected List<List<String>> mData = new ArrayList<List<String>>();

    // gelesene (bzw. zuletzt geschriebene) Werte je Zeile; neue Zeilen haben keinen Eintrag
    protected Map<List<String>, List<String>> mOriginalRows = new IdentityHashMap<List<String>, List<String>>();

    protected boolean mDataChanged = false;

    public CSV() {
    }

    /** Liest ohne Texterkennungszeichen, so wie GenLookups die Lookups schreibt */
    public static CSV read(File pFile, char pDelimiter) throws IOException {
        return read(pFile, pDelimiter, '\0');
    }

    public static CSV read(File pFile, char pDelimiter, char pQuoteCharacter) throws IOException {
        return read(pFile, pDelimiter, pQuoteCharacter, DEFAULT_CHARSET);
    }

    /**
     * Liest die Datei; die erste Zeile ist die Kopfzeile.
     * @throws FileNotFoundException wenn die Datei (oder null) nicht existiert
     */
    public static CSV read(File pFile, char pDelimiter, char pQuoteCharacter, String pCharset) throws IOException {
        return of(readText(pFile, pCharset), pDelimiter, pQuoteCharacter, pCharset);
    }

    /**
     * Liest den Export einer Codetabelle, dessen Trennzeichen nicht angegeben ist: das Trennzeichen
     * ist dasjenige von ';', ',', Tabulator, '|' und '#', das in der Kopfzeile am häufigsten
     * vorkommt; Felder können mit '"' angeführt sein.
     */
    public static CSV readDetectingDelimiter(File pFile, String pCharset) throws IOException {
        String vText = readText(pFile, pCharset);
        int vEnd = vText.indexOf('\n');
        String vHeader = (vEnd < 0) ? vText : vText.substring(0, vEnd);
        char vDelimiter = ';';
        int vMax = 0;
        for (char vCandidate : new char[] { ';', ',', '\t', '|', '#' }) {
            int vCount = vHeader.length() - vHeader.replace(String.valueOf(vCandidate), "").length();
            if (vCount > vMax) {
                vMax = vCount;
                vDelimiter = vCandidate;
            }
        }
        return of(vText, vDelimiter, '"', pCharset);
    }

    /**
     * @return der Inhalt der Datei ohne Byte Order Mark
     * @throws FileNotFoundException wenn die Datei (oder null) nicht existiert
     */
    private static String readText(File pFile, String pCharset) throws IOException {
        if (pFile == null || !pFile.isFile()) {
            throw new FileNotFoundException(pFile == null ? "null" : pFile.getPath());
        }
        String vText = new String(Files.readAllBytes(pFile.toPath()), Charset.forName(pCharset));
        return vText.startsWith("\uFEFF") ? vText.substring(1) : vText;
    }

    /** CSV aus dem Text einer Datei; die erste Zeile ist die Kopfzeile */
    private static CSV of(String pText, char pDelimiter, char pQuoteCharacter, String pCharset) {
        CSV vCsv = new CSV();
        vCsv.mDelimiter = pDelimiter;
        vCsv.mQuoteCharacter = pQuoteCharacter;
        vCsv.mCharset = pCharset;
        List<List<String>> vRows = parse(pText, pDelimiter, pQuoteCharacter);
        if (!vRows.isEmpty()) {
            vCsv.mColumnNamesDefinedInFile = vRows.remove(0).toArray(new String[0]);
            vCsv.mColumnNames = vCsv.mColumnNamesDefinedInFile.clone();
        }
        vCsv.mData = vRows;
        vCsv.resetChanges();
        return vCsv;
    }

    /** zerlegt den Text in Zeilen und Felder */
    private static List<List<String>> parse(String pText, char pDelimiter, char pQuote) {
        List<List<String>> vRows = new ArrayList<List<String>>();
        List<String> vRow = new ArrayList<String>();
        StringBuilder vField = new StringBuilder();
        boolean vInQuotes = false;
        boolean vLineEmpty = true;
        for (int idx = 0; idx < pText.length(); idx++) {
            char c = pText.charAt(idx);
            if (vInQuotes) {
                if (c == pQuote) {
                    if (idx + 1 < pText.length() && pText.charAt(idx + 1) == pQuote) {
                        vField.append(c);
                        idx++;
                    } else {
                        vInQuotes = false;
                    }
                } else {
                    vField.append(c);
                }
            } else if (pQuote != '\0' && c == pQuote && vField.length() == 0) {
                vInQuotes = true;
                vLineEmpty = false;
            } else if (c == pDelimiter) {
                vRow.add(vField.toString());
                vField.setLength(0);
                vLineEmpty = false;
            } else if (c == '\n' || c == '\r') {
                if (c == '\r' && idx + 1 < pText.length() && pText.charAt(idx + 1) == '\n') {
                    idx++;
                }
                // leere Zeilen (auch der abschließende Zeilenumbruch) ergeben keine Zeile
                if (!vLineEmpty || vField.length() > 0) {
                    vRow.add(vField.toString());
                    vRows.add(vRow);
                }
                vRow = new ArrayList<String>();
                vField.setLength(0);
                vLineEmpty = true;
            } else {
                vField.append(c);
            }
        }
        if (!vLineEmpty || vField.length() > 0) {
            vRow.add(vField.toString());
            vRows.add(vRow);
        }
        return vRows;
    }

    /**
     * Schreibt die Kopfzeile (aktuelle Spaltennamen) und alle Zeilen.
     */
    public void write(File pFile) throws IOException {
        try (Writer vWriter = new OutputStreamWriter(Files.newOutputStream(pFile.toPath()), Charset.forName(mCharset))) {
            if (mColumnNames != null) {
                writeLine(vWriter, Arrays.asList(mColumnNames));
            }
            for (List<String> vRow : mData) {
                List<String> vLine = new ArrayList<String>(vRow);
                while (vLine.size() < getColumnCount()) {
                    vLine.add("");
                }
                writeLine(vWriter, vLine);
            }
        }
        resetChanges();
    }

    private void writeLine(Writer pWriter, List<String> pValues) throws IOException {
        StringBuilder vLine = new StringBuilder();
        for (int idx = 0; idx < pValues.size(); idx++) {
            if (idx > 0) {
                vLine.append(mDelimiter);
            }
            String vValue = (pValues.get(idx) == null) ? "" : pValues.get(idx);
            if (mQuoteCharacter != '\0') {
                String vQuote = String.valueOf(mQuoteCharacter);
                vLine.append(vQuote).append(vValue.replace(vQuote, vQuote + vQuote)).append(vQuote);
            } else {
                vLine.append(vValue);
            }
        }
        pWriter.write(vLine.append('\n').toString());
    }

    /** merkt sich die aktuellen Werte als gelesene Werte */
    private void resetChanges() {
        mOriginalRows.clear();
        for (List<String> vRow : mData) {
            mOriginalRows.put(vRow, new ArrayList<String>(vRow));
        }
        mDataChanged = false;
    }

    public void setDelimiter(char pDelimiter) {
        mDelimiter = pDelimiter;
    }

    public void setQuoteCharacter(char pQuoteCharacter) {
        mQuoteCharacter = pQuoteCharacter;
    }

    public void setColumnNames(String[] pColumnNames) {
        mColumnNames = pColumnNames;
    }

    public String[] getColumnNames() {
        return mColumnNames;
    }

    public String[] getColumnNamesDefinedInFile() {
        return mColumnNamesDefinedInFile;
    }

    public int getColumnCount() {
        return (mColumnNames == null) ? 0 : mColumnNames.length;
    }

    public int getRowCount() {
        return mData.size();
    }

    /**
     * Die Zeilen selbst (keine Kopie).
     */
    public List<List<String>> getData() {
        return mData;
    }

    public Object getValueAt(int pRowIdx, int pColIdx) {
        if (pRowIdx < 0 || pRowIdx >= mData.size() || pColIdx < 0) {
            return null;
        }
        List<String> vRow = mData.get(pRowIdx);
        return (pColIdx < vRow.size()) ? vRow.get(pColIdx) : null;
    }

    public Object getValueAt(int pRowIdx, String pColumnName) {
        if (pColumnName == null || mColumnNames == null) {
            return null;
        }
        return getValueAt(pRowIdx, Arrays.asList(mColumnNames).indexOf(pColumnName));
    }

    /**
     * Setzt einen Wert; eine Zeile oder Spalte nach der letzten vergrößert die Daten.
     */
    public void setValueAt(int pRowIdx, int pColIdx, Object pValue) {
        while (mData.size() <= pRowIdx) {
            mData.add(new ArrayList<String>());
            mDataChanged = true;
        }
        List<String> vRow = mData.get(pRowIdx);
        while (vRow.size() <= pColIdx) {
            vRow.add("");
        }
        String vValue = (pValue == null) ? null : pValue.toString();
        if (!same(vRow.get(pColIdx), vValue)) {
            vRow.set(pColIdx, vValue);
            mDataChanged = true;
        }
    }

    public void insertEmptyRow(int pRowIdx) {
        List<String> vRow = new ArrayList<String>();
        for (int idx = 0; idx < getColumnCount(); idx++) {
            vRow.add("");
        }
        mData.add(pRowIdx, vRow);
        mDataChanged = true;
    }

    public void deleteRow(int pRowIdx) {
        mOriginalRows.remove(mData.remove(pRowIdx));
        mDataChanged = true;
    }

    public boolean hasDataChanged() {
        return mDataChanged;
    }

    /**
     * @return true, wenn der Wert vom gelesenen Wert der Zelle abweicht (null gleich "")
     */
    public boolean isValueDirty(int pRowIdx, int pColIdx, Object pValue) {
        if (pRowIdx < 0 || pRowIdx >= mData.size() || pColIdx < 0) {
            return false;
        }
        List<String> vOriginal = mOriginalRows.get(mData.get(pRowIdx));
        String vOriginalValue = (vOriginal == null || pColIdx >= vOriginal.size()) ? null : vOriginal.get(pColIdx);
        return !same(vOriginalValue, (pValue == null) ? null : pValue.toString());
    }

    private static boolean same(String pValue1, String pValue2) {
        return (pValue1 == null ? "" : pValue1).equals(pValue2 == null ? "" : pValue2);
    }
}
