// Stand-in for a Velocity proxy's console: plays logins, connections, backend plugin messages and time, one line each.
package standin.velocity;

import com.velocitypowered.api.event.PostOrder;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.connection.PluginMessageEvent;
import com.velocitypowered.api.event.player.ServerPostConnectEvent;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.util.GameProfile;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class ProxyConsole {
    private static final String USAGE = "commands: login <name> | connect <name> <server> | message <name> <json> | disconnect <name> | show <name> | wait <ms>|<ticks>t | stop";

    @Subscribe(order = PostOrder.LAST)
    public void onConnected(ServerPostConnectEvent event) {
        System.out.println(event.getPlayer().getUsername() + " is now on " + event.getPlayer().getCurrentServer().get().getServerInfo().getName());
    }

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("usage: java -jar velocity-stand-in-proxy.jar <plugin jar> [backend server ...]");
            System.exit(2);
        }
        String[] servers = args.length > 1 ? Arrays.copyOfRange(args, 1, args.length) : new String[]{"lobby", "survival", "creative"};
        StandInProxy proxy = new StandInProxy(servers);
        // Passing the proxy as the plugin works only because this stub's event manager ignores
        // that argument; Velocity would reject it.
        proxy.getEventManager().register(proxy, new ProxyConsole());
        proxy.loadPlugin(new URLClassLoader(new URL[]{new File(args[0]).toURI().toURL()}, ProxyConsole.class.getClassLoader()));
        System.out.println("Proxy ready, backend servers " + String.join(", ", servers) + ". " + USAGE);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+", 3);
            if (words[0].isEmpty() || words[0].startsWith("#")) continue;
            if (words[0].equals("stop")) break;
            try {
                run(proxy, words);
            } catch (RuntimeException exception) {
                System.out.println("Error: " + exception);
            }
        }
    }

    private static void run(StandInProxy proxy, String[] words) {
        switch (words[0] + "/" + words.length) {
            case "login/2" -> {
                if (proxy.login(words[1]) == null) System.out.println(words[1] + " was refused");
            }
            case "connect/3" -> proxy.getPlayer(words[1]).createConnectionRequest(proxy.getServer(words[2])
                    .orElseThrow(() -> new IllegalArgumentException("No server " + words[2]))).fireAndForget();
            case "message/3" -> {
                PluginMessageEvent event = proxy.messageFromBackend(words[1], "mmoprofiles:main", words[2].getBytes(StandardCharsets.UTF_8));
                System.out.println(event == null ? "Channel mmoprofiles:main is not registered"
                        : event.getResult().isAllowed() ? "Message forwarded to the client" : "Message handled by the proxy");
            }
            case "disconnect/2" -> {
                proxy.disconnect(words[1]);
                System.out.println(words[1] + " left the proxy");
            }
            case "show/2" -> {
                Player player = proxy.getPlayer(words[1]);
                System.out.println(player.getUsername() + " (" + player.getUniqueId() + ") on "
                        + player.getCurrentServer().map(server -> server.getServerInfo().getName()).orElse("no server"));
                for (GameProfile.Property property : player.getGameProfile().getProperties())
                    System.out.println("  property " + property.getName() + " = " + property.getValue());
            }
            case "wait/2" -> proxy.getScheduler().advance(words[1].endsWith("t")
                    ? 50L * Long.parseLong(words[1].substring(0, words[1].length() - 1)) : Long.parseLong(words[1]));
            default -> System.out.println(USAGE);
        }
    }
}
