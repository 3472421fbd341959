/*
 * Gives the sending player one paper whose display name is Sanity Upgrade in gold; using that
 * paper raises maximum sanity by 1. A sender that is not a player gets a red refusal. Each call
 * adds a fresh single item, so two calls leave a stack of two, one spent per use.
 */
package com.ixvemex.sanityplugin;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * /sanityupgrade: gives the player one Sanity Upgrade, the paper that onPlayerInteract consumes.
 */
public class SanityUpgradeCommand implements CommandExecutor {
    private final SanityPlugin plugin;

    public SanityUpgradeCommand(SanityPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "This command can only be used by players.");
            return true;
        }
        Player p = (Player) sender;
        // The name must match the check in onPlayerInteract exactly.
        ItemStack upgrade = new ItemStack(Material.PAPER, 1);
        ItemMeta meta = upgrade.getItemMeta();
        // The gold colour code is part of the name: a paper named plain Sanity Upgrade is not
        // taken as an upgrade.
        meta.setDisplayName(ChatColor.GOLD + "Sanity Upgrade");
        upgrade.setItemMeta(meta);
        p.getInventory().addItem(upgrade);
        p.sendMessage(ChatColor.GREEN + "You received a Sanity Upgrade. Use it to raise your maximum sanity by 1.");
        return true;
    }
}
