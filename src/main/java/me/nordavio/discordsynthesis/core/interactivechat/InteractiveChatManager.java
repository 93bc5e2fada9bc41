/*
 * Chat text passes through processMessage, which runs PlaceholderProcessor and applies a
 * per-player share cooldown. The result is wrapped in a ProcessedMessage. replacePlaceholders
 * later turns that object into Discord text, and getFileUploads turns it into PNG attachments. The
 * processor and this class share one DisplayDataRegistry, so display ids, placeholder tokens and
 * cached images all use the same key. The cache is trimmed before processing and after rendering,
 * using the configured time and size limits. initialize starts the texture manager that both
 * renderers draw from, and shutdown clears the registry and the cooldown stamps so that initialize
 * can run again.
 */
package me.nordavio.discordsynthesis.core.interactivechat;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import me.nordavio.discordsynthesis.core.IDSPlayer;
import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.configuration.FeaturesConfig;
import me.nordavio.discordsynthesis.core.lifecycle.Lifecycle;
import me.nordavio.discordsynthesis.core.util.ConfigUtil;
import me.nordavio.discordsynthesis.core.util.MessageBuilder;

import net.dv8tion.jda.api.utils.FileUpload;

/**
 * Turns [item], [inv] and [enderchest] in chat into readable text plus PNG attachments for
 * Discord. Spigot only, since the images come from live Bukkit inventories.
 */
public class InteractiveChatManager implements Lifecycle {

    private final IDiscordSynthesis plugin;
    private final ConfigUtil config;
    /**
     * Handed to PlaceholderProcessor in the constructor. The ids the processor assigns are
     * therefore the ones createPlaceholder and the image cache use here.
     */
    private final DisplayDataRegistry registry = new DisplayDataRegistry();
    private final PlaceholderProcessor processor;
    private final MinecraftTextureManager textureManager;
    private final ItemImageRenderer itemRenderer;
    private final InventoryImageRenderer inventoryRenderer;
    /**
     * When each player last shared a display, for placeholderCooldown.
     */
    private final Map<UUID, Long> lastShared = new ConcurrentHashMap<>();
    /**
     * CoreInitializer calls initialize directly and again through the lifecycle manager, so the
     * second call must do nothing.
     */
    private boolean initialized = false;

    public InteractiveChatManager(IDiscordSynthesis plugin) {
        this.plugin = plugin;
        this.config = new ConfigUtil(plugin);
        this.processor = new PlaceholderProcessor(plugin, registry);
        this.textureManager = new MinecraftTextureManager(plugin);
        this.itemRenderer = new ItemImageRenderer(plugin);
        this.inventoryRenderer = new InventoryImageRenderer(plugin);
        // Both renderers get the same texture manager, so the initialize and shutdown calls on
        // textureManager in this class cover both of them.
        itemRenderer.setTextureManager(textureManager);
        inventoryRenderer.setTextureManager(textureManager);
    }

    /**
     * A chat message after placeholder processing: the text with display tokens in it, and the
     * displays those tokens stand for.
     */
    public static class ProcessedMessage {
        private final IDSPlayer player;
        private final String message;
        private final List<ImageDisplayData> displayData;

        private ProcessedMessage(IDSPlayer player, String message, List<ImageDisplayData> displayData) {
            this.player = player;
            this.message = message;
            this.displayData = displayData;
        }

        /**
         * True only when displays survived processing. A message blocked by the cooldown is
         * rebuilt with an empty list, so this returns false for it.
         */
        public boolean hasAttachments() {
            return !displayData.isEmpty();
        }
    }

