/*
 * Relays HTTP messages between a node and the CSE. The head is read line by line and written again
 * with CRLF endings, optionally with the node's identity headers added, and then exactly the body
 * length is copied.
 */
package org.bouncycastle.crypto.tls.test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Forwards a node's HTTP request to the CSE and the CSE's response back to the node.
 */
public class TlsServerTest
{
    /**
     * Requests without a Content-Length header are forwarded with no body.
     */
    public void forwardToHttp(InputStream in, Socket forwardSocket) throws IOException
    {
        copyHttpMessage(in, forwardSocket.getOutputStream(), "", 0);
    }

    /**
     * For nodeId n1, registreeType 3 and kpsaId k, the added lines are X-M2M-NODE-ID: n1,
     * X-M2M-REGISTREE-TYPE: 3 and X-M2M-KPSA-ID: k, placed after the node's own headers.
     */
    public void forwardToHttp(InputStream in, Socket forwardSocket, String nodeId, int registreeType, String kpsaId) throws IOException
    {
        copyHttpMessage(in, forwardSocket.getOutputStream(), "X-M2M-NODE-ID: " + nodeId + "\r\nX-M2M-REGISTREE-TYPE: "
                + registreeType + "\r\nX-M2M-KPSA-ID: " + kpsaId + "\r\n", 0);
    }

    public void forwardResponse(OutputStream out, Socket forwardSocket) throws IOException
    {
        // -1 makes a response without Content-Length run until the CSE closes its side.
        copyHttpMessage(forwardSocket.getInputStream(), out, "", -1);
    }

    /**
     * Copies one HTTP message: its head with the extra header lines, then a body of its Content-Length,
     * or of bodyLength where it has none (-1: all until the stream ends).
     */
    private static void copyHttpMessage(InputStream in, OutputStream out, String extraHeaders, long bodyLength) throws IOException
    {
        StringBuilder head = new StringBuilder();
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty())
        {
            head.append(line).append("\r\n");
            if (line.toLowerCase().startsWith("content-length:"))
            {
                // A later Content-Length line overrides an earlier one, and a value that is not a
                // number throws NumberFormatException.
                bodyLength = Long.parseLong(line.substring("content-length:".length()).trim());
            }
        }
        out.write((head + extraHeaders + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        byte[] buffer = new byte[4096];
        int read;
        // Each read is capped at the bytes still owed, so nothing of a following message is
        // consumed; a stream that ends early stops the copy.
        while (bodyLength != 0 && (read = in.read(buffer, 0, bodyLength < 0 ? buffer.length : (int) Math.min(buffer.length, bodyLength))) != -1)
        {
            out.write(buffer, 0, read);
            bodyLength = bodyLength < 0 ? bodyLength : bodyLength - read;
        }
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException
    {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n')
        {
            if (b != '\r')
            {
                line.write(b);
            }
        }
        // Returns null only if the stream ends before any byte of the line. Every CR is dropped,
        // not only the one before LF.
        return b == -1 && line.size() == 0 ? null : line.toString(StandardCharsets.ISO_8859_1);
    }
}
