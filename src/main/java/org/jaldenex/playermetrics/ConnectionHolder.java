/*
 * Holds one JDBC connection to MySQL and keeps one row per player in the prefixed playermetrics
 * table, holding the name, the recorder's JSON text and an online flag. The constructor connects
 * and then creates the table, and each step reports failure as a returned message that is logged
 * rather than thrown. Every database method first checks isClosed, so after a failed connect they
 * all do nothing. updateMetrics looks up the name and then inserts or updates the row.
 */
package org.jaldenex.playermetrics;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Logger;

import org.apache.commons.lang.BooleanUtils;

public class ConnectionHolder {

    private Connection c;
    /**
     * This is read from the plugin's static logger when the object is built, so PlayerMetrics.log
     * must already be set.
     */
    private Logger log = PlayerMetrics.log;
    private String tablePrefix, database, address, user, password;
    private int port;

    public ConnectionHolder(String address, int port, String database, String user, String password, String tablePrefix) {
        this.tablePrefix = tablePrefix;
        this.database = database;
        this.address = address;
        this.user = user;
        this.password = password;
        this.port = port;
        String message = this.connect();
        if (!message.isEmpty()) log.severe("Could not connect to MySQL: " + message);
        // createTables answers "not connected!" when the connect above failed and left the
        // connection null.
        message = this.createTables();
        if (!message.isEmpty()) log.severe("Could not create tables: " + message);
    }

    /**
     * Returns an empty message on success or the driver's error text on failure; a failure also
     * resets the connection to null so that isClosed reports true.
     */
    public String connect() {
        try {
            this.c = DriverManager.getConnection("jdbc:mysql://" + this.address + ":" + this.port + "/" + this.database, this.user, this.password);
        } catch (SQLException e) {
            this.c = null;
            return e.getMessage();
        }
        return "";
    }

    public String createTables() {
        if (this.isClosed()) return "not connected!";
        try {
            // The columns are name, data and online in that order, and the positional INSERT in
            // updateMetrics depends on that order.
            PreparedStatement s = this.c.prepareStatement("CREATE TABLE IF NOT EXISTS `" + this.tablePrefix + "playermetrics` (name varchar(16), data text, online int(1));");
            s.execute();
            s.close();
        } catch (SQLException e) {
            return e.getMessage();
        }
        return "";
    }

    /**
     * A null connection, a closed one, or one whose state cannot be read all count as closed.
     */
    public boolean isClosed() {
        if (this.c == null) return true;
        try {
            return this.c.isClosed();
        } catch (SQLException e) {
            return true;
        }
    }

    public void close() {
        if (this.isClosed()) return;
        try {
            this.c.close();
        } catch (SQLException e) {
            this.log.warning("Could not close connection to database: " + e.getMessage());
        }
    }

    private boolean isInTable(String name) throws SQLException {
        if (this.isClosed()) return false;
        // The name is cut to 16 characters to match the varchar(16) name column, the same way
        // updateMetrics cuts it.
        if (name.length() > 16) name = name.substring(0, 16);
        PreparedStatement s = this.c.prepareStatement("SELECT 1 FROM `" + this.tablePrefix + "playermetrics` WHERE `name` = ?;");
        try {
            s.setString(1, name);
            ResultSet rs = s.executeQuery();
            // last() is true only when the query returned at least one row.
            return rs.last();
        } finally {
            s.close();
        }
    }

    public void updateMetrics(MetricRecorder mr) throws SQLException {
        if (this.isClosed()) return;
        String name = mr.getPlayerName();
        if (name == null) return;
        if (name.length() > 16) name = name.substring(0, 16);
        // A missing row gets a full insert and the method returns early. Otherwise only data and
        // online are rewritten for that name, with online stored as 1 or 0.
        if (!this.isInTable(name)) {
            PreparedStatement s = this.c.prepareStatement("INSERT INTO `" + this.tablePrefix + "playermetrics` VALUES(?, ?, ?)");
            try {
                s.setString(1, name);
                s.setString(2, mr.getJSON().toString());
                s.setInt(3, BooleanUtils.toInteger(mr.getPlayer().isOnline()));
                s.execute();
            } finally {
                s.close();
            }
            return;
        }
        PreparedStatement s = this.c.prepareStatement("UPDATE `" + this.tablePrefix + "playermetrics` SET `data` = ?, `online` = ? WHERE `name` = ?;");
        try {
            s.setString(1, mr.getJSON().toString());
            s.setInt(2, BooleanUtils.toInteger(mr.getPlayer().isOnline()));
            s.setString(3, name);
            s.execute();
        } finally {
            s.close();
        }
    }

}
