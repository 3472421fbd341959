/*
 * Drives SanityPlugin end to end on a StandinServer rebuilt in a fresh temporary folder before
 * each test, with Alex joined at block (0, 64, 0) of a NORMAL world. Time moves only through
 * server.tick or the seconds helper, at 20 ticks a second. Most tests change settings in the
 * plugin's live configuration, fire events or commands, advance ticks and then compare sanity
 * values. Players who must not affect one another join alone in worlds of their own. Two tests
 * build a second server on the same folder to check what the data files hold and what a later
 * enable reads back.
 */
package com.ixvemex.sanityplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LightningStrike;
import org.bukkit.entity.Wolf;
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
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.weather.LightningStrikeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandinPlayer;
import standin.StandinServer;
import standin.StandinWorld;

/**
 * Runs the plug-in on the stand-in server: loaded from plugin.yml, driven by ticks, events and
 * commands. Alex stands in the open, by day, in a world of her own.
 */
class SanityPluginTest {
    /**
     * JUnit supplies a new empty directory for each test, so data files never carry from one test
     * to the next; the plugin writes under plugins/SanityPlugin inside it.
     */
    @TempDir
    File folder;
    StandinServer server;
    SanityPlugin plugin;
    StandinWorld world;
    StandinPlayer alex;

    @BeforeEach
    void start() throws Exception {
        server = new StandinServer(folder);
        // PlaceholderAPI is loaded before the plugin; placeholdersGiveCurrentAndMaximum needs the
        // sanity expansion registered by the time it runs.
        server.loadPlaceholderAPI();
        plugin = (SanityPlugin) server.loadPlugin();
        world = new StandinWorld(World.Environment.NORMAL);
        alex = server.join("Alex", at(0, 0));
    }

    /**
     * The 0.5 puts the location at the centre of block (x, 64, z), so getBlock on it gives that
     * block and at(3, 0) stands 3 blocks from Alex.
     */
    private Location at(double x, double z) {
        return new Location(world, x + 0.5, 64, z + 0.5);
    }

    /**
     * A new world for each call keeps this player away from Alex, from every other player and from
     * the blocks and mobs set up for them, so per-player conditions such as another player nearby
     * stay apart.
     */
    private StandinPlayer joinAlone(String name) {
        return server.join(name, new Location(new StandinWorld(World.Environment.NORMAL), 0.5, 64, 0.5));
    }

    /**
     * Truncates to whole ticks: seconds(1) is 20 ticks and seconds(300.5) is 6010.
     */
    private void seconds(double seconds) {
        server.tick((int) (seconds * 20));
    }

    private double sanity() {
        return plugin.getSanity(alex);
    }

    /**
     * Writes straight into the loaded configuration with no save or reload;
     * configurationFlagsAndAmountsAreRead shows the plugin picks such changes up.
     */
    private void set(String path, Object value) {
        plugin.getConfig().set(path, value);
    }

    /**
     * The block sits 40 blocks along z from Alex; the break events name her as the breaker, and
     * the losses still count at that distance.
     */
    private Block block(int x, Material type) {
        Block block = world.getBlockAt(x, 64, 40);
        block.setType(type);
        return block;
    }

    private List<Double> sanities(StandinPlayer... players) {
        return Stream.of(players).map(plugin::getSanity).toList();
    }

    /**
     * Matches by effect type only, ignoring level and duration.
     */
    private static boolean has(StandinPlayer player, PotionEffectType type) {
        return player.effects.stream().map(PotionEffect::getType).anyMatch(type::equals);
    }

    @Test
    void enableWritesFilesAndSeedsPlayersAlreadyOnline() throws Exception {
        // These files were written by the enable in start.
        File data = new File(folder, "plugins/SanityPlugin");
        for (String name : List.of("config.yml", "sanityData.yml", "maxSanityData.yml")) {
            assertTrue(new File(data, name).isFile(), name);
        }
        // Bob joins a second server before the plugin loads there, and the stop writes him out at
        // 100 sanity and 100 maximum.
        server = new StandinServer(folder);
        StandinPlayer bob = server.join("Bob", at(0, 0));
        server.loadPlugin();
        server.stop();
        String id = bob.getUniqueId().toString();
        assertEquals(100.0, YamlConfiguration.loadConfiguration(new File(data, "sanityData.yml")).getDouble(id, -1));
        assertEquals(100, YamlConfiguration.loadConfiguration(new File(data, "maxSanityData.yml")).getInt(id, -1));
    }

