/*
 * Builds and sends a multipart/form-data POST in one pass. The constructor opens the connection
 * and its output stream, addFormField and addFilePart write parts straight to that stream, and
 * finish writes the closing boundary and reads the reply. Calls must follow that order, and no
 * part can be added after finish. finish returns the body only for HTTP 200 with a JSON reply
 * whose error field is false; anything else becomes an IOException.
 */
package logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST multipart/form-data; finish lanza IOException si el servidor no lo acepta.
 */
public class MultipartUtilityV2 {
    private static final String LINE = "\r\n";
    /**
     * The boundary includes the creation time, so each instance gets its own marker. Multipart
     * requires that this marker never appear inside any part's content.
     */
    private final String boundary = "===" + System.currentTimeMillis() + "===";
    private HttpURLConnection httpConn;
    private OutputStream outputStream;

    public MultipartUtilityV2(String requestURL) throws IOException {
        httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
        httpConn.setConnectTimeout(15000);
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Getting the output stream starts the request, so every request property must be set
        // before this line.
        outputStream = httpConn.getOutputStream();
    }

    public void addFormField(String name, String value) throws IOException {
        write("--" + boundary + LINE + "Content-Disposition: form-data; name=\"" + name + "\"" + LINE
                + "Content-Type: text/plain; charset=UTF-8" + LINE + LINE + value + LINE);
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        write("--" + boundary + LINE + "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + uploadFile.getName() + "\"" + LINE
                + "Content-Type: application/octet-stream" + LINE + LINE);
        InputStream inputStream = new FileInputStream(uploadFile);
        byte[] buffer = new byte[4096];
        int bytesRead;
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, bytesRead);
        }
        inputStream.close();
        write(LINE);
    }

    public String finish() throws IOException {
        write("--" + boundary + "--" + LINE);
        outputStream.close();
        int status = httpConn.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            throw new IOException("Server returned non-OK status: " + status);
        }
        InputStream in = httpConn.getInputStream();
        String response = IOUtils.toString(in, "UTF-8");
        httpConn.disconnect();
        try {
            // A body that is not JSON, or a JSON object with no error field, also ends in an
            // IOException carrying the body as its message, because getBoolean throws
            // JSONException for a missing key.
            if (new JSONObject(response).getBoolean("error")) throw new IOException(response);
        } catch (JSONException e) {
            throw new IOException(response);
        }
        return response;
    }

    private void write(String text) throws IOException {
        outputStream.write(text.getBytes("UTF-8"));
    }
}
