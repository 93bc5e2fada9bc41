/*
 * Downloads the game's client archive through Mojang's public version manifest and unpacks its
 * item and block PNGs into a textures folder under the plugin data folder. It then serves those
 * PNGs as images looked up by material name. initialize checks the config flag and reads the
 * server's game version. It then either accepts an existing folder whose .version marker matches,
 * or schedules an async download; a class-wide future makes concurrent managers share one
 * download. The ready flag gates getItemTexture, which resolves a material through the override
 * map, then item/, then block/. shutdown clears the cache and both flags so a later initialize
 * runs again.
 */
package me.nordavio.discordsynthesis.core.interactivechat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.lifecycle.Lifecycle;
import me.nordavio.discordsynthesis.core.util.ConfigUtil;

import org.bukkit.Bukkit;
import org.bukkit.Material;

/**
 * Downloads and caches Minecraft item and block textures from the Mojang client JAR.
 * Textures are extracted to the plugin's data folder for rendering item images.
 */
public class MinecraftTextureManager implements Lifecycle {

    /**
     * Manifest listing each release id with its metadata URL; downloadAndExtract starts from here.
     */
    private static final String VERSION_MANIFEST_URL = "https://launchermeta.mojang.com/mc/game/version_manifest_v2.json";
    /**
     * Milliseconds, as HttpURLConnection takes them: 10 s to open a connection.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    /**
     * 120 s allowed for each single read, not for the whole transfer, so a large download only
     * fails if the stream stalls this long.
     */
    private static final int READ_TIMEOUT = 120000;
    /**
     * Buffer size shared by httpGet, downloadFile and the zip extraction loop.
     */
    private static final int BUFFER_SIZE = 8192;

    private final IDiscordSynthesis plugin;
    private final ConfigUtil config;
    /**
     * Root that TEXTURE_OVERRIDES paths are resolved against; item/ and block/ below mirror the
     * archive's texture folders.
     */
    private final File texturesDir;
    private final File itemTexturesDir;
    private final File blockTexturesDir;
    /**
     * Holds the version string of the last completed extraction; isTextureCacheValid compares it
     * with the server version to skip the download.
     */
    private final File versionFile;

    /**
     * Keyed by Material.name(). computeIfAbsent stores nothing when loadTexture returns null, so a
     * material with no texture is looked up on disk again on every call.
     */
    private final ConcurrentHashMap<String, BufferedImage> textureCache = new ConcurrentHashMap<>();
    /**
     * Volatile because it is set by the download completion callback on another thread and read by
     * getItemTexture callers.
     */
    private volatile boolean ready = false;
    /**
     * A plain field, so initialize, shutdown and isInitialized are expected to run on one thread;
     * the end of a download reads it under this object's lock, which shutdown also holds.
     */
    private boolean initialized = false;
    /**
     * The last texture download, shared by every manager, so one made by a reload while it runs
     * waits for it rather than starting a second download into the same files.
     */
    private static CompletableFuture<Void> download;

    /**
     * Archive entries under these prefixes that end in .png are copied with the prefix stripped,
     * keeping any subfolders below it.
     */
    private static final String ITEM_PREFIX = "assets/minecraft/textures/item/";
    private static final String BLOCK_PREFIX = "assets/minecraft/textures/block/";

    /**
     * Mapping of Material names to specific texture paths, relative to the textures directory.
     * Checked before the default lookup by lowercased material name.
     */
    private static final Map<String, String> TEXTURE_OVERRIDES = new HashMap<>();

