// Stand-in host (stubs/, see README): the entities of the stand-in server, not real ones.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.AnimalTamer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LightningStrike;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;

/**
 * An entity lives in the world of its location from creation until remove(). It records the
 * messages it is sent.
 */
public class StandinEntity implements Entity {
    private final EntityType type;
    private final UUID uuid;
    private final Location location;
    private boolean removed;
    public final List<String> messages = new ArrayList<>();
    public String customName;
    public boolean customNameVisible;
    public boolean invulnerable;

    public StandinEntity(EntityType type, Location location) {
        this(type, location, UUID.randomUUID());
    }

    StandinEntity(EntityType type, Location location, UUID uuid) {
        this.type = type;
        this.uuid = uuid;
        this.location = location.clone();
        world().entities.add(this);
    }

    private StandinWorld world() { return (StandinWorld) location.getWorld(); }

    @Override
    public EntityType getType() { return type; }

    @Override
    public Location getLocation() { return location.clone(); }

    @Override
    public World getWorld() { return location.getWorld(); }

    @Override
    public UUID getUniqueId() { return uuid; }

    /**
     * Without a custom name, this gives the enum constant such as ZOMBIE, where Bukkit gives a
     * display name such as Zombie.
     */
    @Override
    public String getName() { return customName != null ? customName : type.name(); }

    /**
     * Every message is kept, even for non-players, whose messages Bukkit drops.
     */
    @Override
    public void sendMessage(String message) { messages.add(message); }

    /** The other entities whose location lies in the box of these half-extents around this one. */
    @Override
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        // Only positions are tested here, where Bukkit tests bounding boxes.
        List<Entity> nearby = new ArrayList<>();
        for (Entity other : world().entities) {
            Location at = other.getLocation();
            if (other != this && Math.abs(at.getX() - location.getX()) <= x && Math.abs(at.getY() - location.getY()) <= y
                    && Math.abs(at.getZ() - location.getZ()) <= z) {
                nearby.add(other);
            }
        }
        return nearby;
    }

    @Override
    public boolean isDead() { return removed; }

    @Override
    public void remove() {
        removed = true;
        world().entities.remove(this);
    }

    @Override
    public void setCustomName(String name) { customName = name; }

    @Override
    public void setCustomNameVisible(boolean flag) { customNameVisible = flag; }

    @Override
    public void setInvulnerable(boolean flag) { invulnerable = flag; }

    /** A living entity: health up to 20, and a record of its potion effects and arm swings. */
    public static class Living extends StandinEntity implements LivingEntity {
        /**
         * Maximum health is fixed at 20, where Bukkit reads the max-health attribute.
         */
        private double health = 20;
        public boolean ai = true;
        public int swings;
        public final List<PotionEffect> effects = new ArrayList<>();

        public Living(EntityType type, Location location) {
            super(type, location);
        }

        Living(EntityType type, Location location, UUID uuid) {
            super(type, location, uuid);
        }

        @Override
        public Location getEyeLocation() { return getLocation().add(0, 1.62, 0); }

        @Override
        public double getHealth() { return health; }

        @Override
        public void setHealth(double health) {
            if (health < 0 || health > 20) {
                throw new IllegalArgumentException("Health must be between 0 and 20, not " + health);
            }
            this.health = health;
        }

        @Override
        public void damage(double amount) { health = Math.max(0, health - amount); }

        @Override
        public boolean addPotionEffect(PotionEffect effect) { return effects.add(effect); }

        @Override
        public void setAI(boolean ai) { this.ai = ai; }

        @Override
        public void swingMainHand() { swings++; }
    }

    public static class Lightning extends StandinEntity implements LightningStrike {
        public Lightning(Location location) { super(EntityType.LIGHTNING, location); }
    }

    public static class Zombie extends Living implements org.bukkit.entity.Zombie {
        public Zombie(Location location) { super(EntityType.ZOMBIE, location); }
    }

    /** A wolf's owner reads as a Player only while that player is online. */
    public static class Wolf extends Living implements org.bukkit.entity.Wolf {
        private boolean tamed;
        private AnimalTamer owner;

        public Wolf(Location location) { super(EntityType.WOLF, location); }

        @Override
        public boolean isTamed() { return tamed; }

        @Override
        public AnimalTamer getOwner() {
            // An offline owner comes back as a plain AnimalTamer, where Bukkit gives an
            // OfflinePlayer.
            if (!(owner instanceof Player player) || player.isOnline()) {
                return owner;
            }
            return new AnimalTamer() {
                @Override
                public String getName() { return player.getName(); }

                @Override
                public UUID getUniqueId() { return player.getUniqueId(); }
            };
        }

        @Override
        public void setOwner(AnimalTamer tamer) {
            owner = tamer;
            tamed = tamer != null;
        }
    }
}