    @Override
    public void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        textureManager.initialize();
        String uploadMethod = settings().getImageUploadMethod();
        // The setting is compared case-insensitively. Any value other than ATTACHMENT is only
        // logged, because getFileUploads always builds FileUpload attachments.
        if (!"ATTACHMENT".equalsIgnoreCase(uploadMethod)) {
            plugin.logConsole("Image upload method " + uploadMethod + " is not supported, images are sent as attachments");
        }
    }

    @Override
    public void shutdown() {
        textureManager.shutdown();
        registry.clear();
        lastShared.clear();
        // Resetting the flag lets a later initialize start the texture manager again.
        initialized = false;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    public ProcessedMessage processMessage(IDSPlayer player, String message) {
        FeaturesConfig.InteractiveChat settings = settings();
        // Trimming first drops expired or oversized cached images before new displays are added to
        // the registry.
        trimCache(settings);
        PlaceholderProcessor.ProcessResult result = processor.process(player, message);
        if (result.hasDisplayData()) {
            // Only the first display's player UUID is checked and stamped, so a message with three
            // placeholders uses one cooldown period.
            UUID uuid = result.getDisplayData().get(0).getPlayerUuid();
            long now = System.currentTimeMillis();
            Long last = lastShared.get(uuid);
            // With a 10 s cooldown, a last share at 1000 ms and now at 5500 ms, the wait is 1000 +
            // 10000 - 5500 = 4500 ms. A player with no entry gets 0 and passes.
            long waitMillis = last == null ? 0 : last + settings.getPlaceholderCooldown() * 1000L - now;
            if (waitMillis > 0) {
                // While on cooldown the message goes out as typed, without images.
                sendError(player, settings, "Please wait " + (waitMillis + 999) / 1000 + "s before sharing again.");
                return new ProcessedMessage(player, message, List.of());
            }
            // The stamp is written only when the share goes through, so a blocked attempt does not
            // restart the wait.
            lastShared.put(uuid, now);
        }
        return new ProcessedMessage(player, result.getMessage(), result.getDisplayData());
    }

    /**
     * Replaces each display token with its title in brackets, e.g. "[Diamond Sword]".
     */
    public String replacePlaceholders(ProcessedMessage processed) {
        String text = processed.message;
        for (ImageDisplayData data : processed.displayData) {
            // The title is passed through plugin.stripColors before it goes into the brackets, so
            // a title of &bDiamond Sword turns its token into [Diamond Sword].
            text = text.replace(registry.createPlaceholder(data.getId()), "[" + plugin.stripColors(data.getTitle()) + "]");
        }
        return text;
    }

    /**
     * Renders the displays as PNG attachments in placeholder order. A display that fails to
     * render is left out.
     */
    public List<FileUpload> getFileUploads(ProcessedMessage processed) {
        FeaturesConfig.InteractiveChat settings = settings();
        List<ImageDisplayData> ordered = new ArrayList<>(processed.displayData);
        // A copy is sorted, so the ProcessedMessage's own list keeps its order while the
        // attachments follow placeholder position.
        ordered.sort(Comparator.comparingInt(ImageDisplayData::getPosition));
        List<FileUpload> uploads = new ArrayList<>();
        for (ImageDisplayData data : ordered) {
            try {
                // A cached PNG is reused. On a miss, ITEM displays are rendered from the item
                // stack and all other types from the inventory and title.
                byte[] png = registry.getImage(data.getId());
                if (png == null) {
                    png = toPng(data.getType() == ImageDisplayType.ITEM
                            ? itemRenderer.render(data.getItemStack())
                            : inventoryRenderer.render(data.getInventory(), data.getTitle()));
                    // An image cache time of 0 or less turns caching off, so the display is
                    // rendered again on every call.
                    if (settings.getImageCacheMinutes() > 0) {
                        registry.cacheImage(data.getId(), png);
                    }
                }
                // Locale.ROOT keeps the lowercasing independent of the server locale. For example,
                // ENDERCHEST with id 12 becomes enderchest_12.png.
                uploads.add(FileUpload.fromData(png, data.getType().name().toLowerCase(Locale.ROOT) + "_" + data.getId() + ".png"));
            } catch (Exception e) {
                plugin.logConsole("Failed to render " + data.getTitle() + ": " + e.getMessage());
                sendError(processed.player, settings, "Could not show " + data.getTitle() + " on Discord.");
            }
        }
        // Trimming again after rendering keeps the newly cached images within the time and size
        // limits.
        trimCache(settings);
        return uploads;
    }

    private FeaturesConfig.InteractiveChat settings() {
        return config.features().getInteractiveChat();
    }

    private void trimCache(FeaturesConfig.InteractiveChat settings) {
        // Minutes are converted to milliseconds and megabytes to bytes, so 5 minutes becomes
        // 300000 and 8 MB becomes 8388608. The long literals keep both products from overflowing
        // int.
        registry.trim(settings.getImageCacheMinutes() * 60_000L, settings.getMaxCacheSizeMB() * 1024L * 1024L);
    }

    private void sendError(IDSPlayer player, FeaturesConfig.InteractiveChat settings, String message) {
        // Nothing is sent when error messages are switched off or the player has left. The &c
        // prefix marks the text red.
        if (settings.isSendErrorMessages() && player.isOnline()) {
            MessageBuilder.create(plugin).text("&c" + message).sendTo(player);
        }
    }

    /**
     * Encodes the image in memory with ImageIO's PNG writer. The resulting bytes are what the
     * registry caches and what FileUpload sends.
     */
    private static byte[] toPng(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
