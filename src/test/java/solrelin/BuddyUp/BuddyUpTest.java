/*
 * Tests BuddyUp end to end. Each test writes config.yml into a temporary folder, or leaves it out,
 * then starts a Server there, feeds it console lines with run and checks the text those lines
 * print. System.out is swapped for a buffer before each test and put back after. run empties that
 * buffer, so each check sees only the output of its own lines. Messages to players appear as
 * "Name: text" with their colour codes, and hits and pickups print their outcome, so most checks
 * are substring matches through assertPrinted.
 */
package solrelin.BuddyUp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Drives the plug-in through the stand-in server as its console does. BuddyUp's state is static,
// so each test writes config.yml before it starts and uses its own player names.
class BuddyUpTest {
    /**
     * JUnit gives each test method its own empty folder, so a config.yml never carries over
     * between tests, while two starts in one test share it.
     */
    @TempDir
    File folder;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream console;
    private Server server;

    @BeforeEach
    void capture() throws Exception {
        console = System.out;
        // Autoflush puts every println in the buffer at once, and UTF-8 here must match the
        // decoding in run, or the § of each colour code would not compare equal.
        System.setOut(new PrintStream(out, true, "UTF-8"));
    }

    @AfterEach
    void restore() {
        // Putting the saved stream back lets the next capture save the real console rather than
        // this test's buffer.
        System.setOut(console);
    }

    private File config() {
        // Server.enable gives the plug-in plugins/<name from plugin.yml> as its data folder, so
        // this path holds only while that name is BuddyUp.
        return new File(folder, "plugins/BuddyUp/config.yml");
    }

    // Writes config.yml, when given, and starts the server with the plug-in from plugin.yml.
    private void start(String settings) throws Exception {
        // null leaves no file, so the plug-in starts as on a first run. An empty string writes an
        // empty file, which Configuration reads as no settings, so each getBoolean or getInt
        // returns the default it is given.
        if(settings != null) {
            // A new temporary folder has no plugins/BuddyUp, and Files.write creates no folders.
            config().getParentFile().mkdirs();
            Files.write(config().toPath(), settings.getBytes("UTF-8"));
        }
        // A later start replaces the server, so players, tasks and the plug-in instance begin
        // afresh and config.yml is read again.
        server = new Server(folder);
        server.enable();
    }

    // Handles the console lines and returns all that was printed since the last call.
    private String run(String... lines) throws Exception {
        for(String line : lines) {
            // handle lets exceptions through, so a failing line fails the test instead of being
            // printed as in Server.main.
            server.handle(line);
        }
        String printed = out.toString("UTF-8");
        out.reset();
        return printed;
    }

    private static void assertPrinted(String printed, String... expected) {
        for(String text : expected) {
            assertTrue(printed.contains(text), printed);
        }
    }

    private void pair(String sender, String receiver) throws Exception {
        // The sender's hit sends a request and the receiver's hit back accepts it; what they print
        // is discarded.
        run(sender + " /buddy select", sender + " hit " + receiver, receiver + " hit " + sender);
    }

