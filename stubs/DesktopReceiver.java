// Stand-in for the desktop receiver, the separate host program that the app connects to. It is not
// that program: it keeps a pointer of its own instead of moving the desktop's, and prints each event
// with the pointer's state after it. Run: java stubs/DesktopReceiver.java <port>
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DesktopReceiver {
    // One "key": value pair of a flat JSON object, the value a string or an integer.
    private static final String PAIR = "\\s*\"(\\w+)\"\\s*:\\s*(?:\"(\\w*)\"|(-?\\d+))\\s*";
    private static final Pattern OBJECT = Pattern.compile("\\{(?:" + PAIR + "(?:," + PAIR + ")*)?\\}");
    private static final Pattern ONE_PAIR = Pattern.compile(PAIR);

    private long x, y, scroll;
    private boolean leftHeld, rightHeld;
    private int clicks;

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        DesktopReceiver pointer = new DesktopReceiver();
        try (ServerSocket server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
            System.out.println("Listening on " + server.getLocalSocketAddress());
            while (true) {
                try (Socket client = server.accept();
                     BufferedReader in = new BufferedReader(
                             new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8))) {
                    System.out.println("Connected: " + client.getRemoteSocketAddress());
                    for (String line; (line = in.readLine()) != null; ) {
                        System.out.println(pointer.apply(line));
                    }
                    System.out.println("Disconnected");
                }
            }
        }
    }

    /** Applies one line to the pointer and returns what to print. */
    String apply(String line) {
        Map<String, String> fields = parse(line.trim());
        String event = fields == null ? null : fields.get("event");
        if (event == null) {
            return "skipped unreadable line: " + line;
        }
        try {
            switch (event) {
                case "stream" -> {
                    x += Long.parseLong(fields.get("dx"));
                    y += Long.parseLong(fields.get("dy"));
                }
                case "scroll" -> scroll += Long.parseLong(fields.get("dist"));
                case "lmb", "mmb", "rmb" -> clicks++;
                case "lmb_down" -> leftHeld = true;
                case "lmb_up" -> leftHeld = false;
                case "rmb_down" -> rightHeld = true;
                case "rmb_up" -> rightHeld = false;
                default -> {
                    return "skipped unknown event: " + line;
                }
            }
        } catch (NumberFormatException e) {
            return "skipped unreadable line: " + line;
        }
        return String.format("%s -> pointer x=%d y=%d left=%s right=%s scroll=%d clicks=%d",
                line.trim(), x, y, leftHeld ? "down" : "up", rightHeld ? "down" : "up", scroll, clicks);
    }

    private static Map<String, String> parse(String line) {
        if (!OBJECT.matcher(line).matches()) {
            return null;
        }
        Map<String, String> fields = new HashMap<>();
        Matcher pair = ONE_PAIR.matcher(line);
        while (pair.find()) {
            fields.put(pair.group(1), pair.group(2) != null ? pair.group(2) : pair.group(3));
        }
        return fields;
    }
}
