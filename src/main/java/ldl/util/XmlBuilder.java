/*
 * Parses XML from a stream or file into a JDOM root element, with external entity and DTD loading
 * switched off, and writes an element or document to a file in pretty format. Failures are not
 * thrown: they go to Utils.debug and show as a null result or false.
 */
package ldl.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public class XmlBuilder {

    public static Element openXML( InputStream stream ) {
        final SAXBuilder myBuilder = new SAXBuilder( ); 
        // Do not resolve external entities or DTDs
        myBuilder.setFeature( "http://xml.org/sax/features/external-general-entities", false );
        myBuilder.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
        myBuilder.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
        // Construction du document à partir de l'objet SAXBuilder 
        try { Document monDocument = myBuilder.build( stream ); 
            // Only the root is returned; the Document wrapper, including any prolog, is discarded,
            // and a parse or I/O failure is logged and returns null.
            return monDocument.getRootElement();
        } catch ( JDOMException | IOException e ) {
            Utils.debug( XmlBuilder.class, "openXML", e );
        }
        return null;
    }

    public static Element openXML( File file ) {
        final SAXBuilder myBuilder = new SAXBuilder( ); 
        // Do not resolve external entities or DTDs
        myBuilder.setFeature( "http://xml.org/sax/features/external-general-entities", false );
        myBuilder.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
        myBuilder.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
        // Construction du document à partir de l'objet SAXBuilder 
        try { Document monDocument = myBuilder.build( file ); 
            return monDocument.getRootElement();
        } catch ( JDOMException | IOException e ) {
            Utils.debug( XmlBuilder.class, "openXML", e );
        }
        return null;
    }

    public static boolean saveXML( Element conf, File file ) {
        // Opening the stream truncates an existing file, so a failure while writing leaves it
        // partial; try-with-resources closes the stream on every path.
        try ( FileOutputStream myFOStream = new FileOutputStream( file ) ) {
            XMLOutputter output = new XMLOutputter( Format.getPrettyFormat() );
            // Writing an Element emits just that subtree, without the XML declaration the Document
            // overload writes.
            output.output( conf, myFOStream );
        } catch ( java.io.IOException e ) {
            Utils.debug( XmlBuilder.class, "saveXML", e );
            return false;
        }
        return true;
    }

    public static boolean saveXML( Document doc, File file ) {
        try ( FileOutputStream myFOStream = new FileOutputStream( file ) ) {
            XMLOutputter output = new XMLOutputter( Format.getPrettyFormat() );
            output.output( doc, myFOStream );
        } catch ( java.io.IOException e ) {
            Utils.debug( XmlBuilder.class, "saveXML", e );
            return false;
        }
        return true;
    }
}
