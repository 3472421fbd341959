// Stand-in for the Bukkit API (see README).
package org.bukkit.command;

public final class PluginCommand extends Command {
    private CommandExecutor executor;

    public PluginCommand(String name) { super(name); }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }

    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        // Unlike Bukkit, there is no permission check and no usage message on false, and a missing
        // executor gives false.
        return executor != null && executor.onCommand(sender, this, commandLabel, args);
    }
}
