// Stand-in for the Bukkit API (see README).
package org.bukkit;

public enum ChatColor {
    DARK_RED('4'), GOLD('6'), GREEN('a'), RED('c');

    private final char code;

    ChatColor(char code) { this.code = code; }

    @Override
    public String toString() { return "\u00a7" + code; }
}
