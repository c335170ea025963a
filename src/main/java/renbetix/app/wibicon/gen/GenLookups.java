/*
 * Regenerates the lookup CSVs under definitions/lookups from the code tables under
 * definitions/codex. main runs four independent generators in turn, and an exception in one skips
 * the rest. Each generator reads an ISO-8859-1 source and sorts its rows in place. It then filters
 * them and copies code and text into two-column Wert/Bezeichnung tables with ';' as delimiter.
 * Each output table has its own row counter, so the rows it keeps stay contiguous.
 */
package renbetix.app.wibicon.gen;

import renbetix.app.wibicon.csv.CSV;

import java.io.File;
import java.util.Collections;

final class GenLookups {
    private static final int WIBI_JAHR = 2025;

    public static void main(String[] args) throws Exception {
        genSchichtungsmerkmale();
        genIsced();
        genIscedf13();
        genWisskunstzweig();
    }

    /**
     * Splits one reference table into a file per RV_DOMAIN. Each file is named after its domain in
     * lower case with '_AV' removed, so ABC_AV becomes abc.csv.
     */
    private static void genSchichtungsmerkmale() throws Exception {
	CSV csv = CSV.readDetectingDelimiter(new File("src/main/non-packaged-resources/definitions/codex/ref_codes.csv"), "ISO-8859-1");
	// Groups rows by the first column and orders each group by the second. The loop below starts a
	// new output whenever RV_DOMAIN differs from the previous kept row.
	Collections.sort(csv.getData(), (d1, d2) -> {
	    String v1c1 = d1.get(0);
	    String v2c1 = d2.get(0);
	    int compareCol1 = v1c1.compareTo(v2c1);
	    if (compareCol1 == 0) {
		String v1c2 = d1.get(1);
		String v2c2 = d2.get(1);
		// Compares numerically only when both values parse, so 9 sorts before 10. Otherwise it
		// falls back to string order, where 10 precedes 9.
		try {
		    Integer iv1 = Integer.parseInt(v1c2);
		    Integer iv2 = Integer.parseInt(v2c2);
		    return iv1.compareTo(iv2);
		} catch (NumberFormatException ex) {
		    return v1c2.compareTo(v2c2);
		}
	    }
	    return compareCol1;
	});

	String currDomain = "";
	File baseDir = new File("src/main/non-packaged-resources/definitions/lookups");
	CSV newCsv = null;
	int currRow = 0;
	for (int row = 0; row < csv.getRowCount(); row++) {
	    String domain = (String) csv.getValueAt(row, "RV_DOMAIN");
	    String value = (String) csv.getValueAt(row, "RV_LOW_VALUE");
	    String meaning = (String) csv.getValueAt(row, "RV_MEANING");
	    
	    String von = (String) csv.getValueAt(row, "JAHRVON");
	    String bis = (String) csv.getValueAt(row, "JAHRBIS");
	    
	    // is WIBI_JAHR in jahr between von and bis?
	    if ((von != null && !von.isEmpty() && Integer.valueOf(von) > WIBI_JAHR)) continue;
	    // The upper bound is exclusive: JAHRBIS equal to WIBI_JAHR drops the row, while JAHRVON
	    // equal to it passes. A non-empty, non-numeric year throws and aborts the run.
	    if ((bis != null && !bis.isEmpty() && Integer.valueOf(bis) <= WIBI_JAHR)) continue;

	    // Writes the finished table under the old currDomain before replacing it. The empty
	    // initial currDomain makes the first kept row open the first table.
	    if (!domain.equals(currDomain)) {
		if (newCsv != null) {
		    newCsv.write(new File(baseDir, currDomain.replace("_AV", "").toLowerCase() + ".csv"));
		}

		newCsv = new CSV();
		newCsv.setDelimiter(';');
		newCsv.setQuoteCharacter('\0');
		newCsv.setColumnNames(new String[] { "Wert", "Bezeichnung" });

		currRow = 0;
		currDomain = domain;
	    }
	    if (newCsv != null) {
		newCsv.setValueAt(currRow, 0, value);
		newCsv.setValueAt(currRow, 1, meaning);
		currRow++;
	    }
	}
	// Flushes the last domain, which no later change triggers. If every row was filtered out,
	// newCsv is still null and nothing is written.
	if (newCsv != null) {
	    newCsv.write(new File(baseDir, currDomain.replace("_AV", "").toLowerCase() + ".csv"));
	}
    }
    
