package at.renbetix.tools.lib.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXException;

public final class JaxbUtil {

    /**
     * Convenience method which validates the given XML directly with the given XSD.
     *
     * @param <T>   type of the object.
     * @param xml   xml (source).
     * @param xsd   xsd (schema).
     * @param type  type of the object.
     * @return unmarshalled object.
     */
    public static <T> T load(final File xml, final URL xsd, final Class<T> type)
        throws FileNotFoundException, SAXException, JAXBException
    {

        if (!xml.exists())
        {
            throw new FileNotFoundException(xml.getAbsolutePath() + " (No such file or directory)");
        }

        final SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
        final Schema schema = schemaFactory.newSchema(xsd);

        final JAXBContext jaxbContext = JAXBContext.newInstance(type);
        final Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
        unmarshaller.setSchema(schema);

        return type.cast(unmarshaller.unmarshal(xml));
    }


    private JaxbUtil()
    {
    }
}
