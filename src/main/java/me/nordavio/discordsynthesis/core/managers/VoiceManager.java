/*
 * Runs proximity voice chat on a Spigot server. On a repeating task it finds online players whose
 * linked Discord account is in a voice channel, clusters those in the same world within the
 * configured distance, gives each cluster a temporary voice channel under the configured category
 * and moves its members there. Each cluster is filed under a group key, and playerLastGroupKey
 * keeps a player's key stable so an existing channel survives members joining or leaving. Channel
 * creation and member moves are asynchronous Discord requests whose callbacks update the shared
 * concurrent maps. initialize resolves the category and lobby, deletes leftover empty channels,
 * registers the quit listener and schedules updateProximity; shutdown deletes the channels still
 * held in proximityChannels.
 */
package me.nordavio.discordsynthesis.core.managers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.PluginType;
import me.nordavio.discordsynthesis.core.bot.DiscordBot;
import me.nordavio.discordsynthesis.core.constants.Modules;
import me.nordavio.discordsynthesis.core.lifecycle.Lifecycle;
import me.nordavio.discordsynthesis.core.util.ConfigUtil;
import me.nordavio.discordsynthesis.core.util.ModuleGuard;
import me.nordavio.discordsynthesis.core.util.PlayerRepository;
import me.nordavio.discordsynthesis.spigot.DiscordSynthesis;

