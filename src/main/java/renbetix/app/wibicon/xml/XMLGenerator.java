/*
 * Exports a WiBiVerordnung as an XML file, validates such a file against an XSD, and transforms it
 * into HTML with an XSLT stylesheet. The export directory comes from WiBiConConfig, while schema
 * and stylesheet are resolved from the Verordnung's reference name. The constructor fixes one
 * timestamp that names both output files, so the .xml and .html of one export share a base name.
 * That timestamp sits in a static field, so constructing another generator changes it for all
 * existing instances. transformXML and validateXML take the XML file as a parameter, for example
 * the one generateXML returns.
 */
package renbetix.app.wibicon.xml;

import at.renbetix.toolchain.lib.util.Resource;

import renbetix.app.wibicon.config.WiBiConConfig;
import renbetix.app.wibicon.data.WiBiVerordnung;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Diese Klasse dient der Erzeugung, Validierung und Transformation von XML-Daten.
 *
 */
public final class XMLGenerator
{
   private WiBiVerordnung mVerordnung = null;
   /**
    * Shared by every instance and overwritten by each constructor call; both output file names are
    * built from it.
    */
   private static String  CURRENT_TIMESTAMP = null;
   
   public XMLGenerator(WiBiVerordnung pVerordnung)
   {
      this.mVerordnung = pVerordnung;
      // Must come after mVerordnung is assigned, because getTimestamp reads the delivery
      // attributes from it.
      XMLGenerator.CURRENT_TIMESTAMP = getTimestamp();
   }
   
