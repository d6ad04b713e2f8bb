/*
 * Pairs two players as buddies on a Bukkit server, then shares their item pickups and lets them
 * pass items, chat and teleport to each other. All state sits in static sets and maps keyed by
 * Player. A pairing moves from selectingBuddy (after /buddy select), to pendingBuddy with
 * sentRequest and hasRequest (after the selector hits a target), to buddy, buddyName and hasBuddy
 * (after the target hits back). onCommand reads and clears that state for each /buddy subcommand,
 * and the event handlers drive the hit handshake, split pickups, warn about TNT and undo a pairing
 * on quit. Config values are read once at enable and used by the command and pickup paths.
 */
package solrelin.BuddyUp;

import java.util.HashMap;
import java.util.HashSet;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.Configuration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class BuddyUp extends JavaPlugin implements Listener {

    /**
     * When true, only materials in ores take part in the alternating pickup split, and every other
     * item is picked up normally.
     */
    protected static Boolean shareOresOnly = false;
    /**
     * Teleport delay in whole seconds. Zero teleports at once; any other value is turned into
     * server ticks when /buddy tp schedules the move.
     */
    protected static Integer tpWarmUpTime = 0;
    /**
     * When true, /buddy needs BuddyUp.use, and the tp, send and chat subcommands each need their
     * own node as well.
     */
    protected static Boolean permissionsEnabled = false;
    
    /**
     * Players who are currently paired. Each member also has an entry in buddy, so a pair always
     * adds two entries to each collection.
     */
    protected static HashSet<Player> hasBuddy = new HashSet<Player>();
    /**
     * Players who typed /buddy select. Their next hit on another player is treated as a request,
     * and they are removed from this set once a request is sent.
     */
    protected static HashSet<Player> selectingBuddy = new HashSet<Player>();
    /**
     * hasRequest holds request targets and sentRequest holds requesters, while pendingBuddy links
     * the two sides both ways.
     */
    protected static HashSet<Player> hasRequest = new HashSet<Player>();
    protected static HashSet<Player> sentRequest = new HashSet<Player>();

    /**
     * Maps each buddy to the other, so it can be read from either side of the pair.
     */
    protected static HashMap<Player, Player> buddy = new HashMap<Player, Player>();
    /**
     * Player names of each pair in both directions, used by buddyrecover to find the current
     * Player objects. Entries are only ever added, when a request is accepted.
     */
    protected static HashMap<String, String> buddyName = new HashMap<String, String>();
    /**
     * Links requester and target in both directions while a request is open. Deny, cancel and
     * acceptance each remove both entries.
     */
    protected static HashMap<Player, Player> pendingBuddy = new HashMap<Player, Player>();
    // Names of players whose last pickup was handed to their buddy
    protected static HashSet<String> nextItem = new HashSet<String>();
    /**
     * Read only when shareOresOnly is true, to decide whether a picked-up material takes part in
     * the split.
     */
    protected static HashSet<Material> ores = new HashSet<Material>();
    /**
     * Lowercase letters, because the first letter of an item name is lowercased before lookup. It
     * picks "an" over "a" in /buddy send messages.
     */
    protected static HashSet<String> vowels = new HashSet<String>();
    
    /**
     * Writes the default values to the config and saves it. The static fields are not touched
     * here, so they keep their initializers, which match these defaults.
     */
    private void createConfig() {
        Configuration config = getConfig();
        config.set("Use Permissions", false);
        config.set("Share Ores Only", false);
        config.set("Teleport Warm-Up Time", 0);
        saveConfig();
    }
    
    /**
     * Copies the three settings into the static fields. The second argument of each get is the
     * value used when the key is absent.
     */
    private void loadConfig() {
        Configuration config = getConfig();
        permissionsEnabled = config.getBoolean("Use Permissions", false);
        shareOresOnly = config.getBoolean("Share Ores Only", false);
        tpWarmUpTime = config.getInt("Teleport Warm-Up Time", 0);
    }
    
    /**
     * Materials counted as shareable in ore-only mode. COAL, DIAMOND, REDSTONE and GLOWSTONE_DUST
     * are dropped items, while GOLD_ORE and IRON_ORE are blocks.
     */
    public void addOres() {
        ores.add(Material.COAL);
        ores.add(Material.DIAMOND);
        ores.add(Material.GLOWSTONE_DUST);
        ores.add(Material.GOLD_ORE);
        ores.add(Material.IRON_ORE);
        ores.add(Material.REDSTONE);
    }
    
    /**
     * Only the five letters a, e, i, o and u count. For example IRON_INGOT gives "i" and takes
     * "an", while DIAMOND gives "d" and takes "a".
     */
    public void addVowels() {
        vowels.add("a");
        vowels.add("e");
        vowels.add("i");
        vowels.add("o");
        vowels.add("u");
    }
    
    public void onEnable() {
        String version = this.getDescription().getVersion();
        System.out.println("[BuddyUp] v" + version + " enabled!");
        getServer().getPluginManager().registerEvents(this, this);
        
        addOres();
        addVowels();
        
        // The data folder, not the config file, decides the branch. On first run the defaults are
        // written and the fields keep their initial values; afterwards the saved values are
        // loaded.
        if(!getDataFolder().exists()) {
            createConfig();
        }   
        else {
            loadConfig();
        }
    }

    public void onDisable() {
        String version = this.getDescription().getVersion();
        System.out.println("[BuddyUp] " + version + " disabled.");
    }
    
    /**
     * Only players are handled; any other sender gets false. Each matched subcommand returns true,
     * and input that matches nothing reaches the final false, which Bukkit answers with the
     * command's usage text.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
        if(sender instanceof Player) {
            Player player = (Player) sender;
            String playerName = player.getName();
            String commandName = cmd.getName().toLowerCase();
            
            if(commandName.equalsIgnoreCase("buddy")) {
                if(permissionsEnabled && !player.hasPermission("BuddyUp.use")) {
                    player.sendMessage(ChatColor.RED + "You don't have permission to use BuddyUp!");
                    return true;
                }
                
                // With no arguments, reports status in a fixed order: the current buddy, then a
                // received request, then a sent request, then nobody.
                if(args.length == 0) {
                    if(hasBuddy.contains(player)) {
                        Player playersBuddy = buddy.get(player);
                        String buddyName = playersBuddy.getName();
                        player.sendMessage(ChatColor.GREEN + buddyName + ChatColor.AQUA + " is your buddy!");
                    }
                    else if(hasRequest.contains(player)) {
                        player.sendMessage(ChatColor.AQUA + "You have a BuddyUp request from " + ChatColor.GREEN + pendingBuddy.get(player).getName());
                    }
                    else if(sentRequest.contains(player)) {
                        player.sendMessage(ChatColor.AQUA + "You have sent a BuddyUp request to " + ChatColor.GREEN + pendingBuddy.get(player).getName());
                    }
                    else {
                        player.sendMessage(ChatColor.AQUA + "You are not buddied with anyone yet.");   
                    }
                    return true;
                }
                
                // Subcommands that take exactly one word. Each one is tested in turn, and the
                // first match returns.
                if(args.length == 1) {
                    String secondaryCommand = args[0];
                    if(secondaryCommand.equalsIgnoreCase("select")) {
                        // Only marks the player as selecting. The checks on existing buddies and
                        // requests happen later, in onEntityDamage, when the player hits someone.
                        selectingBuddy.add(player);
                        player.sendMessage(ChatColor.AQUA + "Hit a player to send them a BuddyUp request!");
                        return true;
                    }
        
                    if(secondaryCommand.equalsIgnoreCase("leave")) {
                        if(hasBuddy.contains(player)) {
                            Player playersBuddy = buddy.get(player);
                            String buddyName = playersBuddy.getName();
                            player.sendMessage(ChatColor.AQUA + "You are no longer buddied with " + ChatColor.GREEN + buddyName);
                            playersBuddy.sendMessage(ChatColor.AQUA + "You are no longer buddied with " + ChatColor.GREEN + playerName);
                            // Both directions are removed from hasBuddy and buddy so that neither
                            // player still counts as paired. buddyName keeps its entries.
                            hasBuddy.remove(player);
                            hasBuddy.remove(playersBuddy);
                            buddy.remove(player);
                            buddy.remove(playersBuddy);
                            return true;
                        }
                    }
                    
                    if(secondaryCommand.equalsIgnoreCase("tp")) {
                        if(permissionsEnabled && !player.hasPermission("BuddyUp.tp")) {
                            player.sendMessage(ChatColor.RED + "You don't have permission to use this BuddyUp command!");
                            return true;
                        }
                        
                        // Without a warm-up the player moves at once to the buddy's current
                        // location.
                        if(hasBuddy.contains(player)) {
                            if(tpWarmUpTime == 0) {
                                Location buddyLoc = buddy.get(player).getLocation();
                                player.teleport(buddyLoc);
                                return true;
                            }
                            else {
                                // Bukkit schedulers count in ticks, at 20 per second. For example,
                                // a warm-up of 5 seconds gives a delay of 100 ticks.
                                int delay = tpWarmUpTime * 20;
                                player.sendMessage(ChatColor.BLUE + "You will be teleported to your buddy in " + ChatColor.AQUA + tpWarmUpTime + " seconds.");
                                // The task runs on the main server thread once the delay has
                                // passed. It captures player, so the lookup inside uses the player
                                // who typed the command.
                                getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
                                    public void run() {
                                        // The buddy is looked up when the timer fires, not when it
                                        // is set, so the player goes to the buddy's position at
                                        // that moment. If the pair has split in the meantime, the
                                        // player stays put.
                                        if(buddy.get(player) != null) {
                                            Location buddyLoc = buddy.get(player).getLocation();
                                            player.teleport(buddyLoc);
                                        }
                                    }
                                }, delay);
                                return true;
                            }
                        }
                        else {
                            player.sendMessage(ChatColor.AQUA + "You are not buddied with anyone yet.");
                            return true;
                        }
                    }
                    if(secondaryCommand.equalsIgnoreCase("send")) {
                        // The hand stack is read before the permission check, so all of the
                        // lookups below run for every caller.
                        ItemStack inHand = player.getItemInHand();
                        // No buddy gives null here, which is checked before the inventory call.
                        Player bud = buddy.get(player);
                        // The material's enum name, such as DIAMOND_SWORD, is shown in the
                        // messages. Its first letter, lowercased to "d", picks the article.
                        String itemName = inHand.getType().toString();
                        String firstLetter = itemName.substring(0, 1).toLowerCase();
                        if(permissionsEnabled && !player.hasPermission("BuddyUp.send")) {
                            player.sendMessage(ChatColor.RED + "You don't have permission to use this BuddyUp command!");
                            return true;
                        }
                        // An empty hand holds AIR. Permission is checked only after the buddy
                        // and item have been read.
                        if (!inHand.getType().equals(Material.AIR)) {
                            if(bud == null) {
                                player.sendMessage(ChatColor.AQUA + "You are not buddied with anyone yet.");
                                return true;
                            }
                            // What the buddy has no room for stays in the hand.
                            ItemStack left = bud.getInventory().addItem(inHand).get(0);
                            // addItem returns leftovers keyed by the index of each argument, so
                            // key 0 is the only stack passed in. It is null when everything fit,
                            // and the hand is set to that result.
                            player.setItemInHand(left);
                            // A first letter found in vowels gets "an", and any other letter gets
                            // "a".
                            if(vowels.contains(firstLetter)) {
                                bud.sendMessage(ChatColor.BLUE + "Your buddy has sent you an " + ChatColor.AQUA + itemName);
                                player.sendMessage(ChatColor.BLUE + "You sent your buddy an " + ChatColor.AQUA + itemName);
                                return true;
                            }
                            else
                                bud.sendMessage(ChatColor.BLUE + "Your buddy has sent you a " + ChatColor.AQUA + itemName);
                                player.sendMessage(ChatColor.BLUE + "You sent your buddy a " + ChatColor.AQUA + itemName);
                                return true;
                        }
                        else {
                            player.sendMessage(ChatColor.RED + "Hold the item you'd like to send to your buddy");
                            return true;
                        }
                    }
                    // Prints a fixed list of subcommands, including chat, which is handled in the
                    // branch for two or more words.
                    if(secondaryCommand.equalsIgnoreCase("help")) {
                        player.sendMessage(ChatColor.BLUE + "BuddyUp Commands:");
                        player.sendMessage(ChatColor.RED + "/buddy " + ChatColor.WHITE + "-" + ChatColor.AQUA + " Check who your buddy is.");
                        player.sendMessage(ChatColor.RED + "/buddy select " + ChatColor.WHITE + "-" + ChatColor.AQUA + " Select a buddy.");
                        player.sendMessage(ChatColor.RED + "/buddy tp " + ChatColor.WHITE + "-" + ChatColor.AQUA + " Teleport to your buddy.");
                        player.sendMessage(ChatColor.RED + "/buddy chat [message] " + ChatColor.WHITE + "-" + ChatColor.AQUA + " Send a message to your buddy.");
                        player.sendMessage(ChatColor.RED + "/buddy send " + ChatColor.WHITE + "-" + ChatColor.AQUA + " Send your buddy the item in your hand.");
                        player.sendMessage(ChatColor.RED + "/buddy leave " + ChatColor.WHITE + "-" + ChatColor.AQUA + " Leave your buddy.");
                        return true;
                    }
                    // nextItem holds a player's name right after that player's pickup went to the
                    // buddy. So presence means the buddy got the last shared item, and absence
                    // means the player did.
                    if(secondaryCommand.equalsIgnoreCase("checklast")) {
                        if(hasBuddy.contains(player)) {
                            if(!nextItem.contains(playerName)) {
                                player.sendMessage(ChatColor.RED + "You got the last item");
                                return true;
                            }
                            else {
                                player.sendMessage(ChatColor.BLUE + "Your buddy got the last item");
                                return true;
                            }
                        }
                        else {
                            player.sendMessage(ChatColor.AQUA + "You are not buddied with anyone yet.");
                            return true;
                        }
                    }
                    // Valid only for the target of a request. Both pendingBuddy entries are
                    // removed, and each side's flag set is cleared, so either player can start
                    // over.
                    if(secondaryCommand.equalsIgnoreCase("deny")) {
                        if(pendingBuddy.containsKey(player) && hasRequest.contains(player)) {
                            Player reqSender = pendingBuddy.get(player);
                            sentRequest.remove(reqSender);
                            hasRequest.remove(player);
                            pendingBuddy.remove(player);
                            pendingBuddy.remove(reqSender);
                            reqSender.sendMessage(ChatColor.GREEN + player.getName() + ChatColor.RED + " has denied your BuddyUp request.");
                            player.sendMessage(ChatColor.RED + "You have denied the BuddyUp request from " + ChatColor.GREEN + reqSender.getName());
                            return true;
                        }
                        else {
                            player.sendMessage(ChatColor.RED + "You don't have a BuddyUp request to deny!");
                            return true;
                        }
                    }
                    // Mirrors deny from the requester's side: it clears the same state and tells
                    // the target that the request was withdrawn.
                    if(secondaryCommand.equalsIgnoreCase("cancel")) {
                        if(pendingBuddy.containsKey(player) && sentRequest.contains(player)) {
                            Player requested = pendingBuddy.get(player);
                            sentRequest.remove(player);
                            hasRequest.remove(requested);
                            pendingBuddy.remove(player);
                            pendingBuddy.remove(requested);
                            requested.sendMessage(ChatColor.GREEN + player.getName() + ChatColor.RED + " has cancelled the BuddyUp request.");
                            player.sendMessage(ChatColor.RED + "You have cancelled your BuddyUp request to " + ChatColor.GREEN + requested.getName());
                            return true;
                        }
                        else {
                            player.sendMessage(ChatColor.RED + "You don't have a BuddyUp request to cancel!");
                            return true;
                        }
                    }
                }
                    
                
                // Subcommands with two or more words. Only chat is handled here.
                if(args.length > 1) {
                    String secondaryCommand = args[0];
                    if(secondaryCommand.equalsIgnoreCase("chat")) {
                        if(permissionsEnabled && !player.hasPermission("BuddyUp.chat")) {
                            player.sendMessage(ChatColor.RED + "You don't have permission to use this BuddyUp command!");
                            return true;
                        }
                        String msg = "";
                        // As with send, a player with no buddy is told so.
                        Player bud = buddy.get(player);
                        if(bud == null) {
                            player.sendMessage(ChatColor.AQUA + "You are not buddied with anyone yet.");
                            return true;
                        }
                        // Starts at 1 to skip the word "chat". Each word is followed by one space,
                        // so "/buddy chat hi there" sends "hi there " with a trailing space.
                        for(int i = 1; i < args.length; i++) {
                            msg += args[i] + " ";
                        }
                        bud.sendMessage("[" + ChatColor.AQUA + "Buddy" + ChatColor.WHITE + "] " + ChatColor.AQUA + msg);
                        player.sendMessage("[" + ChatColor.AQUA + "You" + ChatColor.WHITE + "] " + ChatColor.AQUA + msg);
                        return true;
                    }
                }
            }

            
            // Run by onPlayerRespawn on the respawning player's behalf. It looks up both players
            // again by name, then rewrites both buddy entries so they point at the current Player
            // objects.
            if(commandName.equalsIgnoreCase("buddyrecover")) {
                String budName = buddyName.get(playerName);
                Player newPlayer = this.getServer().getPlayer(playerName);
                // budPlayer is the live Player found by the stored buddy name. Both entries are
                // then rewritten so each side points at the current objects. If the name is not
                // online or has no entry, budPlayer is null and null is stored.
                Player budPlayer = getServer().getPlayer(budName);
                buddy.put(budPlayer, newPlayer);
                buddy.put(newPlayer, budPlayer);
                return true;
            }

        }
        return false;
    }
    /**
     * Splits a buddy's pickups by turn. A name in nextItem means that player keeps their next
     * pickup. For example, with nextItem empty, A's pickup goes to B and nextItem becomes {A}. A's
     * next pickup stays with A and nextItem becomes {B}. B then keeps B's own next pickup, and
     * nextItem becomes {A}.
     */
    @EventHandler
    public void onPlayerPickupItem(PlayerPickupItemEvent event) {
        Player player = event.getPlayer();
        Item item = event.getItem();
        ItemStack pickedUp = event.getItem().getItemStack();
        if(hasBuddy.contains(player)) {
            Player buddy = BuddyUp.buddy.get(player);
            String playerName = player.getName();
            String buddyName = buddy.getName();

            // shareOresOnly is a Boolean, so equals(false) compares the boxed value. When it is
            // false, every item takes part in the split.
            if(shareOresOnly.equals(false)) {
                if(!nextItem.contains(playerName)) {
                    ItemStack left = buddy.getInventory().addItem(pickedUp).get(0);
                    nextItem.add(playerName);
                    nextItem.remove(buddyName);
                    // The ground entity is removed and the event cancelled so the picker does not
                    // also receive the stack, which would duplicate it. What the buddy has no room
                    // for stays on the ground.
                    if(left == null) {
                        item.remove();
                    }
                    else {
                        item.setItemStack(left);
                    }
                    event.setCancelled(true);
                    player.sendMessage("Your buddy got the " + pickedUp.getType());
                }
                else {
                    nextItem.remove(playerName);
                    nextItem.add(buddyName);
                    player.sendMessage("You got the " + pickedUp.getType());
                }
            }
            else if(ores.contains(pickedUp.getType())) {
                if(!nextItem.contains(playerName)) {
                    ItemStack left = buddy.getInventory().addItem(pickedUp).get(0);
                    nextItem.add(playerName);
                    nextItem.remove(buddyName);
                    if(left == null) {
                        item.remove();
                    }
                    else {
                        item.setItemStack(left);
                    }
                    event.setCancelled(true);
                    player.sendMessage("Your buddy got the " + pickedUp.getType());
                }
                else {
                    nextItem.remove(playerName);
                    nextItem.add(buddyName);
                    player.sendMessage("You got the " + pickedUp.getType());
                }
            }
        }
    }
    
    /**
     * Only players with a buddy are handled. The pair is undone from both sides and the remaining
     * buddy is told; buddyName entries stay.
     */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        if(hasBuddy.contains(player)) {
            Player buddy = BuddyUp.buddy.get(player);
            String playerName = player.getName();
            hasBuddy.remove(buddy);
            hasBuddy.remove(player);
            BuddyUp.buddy.remove(player);
            BuddyUp.buddy.remove(buddy);
            selectingBuddy.remove(player);
            hasRequest.remove(player);
            buddy.sendMessage(ChatColor.GREEN + playerName + ChatColor.BLUE + " has logged out! You no longer have a buddy.");
        }
    }

    /**
     * Runs buddyrecover as the player through the command system, so the pair is rebuilt from
     * buddyName after the respawn.
     */
    @EventHandler
    public void onPlayerRespawn(PlayerRespawnEvent event) {
        Player player = event.getPlayer();
        if(hasBuddy.contains(player)) {
            player.performCommand("buddyrecover");
        }
    }

    /**
     * Warns the buddy when a paired player places TNT. Placing it is not prevented.
     */
    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        Block block = event.getBlock();
        Player player = event.getPlayer();
        if(block.getType().equals(Material.TNT) && hasBuddy.contains(player)) {
            Player buddy = BuddyUp.buddy.get(player);
            buddy.sendMessage(ChatColor.RED + "Your buddy has placed TNT! Be careful!");
        }
    }
    
    /**
     * Each player-on-player hit goes through three checks in this order: sending a request,
     * accepting one, and blocking hits between buddies. On the accepting hit, the new pair already
     * passes the third check, which cancels the damage again.
     */
    @EventHandler
    public void onEntityDamage (EntityDamageEvent event) {
        if (event instanceof EntityDamageByEntityEvent) {
            EntityDamageByEntityEvent subEvent = (EntityDamageByEntityEvent) event;
            Entity damager = subEvent.getDamager();
            Entity entity = event.getEntity();
            if(damager instanceof Player && entity instanceof Player) {
                final Player hitter = (Player) damager;
                Player hit = (Player) entity;

                if(selectingBuddy.contains(hitter)) {
                    // A player with a buddy sends no request, and nor does anyone to a target whose
                    // pending request is with another player.
                    if(hasBuddy.contains(hitter)) {
                        hitter.sendMessage(ChatColor.AQUA + "You already have a buddy!");
                    }
                    else if(pendingBuddy.containsKey(hit) && !hitter.equals(pendingBuddy.get(hit))) {
                        hitter.sendMessage(ChatColor.GREEN + hit.getName() + ChatColor.AQUA + " already has a BuddyUp request!");
                    }
                    else if(!hasBuddy.contains(hit)) {
                        hitter.sendMessage(ChatColor.AQUA + "You have sent a request to " + ChatColor.GREEN + hit.getName() + ChatColor.AQUA + " to buddy up!");
                        hitter.sendMessage(ChatColor.AQUA + "Type " + ChatColor.RED + "/buddy cancel" + ChatColor.AQUA + " to cancel your BuddyUp request.");
                        hit.sendMessage(ChatColor.GREEN + hitter.getName() + ChatColor.AQUA + " has sent you a BuddyUp request! Hit them back to accept or type " + ChatColor.RED + "/buddy deny" + ChatColor.AQUA + " to decline.");
                        selectingBuddy.remove(hitter);
                        // Both directions are stored, so deny and cancel can find the other side
                        // from whichever player types the command.
                        pendingBuddy.put(hitter, hit);
                        pendingBuddy.put(hit, hitter);
                        sentRequest.add(hitter);
                        hasRequest.add(hit);
                        // The request hit deals no damage. It cannot also count as an acceptance
                        // below, because sentRequest holds the hitter, not the target.
                        subEvent.setCancelled(true);
                    }
                    else {
                        hitter.sendMessage(ChatColor.GREEN + hit.getName() + ChatColor.AQUA + " already has a buddy!");
                    }
                }
                // Acceptance: the target of a request hits back the player who sent it. After
                // this, every request entry for both players is cleared and they are paired.
                if(sentRequest.contains(hit) && hitter.equals(pendingBuddy.get(hit))) {
                    hit.sendMessage(ChatColor.GREEN + hitter.getName() + ChatColor.AQUA + " has accepted your request! You are now buddies.");
                    hitter.sendMessage(ChatColor.GREEN + hit.getName() + ChatColor.AQUA + " is now your buddy!");
                    buddy.put(hit, hitter);
                    buddy.put(hitter, hit);
                    // Names are stored so that buddyrecover can find the pair again after a
                    // respawn.
                    buddyName.put(hit.getName(), hitter.getName());
                    buddyName.put(hitter.getName(), hit.getName());
                    pendingBuddy.remove(hit);
                    pendingBuddy.remove(hitter);
                    hasRequest.remove(hitter);
                    sentRequest.remove(hit);
                    hasRequest.remove(hit);
                    sentRequest.remove(hitter);
                    hasBuddy.add(hit);
                    hasBuddy.add(hitter);
                    subEvent.setCancelled(true);
                }
                // The names are compared case-insensitively instead of the Player objects. Any hit
                // between buddies is cancelled.
                if(hasBuddy.contains(hit) && buddy.get(hit).getName().equalsIgnoreCase(hitter.getName())) {
                    hitter.sendMessage(ChatColor.AQUA + "Don't hit your buddy!");
                    subEvent.setCancelled(true);
                }
            }
        }
    }
}
