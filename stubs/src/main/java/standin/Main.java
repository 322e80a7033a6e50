// Stand-in server (stubs/): the console start, java -jar bukkit-standin-1.0.jar <plugin.jar>.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import org.bukkit.event.inventory.ClickType;

/**
 * Loads the plugin jar into a server rooted at the current folder, then runs 20 ticks a second,
 * taking one console line from stdin before each tick; "stop" or end of input stops it.
 */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: java -jar bukkit-standin-1.0.jar <plugin.jar>");
            System.exit(2);
        }
        StandInServer server = new StandInServer(new File("").getAbsoluteFile());
        URL jar = new File(args[0]).toURI().toURL();
        server.loadPlugin(new URLClassLoader(new URL[] {jar}, Main.class.getClassLoader()));
        final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String l = in.readLine(); l != null; l = in.readLine()) {
                    lines.add(l);
                }
            } catch (IOException ignored) {
                // end of input
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        for (String line = lines.poll(); line == null || run(server, line); line = lines.poll()) {
            server.tick(1);
            next += 50000000L;
            long wait = next - System.nanoTime();
            if (wait > 0) {
                Thread.sleep(wait / 1000000L, (int) (wait % 1000000L));
            }
        }
        server.stop();
        System.out.println("stopped");
        System.exit(0);
    }

    /** Runs one console line, printing its text or "ok: <line>"; false for stop. */
    static boolean run(StandInServer s, String line) {
        String[] w = line.trim().split("\\s+");
        String verb = w[0].toLowerCase(Locale.ROOT);
        try {
            switch (verb) {
                case "":
                    return true;
                case "stop":
                    return false;
                case "join":
                    s.join(w[1], w.length > 2 && w[2].equalsIgnoreCase("op"));
                    break;
                case "perm":
                    s.perm(w[1], w[2]);
                    break;
                case "as":
                    s.as(w[1], rest(line, 2));
                    break;
                case "tab":
                    System.out.println("completions: " + String.join(" ", s.tab(w[1], rest(line, 2))));
                    return true;
                case "give":
                    int amount = w.length > 3 ? Integer.parseInt(w[3]) : 1;
                    s.give(w[1], w[2], amount, w.length > 4 ? Integer.parseInt(w[4]) : -1);
                    break;
                case "xp":
                    s.xp(w[1], Integer.parseInt(w[2]));
                    break;
                case "move":
                    s.move(w[1], w[2], Double.parseDouble(w[3]), Double.parseDouble(w[4]), Double.parseDouble(w[5]));
                    break;
                case "die":
                    s.die(w[1], w.length > 2 ? w[2] : null);
                    break;
                case "use":
                    s.use(w[1], w.length > 2 && w[2].equalsIgnoreCase("sneak"));
                    break;
                case "click":
                    ClickType type = w.length > 3 ? ClickType.valueOf(w[3].toUpperCase(Locale.ROOT)) : ClickType.LEFT;
                    s.click(w[1], Integer.parseInt(w[2]), type);
                    break;
                case "close":
                    s.close(w[1]);
                    break;
                case "look":
                    System.out.println(s.look(w[1]));
                    return true;
                case "entities":
                    System.out.println(s.entities());
                    return true;
                case "unload":
                    s.unload(w[1], Integer.parseInt(w[2]), Integer.parseInt(w[3]));
                    break;
                case "load":
                    s.load(w[1], Integer.parseInt(w[2]), Integer.parseInt(w[3]));
                    break;
                default:
                    // Every other line goes to the console as a command, so verbs handled above,
                    // such as stop or give, never reach a plugin command of that name.
                    s.console(line);
                    return true;
            }
            System.out.println("ok: " + line.trim());
        } catch (ArrayIndexOutOfBoundsException e) {
            System.out.println("error: missing argument for " + verb);
        } catch (RuntimeException e) {
            System.out.println("error: " + e.getMessage());
        }
        return true;
    }

    /** The line after its first n words, trailing spaces kept. */
    private static String rest(String line, int n) {
        return line.replaceFirst("^\\s*(\\S+\\s+){" + n + "}", "");
    }
}