    @Test
    void firstStartWritesConfigThatALaterStartReadsAndPermissionsApply() throws Exception {
        start(null);
        String written = new String(Files.readAllBytes(config().toPath()), "UTF-8");
        // Configuration keeps keys in the order they were set and dumps them in block style,
        // giving one "key: value" line per setting.
        assertEquals("Use Permissions: false\nShare Ores Only: false\nTeleport Warm-Up Time: 0\n", written);
        server.disable();
        // With no lines, run only collects what enable and disable printed.
        assertPrinted(run(), "[BuddyUp] v1.0 enabled!", "[BuddyUp] 1.0 disabled.");

        // Only Use Permissions changes, so the refusals below come from a value this start read
        // from the file.
        start(written.replace("Use Permissions: false", "Use Permissions: true"));
        assertPrinted(run("Kai /buddy"), "Kai: §cYou don't have permission to use BuddyUp!");
        run("Kai grant BuddyUp.use", "Lee grant BuddyUp.use");
        pair("Kai", "Lee");
        // Each subcommand is refused until its node is granted, and the node is the first word, so
        // "chat hi" needs BuddyUp.chat.
        for(String command : new String[] {"tp", "send", "chat hi"}) {
            assertPrinted(run("Kai /buddy " + command), "Kai: §cYou don't have permission to use this BuddyUp command!");
            run("Kai grant BuddyUp." + command.split(" ")[0]);
        }
        // With every node granted and no warm-up, tp moves Kai onto Lee at once, send delivers the
        // DIRT and chat delivers hi, which ends in a space.
        assertPrinted(run("Lee moveto 1 1 1", "Kai hold DIRT", "Kai /buddy tp", "Kai /buddy send", "Kai /buddy chat hi", "Kai show"),
                "Kai at 1.0 1.0 1.0", "Lee: §9Your buddy has sent you a §bDIRT", "Lee: [§bBuddy§f] §bhi ");
    }

    @Test
    void statusTellsRequestsAndBuddy() throws Exception {
        start("");
        assertPrinted(run("Dan /buddy"), "Dan: §bYou are not buddied with anyone yet.");
        run("Dan /buddy select", "Dan hit Eve");
        assertPrinted(run("Eve /buddy", "Dan /buddy"), "Eve: §bYou have a BuddyUp request from §aDan", "Dan: §bYou have sent a BuddyUp request to §aEve");
        run("Eve hit Dan");
        assertPrinted(run("Dan /buddy"), "Dan: §aEve§b is your buddy!");
    }

    @Test
    void hitsSendAndAcceptRequests() throws Exception {
        start("");
        assertPrinted(run("Fay /buddy select", "Fay hit Gus"), "Fay: §bYou have sent a request to §aGus§b to buddy up!",
                "Gus: §aFay§b has sent you a BuddyUp request!", "Damage cancelled");
        // Hal has not selected and Fay's request went to Gus, so this hit is ordinary damage and
        // pairs no one.
        String third = run("Hal hit Fay");
        assertPrinted(third, "Damage dealt");
        assertFalse(third.contains("accepted"), third);
        assertPrinted(run("Gus hit Fay"), "Fay: §aGus§b has accepted your request! You are now buddies.", "Gus: §aFay§b is now your buddy!");
        assertPrinted(run("Hal /buddy select", "Hal hit Fay"), "Hal: §aFay§b already has a buddy!");
        assertPrinted(run("Gus hit Fay"), "Gus: §bDon't hit your buddy!", "Damage cancelled");
        // A paired player cannot send a request, and Ian's hit back brings no message, so Fay
        // stays with Gus.
        String paired = run("Fay /buddy select", "Fay hit Ian", "Ian hit Fay", "Gus /buddy");
        assertPrinted(paired, "Fay: §bYou already have a buddy!", "Gus: §aFay§b is your buddy!");
        assertFalse(paired.contains("Ian: "), paired);
    }

    @Test
    void denyAndCancelEndARequest() throws Exception {
        start("");
        run("Ida /buddy select", "Ida hit Jon");
        assertPrinted(run("Jon /buddy deny"), "Ida: §aJon§c has denied your BuddyUp request.", "Jon: §cYou have denied the BuddyUp request from §aIda");
        assertPrinted(run("Jon /buddy deny", "Ida /buddy cancel"), "Jon: §cYou don't have a BuddyUp request to deny!",
                "Ida: §cYou don't have a BuddyUp request to cancel!");
        run("Ida /buddy select", "Ida hit Jon");
        // After the cancel, Jon's hit back accepts nothing, so Ida stays unpaired.
        assertPrinted(run("Ida /buddy cancel", "Jon hit Ida", "Ida /buddy"), "Jon: §aIda§c has cancelled the BuddyUp request.",
                "Ida: §cYou have cancelled your BuddyUp request to §aJon", "Ida: §bYou are not buddied with anyone yet.");
    }

