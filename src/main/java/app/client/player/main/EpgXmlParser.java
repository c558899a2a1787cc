/*
 * Parses a guide file from the app's private files with a SAX reader and EpgXmlHandler, which
 * writes through the ConfigStore given to setDBRoutines. setDBRoutines must be called first. The
 * store's guide connection must already be open, because a failure here ends it through
 * closeEPGConnection.
 */
package app.client.player.main;

import android.content.Context;

import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Runs EpgXmlHandler over the downloaded XMLTV file, which stores the channels and programmes in
 * the database it is handed.
 */
public class EpgXmlParser {

    /** The guide's hour offset, set by DataReloader.loadStax and handed to the handler. */
    public static int epgOffsetInt = 0;

    /**
     * Null until setDBRoutines is called.
     */
    private ConfigStore db = null;

    public void setDBRoutines(ConfigStore theDB) {
        this.db = theDB;
    }

    public void pullXML(String fileName, Context context) throws Exception {
        try {
            parse(fileName, context);
        } catch (Exception ex) {
            // no file, an empty one or bad XML: the guide tables stay as the load left them, and
            // the connection is freed for the rest of the load
            db.closeEPGConnection();
            // The same exception is rethrown, so the caller still sees the failure after the
            // connection is freed.
            throw ex;
        }
    }

    private void parse(String fileName, Context context) throws Exception {
        EpgXmlHandler handler = new EpgXmlHandler();
        handler.setDBRoutines(db);
        // The offset lives in a static field and is copied into the handler's static field just
        // before each parse, so a change made in between takes effect on the next parse.
        EpgXmlHandler.epgOffsetInt = epgOffsetInt;
        XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        reader.setContentHandler(handler);
        // The file names xmltv.dtd, which is not at hand: read it as empty
        reader.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                // Every external entity, not just the DTD, resolves to empty text, so the parser
                // never fetches anything.
                return new InputSource(new StringReader(""));
            }
        });
        // openFileInput reads from the app's private files directory. A missing file throws
        // FileNotFoundException, which pullXML handles like any other failure.
        InputStream in = context.openFileInput(fileName);
        try {
            reader.parse(new InputSource(in));
        } finally {
            // The stream is closed even when parsing throws.
            in.close();
        }
    }
}