   /**
    * Umwandeln der Daten der Verordnung in eine XML-Datei.
    *
    * @return {@link File} - die erzeugte Datei
    * @throws {@link FileNotFoundException}, {@link UnsupportedEncodingException}, {@link IOException}  
    */
   public File generateXML() throws FileNotFoundException, UnsupportedEncodingException, IOException
   {
      if (!WiBiConConfig.getExportFilePath().exists())
      {
         // Creates the export directory and any missing parents before the output file is opened.
         WiBiConConfig.getExportFilePath().mkdirs();
      }
      
      File vTemplatePath =  Resource.getAsFile("definitions/templates");
      // The template directory is handed to the Verordnung, which builds the whole raw XML string.
      String xml = this.mVerordnung.toXML(vTemplatePath);

      /* Exportdatei erzeugen */
      File vOutFile = new File(WiBiConConfig.getExportFilePath(), mVerordnung.getKurzbezeichnung().toLowerCase() + "_" + XMLGenerator.CURRENT_TIMESTAMP + ".xml");
      // An existing file with the same name is deleted first. Because the name comes from the
      // delivery date and time, exporting the same delivery again produces the same name.
      if (vOutFile.exists()) 
      {   
         vOutFile.delete();
      }      
      // Opens the output with explicit UTF-8 encoding rather than the platform default.
      BufferedWriter vWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(vOutFile), "UTF-8"));
      
      {
         // The XML is parsed, stripped and re-indented only as formatting. On any caught parse,
         // XPath or transform failure the error is printed, and the unformatted string from toXML
         // is written unchanged, because xml is reassigned only after transform succeeds.
         try 
         {
            // Erzeuge XML-Document (DOM)
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( new InputSource( new StringReader( xml ) ) );
            
            // Entferne alle Textknoten, die nur Leerraum enthalten
            XPath xPath =  XPathFactory.newInstance().newXPath();
            // Selects every text node that is empty after normalize-space, i.e. whitespace-only.
            // Removing them keeps the old line breaks from mixing with the indentation the
            // transformer adds.
            NodeList nodeList = (NodeList) xPath.evaluate("//text()[normalize-space()='']", document, XPathConstants.NODESET);
            
            for (int i = 0; i < nodeList.getLength(); ++i) 
            {
                Node node = nodeList.item(i);
                node.getParentNode().removeChild(node);
            }

            // Set pretty printing 
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty( OutputKeys.INDENT, "yes" );
            // This output property belongs to the Apache-based transformer and sets four spaces
            // per nesting level.
            transformer.setOutputProperty( "{http://xml.apache.org/xslt}indent-amount", "4" );
            StreamResult result = new StreamResult( new StringWriter() );
            transformer.transform( new DOMSource( document ), result );
           
            xml = result.getWriter().toString();
        } 
        catch (ParserConfigurationException | SAXException | XPathExpressionException | IllegalArgumentException | TransformerException ex) 
        {
        	System.err.println("XML transformation faild: " + ex);
        }
      
      vWriter.write(xml);
      }
      
      // Flushing before close pushes the buffered UTF-8 text to disk before the File is returned.
      vWriter.flush();
      vWriter.close();
      
      return vOutFile;
   }
   
   /**
    * Umwandeln der XML-Datei in eine HTML-Datei.
    *
    * @return {@link File} - die erzeugte Datei
    * @throws {@link FileNotFoundException}, {@link UnsupportedEncodingException}, {@link IOException}  
    */
   public File transformXML(File pXmlFile) throws FileNotFoundException,UnsupportedEncodingException, IOException, TransformerConfigurationException, TransformerException
   {
      // The stylesheet name is built from the reference name; a reference name "abc" resolves to
      // definitions/style/abc.xslt.
      File vXslt =  Resource.getAsFile("definitions/style/" + mVerordnung.getReferenceName() + ".xslt");
      
      if (vXslt == null)
         throw new FileNotFoundException();

      /* Exportdatei erzeugen */
      File vOutFile = new File(WiBiConConfig.getExportFilePath(), mVerordnung.getKurzbezeichnung().toLowerCase() + "_" + XMLGenerator.CURRENT_TIMESTAMP + ".html");
      
      // As with the XML export, an older HTML file with the same timestamped name is removed
      // first.
      if (vOutFile.exists()) 
      {
         vOutFile.delete();
      }
      
      BufferedWriter vWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(vOutFile), "UTF-8"));
      
      TransformerFactory vFactory = TransformerFactory.newInstance();
      // The stylesheet is compiled first, then the XML file is read again from disk and the result
      // is streamed straight into the UTF-8 writer.
      Transformer vTransformer = vFactory.newTransformer(new StreamSource(vXslt));
      vTransformer.transform(new StreamSource(pXmlFile), new StreamResult(vWriter));
      
      vWriter.flush();
      vWriter.close();
      
      return vOutFile;
   }
   
   /**
    * Validieren der XML-Datei anhand der XSD.
    *
    * @param {@link File} - die zu validierende Datei
    * @throws {@link SAXException}, {@link IOException}
    */
   public void validateXML(File pXmlFile) throws SAXException, IOException
   {
      // A missing file is reported as FileNotFoundException, which fits the declared IOException.
      if (pXmlFile == null)
         throw new FileNotFoundException("Es wurde keine XML-Datei erzeugt.");
      SchemaFactory vFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
      // The schema is chosen by reference name, so each kind of Verordnung is checked against its
      // own XSD.
      Schema vSchema = vFactory.newSchema(Resource.getAsFile("definitions/" + mVerordnung.getReferenceName() + ".xsd"));
      // Any schema violation surfaces as a SAXException thrown to the caller; a normal return
      // means the file is valid.
      Validator vValidator = vSchema.newValidator();
      
      // XML-Datei validieren
      vValidator.validate(new StreamSource(pXmlFile));
   }
   
   private String getTimestamp()
   {
      String vDate = mVerordnung.getAttribute("lieferdatum");
      String vTime = mVerordnung.getAttribute("lieferzeit");
      String vTimestamp;

      // If either delivery attribute is missing, the current local time in the pattern
      // yyyyMMddHHmmss is used instead.
      if (vDate == null || vTime == null)
      {
         vTimestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
      }
      else
      {
         // The dashes are stripped from the date and the colons from the time, then the two are
         // joined. A date YYYY-MM-DD and a time hh:mm:ss give YYYYMMDDhhmmss, the same shape as
         // the fallback pattern.
         vTimestamp = vDate.replaceAll("-", "");
         vTimestamp = vTimestamp.concat(vTime.replaceAll(":", ""));
      }
      
      return vTimestamp;
   }
}