    static {
        // Each value is resolved as texturesDir/<value>.png; GRASS_BLOCK, for example, reads
        // textures/block/grass_block_side.png. If that file is missing, loadTexture falls through
        // to the default lookup.
        TEXTURE_OVERRIDES.put("REDSTONE", "item/redstone");

        // Blocks that use side textures
        TEXTURE_OVERRIDES.put("GRASS_BLOCK", "block/grass_block_side");
        TEXTURE_OVERRIDES.put("PODZOL", "block/podzol_side");
        TEXTURE_OVERRIDES.put("MYCELIUM", "block/mycelium_side");

        TEXTURE_OVERRIDES.put("WHEAT", "item/wheat");

        // Blocks with face-specific textures
        TEXTURE_OVERRIDES.put("MELON", "block/melon_side");
        TEXTURE_OVERRIDES.put("PUMPKIN", "block/pumpkin_side");
        TEXTURE_OVERRIDES.put("CARVED_PUMPKIN", "block/carved_pumpkin");
        TEXTURE_OVERRIDES.put("JACK_O_LANTERN", "block/jack_o_lantern");
        TEXTURE_OVERRIDES.put("TNT", "block/tnt_side");
        TEXTURE_OVERRIDES.put("SUGAR_CANE", "item/sugar_cane");
        TEXTURE_OVERRIDES.put("SPAWNER", "block/spawner");
        TEXTURE_OVERRIDES.put("FURNACE", "block/furnace_front");
        TEXTURE_OVERRIDES.put("BLAST_FURNACE", "block/blast_furnace_front");
        TEXTURE_OVERRIDES.put("SMOKER", "block/smoker_front");
        TEXTURE_OVERRIDES.put("BARREL", "block/barrel_top");
        TEXTURE_OVERRIDES.put("OBSERVER", "block/observer_front");
        TEXTURE_OVERRIDES.put("DISPENSER", "block/dispenser_front_vertical");
        TEXTURE_OVERRIDES.put("DROPPER", "block/dropper_front_vertical");
        TEXTURE_OVERRIDES.put("PISTON", "block/piston_side");
        TEXTURE_OVERRIDES.put("STICKY_PISTON", "block/piston_side");
        TEXTURE_OVERRIDES.put("COMMAND_BLOCK", "block/command_block_front");
        TEXTURE_OVERRIDES.put("HAY_BLOCK", "block/hay_block_side");
        TEXTURE_OVERRIDES.put("BONE_BLOCK", "block/bone_block_side");
        TEXTURE_OVERRIDES.put("BASALT", "block/basalt_side");
        TEXTURE_OVERRIDES.put("QUARTZ_PILLAR", "block/quartz_pillar");
        TEXTURE_OVERRIDES.put("PURPUR_PILLAR", "block/purpur_pillar");
        TEXTURE_OVERRIDES.put("BAMBOO_BLOCK", "block/bamboo_block");

        // Light sources use their item textures
        TEXTURE_OVERRIDES.put("CAMPFIRE", "item/campfire");
        TEXTURE_OVERRIDES.put("SOUL_CAMPFIRE", "item/soul_campfire");
        TEXTURE_OVERRIDES.put("LANTERN", "item/lantern");
        TEXTURE_OVERRIDES.put("SOUL_LANTERN", "item/soul_lantern");
        TEXTURE_OVERRIDES.put("CHAIN", "item/chain");
    }

    /**
     * Only computes paths; nothing on disk or the network is touched until initialize.
     */
    public MinecraftTextureManager(IDiscordSynthesis plugin) {
        this.plugin = plugin;
        this.config = new ConfigUtil(plugin);
        this.texturesDir = new File(plugin.getPluginDataFolder(), "textures");
        this.itemTexturesDir = new File(texturesDir, "item");
        this.blockTexturesDir = new File(texturesDir, "block");
        this.versionFile = new File(texturesDir, ".version");
    }

    @Override
    public void initialize() {
        // A second initialize without an intervening shutdown does nothing, so it never queues a
        // second download.
        if (initialized) {
            return;
        }
        // Set before the config and version checks, so a disabled or failed start still counts as
        // initialized and a retry needs shutdown first.
        initialized = true;

        if (!config.features().getInteractiveChat().isDownloadMinecraftAssets()) {
            plugin.logConsole("Minecraft texture downloading is disabled in config");
            return;
        }

        String version = detectMinecraftVersion();
        if (version == null) {
            plugin.logConsole("Could not detect Minecraft version - texture download skipped");
            return;
        }

        // A matching marker makes the manager ready at once with no network access.
        if (isTextureCacheValid(version)) {
            ready = true;
            plugin.logConsole("Minecraft textures loaded from cache (version " + version + ")");
            return;
        }

        CompletableFuture<Void> started;
        synchronized (MinecraftTextureManager.class) {
            // Only an unfinished earlier download is joined; a finished or failed future is
            // replaced by a new one.
            boolean running = download != null && !download.isDone();
            if (!running) {
                download = new CompletableFuture<>();
            }
            started = download;
            // Ready once the download ends, unless this manager was shut down by then.
            started.thenRun(() -> {
                synchronized (this) {
                    ready = initialized;
                }
            });
            // A joining manager relies on the callback above and schedules no task of its own.
            if (running) {
                return;
            }
        }

        plugin.logConsole("Downloading Minecraft textures for version " + version + "...");
        // Runs off the server thread. Completing the future is what sets ready for every attached
        // manager.
        plugin.scheduleAsyncTask(() -> {
            try {
                downloadAndExtract(version);
                started.complete(null);
                plugin.logConsole("Minecraft textures downloaded and cached successfully");
            } catch (Exception e) {
                // Exceptional completion skips every thenRun callback, so getItemTexture keeps
                // returning null and callers use their fallback rendering.
                started.completeExceptionally(e);
                plugin.logConsole("Failed to download Minecraft textures: " + e.getMessage());
                plugin.logConsole("Item rendering will use colored blocks as fallback");
            }
        });
    }

