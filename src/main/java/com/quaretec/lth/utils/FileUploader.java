/*
 * Builds a multipart/form-data POST by hand. The constructor only sets up the connection; the
 * first added field or file opens the output stream, and each part is written straight to it as it
 * is added. finish writes the closing boundary, sends the request and returns the reply's lines.
 * Calls must go in the order: headers, then fields and files, then finish exactly once.
 */
package com.quaretec.lth.utils;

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
 * A multipart/form-data POST over HttpURLConnection: the connection is opened by the constructor,
 * fields and files are written as they are added, and finish() sends the request and returns the
 * reply's lines.
 */
public class FileUploader {

    /**
     * Multipart framing needs CRLF line ends, so println with its platform line separator is never
     * used.
     */
    private static final String LINE_FEED = "\r\n";

    private final String boundary;
    private final String charset;
    private final HttpURLConnection httpConn;
    private OutputStream outputStream;
    private PrintWriter writer;

    public FileUploader(String requestURL, String charset) throws IOException {
        this.charset = charset;
        // The current time in milliseconds, wrapped as "===<millis>===", serves as a boundary that
        // is unlikely to occur inside the uploaded data.
        boundary = "===" + System.currentTimeMillis() + "===";
        URL url = new URL(requestURL);
        httpConn = (HttpURLConnection) url.openConnection();
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestMethod("POST");
        // The Content-Type header must carry the same boundary that separates the parts in the
        // body.
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
    }

    /**
     * A request header; must come before the first field or file.
     */
    public void addHeaderField(String name, String value) {
        httpConn.setRequestProperty(name, value);
    }

    public void addFormField(String name, String value) throws IOException {
        // Opening the output stream here commits the request headers, which is why headers must be
        // added first.
        PrintWriter out = writer();
        out.append("--").append(boundary).append(LINE_FEED);
        out.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_FEED);
        out.append("Content-Type: text/plain; charset=").append(charset).append(LINE_FEED);
        out.append(LINE_FEED);
        // A null value is sent as an empty field instead of the text "null".
        out.append(value == null ? "" : value).append(LINE_FEED);
        out.flush();
    }

    /**
     * Each file as one part under the same field name.
     */
    public void addFilePart(String fieldName, File[] uploadFiles) throws IOException {
        PrintWriter out = writer();
        for (File uploadFile : uploadFiles) {
            String fileName = uploadFile.getName();
            // The type is guessed from the file extension only; an unknown extension falls back to
            // application/octet-stream.
            String type = URLConnection.guessContentTypeFromName(fileName);
            out.append("--").append(boundary).append(LINE_FEED);
            out.append("Content-Disposition: form-data; name=\"").append(fieldName)
                    .append("\"; filename=\"").append(fileName).append("\"").append(LINE_FEED);
            out.append("Content-Type: ").append(type == null ? "application/octet-stream" : type).append(LINE_FEED);
            out.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
            out.append(LINE_FEED);
            // The part headers go through the PrintWriter, which buffers, so they must be flushed
            // before the raw file bytes go to the stream beneath it, or the bytes would come out
            // ahead of the headers.
            out.flush();
            FileInputStream inputStream = new FileInputStream(uploadFile);
            try {
                byte[] buffer = new byte[4096];
                for (int n; (n = inputStream.read(buffer)) != -1; ) {
                    // File bytes go straight to the byte stream so the charset encoder never
                    // alters them.
                    outputStream.write(buffer, 0, n);
                }
                outputStream.flush();
            } finally {
                inputStream.close();
            }
            // The CRLF after the data ends this part before the next boundary.
            out.append(LINE_FEED);
            out.flush();
        }
    }

    /**
     * Ends the request and returns the reply's lines; a reply other than 200 OK throws.
     */
    public List<String> finish() throws IOException {
        List<String> response = new ArrayList<>();
        PrintWriter out = writer();
        // The closing boundary has "--" on both sides. Closing the writer also closes the output
        // stream, which finishes the request body.
        out.append("--").append(boundary).append("--").append(LINE_FEED);
        out.close();
        // getResponseCode sends the request and waits for the reply.
        int status = httpConn.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            httpConn.disconnect();
            throw new IOException("Server returned non-OK status: " + status);
        }
        // The reply is decoded with the same charset as the request fields.
        BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), charset));
        try {
            for (String line; (line = reader.readLine()) != null; ) {
                response.add(line);
            }
        } finally {
            reader.close();
            httpConn.disconnect();
        }
        return response;
    }

    /**
     * Autoflush only acts on println, printf and format, not on append, so the methods above flush
     * by hand.
     */
    private PrintWriter writer() throws IOException {
        if (writer == null) {
            outputStream = httpConn.getOutputStream();
            writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
        }
        return writer;
    }
}
