// Stand-in host (stubs/, see README): the README's example run on the stand-in server.
package standin;

import java.io.File;
import java.nio.file.Files;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.event.player.PlayerInteractEvent;

/**
 * Starts a server in target/example-server, kept between runs, with PlaceholderAPI and the
 * plug-in of plugin.yml. Alex sits under a roof in the dark; Steve and Notch stand by a campfire.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        File folder = new File("target/example-server");
        StandinServer server = new StandinServer(folder);
        server.loadPlaceholderAPI();
        server.loadPlugin();
        StandinWorld world = new StandinWorld(World.Environment.NORMAL);
        world.getBlockAt(0, 66, 0).setType(Material.STONE);
        world.getBlockAt(22, 64, 0).setType(Material.CAMPFIRE);
        StandinPlayer alex = server.join("Alex", new Location(world, 0.5, 64, 0.5));
        StandinPlayer steve = server.join("Steve", new Location(world, 20.5, 64, 0.5));
        StandinPlayer notch = server.join("Notch", new Location(world, 21.5, 64, 3.5));

        server.dispatchCommand(alex, "sanity");
        server.dispatchCommand(alex, "sanityupgrade");
        server.callEvent(new PlayerInteractEvent(alex, alex.getInventory().getItemInMainHand()));
        server.tick(62 * 20);
        server.dispatchCommand(alex, "sanity");

        for (StandinPlayer player : new StandinPlayer[] {alex, steve, notch}) {
            System.out.println("== " + player.getName() + " after 62 seconds: "
                    + PlaceholderAPI.setPlaceholders(player, "%sanity_current%/%sanity_max%"));
            player.messages.forEach(message -> System.out.println("  " + message.replaceAll("\u00a7.", "")));
        }
        server.stop();
        for (String name : new String[] {"sanityData.yml", "maxSanityData.yml"}) {
            System.out.println("== plugins/SanityPlugin/" + name);
            System.out.print(Files.readString(new File(folder, "plugins/SanityPlugin/" + name).toPath()));
        }
    }
}