    @Test
    void leaveUnpairsBoth() throws Exception {
        start("");
        // Lou selects before hitting back, so the hit both sends a request and accepts one.
        run("Kim /buddy select", "Kim hit Lou", "Lou /buddy select", "Lou hit Kim");
        assertPrinted(run("Kim /buddy leave", "Kim /buddy", "Lou /buddy"), "Kim: §bYou are no longer buddied with §aLou",
                "Lou: §bYou are no longer buddied with §aKim", "Kim: §bYou are not buddied", "Lou: §bYou are not buddied");
    }

    @Test
    void teleportGoesToBuddyAfterTheWarmUp() throws Exception {
        start("");
        pair("Max", "Ned");
        // No warm-up in the file makes the teleport immediate; show prints Location's doubles, so
        // 1 2 3 reads 1.0 2.0 3.0.
        assertPrinted(run("Ned moveto 1 2 3", "Max /buddy tp", "Max show"), "Max at 1.0 2.0 3.0");
        assertPrinted(run("Ola /buddy tp"), "Ola: §bYou are not buddied with anyone yet.");

        start("Teleport Warm-Up Time: 2");
        pair("Pam", "Quin");
        // Quin moves after the command, yet Pam lands at 4 5 6, so the target is read when the
        // task runs; 39 ticks leave her still, one more moves her, so 2 seconds is 40 ticks.
        assertPrinted(run("Pam /buddy tp", "wait 39", "Quin moveto 4 5 6", "Pam show"),
                "Pam: §9You will be teleported to your buddy in §b2 seconds.", "Pam at 0.0 0.0 0.0");
        assertPrinted(run("wait 1", "Pam show"), "Pam at 4.0 5.0 6.0");
    }

    @Test
    void sendGivesTheHeldStackToTheBuddy() throws Exception {
        start("");
        pair("Rae", "Sid");
        // The article follows the item, a STONE but an IRON_ORE, and the buddy gets the whole
        // stack, amount 2 included.
        assertPrinted(run("Rae hold STONE 2", "Rae /buddy send"), "Sid: §9Your buddy has sent you a §bSTONE", "Rae: §9You sent your buddy a §bSTONE");
        assertPrinted(run("Rae hold IRON_ORE", "Rae /buddy send"), "Sid: §9Your buddy has sent you an §bIRON_ORE", "Rae: §9You sent your buddy an §bIRON_ORE");
        // Each send empties the sender's hand, so a third send finds only AIR.
        assertPrinted(run("Rae /buddy send", "Rae show", "Sid show"), "Rae: §cHold the item you'd like to send to your buddy",
                "Rae at 0.0 0.0 0.0, holding 0 AIR, inventory []", "Sid at 0.0 0.0 0.0, holding 0 AIR, inventory [2 STONE, 1 IRON_ORE]");
        assertPrinted(run("Ray hold DIRT", "Ray /buddy send"), "Ray: §bYou are not buddied with anyone yet.");
        // Sam fills all 36 inventory slots before pairing.
        for(int i = 0; i < 36; i++) {
            run("Sam pickup STONE");
        }
        pair("Ray", "Sam");
        // With Sam full, Ray still holds the DIRT he took in hand before pairing.
        assertPrinted(run("Ray /buddy send", "Ray show"), "Ray at 0.0 0.0 0.0, holding 1 DIRT");
    }

    @Test
    void chatReachesTheBuddy() throws Exception {
        start("");
        pair("Tom", "Uma");
        assertPrinted(run("Tom /buddy chat hello there"), "Uma: [§bBuddy§f] §bhello there ", "Tom: [§bYou§f] §bhello there ");
        assertPrinted(run("Ulf /buddy chat hello"), "Ulf: §bYou are not buddied with anyone yet.");
    }

