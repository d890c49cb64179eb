// Stand-in for the Bukkit API: a player (a concrete class here) holding the state plugins read and write, and
// recording what it is sent (messages, sounds, plugin messages, kick) for tests and the console to read.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

import standin.bukkit.Host;

public class Player implements HumanEntity, OfflinePlayer {
    private final String name;
    private UUID uuid;
    private final boolean playedBefore;
    private String displayName;
    private Location location, bedSpawn, compassTarget;
    private double health = 20, healthScale = 20;
    private boolean healthScaled, allowFlight, flying, invulnerable, op;
    private int foodLevel = 20, level, remainingAir = 300, maximumAir = 300;
    private float saturation = 5, exp, walkSpeed = .2f, flySpeed = .1f;
    private GameMode gameMode = Bukkit.getServer().getDefaultGameMode();
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final Inventory enderChest = new Inventory(this, 27, "Ender Chest");
    private final InventoryView craftingView = new InventoryView(new Inventory(this, 5, "Crafting"), inventory, this);
    private InventoryView openView = craftingView;
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private final List<PermissionAttachment> attachments = new CopyOnWriteArrayList<>();
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private final List<Sound> sounds = new CopyOnWriteArrayList<>();
    private final List<PluginMessage> pluginMessages = new CopyOnWriteArrayList<>();
    private String kickMessage;

    /** A plugin message sent to the player's connection (to the proxy). */
    public record PluginMessage(Plugin source, String channel, byte[] data) {
    }

    /** Made by the host when the player logs in. */
    public Player(String name, UUID uuid, Location location) {
        this.name = this.displayName = name;
        this.uuid = uuid;
        this.location = location.clone();
        this.compassTarget = location.getWorld().getSpawnLocation();
        this.playedBefore = Bukkit.getServer().hasPlayedBefore(uuid);
        // The attributes a player has, with their vanilla base values
        attributes.put(Attribute.GENERIC_MAX_HEALTH, new AttributeInstance(Attribute.GENERIC_MAX_HEALTH, 20));
        attributes.put(Attribute.GENERIC_KNOCKBACK_RESISTANCE, new AttributeInstance(Attribute.GENERIC_KNOCKBACK_RESISTANCE, 0));
        attributes.put(Attribute.GENERIC_MOVEMENT_SPEED, new AttributeInstance(Attribute.GENERIC_MOVEMENT_SPEED, .1));
        attributes.put(Attribute.GENERIC_ATTACK_DAMAGE, new AttributeInstance(Attribute.GENERIC_ATTACK_DAMAGE, 1));
        attributes.put(Attribute.GENERIC_ATTACK_SPEED, new AttributeInstance(Attribute.GENERIC_ATTACK_SPEED, 4));
        attributes.put(Attribute.GENERIC_ARMOR, new AttributeInstance(Attribute.GENERIC_ARMOR, 0));
        attributes.put(Attribute.GENERIC_ARMOR_TOUGHNESS, new AttributeInstance(Attribute.GENERIC_ARMOR_TOUGHNESS, 0));
        attributes.put(Attribute.GENERIC_LUCK, new AttributeInstance(Attribute.GENERIC_LUCK, 0));
    }

    public String getName() { return name; }
    public UUID getUniqueId() { return uuid; }
    /** Stand-in for the entity UUID swap done through server internals (MythicLib's version wrapper). */
    public void setUniqueId(UUID uuid) { this.uuid = uuid; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String name) { displayName = name == null ? this.name : name; }
    public Server getServer() { return Bukkit.getServer(); }
    public Player getPlayer() { return this; }
    public boolean isOnline() { return Bukkit.getServer().getOnlinePlayers().stream().anyMatch(online -> online == this); }
    public boolean hasPlayedBefore() { return playedBefore; }

    // Messages and what else the player is sent

    public void sendMessage(String message) {
        messages.add(message);
        out(message);
    }

    public void sendMessage(String... messages) {
        for (String message : messages)
            sendMessage(message);
    }

