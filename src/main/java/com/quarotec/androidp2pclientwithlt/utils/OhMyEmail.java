package com.quarotec.androidp2pclientwithlt.utils;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * A small SMTP mailer: config() once with the server and the sender's account, then
 * subject(..).from(..).to(..).text(..).send(). send() talks SMTP over a socket (TLS from the first
 * byte when the server settings ask for SSL, else after STARTTLS unless the server is on this
 * machine; the certificate must match the host), logs in with AUTH LOGIN and sends one plain-text
 * UTF-8 message. It blocks: call it off the UI thread.
 *
 * The server in SMTP_QQ can be pointed elsewhere with the system properties app.smtp.host,
 * app.smtp.port and app.smtp.ssl (runs point them at the SMTP stand-in on 127.0.0.1, without
 * TLS).
 */
public class OhMyEmail {
    private static final String KEY_HOST = "mail.smtp.host";
    private static final String KEY_PORT = "mail.smtp.port";
    private static final String KEY_SSL = "mail.smtp.ssl.enable";
    private static final int TIMEOUT_MS = 30000;

    private static Properties sProps;
    private static String sUser;
    private static String sPassword;

    private String mSubject;
    private String mFromName;
    private String mTo;
    private String mText = "";

    private OhMyEmail(String subject) {
        mSubject = subject;
    }

    /** The QQ mail server: port 465 with SSL, 587 without. */
    public static Properties SMTP_QQ(boolean ssl) {
        Properties p = new Properties();
        p.setProperty(KEY_HOST, System.getProperty("app.smtp.host", "smtp.qq.com"));
        p.setProperty(KEY_PORT, System.getProperty("app.smtp.port", ssl ? "465" : "587"));
        p.setProperty(KEY_SSL, System.getProperty("app.smtp.ssl", String.valueOf(ssl)));
        return p;
    }

    /** The server, and the account that logs in and sends (its address is the sender's). */
    public static void config(Properties props, String user, String pwd) {
        sProps = props;
        sUser = user;
        sPassword = pwd;
    }

    public static OhMyEmail subject(String subject) {
        return new OhMyEmail(subject);
    }

    /** The sender's display name. */
    public OhMyEmail from(String name) {
        mFromName = name;
        return this;
    }

    public OhMyEmail to(String address) {
        mTo = address;
        return this;
    }

    public OhMyEmail text(String text) {
        mText = text;
        return this;
    }

    /**
     * Throws IOException when the server can't be reached or refuses a step (its reply is in the
     * message), and IllegalStateException before config().
     */
    public void send() throws IOException {
        if (sProps == null) {
            throw new IllegalStateException("OhMyEmail.config was not called");
        }
        String host = sProps.getProperty(KEY_HOST);
        int port = Integer.parseInt(sProps.getProperty(KEY_PORT));
        boolean ssl = Boolean.parseBoolean(sProps.getProperty(KEY_SSL));

        Socket socket = ssl ? SSLSocketFactory.getDefault().createSocket() : new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), TIMEOUT_MS);
            socket.setSoTimeout(TIMEOUT_MS);
            if (ssl) {
                verifyHost((SSLSocket) socket, host);
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = socket.getOutputStream();

            expect(in, 220);
            command(in, out, "EHLO localhost", 250);
            if (!ssl && !socket.getInetAddress().isLoopbackAddress()) {
                command(in, out, "STARTTLS", 220);
                socket = ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, host, port, true);
                socket.setSoTimeout(TIMEOUT_MS);
                verifyHost((SSLSocket) socket, host);
                in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                out = socket.getOutputStream();
                command(in, out, "EHLO localhost", 250);
            }
            if (sUser != null && !sUser.isEmpty()) {
                command(in, out, "AUTH LOGIN", 334);
                command(in, out, b64(sUser), 334);
                command(in, out, b64(sPassword == null ? "" : sPassword), 235);
            }
            command(in, out, "MAIL FROM:<" + sUser + ">", 250);
            command(in, out, "RCPT TO:<" + mTo + ">", 250);
            command(in, out, "DATA", 354);
            out.write(message().getBytes(StandardCharsets.UTF_8));
            command(in, out, ".", 250);
            command(in, out, "QUIT", 221);
        } finally {
            socket.close();
        }
    }

    private String message() {
        SimpleDateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        StringBuilder sb = new StringBuilder();
        sb.append("From: ").append(mFromName == null ? "" : encodeWord(mFromName) + " ").append('<').append(sUser).append(">\r\n");
        sb.append("To: <").append(mTo).append(">\r\n");
        sb.append("Subject: ").append(encodeWord(mSubject)).append("\r\n");
        sb.append("Date: ").append(df.format(new Date())).append("\r\n");
        sb.append("MIME-Version: 1.0\r\n");
        sb.append("Content-Type: text/plain; charset=UTF-8\r\n");
        sb.append("Content-Transfer-Encoding: base64\r\n\r\n");
        // Base64 lines of 76 characters: no line of the body can start with the final ".".
        String body = b64(mText);
        for (int i = 0; i < body.length(); i += 76) {
            sb.append(body, i, Math.min(body.length(), i + 76)).append("\r\n");
        }
        return sb.toString();
    }

    /** RFC 2047 encoded word, so that any text fits in a header. */
    private static String encodeWord(String s) {
        return "=?UTF-8?B?" + b64(s) + "?=";
    }

    private static void verifyHost(SSLSocket socket, String host) throws IOException {
        socket.startHandshake();
        if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, socket.getSession())) {
            throw new IOException("SMTP server certificate does not match " + host);
        }
    }

    private static String b64(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    private static void command(BufferedReader in, OutputStream out, String line, int expectedCode) throws IOException {
        out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
        expect(in, expectedCode);
    }

    /** Reads one reply, with its continuation lines ("250-..."), and checks its code. */
    private static void expect(BufferedReader in, int expectedCode) throws IOException {
        String line;
        do {
            line = in.readLine();
            if (line == null) {
                throw new IOException("SMTP server closed the connection");
            }
        } while (line.length() > 3 && line.charAt(3) == '-');
        if (!line.startsWith(String.valueOf(expectedCode))) {
            throw new IOException("SMTP: expected " + expectedCode + ", got: " + line);
        }
    }
}
