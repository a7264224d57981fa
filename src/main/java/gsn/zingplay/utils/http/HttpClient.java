/*
 * Builds and sends one multipart/form-data POST by hand over an HttpURLConnection.
 * connectForMultipart must run first, because it opens the connection and the output stream that
 * every add and finish call writes to. Parts go out in the order they are added, finishMultipart
 * writes the closing delimiter, and getResponse reads the whole reply and disconnects, so one
 * instance serves a single request.
 */
package gsn.zingplay.utils.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One POST request with a multipart/form-data body: connect, add the parts, finish, then read the
 * reply.
 */
public class HttpClient {

    private static final String CRLF = "\r\n";

    private final String url;
    /**
     * Taken from the clock when the object is built; every part is framed by this marker, so it
     * must not appear inside any part's content.
     */
    private final String boundary = "----" + System.currentTimeMillis();
    private HttpURLConnection con;
    private OutputStream os;

    public HttpClient(String url) {
        this.url = url;
    }

    public void connectForMultipart() throws IOException {
        con = (HttpURLConnection) new URL(url).openConnection();
        con.setRequestMethod("POST");
        con.setDoInput(true);
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        con.connect();
        os = con.getOutputStream();
    }

    public void addFormPart(String paramName, String value) throws IOException {
        // After the last header, the CRLF that ends it plus one more CRLF gives the blank line
        // that separates a part's headers from its value.
        write("--" + boundary + CRLF
                + "Content-Disposition: form-data; name=\"" + paramName + "\"" + CRLF
                + "Content-Type: text/plain; charset=UTF-8" + CRLF + CRLF
                + value + CRLF);
    }

    public void addFilePart(String paramName, String fileName, byte[] data) throws IOException {
        write("--" + boundary + CRLF
                + "Content-Disposition: form-data; name=\"" + paramName + "\"; filename=\"" + fileName + "\"" + CRLF
                + "Content-Type: application/octet-stream" + CRLF
                + "Content-Transfer-Encoding: binary" + CRLF + CRLF);
        // The bytes go straight to the stream, not through write, so binary content is sent as is
        // and is never re-encoded as text.
        os.write(data);
        write(CRLF);
    }

    public void finishMultipart() throws IOException {
        // The boundary followed by two dashes closes the multipart body; parts added after it
        // would fall outside the body.
        write("--" + boundary + "--" + CRLF);
    }

    public String getResponse() throws IOException {
        // Reading 1024 bytes at a time until -1 gathers the whole body before decoding, so a UTF-8
        // character split across two chunks is still decoded whole.
        InputStream is = con.getInputStream();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        int read;
        while ((read = is.read(b)) != -1) {
            buffer.write(b, 0, read);
        }
        con.disconnect();
        return buffer.toString("UTF-8");
    }

    private void write(String s) throws IOException {
        os.write(s.getBytes("UTF-8"));
    }
}