    /** Every chat message received, in order. */
    public List<String> getReceivedMessages() { return messages; }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // The location is not used; Bukkit plays the sound there, while here only the sound is
        // kept and echoed.
        sounds.add(sound);
        out("sound " + sound + " " + volume + " " + pitch);
    }

    /** Every sound played to the player, in order. */
    public List<Sound> getPlayedSounds() { return sounds; }

    /** As Bukkit, refused unless the plugin registered the channel as outgoing. */
    public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        // Bukkit also rejects a disabled plugin and a message over the maximum size, and throws
        // ChannelNotRegisteredException; here only the channel is checked.
        if (!Bukkit.getMessenger().isOutgoingChannelRegistered(source, channel))
            throw new IllegalArgumentException("Plugin " + source.getName() + " tried to send a plugin message on channel " + channel + " but it is not registered");
        pluginMessages.add(new PluginMessage(source, channel, message.clone()));
        out("plugin message on " + channel + ": " + new String(message, java.nio.charset.StandardCharsets.UTF_8).replaceAll("\\p{Cntrl}", "."));
    }

    /** Every plugin message sent through the player, in order. */
    public List<PluginMessage> getSentPluginMessages() { return pluginMessages; }

    public void kickPlayer(String message) {
        kickMessage = message;
        out("kicked: " + message);
        if (Bukkit.getServer() instanceof Host)
            ((Host) Bukkit.getServer()).quit(this);
    }

    /** Why the player was kicked or refused at login, or null. */
    public String getKickMessage() { return kickMessage; }

    private void out(String line) {
        if (Bukkit.getServer() instanceof Host)
            ((Host) Bukkit.getServer()).echo(this, line);
    }

    // Permissions

    public boolean isOp() { return op; }
    public void setOp(boolean value) { op = value; }

    /** Set by an attachment (the last one setting it wins), otherwise operators only. */
    public boolean hasPermission(String name) {
        Boolean value = null;
        for (PermissionAttachment attachment : attachments)
            value = attachment.getPermissions().getOrDefault(name.toLowerCase(), value);
        // Bukkit falls back to a registered permission's default, which can be true for everyone,
        // and expands child permissions; here only attachment entries and operator status count.
        return value != null ? value : op;
    }

    public PermissionAttachment addAttachment(Plugin plugin) {
        PermissionAttachment attachment = new PermissionAttachment(plugin, this);
        attachments.add(attachment);
        return attachment;
    }

    public void removeAttachment(PermissionAttachment attachment) {
        attachments.remove(attachment);
    }

    // Location

    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }

    public boolean teleport(Location location) {
        return teleport(location, PlayerTeleportEvent.TeleportCause.PLUGIN);
    }

    /** Fires PlayerTeleportEvent; as in CraftBukkit, closes an open inventory before moving. */
    public boolean teleport(Location location, PlayerTeleportEvent.TeleportCause cause) {
        if (location == null || location.getWorld() == null)
            throw new IllegalArgumentException("location.world");
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, getLocation(), location.clone(), cause);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled())
            return false;
        closeInventory();
        this.location = event.getTo().clone();
        return true;
    }

    /** Used by the host for a walk (PlayerMoveEvent already passed). */
    public void setLocation(Location location) { this.location = location.clone(); }
    public Location getBedSpawnLocation() { return bedSpawn == null ? null : bedSpawn.clone(); }
    public void setBedSpawnLocation(Location location) { bedSpawn = location == null ? null : location.clone(); }
    public Location getCompassTarget() { return compassTarget.clone(); }
    public void setCompassTarget(Location location) { compassTarget = location.clone(); }

    // Health, food, experience, movement

    public double getHealth() { return health; }

    public void setHealth(double health) {
        double max = getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
        if (health < 0 || health > max)
            throw new IllegalArgumentException("Health value (" + health + ") must be between 0 and " + max);
        // A health of 0 is only stored; CraftBukkit makes the player die at 0.
        this.health = health;
    }

    public double getHealthScale() { return healthScale; }

    /** As CraftBukkit, setting a scale also turns scaling on. */
    public void setHealthScale(double scale) {
        if (scale <= 0)
            throw new IllegalArgumentException("Must be greater than 0");
        healthScale = scale;
        healthScaled = true;
    }

    public boolean isHealthScaled() { return healthScaled; }
    public void setHealthScaled(boolean scale) { healthScaled = scale; }
    public int getFoodLevel() { return foodLevel; }
    public void setFoodLevel(int value) { foodLevel = value; }
    public float getSaturation() { return saturation; }
    public void setSaturation(float value) { saturation = value; }
    public float getExp() { return exp; }

    public void setExp(float exp) {
        if (exp < 0 || exp > 1)
            throw new IllegalArgumentException("Experience progress must be between 0.0 and 1.0 (" + exp + ")");
        this.exp = exp;
    }

    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public int getRemainingAir() { return remainingAir; }
    public void setRemainingAir(int ticks) { remainingAir = ticks; }
    public int getMaximumAir() { return maximumAir; }
    public void setMaximumAir(int ticks) { maximumAir = ticks; }
    public float getWalkSpeed() { return walkSpeed; }
    /**
     * CraftBukkit also sets the movement speed attribute's base to half the walk speed (0.2 gives
     * 0.1); this leaves the attribute alone.
     */
    public void setWalkSpeed(float value) { walkSpeed = checkSpeed(value); }
    public float getFlySpeed() { return flySpeed; }
    public void setFlySpeed(float value) { flySpeed = checkSpeed(value); }

    private static float checkSpeed(float value) {
        if (value < -1 || value > 1)
            throw new IllegalArgumentException(value + " is too high or too low");
        return value;
    }

    public boolean getAllowFlight() { return allowFlight; }

    public void setAllowFlight(boolean flight) {
        if (!flight)
            flying = false;
        allowFlight = flight;
    }

    public boolean isFlying() { return flying; }

    public void setFlying(boolean value) {
        if (value && !allowFlight)
            throw new IllegalArgumentException("Cannot make player fly if getAllowFlight() is false");
        flying = value;
    }

    public GameMode getGameMode() { return gameMode; }

    /** A change of mode resets the flight abilities, as in vanilla. */
    public void setGameMode(GameMode mode) {
        if (mode == gameMode)
            return;
        // CraftBukkit fires PlayerGameModeChangeEvent here, which can cancel the change; no event
        // is fired in this stub.
        gameMode = mode;
        allowFlight = mode == GameMode.CREATIVE || mode == GameMode.SPECTATOR;
        flying = mode == GameMode.SPECTATOR || (allowFlight && flying);
    }

    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean flag) { invulnerable = flag; }

    /** Null for an attribute players do not have. */
    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.get(attribute);
    }

    @Deprecated
    public double getMaxHealth() {
        return getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
    }

    // Potion effects

    public boolean addPotionEffect(PotionEffect effect) {
        // Any new effect replaces the one of its type; in CraftBukkit a weaker effect does not
        // replace a stronger one, and EntityPotionEffectEvent fires.
        effects.put(effect.getType(), effect);
        return true;
    }

    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    /** A copy. */
    public Collection<PotionEffect> getActivePotionEffects() {
        return new ArrayList<>(effects.values());
    }

    // Inventories

    public PlayerInventory getInventory() { return inventory; }
    public EntityEquipment getEquipment() { return inventory; }
    public Inventory getEnderChest() { return enderChest; }
    public InventoryView getOpenInventory() { return openView; }

    /** Closes what was open (with its close event) and opens the inventory. */
    public InventoryView openInventory(Inventory inv) {
        closeInventory();
        inv.getViewers().add(this);
        // No InventoryOpenEvent is fired; in CraftBukkit that event can cancel the opening.
        openView = new InventoryView(inv, inventory, this);
        out("opened '" + inv.getTitle() + "'");
        return openView;
    }

    /** Fires InventoryCloseEvent when something else than the player's own inventory is open. */
    public void closeInventory() {
        InventoryView view = openView;
        if (view == craftingView)
            return;
        openView = craftingView;
        view.getTopInventory().getViewers().remove(this);
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(view));
    }

    @Override
    public boolean equals(Object o) {
        // Equal by UUID alone; CraftPlayer also compares entity ids when both sides are online
        // players.
        return o instanceof OfflinePlayer && ((OfflinePlayer) o).getUniqueId().equals(uuid);
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }

    @Override
    public String toString() {
        return "CraftPlayer{name=" + name + "}";
    }
}