    @Test
    void quitSavesAndTheNextEnableReadsBackSkippingKeysThatAreNotUuids() throws Exception {
        plugin.subtractSanity(alex, 3);
        plugin.increaseMaxSanity(alex, 2);
        StandinPlayer bob = server.join("Bob", at(5, 0));
        // Alex's quit writes the whole file: Bob, still online, is saved at 100 too.
        server.quit(alex);
        File file = new File(folder, "plugins/SanityPlugin/sanityData.yml");
        YamlConfiguration saved = YamlConfiguration.loadConfiguration(file);
        assertEquals(97.0, saved.getDouble(alex.getUniqueId().toString(), -1));
        assertEquals(100.0, saved.getDouble(bob.getUniqueId().toString(), -1));
        // The next enable must skip this key, which is not a UUID, and still load the rest.
        saved.set("not-a-uuid", 5);
        saved.save(file);

        server = new StandinServer(folder);
        plugin = (SanityPlugin) server.loadPlugin();
        // The rejoining Alex gets back 97 and 100 + 2 = 102, so the join must give the same UUID
        // for the same name.
        StandinPlayer back = server.join("Alex", at(0, 0));
        assertEquals(97.0, plugin.getSanity(back));
        assertEquals(102, plugin.getMaxSanity(back));
    }

    @Test
    void sanityTellsPlayersAndRefusesTheConsole() {
        plugin.subtractSanity(alex, 4);
        server.dispatchCommand(alex, "sanity");
        // 100 - 4 = 96; index 0 shows nothing else reached Alex first.
        assertEquals(ChatColor.GREEN + "Your sanity: 96/100", alex.messages.get(0));
        server.dispatchCommand(server.console, "sanity");
        assertTrue(server.console.messages.get(0).contains("only be used by players"));
    }

    @Test
    void sanityUpgradeGivesTheNamedPaperAndRefusesTheConsole() {
        server.dispatchCommand(alex, "sanityupgrade");
        ItemStack paper = alex.getInventory().getItemInMainHand();
        assertEquals(Material.PAPER, paper.getType());
        assertEquals(ChatColor.GOLD + "Sanity Upgrade", paper.getItemMeta().getDisplayName());
        server.dispatchCommand(server.console, "sanityupgrade");
        assertTrue(server.console.messages.get(0).contains("only be used by players"));
    }

    @Test
    void usingAnUpgradeRaisesTheMaximumAndUsesOnePaper() {
        server.dispatchCommand(alex, "sanityupgrade");
        server.dispatchCommand(alex, "sanityupgrade");
        ItemStack papers = alex.getInventory().getItemInMainHand();
        // Both commands stacked into one main-hand stack of 2. The first use cancels the click and
        // leaves 1, the second empties the hand, and the maximum ends at 100 + 2 = 102.
        PlayerInteractEvent use = new PlayerInteractEvent(alex, papers);
        server.callEvent(use);
        assertTrue(use.isCancelled());
        assertEquals(1, papers.getAmount());
        server.callEvent(new PlayerInteractEvent(alex, papers));
        assertEquals(Material.AIR, alex.getInventory().getItemInMainHand().getType());
        assertEquals(102, plugin.getMaxSanity(alex));

        ItemStack named = new ItemStack(Material.PAPER);
        ItemMeta meta = named.getItemMeta();
        meta.setDisplayName("Sanity Upgrade");
        named.setItemMeta(meta);
        // A plain paper and one named without the gold code each leave the click uncancelled and
        // raise nothing.
        for (ItemStack other : List.of(new ItemStack(Material.PAPER), named)) {
            PlayerInteractEvent click = new PlayerInteractEvent(alex, other);
            server.callEvent(click);
            assertFalse(click.isCancelled());
        }
        assertEquals(102, plugin.getMaxSanity(alex));
    }

    @Test
    void placeholdersGiveCurrentAndMaximum() {
        plugin.subtractSanity(alex, 4);
        // The expansion returns null for other, so %sanity_other% stays as written.
        assertEquals("96/100 %sanity_other%", PlaceholderAPI.setPlaceholders(alex, "%sanity_current%/%sanity_max% %sanity_other%"));
    }

