// Stand-in host (stubs/, see README): a world of the stand-in server, not a real one.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/**
 * Blocks are a sparse map (absent is AIR). A block has sky light 15 when only air stands above it
 * in its column, else 0; its light level is that sky light scaled by the daylight (0 to 15).
 */
public class StandinWorld implements World {
    private static final int MIN_HEIGHT = -64;

    private final Environment environment;
    private final Map<Position, Material> blocks = new HashMap<>();
    final List<Entity> entities = new ArrayList<>();
    /** The sounds played in this world, in order. */
    public final List<Sound> sounds = new ArrayList<>();
    public boolean storm;
    public int daylight = 15;

    public StandinWorld(Environment environment) { this.environment = environment; }

    @Override
    public Environment getEnvironment() { return environment; }

    @Override
    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof Player player) {
                players.add(player);
            }
        }
        return players;
    }

    @Override
    public boolean hasStorm() { return storm; }

    @Override
    public Block getBlockAt(int x, int y, int z) { return new StandinBlock(new Position(x, y, z)); }

    /** The highest block of the column that is not air. */
    @Override
    public Block getHighestBlockAt(Location location) {
        // Any non-air block counts, where Bukkit by default uses the MOTION_BLOCKING height map,
        // which skips blocks such as flowers.
        int top = MIN_HEIGHT;
        for (Position position : blocks.keySet()) {
            if (position.x == location.getBlockX() && position.z == location.getBlockZ()) {
                top = Math.max(top, position.y);
            }
        }
        return getBlockAt(location.getBlockX(), top, location.getBlockZ());
    }

    /** The nearest entity that passes the filter and whose box (0.6 wide, 1.8 high) the ray meets. */
    @Override
    public RayTraceResult rayTraceEntities(Location start, Vector direction, double maxDistance, Predicate<? super Entity> filter) {
        double length = Math.sqrt(direction.getX() * direction.getX() + direction.getY() * direction.getY() + direction.getZ() * direction.getZ());
        double[] origin = {start.getX(), start.getY(), start.getZ()};
        double[] step = {direction.getX() / length, direction.getY() / length, direction.getZ() / length};
        Entity nearest = null;
        double nearestDistance = maxDistance;
        for (Entity entity : entities) {
            Location at = entity.getLocation();
            // Every entity gets this player-sized box whatever its type, where Bukkit uses each
            // entity's own bounding box.
            double[] min = {at.getX() - 0.3, at.getY(), at.getZ() - 0.3};
            double[] max = {at.getX() + 0.3, at.getY() + 1.8, at.getZ() + 0.3};
            double near = 0;
            double far = nearestDistance;
            for (int axis = 0; axis < 3 && near <= far; axis++) {
                if (step[axis] == 0) {
                    if (origin[axis] < min[axis] || origin[axis] > max[axis]) {
                        far = -1;
                    }
                } else {
                    double first = (min[axis] - origin[axis]) / step[axis];
                    double second = (max[axis] - origin[axis]) / step[axis];
                    near = Math.max(near, Math.min(first, second));
                    far = Math.min(far, Math.max(first, second));
                }
            }
            if (near <= far && filter.test(entity)) {
                nearest = entity;
                nearestDistance = near;
            }
        }
        return nearest == null ? null : new RayTraceResult(nearest);
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) { sounds.add(sound); }

    @Override
    public Entity spawnEntity(Location location, EntityType type) {
        return switch (type) {
            case ZOMBIE -> new StandinEntity.Zombie(location);
            case WOLF -> new StandinEntity.Wolf(location);
            case LIGHTNING -> new StandinEntity.Lightning(location);
            default -> new StandinEntity(type, location);
        };
    }

    private record Position(int x, int y, int z) {
    }

    private final class StandinBlock implements Block {
        private final Position position;

        StandinBlock(Position position) { this.position = position; }

        @Override
        public Material getType() { return blocks.getOrDefault(position, Material.AIR); }

        @Override
        public void setType(Material type) {
            if (type == Material.AIR) {
                blocks.remove(position);
            } else {
                blocks.put(position, type);
            }
        }

        @Override
        public int getY() { return position.y; }

        @Override
        public boolean isLiquid() { return getType() == Material.WATER || getType() == Material.LAVA; }

        /**
         * There is no block light here from torches, lava and the like; Bukkit's light level is
         * the higher of the block light and the sky light.
         */
        @Override
        public byte getLightLevel() { return (byte) (getLightFromSky() * daylight / 15); }

        @Override
        public byte getLightFromSky() {
            for (Position other : blocks.keySet()) {
                if (other.x == position.x && other.z == position.z && other.y > position.y) {
                    return 0;
                }
            }
            return 15;
        }
    }
}
