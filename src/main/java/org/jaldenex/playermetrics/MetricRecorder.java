/*
 * Keeps one player's statistics as a JSON tree, loaded from and saved to a per-player .pdata file
 * under PlayerMetrics.dataFolder. A newly read recorder is registered in the shared
 * PlayerMetrics.mrs map under the player's name. Stats are addressed by dot-separated paths:
 * updateStat creates them as nested objects, and getStat walks them and falls back to a default.
 * update writes the whole tree back to the file.
 */
package org.jaldenex.playermetrics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.bukkit.OfflinePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class MetricRecorder {

    private JSONObject jo;
    private File savePath;
    private OfflinePlayer p = null;

    /**
     * With a null player nothing is set, so getPlayerName returns null and updateMetrics skips
     * this recorder. If a recorder for the name is already cached, this one shares that recorder's
     * JSONObject and does not register itself.
     */
    public MetricRecorder(OfflinePlayer p) throws IOException {
        if (p == null) return;
        this.p = p;
        synchronized (PlayerMetrics.mrs) {
            if (PlayerMetrics.mrs.containsKey(p.getName())) {
                this.jo = PlayerMetrics.mrs.get(p.getName()).getJSON();
                this.savePath = new File(PlayerMetrics.dataFolder, p.getName() + ".pdata");
                return;
            }
        }
        this.savePath = new File(PlayerMetrics.dataFolder, p.getName() + ".pdata");
        this.savePath.getParentFile().mkdirs();
        boolean alreadyExisted = true;
        // A newly created file is empty, so the parse below fails; alreadyExisted keeps that case
        // from being logged as corruption.
        if (!this.savePath.exists()) {
            this.savePath.createNewFile();
            alreadyExisted = false;
        }
        // Lines are joined without separators, which is enough for the single line of JSON that
        // update writes.
        BufferedReader br = new BufferedReader(new FileReader(this.savePath));
        StringBuilder sb = new StringBuilder();
        String input;
        try {
            while ((input = br.readLine()) != null) sb.append(input);
        } finally {
            br.close();
        }
        try {
            this.jo = new JSONObject(sb.toString());
        } catch (JSONException e) {
            if (alreadyExisted) PlayerMetrics.log.severe("PlayerMetrics save file for " + p.getName() + " has been corrupted!");
            this.jo = new JSONObject();
        }
        synchronized (PlayerMetrics.mrs) {
            PlayerMetrics.mrs.put(p.getName(), this);
        }
    }

    public OfflinePlayer getPlayer() {
        return this.p;
    }

    public String getPlayerName() {
        if (this.p == null) return null;
        return this.p.getName();
    }

    public JSONObject getJSON() {
        return this.jo;
    }

    /**
     * Example: for "combat.kills" the loop finds the dot at 6 and walks into or creates "combat".
     * The next search from 7 finds nothing, which leaves start at 7 and the key "kills". An
     * existing non-object value at a node is replaced with a new object, because optJSONObject
     * returns null for it.
     */
    public void updateStat(String name, Object value) throws JSONException {
        char separator = '.';
        int lastDot = -1;
        int start; // start = lastDot + 1; the beginning of the stat name
        JSONObject section = this.jo;
        while ((lastDot = name.indexOf(separator, start = lastDot + 1)) != -1) {
            String node = name.substring(start, lastDot);
            JSONObject subSection = section.optJSONObject(node);
            if (subSection == null) {
                // Key must not exist; create a new JSONObject
                // put() returns the JSONObject added to, so
                // you can put() multiple times in a row.
                section = section.put(node, new JSONObject()).optJSONObject(node);
            } else section = subSection;
        }
        String key = name.substring(start);
        if (section == this.jo) this.jo.put(key, value);
        section.put(key, value);
    }

    /**
     * Returns def when a path node is missing or is not an object, or when the final key has no
     * value.
     */
    public Object getStat(String name, Object def) {
        char separator = '.';
        int lastDot = -1;
        int start;
        JSONObject section = this.jo;
        while ((lastDot = name.indexOf(separator, start = lastDot + 1)) != -1) {
            String node = name.substring(start, lastDot);
            JSONObject subSection = section.optJSONObject(node);
            if (subSection == null) return def;
            else section = subSection;
        }
        String key = name.substring(start);
        if (section == this.jo) {
            Object result = this.jo.opt(key);
            return (result == null) ? def : result;
        }
        Object result = section.opt(key);
        return (result == null) ? def : result;
    }

    /**
     * Overwrites the file with the whole tree as one line of JSON.
     */
    public void update() throws IOException {
        FileWriter fw = new FileWriter(this.savePath);
        try {
            fw.write(this.jo.toString());
            fw.flush();
        } finally {
            fw.close();
        }
    }

}
