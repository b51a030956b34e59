/*
 * Stand-in for the mail provider's SMTP server (the feedback mail of FeedbackActivity goes through
 * utils.OhMyEmail). A plain SMTP server on 127.0.0.1, without TLS, that accepts every login and
 * keeps each message it receives in memory. A test or run starts it and points the app at it with
 * the system properties app.smtp.host=127.0.0.1, app.smtp.port=<getPort()>, app.smtp.ssl=false.
 */
package standin;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

public class SmtpServer implements Closeable {
    private final ServerSocket mServer;
    private final List<Message> mMessages = new ArrayList<>();

    /** A message as received: the login, the envelope and the raw data (headers and body). */
    public static class Message {
        public final String user;
        public final String from;
        public final List<String> to;
        public final String data;

        Message(String user, String from, List<String> to, String data) {
            this.user = user;
            this.from = from;
            this.to = to;
            this.data = data;
        }

        /** Value of the first header of this name (case-insensitive), or null. */
        public String header(String name) {
            for (String line : data.split("\r\n")) {
                if (line.isEmpty()) break;
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                    return line.substring(colon + 1).trim();
                }
            }
            return null;
        }

        /** The body, decoded when its Content-Transfer-Encoding is base64. */
        public String text() {
            int start = data.indexOf("\r\n\r\n");
            String body = start < 0 ? "" : data.substring(start + 4);
            String cte = header("Content-Transfer-Encoding");
            if (cte != null && cte.equalsIgnoreCase("base64")) {
                return new String(Base64.getMimeDecoder().decode(body), StandardCharsets.UTF_8);
            }
            return body;
        }
    }

    /** Starts on 127.0.0.1 at the given port (0: any free port). */
    public static SmtpServer start(int port) throws IOException {
        return new SmtpServer(port);
    }

    private SmtpServer(int port) throws IOException {
        mServer = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::acceptLoop, "SmtpServer");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return mServer.getLocalPort();
    }

    /** The messages received so far, oldest first. */
    public synchronized List<Message> getMessages() {
        return new ArrayList<>(mMessages);
    }

    @Override
    public void close() throws IOException {
        mServer.close();
    }

    private void acceptLoop() {
        while (!mServer.isClosed()) {
            try {
                final Socket s = mServer.accept();
                Thread t = new Thread(() -> session(s), "SmtpSession");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void session(Socket s) {
        try (Socket socket = s) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = socket.getOutputStream();
            String user = null, from = null;
            List<String> to = new ArrayList<>();
            reply(out, "220 127.0.0.1 ESMTP");
            String line;
            while ((line = in.readLine()) != null) {
                String cmd = line.toUpperCase(Locale.ROOT);
                if (cmd.startsWith("EHLO")) {
                    reply(out, "250-127.0.0.1\r\n250 AUTH LOGIN PLAIN");
                } else if (cmd.startsWith("HELO")) {
                    reply(out, "250 127.0.0.1");
                } else if (cmd.startsWith("AUTH LOGIN")) {
                    reply(out, "334 VXNlcm5hbWU6");
                    user = decode(in.readLine());
                    reply(out, "334 UGFzc3dvcmQ6");
                    // The password line is read and thrown away, so any username and password
                    // pass; a real SMTP server checks the credentials and refuses a bad login.
                    in.readLine();
                    reply(out, "235 Authentication successful");
                } else if (cmd.startsWith("AUTH PLAIN")) {
                    String[] parts = line.split(" ");
                    String resp = parts.length > 2 ? parts[2] : null;
                    if (resp == null) {
                        reply(out, "334 ");
                        resp = in.readLine();
                    }
                    // AUTH PLAIN likewise accepts any password: only the authentication identity
                    // (the second NUL-separated field) is kept as the user, and nothing is
                    // checked.
                    String[] fields = decode(resp).split("\0");
                    user = fields.length > 1 ? fields[1] : "";
                    reply(out, "235 Authentication successful");
                } else if (cmd.startsWith("MAIL FROM:")) {
                    from = address(line.substring(10));
                    to = new ArrayList<>();
                    reply(out, "250 OK");
                } else if (cmd.startsWith("RCPT TO:")) {
                    if (from == null) {
                        reply(out, "503 MAIL first");
                        continue;
                    }
                    to.add(address(line.substring(8)));
                    reply(out, "250 OK");
                } else if (cmd.equals("DATA")) {
                    if (to.isEmpty()) {
                        reply(out, "503 RCPT first");
                        continue;
                    }
                    reply(out, "354 End data with <CR><LF>.<CR><LF>");
                    StringBuilder data = new StringBuilder();
                    String d;
                    while ((d = in.readLine()) != null && !d.equals(".")) {
                        // Dot-stuffing: a leading ".." stands for ".".
                        data.append(d.startsWith("..") ? d.substring(1) : d).append("\r\n");
                    }
                    synchronized (this) {
                        // The message is only stored in memory for getMessages and is never
                        // relayed or delivered, unlike the provider's server.
                        mMessages.add(new Message(user, from, to, data.toString()));
                    }
                    from = null;
                    to = new ArrayList<>();
                    reply(out, "250 OK queued");
                } else if (cmd.equals("RSET")) {
                    from = null;
                    to = new ArrayList<>();
                    reply(out, "250 OK");
                } else if (cmd.equals("NOOP")) {
                    reply(out, "250 OK");
                } else if (cmd.equals("QUIT")) {
                    reply(out, "221 Bye");
                    return;
                } else {
                    // Commands outside this short list, such as STARTTLS, are refused here, so the
                    // session stays plain text.
                    reply(out, "502 Command not implemented");
                }
            }
        } catch (IOException e) {
            // The client went away: the session ends.
        }
    }

    private static String address(String arg) {
        String a = arg.trim();
        int lt = a.indexOf('<'), gt = a.indexOf('>');
        return lt >= 0 && gt > lt ? a.substring(lt + 1, gt) : a;
    }

    private static String decode(String b64) {
        return b64 == null ? "" : new String(Base64.getDecoder().decode(b64.trim()), StandardCharsets.UTF_8);
    }

    private static void reply(OutputStream out, String text) throws IOException {
        out.write((text + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }
}
