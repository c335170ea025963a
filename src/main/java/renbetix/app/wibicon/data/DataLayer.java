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
 * Static helpers that read, save and lay out the data and interpretation files of each
 * WiBiKennzahl. The private constructor prevents instances.
 */
public final class DataLayer
{
   private DataLayer()
   {
   }

   /**
    * Reads the CSV data for the given {@link WiBiKennzahl}.
    * @param pKennzahl the {@link WiBiKennzahl}.
    * @return the CSV data. If the CSV data not exists an empty CSV data object is returned.
    */
   public static CSV getCsvData(WiBiKennzahl pKennzahl) throws IOException
   {
      CSV csv = null;
      
      // read the csv
      try
      {
         // A missing file is not an error. FileNotFoundException yields an empty CSV with the
         // configured delimiter and quote character, so a later write uses the same format as read
         // files. Any other IOException propagates.
         csv = CSV.read(pKennzahl.getFile(), WiBiConConfig.getCsvDelimiter(), WiBiConConfig.getCsvQuoteCharacter());
      }
      catch(FileNotFoundException ex)
      {
         // if the csv data not exists create the empty data
         csv = new CSV();
         csv.setDelimiter(WiBiConConfig.getCsvDelimiter());
         csv.setQuoteCharacter(WiBiConConfig.getCsvQuoteCharacter());
      }
      
      // synchronize column names from CSV data with definition files.
      List<WiBiColumnDef> vList = pKennzahl.getColumnList();
      // Column names always come from the definition, in the order of getColumnList, for read and
      // empty data alike. An empty column list gives zero names.
      String[] vColumnsNames = new String[vList.size()];
      for(int idx = 0; idx < vList.size(); idx++)
      {
         vColumnsNames[idx] = vList.get(idx).getKurzbezeichnung();
      }
      csv.setColumnNames(vColumnsNames);
      
      return csv;
   }
   
   /**
    * Reads the Interpretation data for the given {@link WiBiKennzahl}.
    * @param pKennzahl the {@link WiBiKennzahl}.
    * @return the {@link WiBiKennzahlInterpretation}. If the interpretation data not exists an empty interpretation object is returned.
    */
   public static WiBiKennzahlInterpretation getInterpretation(WiBiKennzahl pKennzahl) throws IOException
   {
      // Same rule as for the CSV: an absent interpretation file yields a new object bound to that
      // file, so a later save writes there.
      File vFilename = pKennzahl.getInterpretionFile();
      WiBiKennzahlInterpretation vInterpretation = null;
      
      try
      {
         vInterpretation = WiBiKennzahlInterpretation.read(vFilename);
      }
      catch(FileNotFoundException ex)
      {
         vInterpretation = new WiBiKennzahlInterpretation(vFilename);
      }
      return vInterpretation;
   }
   
   /**
    * Save the changed CSV and interpretation data of the {@link WiBiKennzahl} and reload its CSV data.
    * @param pKennzahl the {@link WiBiKennzahl} whose data is saved.
    * @throws IOException if an I/O error occurs
    */
   public static void saveKennzahlData(WiBiKennzahl pKennzahl) throws IOException
   {
      // save the CSV data
      CSV csv = pKennzahl.getCSV();
      // Each part is written only when it is present and marked changed. After both saves the CSV
      // is always read again, so the model holds what is on disk, or an empty CSV if the file was
      // never written.
      if(csv != null && csv.hasDataChanged())
      {
         csv.write(pKennzahl.getFile());
      }
      
      // save the interpretation data
      WiBiKennzahlInterpretation vInter = pKennzahl.getInterpretation();
      if(vInter != null && vInter.hasDataChanged())
      {
         vInter.save();
      }
      
      // set the newly read CSV data to the model.
      pKennzahl.setCSV(getCsvData(pKennzahl));
   }

   /**
    * Read the template file.
    * @param pTemplate the template file.
    * @return the template data as text.
    * @throws IOException thrown if the file can't be read.
    */
   public static StringBuffer readTemplate(File pTemplate) throws FileNotFoundException, IOException
   {
      // Every line gets the platform line separator appended, so the endings follow the running
      // system, not the file. Reading stops as soon as ready() reports false. The reader is closed
      // on both return and exception.
      StringBuffer vXML = new StringBuffer();
      
      try(BufferedReader vReader = new BufferedReader(new FileReader(pTemplate)))
      {
         while(vReader.ready())
         {
            vXML.append(vReader.readLine() + System.getProperty("line.separator"));
         }
         return vXML;
      }
   }
   
   /**
    * The directory layout is base/<Kapitel KB>/<SubKapitel KB> for sub-chapter entries and
    * base/<Kapitel KB> for chapter entries. Example: base "data", Kapitel "K1", SubKapitel "S2"
    * gives data/K1/S2. Verordnung adds no level, so equal Kapitel short names in two Verordnungen
    * share one directory.
    */
   public static DataInfo loadData(File pBasePath, WiBiDefinition pWiBiDefinition) throws IOException
   {
      DataInfo vInfo = new DataInfo();

      // setup the relation of base path and document structure.
      WiBiVerordnung vCurrVerordnung;
      WiBiKapitel vCurrKapitel;
      WiBiSubKapitel vCurrSubkapitel;
      Iterator<WiBiVerordnung> vVerordnungIt = pWiBiDefinition.getVerordnungList().iterator();
      while(vVerordnungIt.hasNext())
      {
         vCurrVerordnung = vVerordnungIt.next();
         Iterator<WiBiKapitel> vKapitelIt = vCurrVerordnung.getKapitelList().iterator();
         while(vKapitelIt.hasNext())
         {
            vCurrKapitel = vKapitelIt.next();
            Iterator<WiBiSubKapitel> vSubkapitelIt = vCurrKapitel.getSubKapitelList().iterator();
            while(vSubkapitelIt.hasNext())
            {
               vCurrSubkapitel = vSubkapitelIt.next();
               readKennzahlen(vCurrSubkapitel.getKennzahlenList(), vInfo, new File(new File(pBasePath, vCurrKapitel.getKurzbezeichnung()), vCurrSubkapitel.getKurzbezeichnung()));
            }
            // read also the chapter Kennzahlen. This is the case if the chapter has no sub chapters
            readKennzahlen(vCurrKapitel.getKennzahlenList(), vInfo, new File(pBasePath, vCurrKapitel.getKurzbezeichnung()));
         }
      }
      return vInfo;
   }
   