    @Test
    void perSecondConditionsAndTheTotemSkipInEitherHand() {
        StandinPlayer hurt = joinAlone("Hurt");
        StandinPlayer staring = joinAlone("Staring");
        StandinPlayer dark = joinAlone("Dark");
        StandinPlayer roofed = joinAlone("Roofed");
        StandinPlayer stormy = joinAlone("Stormy");
        StandinPlayer hunted = joinAlone("Hunted");
        StandinPlayer totemMain = joinAlone("TotemMain");
        StandinPlayer totemOff = joinAlone("TotemOff");
        hurt.setHealth(5);
        // joinAlone's location has yaw and pitch 0, which faces +z, so an enderman 10 blocks along
        // +z is straight ahead.
        Entity enderman = staring.getWorld().spawnEntity(staring.getLocation().add(0, 0, 10), EntityType.ENDERMAN);
        ((StandinWorld) dark.getWorld()).daylight = 0;
        ((StandinWorld) stormy.getWorld()).storm = true;
        hunted.getWorld().spawnEntity(hunted.getLocation().add(3, 0, 0), EntityType.ZOMBIE);
        // The stone 3 blocks overhead is the roof. The totem holders also get low health and an
        // enderman, so their result shows the totem in either hand skips all of these.
        for (StandinPlayer p : List.of(roofed, stormy, totemMain, totemOff)) {
            p.getLocation().add(0, 3, 0).getBlock().setType(Material.STONE);
        }
        for (StandinPlayer p : List.of(totemMain, totemOff)) {
            p.setHealth(5);
            p.getWorld().spawnEntity(p.getLocation().add(0, 0, 10), EntityType.ENDERMAN);
        }
        totemMain.getInventory().setItemInMainHand(new ItemStack(Material.TOTEM_OF_UNDYING));
        totemOff.getInventory().setItemInOffHand(new ItemStack(Material.TOTEM_OF_UNDYING));
        // One second of low health and of the enderman in view, then both end; 62 s pass in all.
        seconds(1);
        hurt.setHealth(20);
        enderman.remove();
        // Traced over 62 s: Hurt and Staring lose 5 in their one second, 100 - 1 - 5 = 94. Dark
        // loses at 10 to 60 s, 100 - 1 - 6 = 93. Roofed counts those six darkness losses too, 100
        // - 1 - 6 - 3 = 90. Stormy adds six storm losses, 90 - 12 = 78. Hunted's zombie costs at 8
        // to 56 s, 100 - 1 - 7 = 92. The totem holders lose only the baseline 1.
        seconds(61);
        // Everyone loses 1 at 40 s; darkness 1 and a storm 2 every 10 s, a roof 3 at 60 s, a
        // monster 1 every 8 s.
        assertEquals(List.of(99.0, 94.0, 94.0, 93.0, 90.0, 78.0, 92.0, 99.0, 99.0),
                sanities(alex, hurt, staring, dark, roofed, stormy, hunted, totemMain, totemOff));
    }

    @Test
    void timedEnvironmentLosses() {
        set("effects.sanity_75.creeper_hiss.enabled", false);
        StandinPlayer nether = server.join("Nether", new Location(new StandinWorld(World.Environment.NETHER), 0.5, 64, 0.5));
        StandinPlayer portal = joinAlone("Portal");
        StandinPlayer swimmer = joinAlone("Swimmer");
        portal.getLocation().getBlock().setType(Material.NETHER_PORTAL);
        swimmer.getLocation().getBlock().setType(Material.WATER);
        // Ten ticks in the portal, then it is cleared; with seconds(300.5) that is 6020 ticks, or
        // 301 s.
        server.tick(10);
        portal.getLocation().getBlock().setType(Material.AIR);
        // Baseline marks at 40 to 280 s give 7. Nether marks at 10 to 300 s give 30, so 100 - 7 -
        // 30 = 63. Portal gives 100 - 7 - 2 = 91 and Swimmer 100 - 7 - 1 = 92.
        seconds(300.5);
        // 7 for the baseline; 1 every 10 s in the Nether, 2 in a portal, 1 after 300 s in water.
        assertEquals(List.of(63.0, 91.0, 92.0), sanities(nether, portal, swimmer));
    }

