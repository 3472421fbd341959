/*
 * Keeps a sanity value and a maximum for each player in memory, lowers and raises it from
 * scheduled checks and game events, and applies sounds, messages, potion effects, console
 * commands, damage and death as it falls. Most changes go through applyGradualSanityLoss and
 * applyGradualSanityGain, which each schedule a task that moves sanity one unit per interval.
 * Losses there are halved while a configured positive condition holds. A one-second task drives
 * updatePlayerSanity, which schedules the condition losses, clamps the value, counts water time
 * and calls applySanityEffects. Both maps are read from two YAML files on enable and written back
 * on quit and disable.
 */
package com.ixvemex.sanityplugin;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.entity.Tameable;
import org.bukkit.entity.Wolf;
import org.bukkit.entity.Zombie;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerAdvancementDoneEvent;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.weather.LightningStrikeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.RayTraceResult;

/**
 * Registers itself as the event listener in onEnable, so every handler below shares the same maps
 * and timers as the scheduled tasks.
 */
public class SanityPlugin extends JavaPlugin implements Listener {

    // Map storing each player's current sanity.
    private final Map<UUID, Double> sanityMap = new ConcurrentHashMap<>();
    // Map storing each player's maximum sanity (base is from config, upgrades can increase it).
    private final Map<UUID, Integer> maxSanityMap = new HashMap<>();
    // Tracks how long a player has been in water (seconds).
    private final Map<UUID, Integer> waterTimeMap = new HashMap<>();
    // Tracks when the last Creeper hiss occurred (sanity <= threshold).
    private final Map<UUID, Integer> lastCreeperHissMap = new HashMap<>();
    // Global counter incremented every second, used for interval checks.
    private int tickCounter = 0;

    // For footstep series: maps per-player tracking.
    private final Map<UUID, Long> footstepsNextMillisMap = new HashMap<>();
    /**
     * Sounds played in the current footstep series, paired with footstepsNextMillisMap, which
     * holds the wall-clock time the next sound may play; the count returns to 0 when a series
     * completes.
     */
    private final Map<UUID, Integer> footstepsCountMap = new HashMap<>();

    // Data files and configs for persistence.
    private File sanityFile;
    /**
     * YAML mirror of sanityMap; saveSanityData overwrites one entry per map key and never removes
     * keys.
     */
    private FileConfiguration sanityData;
    /**
     * Same pairing as sanityFile and sanityData, but for maxSanityMap and integer values.
     */
    private File maxSanityFile;
    private FileConfiguration maxSanityData;

    /**
     * saveDefaultConfig must run before any getConfig read, and both loaders must run before the
     * online-player seeding below, whose containsKey checks keep the loaded values instead of the
     * default.
     */
    @Override
    public void onEnable() {
        saveDefaultConfig();
        loadSanityData();
        loadMaxSanityData();
        getServer().getPluginManager().registerEvents(this, this);
        // getCommand returns null when the command is missing from plugin.yml, so each executor is
        // set only when its command is declared.
        if (getCommand("sanity") != null) {
            getCommand("sanity").setExecutor(new SanityCommand(this));
        }
        if (getCommand("sanityupgrade") != null) {
            getCommand("sanityupgrade").setExecutor(new SanityUpgradeCommand(this));
        }
        // The placeholder expansion is registered only when PlaceholderAPI is loaded.
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new SanityPlaceholder(this).register();
        }
        
        // Players already online when the plugin enables get no join event, so they are seeded
        // here the same way onPlayerJoin seeds new arrivals.
        int defaultSanity = getConfig().getInt("sanity.default", 100);
        for (Player p : Bukkit.getOnlinePlayers()) {
            UUID id = p.getUniqueId();
            if (!sanityMap.containsKey(id)) {
                sanityMap.put(id, (double) defaultSanity);
            }
            if (!maxSanityMap.containsKey(id)) {
                maxSanityMap.put(id, defaultSanity);
            }
            waterTimeMap.put(id, 0);
            // -1000 makes the 45-second hiss cooldown pass at once; with tickCounter at 1 the gap
            // is 1001.
            lastCreeperHissMap.put(id, -1000);
        }
        
        // Primary update task (runs every second).
        getServer().getScheduler().runTaskTimer(this, () -> {
            // The first run is after 20 ticks, so the counter is 1 on the first call; a check with
            // interval 10 then fires at seconds 10, 20, 30 and so on.
            tickCounter++;
            for (Player player : Bukkit.getOnlinePlayers()) {
                updatePlayerSanity(player);
            }
        }, 20L, 20L);
        