   /**
    * Builds the status entry from the files alone, without reading the data. isValid is asked only
    * when the data file exists.
    */
   public static DataInfoStruct reloadSingleKennzahlData(WiBiKennzahl pKennzahl)
   {
      DataInfoStruct vInfoStruct = new DataInfoStruct();
      File vKennzahlFile = pKennzahl.getFile();
      vInfoStruct.setFilename(vKennzahlFile.getAbsolutePath());
      vInfoStruct.setKennzahlKB(pKennzahl.getKurzbezeichnung());
      vInfoStruct.setExists(vKennzahlFile.exists());
      vInfoStruct.setIsValid(vKennzahlFile.exists() ? pKennzahl.isValid() : false);
      vInfoStruct.setIsInterpretationSupported(!pKennzahl.dataOnly());
      vInfoStruct.setExistsInterpretation(pKennzahl.getInterpretionFile().exists());
      if(pKennzahl.interpretationOnly())
         vInfoStruct.setNoData(true);
      else
         vInfoStruct.setNoData(false);
      return vInfoStruct;
   }
   
   /**
    * Creates the same layout that loadData reads. mkdir makes one level only, so pDataPath and the
    * parent of the export path must already exist.
    */
   public static void createFileStructur(WiBiDefinition pWiBiDefinition, File pDataPath) throws IOException
   {
      // prepare Kapitel and Subkapitel files
      File vKapitelPath;
      File vSubKapitelPath;
      
      WiBiVerordnung vCurrVerordnung;
      WiBiKapitel vCurrKapitel;
      WiBiSubKapitel vCurrSubKapitel;
      
      Iterator<WiBiVerordnung> vVerordnungIt = pWiBiDefinition.getVerordnungList().iterator();
      while(vVerordnungIt.hasNext())
      {
         vCurrVerordnung = vVerordnungIt.next();
         Iterator<WiBiKapitel> vKapitelIt = vCurrVerordnung.getKapitelList().iterator();
         while(vKapitelIt.hasNext())
         {
            vCurrKapitel = vKapitelIt.next();
            // prepare the Kapitel
            vKapitelPath = new File(pDataPath, vCurrKapitel.getKurzbezeichnung());
            if(!vKapitelPath.exists())
               vKapitelPath.mkdir();
            
            // prepare the subKapitel
            Iterator<WiBiSubKapitel> vSubkapitelIt = vCurrKapitel.getSubKapitelList().iterator();
            while(vSubkapitelIt.hasNext())
            {
               vCurrSubKapitel = vSubkapitelIt.next();
               vSubKapitelPath = new File(vKapitelPath, vCurrSubKapitel.getKurzbezeichnung());
               if(!vSubKapitelPath.exists())
                  vSubKapitelPath.mkdir();
            }
         }
      }
      
      // prepare export files
      File vExportPath = WiBiConConfig.getExportFilePath();
      if(!vExportPath.exists())
         vExportPath.mkdir();
   }
   
   private static void readKennzahlen(List<WiBiKennzahl> pKennzahlList, DataInfo pInfo, File pFilePath) throws IOException
   {
      Iterator<WiBiKennzahl> vKennzahlIt = pKennzahlList.iterator();
      WiBiKennzahl vCurrKennzahl;
      File vKennzahlFile;
      while(vKennzahlIt.hasNext())
      {
         vCurrKennzahl = vKennzahlIt.next();
         // Set before the reads below, which locate their files through this Kennzahl.
         vCurrKennzahl.setBasePath(pFilePath);
         
         // set the model data
         vCurrKennzahl.setCSV(getCsvData(vCurrKennzahl));
         vCurrKennzahl.setInterpretation(getInterpretation(vCurrKennzahl));
         
         vKennzahlFile = vCurrKennzahl.getFile();
         // Interpretation-only entries are always reported as not existing, not valid, without
         // data and with interpretation supported, whatever the data file holds.
         if(vCurrKennzahl.interpretationOnly())
         {
            pInfo.addInfo(vKennzahlFile.getAbsolutePath(), vCurrKennzahl.getKurzbezeichnung(), false, false, true, true, vCurrKennzahl.getInterpretionFile().exists());
         }
         else
         {
            pInfo.addInfo(vKennzahlFile.getAbsolutePath(), vCurrKennzahl.getKurzbezeichnung(), vKennzahlFile.exists(), vKennzahlFile.exists() ? vCurrKennzahl.isValid() : false, false, (!vCurrKennzahl.dataOnly()), vCurrKennzahl.getInterpretionFile().exists());
         }
         
         // Nested Kennzahlen are read recursively into the same directory and the same DataInfo.
         if(vCurrKennzahl.getKennzahlList().size() > 0)
            readKennzahlen(vCurrKennzahl.getKennzahlList(), pInfo, pFilePath);
      }
   }
}