    @Test
    void timedEnvironmentGains() {
        StandinPlayer friend = server.join("Friend", at(3, 0));
        StandinPlayer camper = joinAlone("Camper");
        StandinPlayer owner = joinAlone("Owner");
        StandinPlayer stranger = joinAlone("Stranger");
        // The campfire is 2 blocks off and both wolves 4 blocks off; Friend is 3 blocks from Alex.
        camper.getLocation().add(2, 0, 0).getBlock().setType(Material.CAMPFIRE);
        ((Wolf) owner.getWorld().spawnEntity(owner.getLocation().add(4, 0, 0), EntityType.WOLF)).setOwner(owner);
        stranger.getWorld().spawnEntity(stranger.getLocation().add(4, 0, 0), EntityType.WOLF);
        StandinPlayer[] players = {alex, friend, camper, owner, stranger};
        for (StandinPlayer p : players) {
            // Everyone starts at 80 so the gains have room below the cap.
            plugin.subtractSanity(p, 20);
        }
        // In 13 s Alex and Friend gain at 4, 8 and 12 s, reaching 83. Camper gains at 5 and 10 s,
        // reaching 82. Owner gains at 3, 6, 9 and 12 s, reaching 84. The untamed wolf gives
        // Stranger nothing, so he stays at 80.
        seconds(13);
        // Another player gives 1 every 4 s, a campfire 1 every 5 s, a tamed wolf 1 every 3 s.
        assertEquals(List.of(83.0, 83.0, 82.0, 84.0, 80.0), sanities(players));
    }

    @Test
    void gradualChangesLandOneUnitPerTenTicksRoundedUpWithinBounds() {
        // 2.5 rounds up to 3 units. The first lands on the next tick (99) and the second ten ticks
        // later (98). The last is in by tick 41 (97), and nothing moves after that.
        plugin.applyGradualSanityLoss(alex, 2.5, 0.5);
        server.tick(1);
        assertEquals(99, sanity());
        server.tick(10);
        assertEquals(98, sanity());
        server.tick(30);
        assertEquals(97, sanity());
        // 97 + 20 stops at the maximum of 100.
        plugin.applyGradualSanityGain(alex, 20, 0.5);
        seconds(11);
        assertEquals(100, sanity());
        // 100 - 99 = 1, and the 3-unit loss then stops at 0.
        plugin.subtractSanity(alex, 99);
        plugin.applyGradualSanityLoss(alex, 3, 0.5);
        seconds(2);
        assertEquals(0, sanity());
    }

    @Test
    void positiveConditionsHalveLossesOnlyWhenEnabledAndMet() {
        set("campfire.enabled", false);
        set("positive_conditions.enabled", true);
        set("positive_conditions.campfire", true);
        // campfire.enabled is off so the campfire gain from timedEnvironmentGains stays out of
        // these counts. No campfire is near yet, so the full 5 is lost: 95.
        plugin.applyGradualSanityLoss(alex, 5, 0.5);
        seconds(3);
        assertEquals(95, sanity());
        // The campfire, 1.5 blocks away, halves 5 to 2.5, which rounds up to 3: 92.
        world.getBlockAt(2, 64, 0).setType(Material.CAMPFIRE);
        plugin.applyGradualSanityLoss(alex, 5, 0.5);
        seconds(3);
        assertEquals(92, sanity());
        set("positive_conditions.enabled", false);
        // With the flag off the campfire no longer halves the loss: 87.
        plugin.applyGradualSanityLoss(alex, 5, 0.5);
        seconds(3);
        assertEquals(87, sanity());
    }

