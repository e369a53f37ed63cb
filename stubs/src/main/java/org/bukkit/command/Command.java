// Stand-in for Bukkit's plug-in command, as plugin.yml declares it.
package org.bukkit.command;

public class Command {
    private final String name, description, usage;
    private CommandExecutor executor;

    public Command(String name, String description, String usage) {
        this.name = name;
        this.description = description;
        this.usage = usage;
    }

    public String getName() {
        return this.name;
    }

    public String getDescription() {
        return this.description;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    /**
     * Skips the permission test Bukkit's PluginCommand runs before its executor.
     */
    public void execute(CommandSender sender, String label, String[] args) {
        if (!this.executor.onCommand(sender, this, label, args)) sender.sendMessage(this.usage.replace("<command>", label));
    }
}