    @Override
    public synchronized void shutdown() {
        textureCache.clear();
        this.ready = false;
        this.initialized = false;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Gets the texture for a Minecraft Material.
     * Checks TEXTURE_OVERRIDES first for special cases, then tries item/ then block/ directories.
     *
     * @param material the Minecraft Material
     * @return the texture image, or null if not available
     */
    public BufferedImage getItemTexture(Material material) {
        // Returns null until the textures exist on disk, whether they are still downloading,
        // failed, or were disabled.
        if (!ready) {
            return null;
        }
        String materialName = material.name();
        return textureCache.computeIfAbsent(materialName, k -> loadTexture(material));
    }

    /**
     * Lookup order is override path, then item/<lowercased name>.png, then block/<lowercased
     * name>.png. A material with no override, such as STONE, is tried as item/stone.png and then
     * block/stone.png.
     */
    private BufferedImage loadTexture(Material material) {
        String materialName = material.name();

        // Check for hardcoded override first
        String overridePath = TEXTURE_OVERRIDES.get(materialName);
        if (overridePath != null) {
            File overrideFile = new File(texturesDir, overridePath + ".png");
            BufferedImage img = readImage(overrideFile);
            if (img != null) return img;
        }

        String lowerName = materialName.toLowerCase();

        // Try item/ directory (uses lowercase Material name)
        File itemFile = new File(itemTexturesDir, lowerName + ".png");
        BufferedImage img = readImage(itemFile);
        if (img != null) return img;

        // Try block/ directory (uses lowercase Material name)
        File blockFile = new File(blockTexturesDir, lowerName + ".png");
        img = readImage(blockFile);
        if (img != null) return img;

        return null;
    }

    private BufferedImage readImage(File file) {
        // ImageIO.read also returns null for a file it cannot decode, which callers treat the same
        // as a missing file.
        if (!file.exists()) return null;
        try {
            return ImageIO.read(file);
        } catch (IOException e) {
            return null;
        }
    }

    private boolean isTextureCacheValid(String version) {
        // Checks only that the marker and item folder exist and that the marker matches; the block
        // folder and the file count are not checked.
        if (!versionFile.exists() || !itemTexturesDir.exists()) {
            return false;
        }
        try {
            // trim tolerates surrounding whitespace in the marker, which is written without any.
            String cachedVersion = new String(Files.readAllBytes(versionFile.toPath()), StandardCharsets.UTF_8).trim();
            return cachedVersion.equals(version);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Manifest, then version metadata, then client archive, then extraction, then marker. It
     * throws IOException on any non-200 response and RuntimeException for an unknown version. A
     * missing JSON key makes get return null and the chained call throw; initialize catches all of
     * these.
     */
    private void downloadAndExtract(String version) throws IOException {
        // Step 1: Get version manifest
        plugin.logConsole("Fetching Mojang version manifest...");
        String manifestJson = httpGet(VERSION_MANIFEST_URL);

        ObjectMapper mapper = new ObjectMapper();
        JsonNode manifest = mapper.readTree(manifestJson);

        // Step 2: Find our version's metadata URL
        String versionUrl = null;
        // Exact string match on id, so "1.21.1" never matches "1.21.10".
        for (JsonNode v : manifest.get("versions")) {
            if (v.get("id").asText().equals(version)) {
                versionUrl = v.get("url").asText();
                break;
            }
        }

        if (versionUrl == null) {
            throw new RuntimeException("Minecraft version " + version + " not found in Mojang manifest");
        }

        // Step 3: Get version metadata (contains client JAR download URL)
        plugin.logConsole("Fetching version metadata for " + version + "...");
        String versionMetaJson = httpGet(versionUrl);
        JsonNode versionMeta = mapper.readTree(versionMetaJson);

        String clientJarUrl = versionMeta.get("downloads").get("client").get("url").asText();

        // Step 4: Download client JAR
        plugin.logConsole("Downloading Minecraft client JAR...");
        // Created in the system temp directory and deleted in the finally block whether extraction
        // succeeds or fails.
        File tempJar = File.createTempFile("mc-client-", ".jar");
        try {
            downloadFile(clientJarUrl, tempJar);

            // Step 5: Extract item and block textures
            plugin.logConsole("Extracting item and block textures...");
            itemTexturesDir.mkdirs();
            blockTexturesDir.mkdirs();

            int extractedCount = 0;
            try (ZipInputStream zis = new ZipInputStream(new FileInputStream(tempJar))) {
                ZipEntry entry;
                while ((entry = zis.getNextEntry()) != null) {
                    String entryName = entry.getName();
                    if (entry.isDirectory()) {
                        continue;
                    }

                    File outputFile = null;

                    // For example, "assets/minecraft/textures/item/diamond.png" becomes
                    // item/diamond.png under itemTexturesDir. Sidecar files such as .png.mcmeta
                    // fail the suffix test and are skipped.
                    if (entryName.startsWith(ITEM_PREFIX) && entryName.endsWith(".png")) {
                        String fileName = entryName.substring(ITEM_PREFIX.length());
                        outputFile = new File(itemTexturesDir, fileName);
                    } else if (entryName.startsWith(BLOCK_PREFIX) && entryName.endsWith(".png")) {
                        String fileName = entryName.substring(BLOCK_PREFIX.length());
                        outputFile = new File(blockTexturesDir, fileName);
                    }

                    if (outputFile != null) {
                        // Needed for entries in nested folders below the prefix; the top-level
                        // folders were created above.
                        outputFile.getParentFile().mkdirs();
                        try (FileOutputStream fos = new FileOutputStream(outputFile)) {
                            byte[] buffer = new byte[BUFFER_SIZE];
                            int len;
                            // ZipInputStream reports end of stream at the end of the current
                            // entry, so this copies exactly one entry.
                            while ((len = zis.read(buffer)) > 0) {
                                fos.write(buffer, 0, len);
                            }
                        }
                        extractedCount++;
                    }
                    zis.closeEntry();
                }
            }

            // Write version marker
            Files.write(versionFile.toPath(), version.getBytes(StandardCharsets.UTF_8));

            plugin.logConsole("Extracted " + extractedCount + " textures for Minecraft " + version);
        } finally {
            tempJar.delete();
        }
    }

    /**
     * Takes the text before the first '-' and accepts only two or three dot-separated numbers.
     * "1.21.11-R0.1-SNAPSHOT" gives "1.21.11"; a value like "24w10a" gives null and the download
     * is skipped.
     */
    private String detectMinecraftVersion() {
        try {
            String bukkitVersion = Bukkit.getBukkitVersion();
            if (bukkitVersion == null || bukkitVersion.isEmpty()) {
                return null;
            }
            // Format: "1.21.11-R0.1-SNAPSHOT" -> "1.21.11"
            String version = bukkitVersion.split("-")[0];
            if (version.matches("\\d+\\.\\d+(\\.\\d+)?")) {
                return version;
            }
            return null;
        } catch (Exception e) {
            plugin.logConsole("Error detecting MC version: " + e.getMessage());
            return null;
        }
    }

    /**
     * Reads the whole body into memory as UTF-8; it is used only for the two JSON documents. Any
     * status other than 200, including a redirect that is not followed, raises IOException, and
     * the connection is released in finally.
     */
    private String httpGet(String urlStr) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
        conn.setRequestMethod("GET");
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setRequestProperty("User-Agent", "DiscordSynthesis");

        try {
            int responseCode = conn.getResponseCode();
            if (responseCode != 200) {
                throw new IOException("HTTP " + responseCode + " from " + urlStr);
            }

            try (InputStream is = conn.getInputStream();
                 ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                byte[] buffer = new byte[BUFFER_SIZE];
                int len;
                while ((len = is.read(buffer)) > 0) {
                    baos.write(buffer, 0, len);
                }
                return baos.toString(StandardCharsets.UTF_8.name());
            }
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Streams the body straight to the file instead of memory, with the same status handling and
     * timeouts as httpGet.
     */
    private void downloadFile(String urlStr, File output) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
        conn.setRequestMethod("GET");
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setRequestProperty("User-Agent", "DiscordSynthesis");

        try {
            int responseCode = conn.getResponseCode();
            if (responseCode != 200) {
                throw new IOException("HTTP " + responseCode + " downloading " + urlStr);
            }

            try (InputStream is = conn.getInputStream();
                 FileOutputStream fos = new FileOutputStream(output)) {
                byte[] buffer = new byte[BUFFER_SIZE];
                int len;
                long totalBytes = 0;
                long lastLoggedBytes = 0;
                // -1 when the server sends no length, which turns progress logging off.
                long contentLength = conn.getContentLengthLong();

                while ((len = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                    totalBytes += len;

                    // Log progress every 5 MB
                    if (contentLength > 0 && totalBytes - lastLoggedBytes > 5_000_000) {
                        int percent = (int) (totalBytes * 100 / contentLength);
                        plugin.logConsole("Download progress: " + percent + "%");
                        lastLoggedBytes = totalBytes;
                    }
                }
            }
        } finally {
            conn.disconnect();
        }
    }
}