    @Test
    void effectsAtSeventyFiveAndFortyNine() {
        set("effects.sanity_75.cave_sound_chance", 1.0);
        set("effects.sanity_75.creeper_hiss.chance", 1.0);
        // Sanity is 75 after the subtraction and 74 two seconds later.
        plugin.subtractSanity(alex, 25);
        seconds(2);
        assertEquals(74, sanity());
        assertTrue(alex.sounds.containsAll(List.of(Sound.AMBIENT_CAVE, Sound.ENTITY_CREEPER_PRIMED)));
        assertTrue(world.sounds.contains(Sound.BLOCK_GRAVEL_STEP));
        // The first hiss came within the first 2 s; even at chance 1.0 the second comes only
        // between 45 and 46 s.
        seconds(43);
        assertEquals(1, Collections.frequency(alex.sounds, Sound.ENTITY_CREEPER_PRIMED));
        seconds(1);
        assertEquals(2, Collections.frequency(alex.sounds, Sound.ENTITY_CREEPER_PRIMED));

        set("effects.sanity_75.creeper_hiss.chance", 0.0);
        set("conditions.hostile_mobs.enabled", false);
        set("effects.sanity_49.hallucination_chance", 1.0);
        set("effects.sanity_49.custom_command", "say %player% sees things");
        // Subtracting sanity() - 49 lands on exactly 49 whatever the value was.
        plugin.subtractSanity(alex, sanity() - 49);
        seconds(1);
        // The zombie is found within 1 block of Alex, named Hallucination, and is dead 20 ticks
        // later.
        Entity zombie = alex.getNearbyEntities(1, 1, 1).stream().filter(e -> e.getType() == EntityType.ZOMBIE).findFirst().orElseThrow();
        assertEquals("Hallucination", zombie.getName());
        server.tick(20);
        assertTrue(zombie.isDead());
        // The stone break (0.1) and the command (0.05) have fixed chances a second.
        seconds(300);
        assertTrue(world.sounds.contains(Sound.BLOCK_STONE_BREAK));
        // The server does not know say, so the line lands in unknownCommands with %player%
        // replaced by Alex.
        assertTrue(server.unknownCommands.contains("say Alex sees things"));
    }

    @Test
    void effectsFromTwentyFourToTenThenBelowTenAndDeathAtZero() {
        for (String chance : List.of("jumpscare_chance", "message_chance", "swing_chance", "darkness_chance")) {
            set("effects.sanity_24." + chance, 1.0);
        }
        set("effects.sanity_75.creeper_hiss.enabled", false);
        set("effects.sanity_49.hallucination_chance", 0.0);
        set("conditions.low_health.enabled", false);
        set("effects.sanity_below_10.custom_command", "kick %player%");
        // 100 - 90 = 10, the bottom of the band from 24 down to 10.
        plugin.subtractSanity(alex, 90);
        seconds(1);
        assertTrue(alex.messages.containsAll(List.of(ChatColor.DARK_RED + "??? whispered to you: HELP ME!",
                ChatColor.DARK_RED + "You: I don't feel safe here...")));
        // Blindness belongs to this band and weakness only to the band below 10.
        assertTrue(alex.swings > 0 && has(alex, PotionEffectType.BLINDNESS) && !has(alex, PotionEffectType.WEAKNESS));
        AsyncPlayerChatEvent chat = new AsyncPlayerChatEvent(alex);
        server.callEvent(chat);
        // At 10, chat still goes through.
        assertFalse(chat.isCancelled());

        // Clearing both lists leaves the checks below to see only what the band below 10 adds.
        alex.effects.clear();
        alex.messages.clear();
        // 9 puts Alex below 10.
        plugin.subtractSanity(alex, 1);
        // The command (0.1) and the forced messages (0.3) have fixed chances a second.
        seconds(120);
        assertTrue(has(alex, PotionEffectType.WEAKNESS) && !has(alex, PotionEffectType.BLINDNESS));
        assertTrue(alex.messages.contains(ChatColor.DARK_RED + "Make it stop!"));
        assertTrue(server.unknownCommands.contains("kick Alex"));
        assertTrue(alex.getHealth() < 20);
        chat = new AsyncPlayerChatEvent(alex);
        server.callEvent(chat);
        assertTrue(chat.isCancelled());
        assertTrue(alex.messages.contains(ChatColor.DARK_RED + "You are too insane to chat!"));

        alex.setHealth(20);
        // 9 - 10 takes sanity to its floor, and one second later Alex's health is 0.
        plugin.subtractSanity(alex, 10);
        seconds(1);
        assertEquals(0, alex.getHealth());
    }