        // ***** Nether Dimension Task *****  
        final int netherInterval = getConfig().getInt("conditions.nether.interval", 10);
        // The period is read once here, so a changed interval takes effect only after a restart,
        // while the enabled flag and loss are re-read on each run; the default 10 gives 200 ticks.
        getServer().getScheduler().runTaskTimer(this, () -> {
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (getConfig().getBoolean("conditions.nether.enabled", true) && player.getWorld().getEnvironment() == World.Environment.NETHER) {
                    // Read as an int and widened, so fractional values in the config are not used.
                    double loss = getConfig().getInt("conditions.nether.sanity_loss", 1);
                    // Interval & tick rate set to 0.5s => 10 ticks.
                    applyGradualSanityLoss(player, loss, 0.5);
                }
            }
        }, netherInterval * 20L, netherInterval * 20L);
        
        // ***** Nether Portal Task *****
        final int portalIntervalTicks = (int)(getConfig().getDouble("events.nether_portal.interval", 0.5) * 20.0);
        // Default 0.5 seconds becomes 10 ticks; the check looks at the block at the player's feet
        // position.
        getServer().getScheduler().runTaskTimer(this, () -> {
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (getConfig().getBoolean("events.nether_portal.enabled", true)) {
                    if (player.getLocation().getBlock().getType() == Material.NETHER_PORTAL) {
                        double loss = getConfig().getInt("events.nether_portal.sanity_loss", 2);
                        applyGradualSanityLoss(player, loss, 0.5);
                    }
                }
            }
        }, portalIntervalTicks, portalIntervalTicks);
        
        // ***** Nearby Player Sanity Gain Task (Configurable Interval) *****
        final int nearbyPlayerInterval = getConfig().getInt("nearby_player.interval", 4);
        // Each run scans every player in the same world for each online player, so cost grows with
        // the square of the player count.
        getServer().getScheduler().runTaskTimer(this, () -> {
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (getConfig().getBoolean("nearby_player.enabled", true)) {
                    int radius = getConfig().getInt("nearby_player.radius", 10);
                    boolean found = false;
                    for (Player other : player.getWorld().getPlayers()) {
                        // Only players from the same world are compared, since Location.distance
                        // throws when the two worlds differ.
                        if (!other.equals(player) && other.getLocation().distance(player.getLocation()) <= radius) {
                            found = true;
                            break;
                        }
                    }
                    if (found) {
                        double gain = getConfig().getInt("nearby_player.sanity_gain", 1);
                        // Each player with another player in range gains sanity.
                        applyGradualSanityGain(player, gain, 0.5);
                    }
                }
            }
        }, nearbyPlayerInterval * 20L, nearbyPlayerInterval * 20L);
        
        // ***** Water Exposure Task *****
        final int waterInterval = getConfig().getInt("conditions.water.interval", 6);
        // waterTimeMap counts whole seconds of liquid contact from the main task, so the default
        // 300 means five unbroken minutes before this loss applies every waterInterval seconds.
        final int waterRequired = getConfig().getInt("conditions.water.required_duration", 300);
        getServer().getScheduler().runTaskTimer(this, () -> {
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (getConfig().getBoolean("conditions.water.enabled", true)) {
                    int waterTime = waterTimeMap.getOrDefault(player.getUniqueId(), 0);
                    if (waterTime >= waterRequired) {
                        double loss = getConfig().getInt("conditions.water.sanity_loss", 1);
                        applyGradualSanityLoss(player, loss, 0.5);
                    }
                }
            }
        }, waterInterval * 20L, waterInterval * 20L);
        
        // ***** Campfire Task (Configurable Interval) *****
        final int campfireInterval = getConfig().getInt("campfire.interval", 5);
        // isNearMaterial scans an 11x11x11 cube here, up to 1331 block lookups per player on each
        // run.
        getServer().getScheduler().runTaskTimer(this, () -> {
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (getConfig().getBoolean("campfire.enabled", true) && isNearMaterial(player, Material.CAMPFIRE, 5)) {
                    double gain = getConfig().getInt("campfire.sanity_gain", 1);
                    applyGradualSanityGain(player, gain, 0.5);
                }
            }
        }, campfireInterval * 20L, campfireInterval * 20L);
        
        // ***** Tamed Dog Task (Configurable Interval) *****
        final int tamedDogInterval = getConfig().getInt("tamed_dog.interval", 3);
        getServer().getScheduler().runTaskTimer(this, () -> {
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (getConfig().getBoolean("tamed_dog.enabled", true)) {
                    int radius = getConfig().getInt("tamed_dog.radius", 8);
                    boolean found = false;
                    // getNearbyEntities takes half-sizes, so this is a box 2*radius wide, and any
                    // tamed wolf in it counts, not only one owned by this player.
                    for (Entity e : player.getNearbyEntities(radius, radius, radius)) {
                        if (e.getType() == EntityType.WOLF) {
                            Wolf wolf = (Wolf) e;
                            if (wolf.isTamed()) {
                                found = true;
                                break;
                            }
                        }
                    }
                    if (found) {
                        double gain = getConfig().getInt("tamed_dog.sanity_gain", 1);
                        applyGradualSanityGain(player, gain, 0.5);
                    }
                }
            }
        }, tamedDogInterval * 20L, tamedDogInterval * 20L);
        
        // ***** Configurable Baseline Sanity Loss Task *****
        final int baselineInterval = getConfig().getInt("conditions.baseline.interval", 40);
        // Default 40 seconds; every online player loses here whatever else is happening.
        getServer().getScheduler().runTaskTimer(this, () -> {
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (getConfig().getBoolean("conditions.baseline.enabled", true)) {
                    double loss = getConfig().getInt("conditions.baseline.sanity_loss", 1);
                    // Using a tick rate of 0.5s (10 ticks) for baseline loss.
                    applyGradualSanityLoss(player, loss, 0.5);
                }
            }
        }, baselineInterval * 20L, baselineInterval * 20L);
        
        // ***** Independent Footstep Sound Series Task *****
        getServer().getScheduler().runTaskTimer(this, () -> {
            // Wall-clock time drives the series while the task runs every 10 ticks; with defaults
            // 4, 500 and 3000, sounds play at 0, 0.5, 1.0 and 1.5 seconds, then the next series
            // starts at 4.5 seconds.
            long now = System.currentTimeMillis();
            for (Player player : Bukkit.getOnlinePlayers()) {
                // Count and next time keep their values while sanity is above 75, so a later drop
                // resumes the series and plays at once if the stored time has passed.
                if (getSanity(player) <= 75.0) {
                    UUID playerId = player.getUniqueId();
                    // With no stored time the default is now, so the first sound plays on this
                    // run.
                    long nextTime = footstepsNextMillisMap.getOrDefault(playerId, now);
                    if (now >= nextTime) {
                        // Play a footstep sound at a random nearby location.
                        Location base = player.getLocation();
                        // Math.random is in [0,1), so each offset is in [-5,5) blocks and the
                        // sound stays at the player's height.
                        double offsetX = (Math.random() - 0.5) * 10; // between -5 and +5
                        double offsetZ = (Math.random() - 0.5) * 10; // between -5 and +5
                        Location soundLoc = base.clone().add(offsetX, 0, offsetZ);
                        // Pitch lands in [0.8,1.2).
                        float pitch = 0.8f + (float) Math.random() * 0.4f;
                        // Played through the world, so other players near the sound location hear
                        // it too.
                        player.getWorld().playSound(soundLoc, Sound.BLOCK_GRAVEL_STEP, 0.7f, pitch);
                        int count = footstepsCountMap.getOrDefault(playerId, 0) + 1;
                        footstepsCountMap.put(playerId, count);
                        int seriesCount = getConfig().getInt("footsteps.series_count", 4);
                        int intervalMillis = getConfig().getInt("footsteps.interval_ms", 500);
                        int pauseMillis = getConfig().getInt("footsteps.pause_ms", 3000);
                        // Reaching the series count starts the long pause and resets the count;
                        // any smaller count waits only the short interval.
                        if (count >= seriesCount) {
                            footstepsNextMillisMap.put(playerId, now + pauseMillis);
                            footstepsCountMap.put(playerId, 0);
                        } else {
                            footstepsNextMillisMap.put(playerId, now + intervalMillis);
                        }
                    }
                }
            }
        }, 10L, 10L);
        
    }
    
    /**
     * Writes every in-memory entry, including players loaded from the files who are not online.
     */
    @Override
    public void onDisable() {
        saveSanityData();
        saveMaxSanityData();
    }
    
    // -------------------------------
    // Sanity Data Persistence Methods
    // -------------------------------
    private void loadSanityData() {
        // Creates the data folder and an empty file when missing, so loadConfiguration always has
        // a path to read.
        sanityFile = new File(getDataFolder(), "sanityData.yml");
        if (!sanityFile.exists()) {
            sanityFile.getParentFile().mkdirs();
            try {
                sanityFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        sanityData = YamlConfiguration.loadConfiguration(sanityFile);
        // Only top-level keys are read; a key that is not a valid UUID makes fromString throw
        // IllegalArgumentException and that entry is skipped.
        for (String key : sanityData.getKeys(false)) {
            try {
                UUID id = UUID.fromString(key);
                double value = sanityData.getDouble(key, getConfig().getInt("sanity.default", 100));
                sanityMap.put(id, value);
            } catch (IllegalArgumentException e) {
                // Ignore invalid keys.
            }
        }
    }
    
    /**
     * Copies every map entry into the YAML object and rewrites the whole file; called on each quit
     * as well as on disable.
     */
    private void saveSanityData() {
        for (UUID id : sanityMap.keySet()) {
            sanityData.set(id.toString(), sanityMap.get(id));
        }
        try {
            sanityData.save(sanityFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Mirrors loadSanityData, but reads integer maximums into maxSanityMap.
     */
    private void loadMaxSanityData() {
        maxSanityFile = new File(getDataFolder(), "maxSanityData.yml");
        if (!maxSanityFile.exists()) {
            maxSanityFile.getParentFile().mkdirs();
            try {
                maxSanityFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        maxSanityData = YamlConfiguration.loadConfiguration(maxSanityFile);
        for (String key : maxSanityData.getKeys(false)) {
            try {
                UUID id = UUID.fromString(key);
                int value = maxSanityData.getInt(key, getConfig().getInt("sanity.default", 100));
                maxSanityMap.put(id, value);
            } catch (IllegalArgumentException e) {
                // Ignore invalid keys.
            }
        }
    }
    
    /**
     * Same write-back as saveSanityData, for the maximum values.
     */
    private void saveMaxSanityData() {
        for (UUID id : maxSanityMap.keySet()) {
            maxSanityData.set(id.toString(), maxSanityMap.get(id));
        }
        try {
            maxSanityData.save(maxSanityFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    // --------------------------------
    // Sanity Getters / Setters / Methods
    // --------------------------------
    public double getSanity(Player p) {
        // A player with no entry reads as sanity.default without an entry being stored;
        // updatePlayerSanity's write-back creates one.
        return sanityMap.getOrDefault(p.getUniqueId(), (double) getConfig().getInt("sanity.default", 100));
    }
    
    /**
     * Capped at the current maximum with no lower bound; from 99.5 with maximum 100, adding 1
     * stores 100.
     */
    public void addSanity(Player p, double amount) {
        double newSanity = getSanity(p) + amount;
        sanityMap.put(p.getUniqueId(), Math.min(getMaxSanity(p), newSanity));
    }
    
    /**
     * Floored at 0 with no upper cap; the per-second clamp in updatePlayerSanity handles values
     * above the maximum.
     */
    public void subtractSanity(Player p, double amount) {
        double newSanity = getSanity(p) - amount;
        sanityMap.put(p.getUniqueId(), Math.max(0, newSanity));
    }
    
    public int getMaxSanity(Player p) {
        return maxSanityMap.getOrDefault(p.getUniqueId(), getConfig().getInt("sanity.default", 100));
    }
    
    /**
     * There is no upper limit, and current sanity is left as is, so the added room fills only
     * through later gains.
     */
    public void increaseMaxSanity(Player p, int amount) {
        int currentMax = getMaxSanity(p);
        int newMax = currentMax + amount;
        maxSanityMap.put(p.getUniqueId(), newMax);
        p.sendMessage(ChatColor.GREEN + "Your maximum sanity has increased to " + newMax + "!");
    }
    
    /**
     * Applies sanity loss gradually: in each interval, subtract 1 unit of sanity.
     * The method runs over enough intervals to remove (approximately) totalLoss. Every loss passes
     * here, so totalLoss is first halved by applyNegativeMultiplier while a positive condition holds.
     */
    public void applyGradualSanityLoss(final Player p, final double totalLoss, final double intervalSeconds) {
        // Each run removes exactly one unit, so the possibly halved total is rounded up: 0.25
        // costs 1, and 5 halved to 2.5 costs 3. Zero or negative totals give 0 runs and the task
        // cancels on its first run. The multiplier is checked once, when the task is scheduled.
        final int intervals = (int) Math.ceil(applyNegativeMultiplier(p, totalLoss));
        new BukkitRunnable() {
            int count = 0;
            @Override
            public void run() {
                if (count >= intervals) {
                    cancel();
                    return;
                }
                subtractSanity(p, 1);
                count++;
            }
        }.runTaskTimer(this, 0, (long) (intervalSeconds * 20));
    }
    
    /**
     * Applies sanity gain gradually: in each interval, add 1 unit of sanity.
     * The method runs over enough intervals to add (approximately) totalGain.
     */
    public void applyGradualSanityGain(final Player p, final double totalGain, final double intervalSeconds) {
        // Gains are never scaled; a bed gain of 20 adds one unit every 10 ticks for 20 runs, about
        // 9.5 seconds, each capped by addSanity.
        final int intervals = (int) Math.ceil(totalGain);
        new BukkitRunnable() {
            int count = 0;
            @Override
            public void run() {
                if (count >= intervals) {
                    cancel();
                    return;
                }
                addSanity(p, 1);
                count++;
            }
        }.runTaskTimer(this, 0, (long) (intervalSeconds * 20));
    }
    
    // --------------------------------
    // Raytrace Tool for Endermen
    // --------------------------------
    private Entity getTargetEntity(Player player, double range) {
        // rayTraceEntities checks only entity collisions along the eye direction, so blocks in
        // between do not stop the trace; the filter keeps the player's own hitbox from being the
        // hit.
        RayTraceResult result = player.getWorld().rayTraceEntities(
                player.getEyeLocation(),
                player.getEyeLocation().getDirection(),
                range,
                entity -> !entity.equals(player)
        );
        return (result != null) ? result.getHitEntity() : null;
    }
    
    // --------------------------------
    // Main Sanity Update (Per Second)
    // --------------------------------
    private void updatePlayerSanity(Player p) {
        // Losses scheduled here land on later ticks, not in this call; the damage, death and clamp
        // steps below then read whatever earlier tasks have already applied.
        FileConfiguration config = getConfig();
        double sanity = getSanity(p);
        
        // Holding a totem skips the condition-based sanity loss and the creeper hiss.
        boolean holdingTotem = false;
        // Either hand holding a totem skips the whole condition block, but the low-sanity damage,
        // death and effects below still run.
        ItemStack mainHand = p.getInventory().getItemInMainHand();
        ItemStack offHand = p.getInventory().getItemInOffHand();
        if ((mainHand != null && mainHand.getType() == Material.TOTEM_OF_UNDYING) ||
             (offHand != null && offHand.getType() == Material.TOTEM_OF_UNDYING)) {
            holdingTotem = true;
        }
        
        if (!holdingTotem) {
            // Low Health condition.
            if (config.getBoolean("conditions.low_health.enabled", true)) {
                // Health under 6 is under three hearts; this is checked every second, so a fresh
                // 5-unit loss task is queued each second while health stays low.
                if (p.getHealth() < 6) {
                    double loss = config.getInt("conditions.low_health.sanity_loss", 5);
                    applyGradualSanityLoss(p, loss, 0.5);
                }
            }
            
            // Looking at an Enderman
            if (config.getBoolean("conditions.looking_at_enderman.enabled", true)) {
                // The trace reaches 20 blocks.
                Entity target = getTargetEntity(p, 20);
                if (target != null && target.getType() == EntityType.ENDERMAN) {
                    double loss = config.getInt("conditions.looking_at_enderman.sanity_loss", 5);
                    applyGradualSanityLoss(p, loss, 0.5);
                }
            }
            
            // In Darkness
            int darknessInterval = config.getInt("conditions.in_darkness.interval", 10);
            // The interval must be non-zero, since tickCounter % 0 throws ArithmeticException; the
            // same holds for the rain, caves and hostile intervals.
            if (config.getBoolean("conditions.in_darkness.enabled", true) && tickCounter % darknessInterval == 0) {
                // getLightLevel merges sky and block light at the player's feet position.
                if (p.getLocation().getBlock().getLightLevel() < 7) {
                    double loss = config.getInt("conditions.in_darkness.sanity_loss", 1);
                    applyGradualSanityLoss(p, loss, 0.5);
                }
            }
            
            // Rain/Thunder
            int rainInterval = config.getInt("conditions.rain_thunder.interval", 10);
            if (config.getBoolean("conditions.rain_thunder.enabled", true) && tickCounter % rainInterval == 0) {
                // Applies while the world has a storm and the block at the feet gets less than
                // full sky light of 15.
                if (p.getWorld().hasStorm() && (p.getLocation().getBlock().getLightFromSky() < 15)) {
                    double loss = config.getInt("conditions.rain_thunder.sanity_loss", 2);
                    applyGradualSanityLoss(p, loss, 0.5);
                }
            }
            
            // Long in Caves
            int cavesInterval = config.getInt("conditions.long_in_caves.interval", 60);
            if (config.getBoolean("conditions.long_in_caves.enabled", true) && tickCounter % cavesInterval == 0) {
                Location loc = p.getLocation();
                // getHighestBlockAt returns the top non-air block of the column; standing on grass
                // at 63 puts the player at 64, which is not below, while any roof or leaves above
                // make this true.
                if (loc.getBlockY() < p.getWorld().getHighestBlockAt(loc).getY()) {
                    double loss = config.getInt("conditions.long_in_caves.sanity_loss", 3);
                    applyGradualSanityLoss(p, loss, 0.5);
                }
            }
            
            // Near Hostile Mobs
            int hostileInterval = config.getInt("conditions.hostile_mobs.interval", 8);
            if (config.getBoolean("conditions.hostile_mobs.enabled", true) && tickCounter % hostileInterval == 0) {
                int radius = config.getInt("conditions.hostile_mobs.radius", 5);
                // The break means one loss per check however many monsters are near.
                for (Entity nearby : p.getNearbyEntities(radius, radius, radius)) {
                    if (nearby instanceof Monster) {
                        double loss = config.getInt("conditions.hostile_mobs.sanity_loss", 1);
                        applyGradualSanityLoss(p, loss, 0.5);
                        break;
                    }
                }
            }
            
            // At sanity <= 75, play Creeper hiss with a configurable chance (at most once per 45 seconds).
            if (getSanity(p) <= 75) {
                // The cooldown is counted in tickCounter seconds; a failed chance roll does not
                // set it, so the roll repeats every second once 45 seconds have passed.
                int lastHiss = lastCreeperHissMap.getOrDefault(p.getUniqueId(), -1000);
                if (tickCounter - lastHiss >= 45) {
                    if (config.getBoolean("effects.sanity_75.creeper_hiss.enabled", true) &&
                        Math.random() < config.getDouble("effects.sanity_75.creeper_hiss.chance", 0.25)) {
                        // Played only to this player, at pitch 0.5.
                        p.playSound(p.getLocation(), Sound.ENTITY_CREEPER_PRIMED, 1.0f, 0.5f);
                        applyGradualSanityLoss(p, 1, 0.5);
                        lastCreeperHissMap.put(p.getUniqueId(), tickCounter);
                    }
                }
            }
        }
        
        // Effects when sanity is very low.
        if (getSanity(p) < 10) {
            // A 20 percent chance per second of 1 damage, half a heart, even when holding a totem.
            if (Math.random() < 0.2) {
                p.damage(1);
            }
        }
        // Death at zero sanity; onPlayerDeath then replaces the death message, and onPlayerRespawn
        // resets sanity to 85.
        if (getSanity(p) <= 0) {
            p.setHealth(0);
        }
        
        // Clamps into [0, max] and writes it back, which also creates a map entry for a player who
        // had none.
        sanity = Math.max(0, Math.min(getMaxSanity(p), getSanity(p)));
        sanityMap.put(p.getUniqueId(), sanity);
        
        // Track how long a player is in water.
        if (p.getLocation().getBlock().isLiquid()) {
            int current = waterTimeMap.getOrDefault(p.getUniqueId(), 0);
            waterTimeMap.put(p.getUniqueId(), current + 1);
        } else {
            waterTimeMap.put(p.getUniqueId(), 0);
        }
        
        // Effects use this second's clamped value, not the value read at the top of the method.
        applySanityEffects(p, sanity);
    }
    
    // --------------------------------
    // Positive Condition Effects (Halved Negative Amounts)
    // --------------------------------
    private double applyNegativeMultiplier(Player p, double amount) {
        // Checked once per scheduled loss, so a positive condition that begins later does not
        // shrink a loss already queued.
        if (isPositiveConditionActive(p)) {
            return amount * 0.5;
        }
        return amount;
    }
    
    private boolean isPositiveConditionActive(Player p) {
        FileConfiguration config = getConfig();
        // The master switch and each sub-flag default to false, so nothing is halved unless the
        // config turns them on; the radii are shared with the nearby_player and tamed_dog
        // sections.
        if (!config.getBoolean("positive_conditions.enabled", false)) {
            return false;
        }
        boolean campfireActive = config.getBoolean("positive_conditions.campfire", false) &&
                                 isNearMaterial(p, Material.CAMPFIRE, 5);
        boolean nearbyPlayerActive = false;
        if (config.getBoolean("positive_conditions.nearby_player", false)) {
            int radius = config.getInt("nearby_player.radius", 10);
            for (Player other : p.getWorld().getPlayers()) {
                if (!other.equals(p) && other.getLocation().distance(p.getLocation()) <= radius) {
                    nearbyPlayerActive = true;
                    break;
                }
            }
        }
        boolean tamedDogActive = false;
        if (config.getBoolean("positive_conditions.tamed_dog", false)) {
            int radius = config.getInt("tamed_dog.radius", 8);
            for (Entity e : p.getNearbyEntities(radius, radius, radius)) {
                if (e.getType() == EntityType.WOLF) {
                    Wolf wolf = (Wolf) e;
                    if (wolf.isTamed()) {
                        tamedDogActive = true;
                        break;
                    }
                }
            }
        }
        return campfireActive || nearbyPlayerActive || tamedDogActive;
    }
    
    /**
     * Scans a cube of side 2*radius+1 around the player, not a sphere, and returns at the first
     * match.
     */
    private boolean isNearMaterial(Player p, Material material, int radius) {
        Location loc = p.getLocation();
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    // Location.add changes its receiver, so each check works on a clone and the
                    // base location stays fixed.
                    Location check = loc.clone().add(x, y, z);
                    if (check.getBlock().getType() == material) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    // -------------------------------------
    // Sanity Effects (Low Sanity Behaviors)
    // -------------------------------------
    private void applySanityEffects(Player p, double sanity) {
        // The bands overlap: at sanity 20 the 75, 49 and 10-to-24 blocks all run, and below 10 the
        // 75 and 49 blocks still run alongside the last one. Each chance is rolled once per
        // second.
        FileConfiguration config = getConfig();
        if (sanity <= 75) {
            if (Math.random() < config.getDouble("effects.sanity_75.cave_sound_chance", 0.05)) {
                p.playSound(p.getLocation(), Sound.AMBIENT_CAVE, 0.5f, 1.0f);
            }
        }
        if (sanity <= 49) {
            if (Math.random() < config.getDouble("effects.sanity_49.hallucination_chance", 0.3)) {
                spawnHallucinationMob(p);
            }
            if (Math.random() < 0.1) {
                // Played through the world, so nearby players hear it as well.
                p.getWorld().playSound(p.getLocation(), Sound.BLOCK_STONE_BREAK, 1.0f, 1.0f);
            }
            // An empty command turns this off; %player% becomes the player's name and the command
            // runs from the console at a 5 percent chance per second.
            if (!config.getString("effects.sanity_49.custom_command", "").isEmpty() && Math.random() < 0.05) {
                String cmd = config.getString("effects.sanity_49.custom_command", "");
                cmd = cmd.replace("%player%", p.getName());
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd);
            }
        }
        // Sanity is a double, so 9.5 falls outside this band and into the below-10 block instead.
        if (sanity <= 24 && sanity >= 10) {
            if (Math.random() < config.getDouble("effects.sanity_24.jumpscare_chance", 0.05)) {
                p.sendMessage(ChatColor.DARK_RED + "??? whispered to you: HELP ME!");
            }
            if (Math.random() < config.getDouble("effects.sanity_24.message_chance", 0.05)) {
                p.sendMessage(ChatColor.DARK_RED + "You: I don't feel safe here...");
            }
            if (Math.random() < config.getDouble("effects.sanity_24.swing_chance", 0.1)) {
                p.swingMainHand();
            }
            if (!config.getString("effects.sanity_24.custom_command", "").isEmpty() && Math.random() < 0.05) {
                String cmd = config.getString("effects.sanity_24.custom_command", "");
                cmd = cmd.replace("%player%", p.getName());
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd);
            }
            if (Math.random() < config.getDouble("effects.sanity_24.darkness_chance", 0.1)) {
                // 100 ticks is five seconds of blindness at amplifier 1, with the ambient and
                // particle flags both false.
                p.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 100, 1, false, false));
            }
        }
        if (sanity < 10) {
            if (!config.getString("effects.sanity_below_10.custom_command", "").isEmpty() && Math.random() < 0.1) {
                String cmd = config.getString("effects.sanity_below_10.custom_command", "");
                cmd = cmd.replace("%player%", p.getName());
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd);
            }
            // Reapplied every second with a default of 40 ticks, two seconds, so weakness lasts
            // for as long as sanity stays below 10.
            p.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS,
                    config.getInt("effects.sanity_below_10.weakness_duration", 40), 1, false, false));
            // The index is Math.random times the list size, truncated: with 3 messages and 0.7 it
            // is 2. The message goes only to this player.
            if (Math.random() < 0.3 && !config.getStringList("effects.sanity_below_10.forced_chat_messages").isEmpty()) {
                String msg = config.getStringList("effects.sanity_below_10.forced_chat_messages")
                        .get((int)(Math.random() * config.getStringList("effects.sanity_below_10.forced_chat_messages").size()));
                p.sendMessage(ChatColor.DARK_RED + msg);
            }
        }
    }
    
    // -----------------------------------------
    // Hallucination Mob Spawn (Fake Mobs)
    // -----------------------------------------
    private void spawnHallucinationMob(Player p) {
        // A real zombie at the player's position, with no AI and invulnerable, removed 20 ticks
        // later; other players can see it.
        Zombie z = (Zombie) p.getWorld().spawnEntity(p.getLocation(), EntityType.ZOMBIE);
        z.setCustomName("Hallucination");
        z.setCustomNameVisible(true);
        z.setAI(false);
        z.setInvulnerable(true);
        new BukkitRunnable() {
            @Override
            public void run() {
                if (z != null && !z.isDead()) {
                    z.remove();
                }
            }
        }.runTaskLater(this, 20L);
    }
    
    // -----------------
    // Sanity Event Handlers
    // -----------------
    
    @EventHandler
    public void onEntityDamage(EntityDamageByEntityEvent e) {
        // Any entity damage counts, players included; 0.25 rounds up in applyGradualSanityLoss, so
        // each hit costs one full unit.
        if (!(e.getEntity() instanceof Player)) return;
        Player p = (Player) e.getEntity();
        double loss = 0.25;
        applyGradualSanityLoss(p, loss, 0.5);
    }
    
    @EventHandler
    public void onPlayerEat(PlayerItemConsumeEvent e) {
        Player p = e.getPlayer();
        if (getConfig().getBoolean("food_regen.enabled", true)) {
            int totalRegen = getConfig().getInt("food_regen.total_regen", 6);
            int regenInterval = getConfig().getInt("food_regen.interval", 1);
            // The task is handed the total and interval and repeats every interval seconds
            // starting on the next tick.
            new FoodRegenTask(this, p, totalRegen, regenInterval).runTaskTimer(this, 0, regenInterval * 20L);
        }
    }
    
    @EventHandler
    public void onPlayerBedEnter(PlayerBedEnterEvent e) {
        // Gain 20 by default, added one unit every half second.
        if (getConfig().getBoolean("conditions.sleep_bed.enabled", true)) {
            double gain = getConfig().getInt("conditions.sleep_bed.sanity_gain", 20);
            applyGradualSanityGain(e.getPlayer(), gain, 0.5);
        }
    }
    
    @EventHandler
    public void onPlayerTeleport(PlayerTeleportEvent e) {
        // Only ender pearl teleports lead to a loss.
        if (e.getCause() == PlayerTeleportEvent.TeleportCause.ENDER_PEARL) {
            double loss = getConfig().getInt("events.ender_pearl.sanity_loss", 3);
            applyGradualSanityLoss(e.getPlayer(), loss, 0.5);
        }
    }
    
    @EventHandler
    public void onLightningStrike(LightningStrikeEvent e) {
        FileConfiguration config = getConfig();
        if (!config.getBoolean("events.lightning.enabled", true)) return;
        int radius = config.getInt("events.lightning.radius", 10);
        double loss = config.getInt("events.lightning.sanity_loss", 5);
        // Only players in the lightning's own world are checked, which keeps distance from
        // throwing.
        for (Player p : e.getLightning().getWorld().getPlayers()) {
            if (p.getLocation().distance(e.getLightning().getLocation()) <= radius) {
                applyGradualSanityLoss(p, loss, 0.5);
            }
        }
    }
    
    @EventHandler
    public void onBlockBreak(BlockBreakEvent e) {
        FileConfiguration config = getConfig();
        Player p = e.getPlayer();
        if (config.getBoolean("events.break_bell.enabled", true)) {
            if (e.getBlock().getType() == Material.BELL) {
                double loss = config.getInt("events.break_bell.sanity_loss", 3);
                applyGradualSanityLoss(p, loss, 0.5);
            }
        }
        if (config.getBoolean("events.break_spawner.enabled", true)) {
            if (e.getBlock().getType() == Material.SPAWNER) {
                // The outer task runs every 10 ticks for duration runs, each queuing
                // totalLoss/duration rounded up: 15/5 gives five losses of 3. With 10/3, each
                // rounds up to 4, for 12 in total. A duration of 0 cancels on the first run with
                // no loss.
                int duration = getConfig().getInt("events.break_spawner.duration", 5);
                int totalLoss = getConfig().getInt("events.break_spawner.total_sanity_loss", 15);
                final double lossPerInterval = (double) totalLoss / duration;
                new BukkitRunnable() {
                    int times = 0;
                    @Override
                    public void run() {
                        if (times >= duration) {
                            cancel();
                            return;
                        }
                        applyGradualSanityLoss(p, lossPerInterval, 0.5);
                        times++;
                    }
                }.runTaskTimer(this, 0, 10L);
            }
        }
    }
    
    @EventHandler
    public void onAdvancement(PlayerAdvancementDoneEvent e) {
        if (getConfig().getBoolean("events.advancement.enabled", true)) {
            // A fixed 20 units, not read from the config.
            applyGradualSanityGain(e.getPlayer(), 20, 0.5);
        }
    }
    
    @EventHandler
    public void onPetDeath(EntityDeathEvent e) {
        // Any tamed Tameable counts when getOwner returns a Player; 35/7 gives seven losses of 5,
        // and a halved 2.5 rounds up to 3 each.
        if (e.getEntity() instanceof Tameable) {
            Tameable t = (Tameable) e.getEntity();
            if (t.isTamed() && t.getOwner() instanceof Player) {
                Player owner = (Player) t.getOwner();
                if (getConfig().getBoolean("events.pet_death.enabled", true)) {
                    int duration = getConfig().getInt("events.pet_death.duration", 7);
                    int totalLoss = getConfig().getInt("events.pet_death.total_sanity_loss", 35);
                    final double lossPerInterval = (double) totalLoss / duration;
                    new BukkitRunnable() {
                        int times = 0;
                        @Override
                        public void run() {
                            if (times >= duration) {
                                cancel();
                                return;
                            }
                            applyGradualSanityLoss(owner, lossPerInterval, 0.5);
                            times++;
                        }
                    }.runTaskTimer(this, 0, 10L);
                }
            }
        }
    }
    
    @EventHandler
    public void onPlayerFish(PlayerFishEvent e) {
        // Only the CAUGHT_FISH state counts, not casting or reeling in nothing.
        if (e.getState() == PlayerFishEvent.State.CAUGHT_FISH && getConfig().getBoolean("events.fishing.enabled", true)) {
            double gain = getConfig().getInt("events.fishing.sanity_gain", 1);
            applyGradualSanityGain(e.getPlayer(), gain, 0.5);
        }
    }
    
    @EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent e) {
        Player p = e.getPlayer();
        // The event may fire off the main thread; the read goes through sanityMap, a
        // ConcurrentHashMap.
        if (getSanity(p) < 10) {
            e.setCancelled(true);
            p.sendMessage(ChatColor.DARK_RED + "You are too insane to chat!");
        }
    }
    
    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent e) {
        Player p = e.getEntity();
        // Any death while sanity is at or below 0 gets this message, whatever the actual cause.
        if (getSanity(p) <= 0) {
            e.setDeathMessage(p.getName() + " decapitated themselves whilst being insane.");
        }
    }
    
    @EventHandler
    public void onPlayerRespawn(PlayerRespawnEvent e) {
        Player p = e.getPlayer();
        // Fixed at 85 whatever the maximum; the next clamp lowers it when the maximum is under 85.
        sanityMap.put(p.getUniqueId(), 85.0);
    }
    
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent e) {
        // Stored values are kept; only the water time and hiss cooldown are reset on each join.
        int defaultSanity = getConfig().getInt("sanity.default", 100);
        UUID id = e.getPlayer().getUniqueId();
        if (!sanityMap.containsKey(id)) {
            sanityMap.put(id, (double) defaultSanity);
        }
        if (!maxSanityMap.containsKey(id)) {
            maxSanityMap.put(id, defaultSanity);
        }
        waterTimeMap.put(id, 0);
        lastCreeperHissMap.put(id, -1000);
    }
    
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent e) {
        // Writes both files for every known player; entries stay in the maps after the player
        // leaves.
        saveSanityData();
        saveMaxSanityData();
    }
    
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent e) {
        // Any interaction, left or right click, with paper named exactly gold "Sanity Upgrade"
        // uses up one item and raises the maximum by 1.
        if (e.getItem() == null) return;
        ItemStack item = e.getItem();
        if (item.getType() != Material.PAPER) return;
        if (!item.hasItemMeta()) return;
        ItemMeta meta = item.getItemMeta();
        if (meta.getDisplayName() == null) return;
        if (!meta.getDisplayName().equals(ChatColor.GOLD + "Sanity Upgrade")) return;
        Player p = e.getPlayer();
        increaseMaxSanity(p, 1);
        // Lowers the stack by one, or removes the stack when it is the last item.
        if (item.getAmount() > 1) {
            item.setAmount(item.getAmount() - 1);
        } else {
            p.getInventory().removeItem(item);
        }
        p.sendMessage(ChatColor.GREEN + "You consumed a Sanity Upgrade! Your maximum sanity increased by 1.");
        // Cancelling stops the normal use of the click.
        e.setCancelled(true);
    }
}
