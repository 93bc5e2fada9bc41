// Shared by the stand-ins (not a stand-in itself): what a stand-in prints, kept so that tests can wait for it.
package stubs;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Each line goes to standard output behind the stand-in's prefix, and is kept without it.
 */
public final class Printed {
    private final String prefix;
    private final List<String> lines = new ArrayList<>();

    public Printed(String prefix) {
        this.prefix = prefix;
    }

    public synchronized void add(String line) {
        lines.add(line);
        System.out.println(prefix + line);
        notifyAll();
    }

    public synchronized List<String> lines() {
        return new ArrayList<>(lines);
    }

    /** The first kept line (old or new) containing the fragment, or null on timeout. */
    public synchronized String await(String fragment, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        for (int seen = 0; ; ) {
            for (; seen < lines.size(); seen++) {
                if (lines.get(seen).contains(fragment)) {
                    return lines.get(seen);
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
    }

    public synchronized void clear() {
        lines.clear();
    }

    /** The writeUTF strings a plugin message is made of, joined by " | "; other bytes by count. */
    public static String fields(byte[] data) {
        List<String> fields = new ArrayList<>();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        try {
            while (in.available() > 0) {
                fields.add(in.readUTF());
            }
        } catch (IOException e) {
            fields.add("(" + data.length + " bytes, not all UTF)");
        }
        return String.join(" | ", fields).replace("\n", "\\n");
    }
}
