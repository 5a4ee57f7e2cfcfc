/*
 * Builds one multipart/form-data POST over an HttpURLConnection. The constructor opens the
 * connection and output stream right away; each add call writes one part delimited by the
 * boundary; finish writes the closing delimiter, reads the status and returns the body lines. Text
 * goes through a PrintWriter and file bytes go straight to the raw stream, so the writer is
 * flushed before each switch. Calls must come in order: the constructor, any number of add calls,
 * then finish exactly once.
 */
package com.quanomex.dashboarda.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * multipart/form-data POST: open it, add text and file parts, then finish() sends it and returns
 * the response lines.
 */
public class FileUploader {
    private static final String LINE_FEED = "\r\n";
    private final String boundary;
    private final String charset;
    private HttpURLConnection httpConn;
    private OutputStream outputStream;
    private PrintWriter writer;

    public FileUploader(String requestURL, String charset) throws IOException {
        this.charset = charset;
        // The boundary is built from the current time; it must not occur inside any part's data,
        // or the server would split the body there.
        boundary = "===" + System.currentTimeMillis() + "===";
        httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestMethod("POST");
        // Request properties must be set before getOutputStream, because that call connects and
        // after that they can no longer change.
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        outputStream = httpConn.getOutputStream();
        // Autoflush on PrintWriter only acts on println and format, not append, so each method
        // flushes by hand.
        writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
    }

    public void addFormField(String name, String value) {
        // Each part opens with "--", then the boundary, then CRLF.
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_FEED);
        writer.append("Content-Type: text/plain; charset=").append(charset).append(LINE_FEED);
        // This empty line ends the part's headers; everything after it is the value.
        writer.append(LINE_FEED);
        // A null value is sent as an empty field rather than the text "null".
        writer.append(value == null ? "" : value).append(LINE_FEED);
        writer.flush();
    }

    public void addFormFieldDouble(String name, double value) {
        // String.valueOf gives "3.5" for 3.5, but scientific form such as "1.0E7" for 10000000.0,
        // so the server receives that text as-is.
        addFormField(name, String.valueOf(value));
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        String fileName = uploadFile.getName();
        // The type is guessed from the file name's extension; when no guess is made, the generic
        // octet-stream type is used.
        String type = URLConnection.guessContentTypeFromName(fileName);
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(fieldName)
                .append("\"; filename=\"").append(fileName).append("\"").append(LINE_FEED);
        writer.append("Content-Type: ").append(type == null ? "application/octet-stream" : type).append(LINE_FEED);
        writer.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
        writer.append(LINE_FEED);
        // Flushing here pushes the header text out before the raw bytes; without it, buffered
        // headers could land after the file content.
        writer.flush();

        FileInputStream inputStream = new FileInputStream(uploadFile);
        byte[] buffer = new byte[4096];
        int bytesRead;
        // Copies the file in chunks of up to 4096 bytes until read returns -1 at end of file.
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, bytesRead);
        }
        outputStream.flush();
        inputStream.close();
        // The CRLF after the bytes ends the part before the next boundary.
        writer.append(LINE_FEED);
        writer.flush();
    }

    public List<String> finish() throws IOException {
        List<String> response = new ArrayList<>();
        // The final delimiter carries a trailing "--", which marks the end of the whole body.
        writer.append("--").append(boundary).append("--").append(LINE_FEED);
        // Closing the writer also closes the underlying output stream, which completes the request
        // body before the response is read.
        writer.close();

        int status = httpConn.getResponseCode();
        // Only 200 counts as success; any other code, including other 2xx codes, disconnects and
        // throws.
        if (status != HttpURLConnection.HTTP_OK) {
            httpConn.disconnect();
            throw new IOException("Server returned non-OK status: " + status);
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), charset));
        String line;
        // readLine drops line terminators, so each list entry is one line with no line break.
        while ((line = reader.readLine()) != null) {
            response.add(line);
        }
        reader.close();
        httpConn.disconnect();
        return response;
    }
}