import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.channel.concrete.Category;
import net.dv8tion.jda.api.entities.channel.concrete.VoiceChannel;
import net.dv8tion.jda.api.entities.channel.unions.AudioChannelUnion;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class VoiceManager implements Lifecycle {

  private final IDiscordSynthesis plugin;
  private final ConfigUtil config;
  private final PlayerRepository playerRepo;

  /**
   * Discord channel id each player was last moved to or found in; it is written before a move is
   * confirmed, so the next tick does not repeat the move.
   */
  private final Map<UUID, String> playerCurrentChannel = new ConcurrentHashMap<>();
  /**
   * Group key under which each player's cluster was last filed; it is kept across ticks so a
   * cluster that gains or loses members keeps its channel.
   */
  private final Map<UUID, String> playerLastGroupKey = new ConcurrentHashMap<>();
  /**
   * Maps each group key to its proximity channel; entries appear only when a creation request
   * succeeds.
   */
  private final Map<String, VoiceChannel> proximityChannels = new ConcurrentHashMap<>();
  /**
   * Creation time in milliseconds per group key, used to spare channels younger than
   * MIN_CHANNEL_LIFETIME from deletion.
   */
  private final Map<String, Long> channelCreationTime = new ConcurrentHashMap<>();
  /**
   * Discord user ids found in any voice channel of the bot's guilds, rebuilt at the start of every
   * proximity pass.
   */
  private final Set<String> connectedDiscordUsers = ConcurrentHashMap.newKeySet();
  /**
   * Group keys whose channel-creation request is still in flight, so later ticks do not request a
   * second channel for the same key.
   */
  private final Set<String> pendingChannelCreations = ConcurrentHashMap.newKeySet();

  /**
   * Numbers channel names from Proximity-1 upward; shutdown does not reset it, so numbering
   * continues across reloads.
   */
  private int channelNameCounter = 0;
  private static final long MIN_CHANNEL_LIFETIME = 10000;

  private Category voiceCategory;
  private VoiceChannel lobbyChannel;

  public VoiceManager(IDiscordSynthesis plugin) {
    this.plugin = plugin;
    this.config = new ConfigUtil(plugin);
    this.playerRepo =
        new PlayerRepository(plugin.getCore().getDatabase(), plugin.getLogger());
  }

  @Override
  public void initialize() {
    if (!ModuleGuard.isEnabled(plugin, Modules.VOICE_PROXIMITY)) {
      return;
    }

    // Only the Spigot build gets a listener and a proximity task, since both reach the Bukkit
    // server through a cast to DiscordSynthesis.
    if (plugin.getCore().getPluginType() != PluginType.SPIGOT) {
      plugin.getLogger().warning("Voice proximity module is only supported on Spigot servers");
      return;
    }

    setupVoiceChannels();
    cleanupOrphanedChannels();

    DiscordSynthesis spigotPlugin = (DiscordSynthesis) plugin;
    // The period passed to the repeating task below uses integer division, so a tick speed of 40
    // gives 2 seconds and any value under 20 gives 0.
    spigotPlugin.getServer().getPluginManager().registerEvents(new VoiceListener(this), spigotPlugin);

    // tickSpeed is in ticks and the task takes seconds, at 20 ticks a second.
    plugin.scheduleRepeatingTask(this::updateProximity, config.voice().getTickSpeed() / 20);
  }

  @Override
  public void shutdown() {
    // Deletions are fire-and-forget with failures ignored, and the maps are cleared at once; a
    // channel whose delete failed is removed by cleanupOrphanedChannels on the next initialize,
    // provided it is empty.
    for (VoiceChannel ch : proximityChannels.values()) {
      if (ch != null) {
        ch.delete().queue(ignored -> {}, error -> {});
      }
    }
    proximityChannels.clear();
    channelCreationTime.clear();
    playerCurrentChannel.clear();
    playerLastGroupKey.clear();
    connectedDiscordUsers.clear();
    pendingChannelCreations.clear();
  }

  @Override
  public void reload() {
    // Reload is a full teardown: every tracked channel is deleted and players are regrouped from
    // scratch on the next tick.
    shutdown();
    initialize();
  }

  private void setupVoiceChannels() {
    DiscordBot bot = plugin.getCore().getDiscordBot();
    if (bot == null || bot.getBot() == null) {
      return;
    }

    String categoryId = config.voice().getCategory();
    if (!categoryId.isEmpty()) {
      // The first guild that holds a category with this id wins. An empty id or no match leaves
      // voiceCategory null, and createProximityChannel then does nothing.
      for (Guild guild : bot.getGuilds()) {
        Category cat = guild.getCategoryById(categoryId);
        if (cat != null) {
          voiceCategory = cat;
          break;
        }
      }
    }

    String lobbyId = config.voice().getLobby();
    if (!lobbyId.isEmpty()) {
      lobbyChannel = bot.getVoiceChannelById(lobbyId);
    }

    updateConnectedUsers();
  }

  private void cleanupOrphanedChannels() {
    if (voiceCategory == null) {
      return;
    }

    if (plugin.getCore().getDiscordBot().getBot() == null) {
      return;
    }

    // Removes only empty channels whose names start with Proximity-, the prefix
    // createProximityChannel uses, such as channels left from an earlier run; occupied channels
    // are left alone.
    voiceCategory.getVoiceChannels().stream()
        .filter(ch -> ch.getName().startsWith("Proximity-"))
        .filter(ch -> ch.getMembers().isEmpty())
        .forEach(ch -> {
          plugin.getCore().getLoggingManager().log("Cleaning up orphaned proximity channel: " + ch.getName());
          ch.delete().queue(ignored -> {}, error -> {
            plugin.getLogger().warning("Failed to delete orphaned channel: " + error.getMessage());
          });
        });
  }

  private void updateConnectedUsers() {
    DiscordBot bot = plugin.getCore().getDiscordBot();
    if (bot == null || bot.getBot() == null) {
      return;
    }

    connectedDiscordUsers.clear();
    bot.getGuilds()
        .forEach(guild ->
            guild.getVoiceChannels()
                .forEach(ch ->
                    ch.getMembers()
                        .forEach(member -> connectedDiscordUsers.add(member.getId()))));
  }

  private void updateProximity() {
    if (!ModuleGuard.isEnabled(plugin, Modules.VOICE_PROXIMITY)) {
      return;
    }

    // Refreshed every tick, so a player who leaves Discord voice stops counting as linked on the
    // next pass.
    updateConnectedUsers();

    DiscordSynthesis spigotPlugin = (DiscordSynthesis) plugin;
    var onlinePlayers = spigotPlugin.getServer().getOnlinePlayers();

    List<Player> linkedPlayers = new ArrayList<>();
    for (Player player : onlinePlayers) {
      // A player counts only if the account link exists and that Discord id is currently in some
      // voice channel.
      Optional<String> discordId = playerRepo.getDiscordId(player.getUniqueId());
      if (discordId.isPresent() && connectedDiscordUsers.contains(discordId.get())) {
        linkedPlayers.add(player);
      } else {
        // Out of voice, the player no longer keeps a proximity channel occupied.
        playerCurrentChannel.remove(player.getUniqueId());
      }
    }

    // If no one is linked but channels still exist, the pass continues so the cleanup below can
    // delete them.
    if (linkedPlayers.isEmpty() && proximityChannels.isEmpty()) {
      return;
    }

    Map<UUID, Set<UUID>> proximityGroups = buildProximityGroups(linkedPlayers);
    Map<String, Set<UUID>> finalGroups = new HashMap<>();
    Set<UUID> processedPlayers = new HashSet<>();

    // Each group is handled once, by its first member in linkedPlayers order; that player's stored
    // key decides where the group is filed.
    for (Player player : linkedPlayers) {
      if (processedPlayers.contains(player.getUniqueId())) {
        continue;
      }

      Set<UUID> group = proximityGroups.get(player.getUniqueId());
      if (group == null) {
        group = Set.of(player.getUniqueId());
      }

      String groupKey = createGroupKey(group);
      String lastGroupKey = playerLastGroupKey.get(player.getUniqueId());
      
      // Keep the previous group key while its channel still exists and no other group has taken
      // it this tick
      if (lastGroupKey != null && !lastGroupKey.equals(groupKey)) {
        // Example: A and B share a channel under key a-b, and C walks up. The new key is a-b-c,
        // but a-b still has a live channel and no group has claimed it this tick. So A keeps a-b,
        // and all three are filed there and stay in the existing channel.
        VoiceChannel oldChannel = proximityChannels.get(lastGroupKey);
        if (oldChannel == null || !channelExists(oldChannel) || finalGroups.containsKey(lastGroupKey)) {
          playerLastGroupKey.put(player.getUniqueId(), groupKey);
        }
      } else if (lastGroupKey == null) {
        playerLastGroupKey.put(player.getUniqueId(), groupKey);
      }

      // Members are filed under the first player's stored key, which only one group may keep.
      finalGroups
          .computeIfAbsent(playerLastGroupKey.get(player.getUniqueId()), k -> new HashSet<>())
          .addAll(group);
      // Marks the whole group so its other members are not filed a second time under their own
      // stored keys.
      processedPlayers.addAll(group);
    }

    for (Map.Entry<String, Set<UUID>> entry : finalGroups.entrySet()) {
      String groupKey = entry.getKey();
      Set<UUID> groupMembers = entry.getValue();

      VoiceChannel channel = proximityChannels.get(groupKey);
      
      // A channel that was deleted on Discord is dropped here so that a replacement is requested.
      if (channel != null && !channelExists(channel)) {
        proximityChannels.remove(groupKey);
        channel = null;
      }

      if (channel == null) {
        // While a request for this key is in flight, nothing is sent again; the creation callback
        // moves its members.
        if (!pendingChannelCreations.contains(groupKey)) {
          createProximityChannel(groupKey, groupMembers);
        }
      } else {
        for (UUID playerId : groupMembers) {
          String currentChannel = playerCurrentChannel.get(playerId);
          // Only players not already recorded in this channel are moved, which avoids a Discord
          // request for everyone on every tick.
          if (currentChannel == null || !currentChannel.equals(channel.getId())) {
            Player player = spigotPlugin.getServer().getPlayer(playerId);
            if (player != null) {
              movePlayerToChannel(player, channel);
            }
          }
        }
      }
    }

    Set<String> activeGroupKeys = finalGroups.keySet();
    List<String> channelsToRemove = new ArrayList<>();
    long currentTime = System.currentTimeMillis();
    
    for (String groupKey : proximityChannels.keySet()) {
      boolean hasActiveGroup = activeGroupKeys.contains(groupKey);
      boolean isPending = pendingChannelCreations.contains(groupKey);
      Long creationTime = channelCreationTime.get(groupKey);
      // A key with no recorded creation time is not treated as recent. Example: a channel created
      // at 0 ms is kept at 8 000 ms and becomes removable from 10 000 ms.
      boolean isRecent = creationTime != null && (currentTime - creationTime) < MIN_CHANNEL_LIFETIME;
      
      VoiceChannel channel = proximityChannels.get(groupKey);
      boolean hasPlayersInChannel = false;
      
      if (channel != null) {
        String channelId = channel.getId();
        // Any player still recorded in the channel keeps it, even after their group moved to
        // another key.
        hasPlayersInChannel = playerCurrentChannel.values().stream()
            .anyMatch(chId -> chId.equals(channelId));
      }

      // A channel is deleted only when no group uses its key, no request is pending, it is at
      // least ten seconds old and nobody is recorded in it.
      if (!hasActiveGroup && !isPending && !isRecent && !hasPlayersInChannel) {
        channelsToRemove.add(groupKey);
      }
    }

    for (String groupKey : channelsToRemove) {
      // The entry is dropped even if the channel is already gone; the delete is sent only when the
      // channel still exists.
      VoiceChannel channel = proximityChannels.remove(groupKey);
      channelCreationTime.remove(groupKey);
      if (channel != null && channelExists(channel)) {
        plugin.getCore().getLoggingManager().log("Deleting unused proximity channel: " + groupKey);
        channel.delete().queue(ignored -> {}, error -> {});
      }
    }
  }

  /**
   * Clusters players by single-link distance. Every player starts in a singleton set; each pair in
   * the same world within proximityDistance merges their sets, folding the smaller into the larger
   * and remapping every moved member. Example: with a distance of 10 and players at 0, 8 and 16 on
   * one line, all three share one set even though the ends are 16 apart. Members of a group map to
   * the same set instance, and the pair loop is quadratic in the number of players.
   */
  private Map<UUID, Set<UUID>> buildProximityGroups(List<Player> linkedPlayers) {
    Map<UUID, Set<UUID>> groups = new HashMap<>();

    for (Player player : linkedPlayers) {
      Set<UUID> group = new HashSet<>();
      group.add(player.getUniqueId());
      groups.put(player.getUniqueId(), group);
    }

    double proximityDistance = config.voice().getProximityDistance();
    
    for (int i = 0; i < linkedPlayers.size(); i++) {
      Player player1 = linkedPlayers.get(i);
      Location loc1 = player1.getLocation();
      
      for (int j = i + 1; j < linkedPlayers.size(); j++) {
        Player player2 = linkedPlayers.get(j);
        
        // Bukkit's Location.distance throws for locations in different worlds, so cross-world
        // pairs are skipped before measuring.
        if (!player1.getWorld().equals(player2.getWorld())) {
          continue;
        }
        
        Location loc2 = player2.getLocation();
        double distance = loc1.distance(loc2);
        
        if (distance <= proximityDistance) {
          Set<UUID> group1 = groups.get(player1.getUniqueId());
          Set<UUID> group2 = groups.get(player2.getUniqueId());
          
          if (group1 != group2) {
            if (group1.size() >= group2.size()) {
              group1.addAll(group2);
              for (UUID uuid : group2) {
                groups.put(uuid, group1);
              }
            } else {
              group2.addAll(group1);
              for (UUID uuid : group1) {
                groups.put(uuid, group2);
              }
            }
          }
        }
      }
    }

    return groups;
  }

  /**
   * Sorting makes the key depend only on membership, so the same players yield the same key in any
   * order.
   */
  private String createGroupKey(Set<UUID> group) {
    return group.stream().sorted().map(UUID::toString).collect(Collectors.joining("-"));
  }

  /**
   * Looks the channel id up in the bot's guilds; it returns false when the bot is unavailable, so
   * every stored channel then counts as gone.
   */
  private boolean channelExists(VoiceChannel channel) {
    if (channel == null) {
      return false;
    }

    DiscordBot bot = plugin.getCore().getDiscordBot();
    if (bot == null || bot.getBot() == null) {
      return false;
    }

    for (Guild guild : bot.getGuilds()) {
      if (guild.getVoiceChannelById(channel.getId()) != null) {
        return true;
      }
    }
    return false;
  }

  private void createProximityChannel(String groupKey, Set<UUID> playerUUIDs) {
    // With no category, nothing is requested and the key is not marked pending, so the next tick
    // tries again.
    if (voiceCategory == null) {
      return;
    }

    // Marked before the request is sent and cleared in both callbacks, so a failed creation can be
    // retried on a later tick.
    pendingChannelCreations.add(groupKey);
    String channelName = "Proximity-" + (++channelNameCounter);
    
    voiceCategory
        .createVoiceChannel(channelName)
        .queue(
            channel -> {
              proximityChannels.put(groupKey, channel);
              channelCreationTime.put(groupKey, System.currentTimeMillis());
              pendingChannelCreations.remove(groupKey);
              
              plugin.getCore()
                  .getLoggingManager()
                  .log("Created proximity channel " + channelName + " for group: " + groupKey);

              DiscordSynthesis spigotPlugin = (DiscordSynthesis) plugin;
              // Moves the members passed in when the request was made; anyone who joined the group
              // since then is moved on a later tick by the existing-channel branch.
              for (UUID playerId : playerUUIDs) {
                Player player = spigotPlugin.getServer().getPlayer(playerId);
                if (player != null) {
                  movePlayerToChannel(player, channel);
                }
              }
            },
            error -> {
              pendingChannelCreations.remove(groupKey);
              plugin.getLogger().warning("Failed to create proximity channel: " + error.getMessage());
            });
  }

  /**
   * Needs the player's linked Discord id, the guild holding the channel and that guild's member;
   * if any is missing, it returns with no state change.
   */
  public void movePlayerToChannel(Player player, VoiceChannel channel) {
    if (channel == null) {
      return;
    }

    Optional<String> discordIdOpt = playerRepo.getDiscordId(player.getUniqueId());
    if (discordIdOpt.isEmpty()) {
      return;
    }

    DiscordBot bot = plugin.getCore().getDiscordBot();
    if (bot == null || bot.getBot() == null) {
      return;
    }

    Guild guild = bot.getGuildByChannelId(channel.getId());
    if (guild == null) {
      return;
    }

    Member member = guild.getMemberById(discordIdOpt.get());
    if (member == null) {
      return;
    }

    String discordId = discordIdOpt.get();
    UUID playerId = player.getUniqueId();
    
    boolean inAudioChannel = member.getVoiceState() != null && member.getVoiceState().inAudioChannel();
    
    if (inAudioChannel) {
      AudioChannelUnion currentChannel = member.getVoiceState().getChannel();
      
      // The member is already in the target channel, so only the records are updated and no
      // request is sent.
      if (currentChannel != null && currentChannel.getId().equals(channel.getId())) {
        playerCurrentChannel.put(playerId, channel.getId());
        connectedDiscordUsers.add(discordId);
        return;
      }
      
      VoiceChannel targetChannel = guild.getVoiceChannelById(channel.getId());
      if (targetChannel == null) {
        return;
      }
      
      // Recorded before the move is queued so the next tick does not send it again while it is in
      // flight; the success callback confirms the record and a failure clears it.
      playerCurrentChannel.put(playerId, targetChannel.getId());
      
      guild.moveVoiceMember(member, targetChannel)
          .queue(
              ignored -> {
                playerCurrentChannel.put(playerId, targetChannel.getId());
                connectedDiscordUsers.add(discordId);
              },
              error -> {
                // On a failed move, the player is treated as out of voice until
                // updateConnectedUsers sees them again on the next tick.
                connectedDiscordUsers.remove(discordId);
                playerCurrentChannel.remove(playerId);
              });
    } else {
      // Discord only lets a bot move members who are connected to voice, so a disconnected member
      // is just removed from both records.
      connectedDiscordUsers.remove(discordId);
      playerCurrentChannel.remove(playerId);
    }
  }

  /**
   * Null when no lobby id is configured or the id matches no voice channel.
   */
  public VoiceChannel getLobbyChannel() {
    return lobbyChannel;
  }

  public Category getVoiceCategory() {
    return voiceCategory;
  }

  /**
   * Registered by initialize on the Spigot plugin manager; as a nested class, it reads and changes
   * the outer manager's private maps directly.
   */
  private static class VoiceListener implements Listener {
    private final VoiceManager manager;

    public VoiceListener(VoiceManager manager) {
      this.manager = manager;
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
      UUID playerId = event.getPlayer().getUniqueId();
      // Dropping both entries lets a returning player start with no stale channel record or group
      // key.
      manager.playerCurrentChannel.remove(playerId);
      manager.playerLastGroupKey.remove(playerId);
    }
  }
}
