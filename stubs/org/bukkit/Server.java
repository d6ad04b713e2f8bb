// Stand-in for the Bukkit server API, written for BuddyUp: no registry serves the real one.
// It is also the stand-in server's console: main starts the plug-in that plugin.yml names, then
// reads one action a line from standard input, and disables the plug-in at the end of input.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
    private final File folder;
    private final Map<String, Player> players = new HashMap<String, Player>();
    private final Map<Method, Listener> handlers = new LinkedHashMap<Method, Listener>();
    // Scheduled tasks and the tick each falls due on
    private final Map<Runnable, Long> tasks = new LinkedHashMap<Runnable, Long>();
    private long tick;
    private PluginDescriptionFile description;
    private JavaPlugin plugin;

    // folder is the server's working folder, which holds plugins/
    public Server(File folder) {
        this.folder = folder;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        server.enable();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for(String line = in.readLine(); line != null; line = in.readLine()) {
            try {
                server.handle(line);
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
        server.disable();
    }

    public void enable() throws Exception {
        description = new PluginDescriptionFile(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
        plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(folder, "plugins/" + description.getName()));
        plugin.onEnable();
    }

    public void disable() {
        plugin.onDisable();
    }

    /**
     * Exact, case-sensitive lookup in this stub, whereas Bukkit's getPlayer also accepts a
     * case-insensitive prefix of an online player's name.
     */
    public Player getPlayer(String name) {
        return players.get(name);
    }

    // The server is its own plug-in manager and scheduler.
    public Server getPluginManager() {
        return this;
    }

    public Server getScheduler() {
        return this;
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for(Method method : listener.getClass().getMethods()) {
            if(method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes().length == 1) {
                handlers.put(method, listener);
            }
        }
    }

    /**
     * Returns nothing here, where Bukkit returns the task's id. Tasks are keyed by the Runnable,
     * so scheduling the same one again only moves its due tick instead of queuing a second run.
     */
    public void scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
        tasks.put(task, tick + delay);
    }

    private void callEvent(Event event) throws Exception {
        for(Map.Entry<Method, Listener> handler : handlers.entrySet()) {
            if(handler.getKey().getParameterTypes()[0].isInstance(event)) {
                handler.getKey().invoke(handler.getValue(), event);
            }
        }
    }

    public void dispatchCommand(Player player, String line) {
        String[] words = line.trim().split("\\s+");
        String name = words[0].toLowerCase();
        if(!description.hasCommand(name)) {
            player.sendMessage("Unknown command");
        }
        else if(!plugin.onCommand(player, new Command(name), words[0], Arrays.copyOfRange(words, 1, words.length))) {
            player.sendMessage("/" + name);
        }
    }

    // A player joins the first time a line names them.
    private Player join(String name) {
        if(!players.containsKey(name)) {
            players.put(name, new Player(this, name));
        }
        return players.get(name);
    }

    private static ItemStack stack(String[] words) {
        return new ItemStack(Material.valueOf(words[2].toUpperCase()), words.length > 3 ? Integer.parseInt(words[3]) : 1);
    }

    // One console line: "wait TICKS", or a player's name then "/command words..." or an action.
    public void handle(String line) throws Exception {
        String[] words = line.trim().split("\\s+");
        if(words.length < 2) {
            return;
        }
        if(words[0].equals("wait")) {
            // Ticks advance only on a wait line, unlike Bukkit's scheduler, which runs about
            // twenty times a second on its own. A task due at tick t runs in the wait that reaches
            // t, so a delay of 40 needs 40 waited ticks.
            for(long end = tick + Long.parseLong(words[1]); tick < end; ) {
                tick++;
                for(Runnable task : new ArrayList<Runnable>(tasks.keySet())) {
                    if(tasks.get(task) <= tick) {
                        tasks.remove(task);
                        task.run();
                    }
                }
            }
            return;
        }
        Player player = join(words[0]);
        String action = words[1];
        if(action.startsWith("/")) {
            dispatchCommand(player, line.trim().substring(words[0].length()).trim().substring(1));
            return;
        }
        switch(action) {
            case "hit":
                EntityDamageByEntityEvent hit = new EntityDamageByEntityEvent(player, join(words[2]));
                callEvent(hit);
                System.out.println(hit.isCancelled() ? "Damage cancelled" : "Damage dealt");
                break;
            case "hold":
                player.setItemInHand(stack(words));
                break;
            case "pickup":
                Item item = new Item(stack(words));
                PlayerPickupItemEvent pickup = new PlayerPickupItemEvent(player, item);
                callEvent(pickup);
                if(!pickup.isCancelled()) {
                    player.getInventory().addItem(item.getItemStack());
                }
                else {
                    System.out.println("Pickup cancelled" + (item.isRemoved() ? ", item removed" : ", " + item.getItemStack() + " left on the ground"));
                }
                break;
            case "place":
                callEvent(new BlockPlaceEvent(new Block(Material.valueOf(words[2].toUpperCase())), player));
                break;
            case "moveto":
                player.teleport(new Location(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4])));
                break;
            case "show":
                System.out.println(player.getName() + " at " + player.getLocation() + ", holding " + player.getItemInHand() + ", inventory " + player.getInventory());
                break;
            case "grant":
                player.addPermission(words[2]);
                break;
            case "respawn":
                callEvent(new PlayerRespawnEvent(player));
                break;
            case "quit":
                callEvent(new PlayerQuitEvent(player));
                players.remove(player.getName());
                break;
            default:
                System.out.println("Unknown action: " + action);
        }
    }
}