    @Test
    void eventLosses() {
        set("effects.sanity_75.creeper_hiss.enabled", false);
        server.callEvent(new EntityDamageByEntityEvent(alex));
        server.callEvent(new PlayerTeleportEvent(alex, PlayerTeleportEvent.TeleportCause.ENDER_PEARL));
        server.callEvent(new PlayerTeleportEvent(alex, PlayerTeleportEvent.TeleportCause.COMMAND));
        for (int x : new int[] {6, 20}) {
            server.callEvent(new LightningStrikeEvent((LightningStrike) world.spawnEntity(at(x, 0), EntityType.LIGHTNING)));
        }
        server.callEvent(new BlockBreakEvent(block(0, Material.BELL), alex));
        server.callEvent(new BlockBreakEvent(block(1, Material.SPAWNER), alex));
        Wolf pet = (Wolf) world.spawnEntity(at(30, 0), EntityType.WOLF);
        pet.setOwner(alex);
        server.callEvent(new EntityDeathEvent(pet));
        seconds(6);
        // 100 minus 1 for the hit, 3 for the ender pearl, 5 for the strike 6 blocks away, 3 for
        // the bell, 15 for the spawner and 35 for the pet leaves 38. The command teleport and the
        // strike 20 blocks away cost nothing.
        assertEquals(100 - 1 - 3 - 5 - 3 - 15 - 35, sanity());
    }

    @Test
    void spawnerLossIsTheRoundedUpShareTimesItsRuns() {
        set("events.break_spawner.total_sanity_loss", 10);
        set("events.break_spawner.duration", 3);
        server.callEvent(new BlockBreakEvent(block(0, Material.SPAWNER), alex));
        // 10 over 3 runs is 3.33 a run, which rounds up to 4, and 4 × 3 = 12, leaving 88.
        seconds(3);
        assertEquals(88, sanity());
    }

    @Test
    void eventGains() {
        set("effects.sanity_75.creeper_hiss.enabled", false);
        set("food_regen.total_regen", 0);
        server.callEvent(new PlayerItemConsumeEvent(alex));
        set("food_regen.total_regen", 6);
        plugin.subtractSanity(alex, 50);
        seconds(2);
        // Still 50 after 2 s, so nothing else moved it before the gains.
        assertEquals(50, sanity());
        server.callEvent(new PlayerItemConsumeEvent(alex));
        server.callEvent(new PlayerBedEnterEvent(alex));
        server.callEvent(new PlayerAdvancementDoneEvent(alex));
        server.callEvent(new PlayerFishEvent(alex, PlayerFishEvent.State.CAUGHT_FISH));
        // Only a caught fish pays; the FISHING state gives nothing.
        server.callEvent(new PlayerFishEvent(alex, PlayerFishEvent.State.FISHING));
        // 50 + 6 for food + 20 for the bed + 20 for the advancement + 1 for the fish = 97 once 11
        // s have passed.
        seconds(11);
        assertEquals(50 + 6 + 20 + 20 + 1, sanity());
    }

    @Test
    void deathMessageOnlyAtZeroAndRespawnAtEightyFiveClamped() {
        PlayerDeathEvent death = new PlayerDeathEvent(alex, "Alex died");
        plugin.subtractSanity(alex, 99);
        // At 1 sanity the death message is left alone; at 0 it is replaced.
        server.callEvent(death);
        assertEquals("Alex died", death.getDeathMessage());
        plugin.subtractSanity(alex, 1);
        server.callEvent(death);
        assertEquals("Alex decapitated themselves whilst being insane.", death.getDeathMessage());
        // The respawn raises sanity from 0 to 85.
        server.callEvent(new PlayerRespawnEvent(alex));
        assertEquals(85, sanity());

        set("sanity.default", 80);
        // With sanity.default at 80, Bob ends at 80 a second after his respawn, not at 85.
        StandinPlayer bob = server.join("Bob", at(50, 0));
        server.callEvent(new PlayerRespawnEvent(bob));
        seconds(1);
        assertEquals(80, plugin.getSanity(bob));
    }

    @Test
    void configurationFlagsAndAmountsAreRead() {
        set("events.break_bell.enabled", false);
        set("events.ender_pearl.sanity_loss", 7);
        // The disabled bell costs nothing and the pearl costs the configured 7, leaving 93.
        server.callEvent(new BlockBreakEvent(block(0, Material.BELL), alex));
        server.callEvent(new PlayerTeleportEvent(alex, PlayerTeleportEvent.TeleportCause.ENDER_PEARL));
        seconds(4);
        assertEquals(93, sanity());
    }
}
