/*
 * Parses an EPG XML stream event by event, building channel objects from channel elements and
 * programme entries from programme elements, and writing them through the ConfigStore.
 * setDBRoutines must be called before parsing. Flags set in startElement tell endElement which
 * field the buffered text belongs to. Programme times are shifted by a static offset, plus one
 * more unit under daylight saving time. Only programmes that have not yet ended are stored. The
 * store's prepared statements switch between channel and programme insertion whenever the element
 * kind changes.
 */
package app.client.player.main;

import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.brivetor.player.ui.epg.EpgEntry;
import com.dalnebex.app.ui.model.ErrorItem;

public class EpgXmlHandler extends DefaultHandler
{
    /**
     * Cleared only when display-name, title or desc starts, so at their end it holds just that
     * element's text.
     */
    private StringBuilder data = new StringBuilder();
    private ErrorItem tvChannel = null;
    private EpgEntry tvEPGEntry = null;
    private boolean processingDisplayName = false;
    private boolean processingTitle = false;
    private boolean processingDescription = false;
    private boolean processingProgramme = false;
    private boolean alreadyProcessingPrograms = false;
    private boolean parsingChannel = false;

    private long previousStartTime = 0;
    private long previousEndTime = 0;
    /**
     * Static, so one value applies to every handler instance.
     */
    public static int epgOffsetInt = 0;

    GregorianCalendar startTime = new GregorianCalendar();
    TimeZone tz = TimeZone.getDefault();
    /**
     * Captured once when the handler is built; every programme is compared with this instant.
     */
    Long rightNowLong = new GregorianCalendar ().getTimeInMillis();

    private ConfigStore db = null;

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        data.append(new String(ch, start, length));
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {

        // A channel is stored only when it carried an id attribute.
        if (qName.equals("channel"))
        {
            if (tvChannel.getId() != null)
                db.storeEPGChannelInDB(tvChannel);

            parsingChannel = false;

        } else if (processingDisplayName)
        {
            tvChannel.setDisplayName(data.toString());
            processingDisplayName = false;
        }

        else if (processingTitle)
        {
            tvEPGEntry.setTitle(data.toString());
            processingTitle = false;
        }

        else if (processingDescription)
        {
            tvEPGEntry.setDescription(data.toString());
            processingDescription = false;
        }

        else if (processingProgramme && qName.equals("programme"))
        {
            processingProgramme = false;

            if (tvEPGEntry.isValid())
            {
                startTime.setTimeInMillis(tvEPGEntry.getStartTimeLong ());

                // Example: with epgOffsetInt 0, a start during local daylight time that does not
                // end in "+0100" is adjusted by 1; otherwise only a nonzero offset is applied.
                if (tz.inDaylightTime(startTime.getTime()) && !tvEPGEntry.getStart().endsWith("+0100"))
                    tvEPGEntry.adjustTime(epgOffsetInt + 1);

                else
                {
                    if (epgOffsetInt != 0)
                        tvEPGEntry.adjustTime(epgOffsetInt);
                }

                // Only store entries that have not ended yet
                if (( rightNowLong < tvEPGEntry.getEndTimeLong () ))
                {
                    db.storeEPGInDB(tvEPGEntry);
                }
            }
        }
    }

    public void setDBRoutines (ConfigStore theDB)
    {
        this.db = theDB;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        if (qName.equals("channel"))
        {
            tvChannel = new ErrorItem();
            tvChannel.setId(attributes.getValue("id"));
            parsingChannel = true;

            // A channel after programmes switches the store back to its channel statement.
            if (alreadyProcessingPrograms)
            {
                alreadyProcessingPrograms = false;
                db.compileChannelStatement();
            }

        }

        else if (qName.equals("display-name"))
        {
            processingDisplayName = true;
            data.setLength(0);
        }

        else if (qName.equals("programme"))
        {
            // The first programme in a run prepares the programme statement once.
            if (alreadyProcessingPrograms == false)
            {
                alreadyProcessingPrograms = true;
                db.compileEPGStatement();
            }
            tvEPGEntry = new EpgEntry();
            tvEPGEntry.setStart(attributes.getValue("start"));
            tvEPGEntry.setStop(attributes.getValue("stop"));
            tvEPGEntry.setChannel(attributes.getValue("channel"));
            processingProgramme = true;
        }

        else if (qName.equalsIgnoreCase("title"))
        {
            processingTitle = true;
            data.setLength(0);
        }

        else if (qName.equalsIgnoreCase("desc"))
        {
            processingDescription = true;
            data.setLength(0);
        }

        else if (qName.equalsIgnoreCase("icon") && parsingChannel)
        {
            tvChannel.setIcon(attributes.getValue("src"));
        }
    }
}
