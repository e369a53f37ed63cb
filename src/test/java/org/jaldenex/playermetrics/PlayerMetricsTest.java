/*
 * Boots the plug-in on a new org.bukkit.Server in a temporary folder, drives it with console lines
 * through Server.line, and checks PlayerMetrics.mrs, the files under plugins/PlayerMetrics, a
 * local MySQL table or a local HTTP receiver. Each test calls enable first, and stop runs after
 * it. The runners are called with run directly instead of waiting on the scheduler.
 */
package org.jaldenex.playermetrics;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.Server;
import org.jaldenex.playermetrics.runners.DataUpdater;
import org.jaldenex.playermetrics.runners.InventoryLogger;
import org.jaldenex.playermetrics.runners.LocationLogger;
import org.jaldenex.playermetrics.runners.MySQLSender;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

public class PlayerMetricsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Server server;
    private PlayerMetrics pm;

    private File file(String path) {
        return new File(this.tmp.getRoot(), "plugins/PlayerMetrics/" + path);
    }

    /** Enables the plug-in as the stand-in server does, with this config.yml or the default one. */
    private void enable(String config) throws Exception {
        // mrs is static, so it is cleared here; this also means the second enable in the restart
        // test can find Steve's earlier login only in his file.
        PlayerMetrics.mrs.clear();
        file("metrics").mkdirs();
        // With null nothing is written here, and answersTheCommand checks that enabling then
        // leaves a copy of the jar's /config.yml.
        if (config != null) Files.writeString(file("config.yml").toPath(), config);
        this.server = new Server();
        this.pm = (PlayerMetrics) this.server.enablePlugin(this.tmp.getRoot(), this.getClass().getClassLoader());
    }

    /** Types console lines and returns what they print. */
    private String type(String... lines) throws Exception {
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Console and player messages print to System.out, so it is swapped for a buffer while the
        // lines run.
        System.setOut(new PrintStream(out));
        for (String line : lines) this.server.line(line);
        System.setOut(stdout);
        return out.toString();
    }

    private Object stat(String player, String name) {
        return PlayerMetrics.mrs.get(player).getStat(name, null);
    }

    @After
    public void stop() {
        // Cancels every task on this server's scheduler, so repeating tasks don't outlive the
        // test.
        this.server.getScheduler().cancelTasks(this.pm);
    }

    @Test
    public void answersTheCommand() throws Exception {
        this.enable(null);
        assertEquals(new String(this.getClass().getResourceAsStream("/config.yml").readAllBytes()), Files.readString(file("config.yml").toPath()));
        assertTrue(type("playermetrics help").contains("/playermetrics reload"));
        assertTrue(type("playermetrics reload").contains("Reloaded \u00a77PlayerMetrics v1.0"));
        // The usage line comes from Command.execute, which prints it with <command> replaced by
        // the label when the executor returns false.
        assertEquals("Saves player stats, sends them to MySQL and reloads the settings.\n/playermetrics <help|pushstats|reload>\n", type("playermetrics"));
        assertTrue(type("playermetrics bogus").contains("Unknown subcommand"));
        // Alex is not op, and Player.hasPermission returns op, so the reload is refused.
        assertEquals("[to Alex] \u00a7cYou don't have permission for that.\n", type("join Alex", "chat Alex /playermetrics reload"));
        assertTrue(type("op Alex", "chat Alex /playermetrics reload").startsWith("[to Alex] \u00a79Reloaded"));
    }

    @Test
    public void countsActivityButNotBlacklistedCommands() throws Exception {
        this.enable(null);
        // /Home counts as commands.home because the name is lower-cased; /login is skipped by the
        // default blacklist.
        type("join Steve", "place Steve", "place Steve", "chat Steve /Home x", "chat Steve /login secret");
        assertEquals(1, stat("Steve", "logins"));
        assertEquals(2, stat("Steve", "blocks.placed"));
        assertEquals(1, stat("Steve", "commands.home"));
        assertNull(stat("Steve", "commands.login"));
        Files.writeString(file("config.yml").toPath(), "command_blacklist: [home]\n");
        // After reload the blacklist holds only home, so /home stops counting and /login starts.
        type("playermetrics reload", "chat Steve /home", "chat Steve /login");
        assertEquals(1, stat("Steve", "commands.home"));
        assertEquals(1, stat("Steve", "commands.login"));
    }

    @Test
    public void logsLocationAndInventoryOfOnlinePlayers() throws Exception {
        this.enable(null);
        type("join Steve", "move Steve world_nether 10 70 -5", "give Steve DIAMOND 3", "give Steve TORCH 16", "give Steve DIAMOND 2", "join Alex", "quit Alex");
        new LocationLogger(this.pm).run();
        new InventoryLogger(this.pm).run();
        assertTrue(new JSONObject("{world: world_nether, x: 10, y: 70, z: -5}").similar(stat("Steve", "location")));
        // give takes the first empty slot, so DIAMOND lies in two stacks that InventoryLogger sums
        // to 5.
        assertTrue(new JSONObject("{DIAMOND: 5, TORCH: 16}").similar(stat("Steve", "inventory")));
        // Alex quit before the loggers ran, so getOnlinePlayers left him out.
        assertNull(stat("Alex", "location"));
    }

    @Test
    public void savesEachPlayerAndGoesOnAfterRestart() throws Exception {
        this.enable(null);
        type("join Alex", "join Steve", "place Steve");
        // Alex's file can't be written, and Alex comes first in mrs.
        file("metrics/Alex.pdata").delete();
        file("metrics/Alex.pdata").mkdir();
        // DataUpdater logs Alex's failure and still writes Steve's file with the stats so far.
        new DataUpdater().run();
        assertTrue(new JSONObject("{logins: 1, blocks: {placed: 1}}").similar(new JSONObject(Files.readString(file("metrics/Steve.pdata").toPath()))));
        type("place Steve");
        // Called directly; the next check shows it saved Steve's second placed block.
        this.pm.onDisable();
        assertTrue(Files.readString(file("metrics/Steve.pdata").toPath()).contains("{\"placed\":2}"));
        this.enable(null);
        type("join Steve");
        // enable cleared mrs, so this second login had to build on the count in Steve's file.
        assertEquals(2, stat("Steve", "logins"));
    }

    private String rows(Statement st) throws Exception {
        ResultSet rs = st.executeQuery("SELECT * FROM pmtest_playermetrics ORDER BY name");
        String rows = "";
        while (rs.next()) rows += rs.getString(1) + " " + rs.getInt(3) + " " + rs.getString(2) + "\n";
        return rows;
    }

    @Test
    public void sendsOneRowPerPlayerToMySQL() throws Exception {
        // Needs MySQL on localhost with a database named test and user root with an empty
        // password; the table is dropped so each run starts empty.
        Statement st = DriverManager.getConnection("jdbc:mysql://localhost/test", "root", "").createStatement();
        st.execute("DROP TABLE IF EXISTS pmtest_playermetrics");
        this.enable("mysql: {enabled: true, database: test, table_prefix: pmtest_}\n");
        type("join Steve", "join ThisNameIsWayTooLongForMC");
        new MySQLSender(this.pm).run();
        // The 25-character name comes back cut to its first 16 characters.
        assertEquals("Steve 1 {\"logins\":1}\nThisNameIsWayToo 1 {\"logins\":1}\n", rows(st));
        // After the quit, Steve's third column goes from 1 to 0, and place still counts for him
        // while he is offline.
        type("quit Steve", "place Steve");
        new MySQLSender(this.pm).run();
        assertEquals("Steve 0 {\"blocks\":{\"placed\":1},\"logins\":1}\nThisNameIsWayToo 1 {\"logins\":1}\n", rows(st));
    }

    @Test
    public void keepsWorkingWhenMySQLIsUnreachable() throws Exception {
        // Port 1 makes the connection fail; the test checks that join, MySQLSender and onDisable
        // carry on and that Steve's file is still written.
        this.enable("mysql: {enabled: true, port: 1}\n");
        type("join Steve");
        assertTrue(this.pm.ch.isClosed());
        new MySQLSender(this.pm).run();
        this.pm.onDisable();
        assertTrue(file("metrics/Steve.pdata").exists());
    }

    @Test
    public void reportsToPluginMetrics() throws Exception {
        // A bad url is logged and the plug-in still enables.
        this.enable("metrics: {url: not a url}\n");
        this.stop();
        LinkedBlockingQueue<String> bodies = new LinkedBlockingQueue<>();
        HttpServer receiver = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        receiver.createContext("/", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes()));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        receiver.start();
        this.enable("metrics: {url: 'http://localhost:" + receiver.getAddress().getPort() + "/report'}\n");
        // The report is posted with no delay, so one arrives within the 10-second poll; players is
        // 0 because nobody joined.
        assertEquals("plugin=PlayerMetrics&version=1.0&players=0", bodies.poll(10, TimeUnit.SECONDS));
        receiver.stop(0);
    }

}
