/*
 * Downloads and SAX-parses an XML news feed on a background thread, then hands the result to a
 * Handler. run builds the feed URL and lets NewsXmlParser fetch and parse it. It then sends a
 * Message whose obj is the item list, or null when a step failed, with the failure recorded as a
 * negative code in errorCode. The parser's SAX callbacks share its fields: startElement resets the
 * text buffer, characters fills it, and endElement copies it into the current item and stores the
 * item at each closing item tag. When the network is down, the connection asks for a cached copy
 * up to four weeks stale.
 */
package api.request;

import android.os.Handler;
import android.os.Message;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import model.NewsItem;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class NewsLoaderThread extends Thread {
    public boolean finished = false;
    public Handler handler;
    /**
     * run writes this before sending the message: 0 on success, -700 for SAX or parser setup
     * errors, -1002 for FileNotFoundException, -600 for a malformed URL, and -500 for other I/O or
     * any other exception. The code is not put in the message, so a receiver reads it from this
     * thread object.
     */
    public int errorCode;

    public NewsLoaderThread(Handler handler) {
        this.handler = handler;
        this.errorCode = 0;
    }

    /**
     * Returns the application's base URL with "/noticias.xml" appended, and parseFeed opens that
     * as a URL.
     */
    public static String getCacheFilePath() {
        int capaId = AppConfig.capaId;
        return RalratroPlazaApplication.getBaseUrl() + "/noticias.xml";
    }

    @Override
    public void run() {
        ArrayList<NewsItem> result = null;
        try {
            NewsXmlParser parser = new NewsXmlParser();
            result = parser.parseFeed(getCacheFilePath());
            errorCode = 0;
        } catch (SAXException e) {
            e.printStackTrace();
            errorCode = -700;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            errorCode = -1002;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            errorCode = -600;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            errorCode = -700;
        } catch (IOException e) {
            e.printStackTrace();
            errorCode = -500;
        } catch (Exception e) {
            e.printStackTrace();
            errorCode = -500;
        }
        // The message is sent on every path. result stays null on any failure, so a null obj means
        // nothing was parsed, and an empty list means an empty feed.
        Message msg = handler.obtainMessage();
        msg.obj = result;
        handler.sendMessage(msg);
    }

    /**
     * The fields are initialised once and parseFeed does not reset them, so one instance should
     * parse one feed.
     */
    public static final class NewsXmlParser extends DefaultHandler {
        public ArrayList<NewsItem> items = new ArrayList<NewsItem>();
        public StringBuffer text = new StringBuffer();
        public boolean inItem = false;
        public NewsItem currentItem = new NewsItem();
        public int itemCount = 0;

        public ArrayList<NewsItem> parseFeed(String urlString)
                throws IOException, SAXException, ParserConfigurationException {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Namespace-aware, as Android's parser is by default, so localName holds the bare
            // element name (e.g. "encoded" for content:encoded).
            factory.setNamespaceAware(true);
            SAXParser parser = factory.newSAXParser();
            java.net.HttpURLConnection con = null;
            URL xmlUrl = new URL(urlString);
            con = (java.net.HttpURLConnection) xmlUrl.openConnection();

            if (con == null)
                throw new MalformedURLException("URL retornou conexão nula.");

            // Lets the connection use the response cache, which the offline headers below depend
            // on.
            con.setUseCaches(true);

            con.setRequestProperty("MP_API_KEY", RalratroPlazaApplication.getServerApiKey());

            if (!RalratroPlazaApplication.isNetworkConnected()) {
                con.setRequestProperty("Cache-Control", "only-if-cached");
                // max-stale is given in seconds: 28 × 24 × 3600 = 2419200. addRequestProperty
                // keeps the only-if-cached value and adds this one as a second Cache-Control
                // entry.
                con.addRequestProperty("Cache-Control", "max-stale=2419200"); //4 SEMANAS
            }

            InputStream in = null;
            try {
                in = new BufferedInputStream(con.getInputStream(), 8192);
                parser.parse(in, this);
                return items;
            } finally {
                if (in != null)
                    in.close();
                con.disconnect();
            }
        }

        public void startElement(String namespaceURI, String localName,
                                 String qName, Attributes atts) {
            // The buffer is reset at every start tag so that it holds only the text after the
            // latest opening tag. characters may deliver that text in several chunks, which is why
            // it appends.
            text = new StringBuffer();
            // Elements before the first item, such as a channel title or link, are ignored because
            // inItem is still false.
            if (localName.equalsIgnoreCase("item"))
                inItem = true;
        }

        public void characters(char[] ch, int start, int length) {
            text.append(new String(ch, start, length));
        }

        public void endElement(String namespaceURI, String localName,
                               String qName) {
            if (localName.equalsIgnoreCase("title")) {
                // itemCount <= 15 lets items 0 to 15 through, so at most 16 items are kept. Later
                // items are still parsed but their fields and the items themselves are dropped.
                if (inItem && itemCount <= 15) {
                    currentItem.title = text.toString();
                }
            } else if (localName.equalsIgnoreCase("introductionImage")) {
                if (inItem && itemCount <= 15) {
                    currentItem.introductionImage = text.toString();
                }
            } else if (localName.equalsIgnoreCase("description")) {
                if (inItem && itemCount <= 15) {
                    currentItem.description = text.toString();
                }
            } else if (localName.equalsIgnoreCase("encoded")) {
                if (inItem && itemCount <= 15) {
                    currentItem.content = text.toString();
                }
            } else if (localName.equalsIgnoreCase("pubDate")) {
                if (inItem && itemCount <= 15) {
                    // Locale.US keeps English day and month names parseable on devices set to
                    // other locales. A parse failure leaves pubDate null.
                    DateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
                    Date date = null;
                    try {
                        date = df.parse(text.toString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    currentItem.pubDate = date;
                }
            } else if (localName.equalsIgnoreCase("link")) {
                if (inItem && itemCount <= 15) {
                    currentItem.link = text.toString();
                }
            }
            // currentItem is stored and replaced only at the closing item tag, so the next item's
            // fields never overwrite one already in the list.
            if (localName.equalsIgnoreCase("item") && inItem) {
                if (inItem && itemCount <= 15) {
                    items.add(currentItem);
                    currentItem = new NewsItem();
                    itemCount++;
                }
            }
        }
    }
}
