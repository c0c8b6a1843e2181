/*
 * Stand-in for the outside URL shortener (a Bitly-style service) the news screen uses when it
 * shares an article. It posts the long URL to a shortening service on loopback, by default the
 * stub server's /encurtar endpoint (system property "shortener.url"), and returns the short URL it
 * answers with. Any failure throws, and the caller then shares the long URL.
 */
package shortener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class UrlShortener {
    public enum Service { BITLY }

    public static Service service = Service.BITLY;

    public String shorten(String longUrl) throws Exception {
        String endpoint = System.getProperty("shortener.url",
                "http://localhost:" + System.getProperty("stub.port", "18080") + "/encurtar");
        HttpURLConnection con = (HttpURLConnection) new URL(endpoint).openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        OutputStream out = con.getOutputStream();
        out.write(("url=" + URLEncoder.encode(longUrl, "UTF-8")).getBytes("UTF-8"));
        out.close();
        if (con.getResponseCode() != 200) {
            throw new Exception("shortener answered " + con.getResponseCode());
        }
        InputStream in = con.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        in.close();
        return body.toString("UTF-8").trim();
    }
}