    @Test
    void helpListsTheCommands() throws Exception {
        start("");
        assertPrinted(run("Val /buddy help"), "Val: §9BuddyUp Commands:", "/buddy select ", "/buddy tp ", "/buddy chat [message] ",
                "/buddy send ", "/buddy leave ");
    }

    @Test
    void checklastTellsWhoGotTheLastItem() throws Exception {
        start("");
        pair("Abe", "Bea");
        // The first pickup after pairing goes to the buddy and the next to the picker, as the two
        // checks show.
        assertPrinted(run("Abe pickup STONE", "Abe /buddy checklast"), "Abe: §9Your buddy got the last item");
        assertPrinted(run("Abe pickup STONE", "Abe /buddy checklast"), "Abe: §cYou got the last item");
    }

    @Test
    void pickupsAlternateBetweenBuddies() throws Exception {
        start("");
        pair("Wes", "Xia");
        // The turn alternates within the pair whoever picks up: DIAMOND to Xia, COAL to Wes, DIRT
        // to Xia, STONE to Wes, and an item given away is removed from the ground.
        assertPrinted(run("Wes pickup DIAMOND", "Xia pickup COAL", "Wes pickup DIRT", "Wes pickup STONE", "Wes show", "Xia show"),
                "Wes: Your buddy got the DIAMOND", "Pickup cancelled, item removed", "Wes: You got the STONE",
                "Wes at 0.0 0.0 0.0, holding 0 AIR, inventory [1 COAL, 1 STONE]", "Xia at 0.0 0.0 0.0, holding 0 AIR, inventory [1 DIAMOND, 1 DIRT]");

        // With only ores shared, DIRT stays with Yul and GOLD_ORE still goes to Zed first, so the
        // DIRT used no turn.
        start("Share Ores Only: true");
        pair("Yul", "Zed");
        assertPrinted(run("Yul pickup DIRT", "Yul pickup GOLD_ORE", "Yul show", "Zed show"), "Yul: Your buddy got the GOLD_ORE",
                "Yul at 0.0 0.0 0.0, holding 0 AIR, inventory [1 DIRT]", "Zed at 0.0 0.0 0.0, holding 0 AIR, inventory [1 GOLD_ORE]");
        for(int i = 0; i < 36; i++) {
            run("Zac pickup STONE");
        }
        pair("Yve", "Zac");
        // The IRON_ORE bound for full Zac is cancelled and left on the ground, and the second one
        // lands with Yve.
        assertPrinted(run("Yve pickup IRON_ORE", "Yve pickup IRON_ORE", "Yve show"), "Pickup cancelled, 1 IRON_ORE left on the ground",
                "Yve at 0.0 0.0 0.0, holding 0 AIR, inventory [1 IRON_ORE]");
    }

    @Test
    void tntWarnsTheBuddy() throws Exception {
        start("");
        pair("Cal", "Dee");
        assertEquals("", run("Cal place STONE"));
        assertPrinted(run("Cal place TNT"), "Dee: §cYour buddy has placed TNT! Be careful!");
    }

    @Test
    void quitTellsTheBuddyAndUnpairs() throws Exception {
        start("");
        pair("Gil", "Hub");
        assertPrinted(run("Gil quit", "Hub /buddy", "Gil /buddy"), "Hub: §aGil§9 has logged out! You no longer have a buddy.",
                "Hub: §bYou are not buddied", "Gil: §bYou are not buddied");
    }

    @Test
    void respawnKeepsThePair() throws Exception {
        start("");
        pair("Ivy", "Jay");
        assertPrinted(run("Ivy respawn", "Ivy /buddy", "Jay /buddy", "Jay moveto 7 8 9", "Ivy /buddy tp", "Ivy show"),
                "Ivy: §aJay§b is your buddy!", "Jay: §aIvy§b is your buddy!", "Ivy at 7.0 8.0 9.0");
    }
}