    @Deprecated
    private static void genIsced() throws Exception {
	// Fills isced123 with every row and isced3 with a filtered subset.
	CSV csv = CSV.read(new File("src/main/non-packaged-resources/definitions/codex/WIBI.CODXISCED3.txt"), '#', '\0', "ISO-8859-1");
	// Puts ALL first; every other code sorts as a plain string.
	Collections.sort(csv.getData(), (d1, d2) -> {
	    String v1 = d1.get(0);
	    String v2 = d2.get(0);
	    if (v1.equals("ALL")) return -1;
	    if (v2.equals("ALL")) return 1;
	    return v1.compareTo(v2);
	});
	
	File baseDir = new File("src/main/non-packaged-resources/definitions/lookups");
	CSV isced123 = new CSV();
	isced123.setDelimiter(';');
	isced123.setQuoteCharacter('\0');
	isced123.setColumnNames(new String[] { "Wert", "Bezeichnung" });
	int isced123Cnt = 0;
	CSV isced3 = new CSV();
	isced3.setDelimiter(';');
	isced3.setQuoteCharacter('\0');
	isced3.setColumnNames(new String[] { "Wert", "Bezeichnung" });
	int isced3Cnt = 0;
	
	for (int row = 0; row < csv.getRowCount(); row++) {
	    String value = (String) csv.getValueAt(row, "ISCEDKODE");
	    String name = (String) csv.getValueAt(row, "ISCEDBEZ_DT");
	    
	    isced123.setValueAt(isced123Cnt, 0, value);
	    isced123.setValueAt(isced123Cnt, 1, name);
	    isced123Cnt++;
	    
	    // Only three-character codes other than ALL, 140 and any starting with 0 are kept. For
	    // example, 211 is kept, while 011, 140 and 21 are not.
	    if (value.length() == 3 && !value.equals("ALL") && !value.startsWith("0") && !value.equals("140")){
		isced3.setValueAt(isced3Cnt, 0, value);
		isced3.setValueAt(isced3Cnt, 1, name);
		isced3Cnt++;
	    }
	}
	
        isced123.write(new File(baseDir, "isced123.csv"));
        isced3.write(new File(baseDir, "isced3.csv"));
    }
    
    private static void genIscedf13() throws Exception {
	CSV csv = CSV.read(new File("src/main/non-packaged-resources/definitions/codex/iscedf13.csv"), ',', '"', "ISO-8859-1");
	Collections.sort(csv.getData(), (d1, d2) -> {
	    String v1 = d1.get(0);
	    String v2 = d2.get(0);
	    return v1.compareTo(v2);
	});
	
	File baseDir = new File("src/main/non-packaged-resources/definitions/lookups");
	CSV iscedf13 = new CSV();
	iscedf13.setDelimiter(';');
	iscedf13.setQuoteCharacter('\0');
	iscedf13.setColumnNames(new String[] { "Wert", "Bezeichnung" });
	int iscedf13Cnt = 0;
	
	for (int row = 0; row < csv.getRowCount(); row++) {
	    String value = (String) csv.getValueAt(row, "ISCEDKODE");
	    
	    // Shorter codes are skipped, and the name is read only for kept rows.
	    if (value.length() >= 4){
		String name = (String) csv.getValueAt(row, "ISCEDBEZ_DT");
		
		iscedf13.setValueAt(iscedf13Cnt, 0, value);
		iscedf13.setValueAt(iscedf13Cnt, 1, name);
		iscedf13Cnt++;
	    }
	}
	
        iscedf13.write(new File(baseDir, "iscedf13.csv"));
    }

    /**
     * wisskunstzweig receives every three-character code, while wisszweig receives only those
     * below 700 plus 999.
     */
    private static void genWisskunstzweig() throws Exception {
	CSV csv = CSV.read(new File("src/main/non-packaged-resources/definitions/codex/C_codxwikuzw2014.txt"), '#', '\0', "ISO-8859-1");
	Collections.sort(csv.getData(), (d1, d2) -> {
	    String v1 = d1.get(0);
	    String v2 = d2.get(0);
	    return v1.compareTo(v2);
	});
	
	File baseDir = new File("src/main/non-packaged-resources/definitions/lookups");
	CSV wisszweig = new CSV();
	wisszweig.setDelimiter(';');
	wisszweig.setQuoteCharacter('\0');
	wisszweig.setColumnNames(new String[] { "Wert", "Bezeichnung" });
	int wisszweigCnt = 0;
	CSV wisskunstzweig = new CSV();
	wisskunstzweig.setDelimiter(';');
	wisskunstzweig.setQuoteCharacter('\0');
	wisskunstzweig.setColumnNames(new String[] { "Wert", "Bezeichnung" });
	int wisskunstzweigCnt = 0;
	
	for (int row = 0; row < csv.getRowCount(); row++) {
	    String value = (String) csv.getValueAt(row, "WISSZWCODE");
	    String name = (String) csv.getValueAt(row, "WISSZWTEXT");
	    
	    if (value.length() == 3){
		// Three-character codes must be numeric or parseInt throws. For example, 101 lands in both
		// files, 701 only in wisskunstzweig, and 999 in both.
		if (Integer.parseInt(value) < 700 || value.equals("999")){
		    wisszweig.setValueAt(wisszweigCnt, 0, value);
		    wisszweig.setValueAt(wisszweigCnt, 1, name);
		    wisszweigCnt++;
		}
		
		wisskunstzweig.setValueAt(wisskunstzweigCnt, 0, value);
		wisskunstzweig.setValueAt(wisskunstzweigCnt, 1, name);
		wisskunstzweigCnt++;
	    }
	}
	
        wisszweig.write(new File(baseDir, "wisszweig.csv"));
        wisskunstzweig.write(new File(baseDir, "wisskunstzweig.csv"));
    }
}
