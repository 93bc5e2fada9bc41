/*
 * Builds and opens chest-style inventory screens that let staff page through reports, filter them,
 * and act on a single report. Each list view loads reports from the core database, filters them,
 * computes a page count and clamps the requested page. It then hands the list to one shared
 * pagination helper, which fills up to 45 slots, adds arrow buttons and any view-specific buttons,
 * and opens the inventory. Clicking a report item opens the detail view, whose buttons claim,
 * unclaim, resolve, reject, teleport or delete depending on the report status and who claimed it.
 * All visible text comes from the messages config, with %placeholder% substitution and literal
 * backslash-n sequences turned into line breaks.
 */
package me.nordavio.discordsynthesis.core.reporting;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

import me.nordavio.discordsynthesis.core.IDSPlayer;
import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.PluginType;
import me.nordavio.discordsynthesis.core.Report;
import me.nordavio.discordsynthesis.core.Report.ReportStatus;
import me.nordavio.discordsynthesis.core.inventory.DSInventory;
import me.nordavio.discordsynthesis.core.inventory.DSItem;
import me.nordavio.discordsynthesis.core.util.ConfigUtil;
import me.nordavio.discordsynthesis.core.util.MessageBuilder;
import me.nordavio.discordsynthesis.core.util.PermissionGuard;

/**
 * Platform-agnostic GUI for browsing and managing reports.
 * Uses DSInventory for cross-platform compatibility.
 */
public class ReportGUI {

    /**
     * Report items fill slots 0 to 44, so one page holds 45 reports and the bottom row of the
     * 54-slot list stays free for navigation and category buttons.
     */
    private static final int REPORTS_PER_PAGE = 45;
    /**
     * Six rows of nine slots; the last row spans slots 45 to 53.
     */
    private static final int LIST_INVENTORY_SIZE = 54;
    /**
     * Four rows of nine slots for the detail view; the back button sits at 31 and the delete
     * button at the last slot, 35.
     */
    private static final int DETAIL_INVENTORY_SIZE = 36;
    /**
     * First slot of the bottom row, directly after the last report slot, 44.
     */
    private static final int PREV_BUTTON_SLOT = 45;
    /**
     * Last slot of the 54-slot list inventory.
     */
    private static final int NEXT_BUTTON_SLOT = 53;

    /**
     * Source of inventories, items, colour translation and online checks, and the route to the
     * core's database, messages config and proxy messaging.
     */
    private final IDiscordSynthesis plugin;
    /**
     * Read for the proxy-mode flag and the report teleport setting; built once in the constructor
     * from the same plugin.
     */
    private final ConfigUtil config;

    public ReportGUI(IDiscordSynthesis plugin) {
        this.plugin = plugin;
        this.config = new ConfigUtil(plugin);
    }

    /**
     * Calculates the total number of pages.
     */
    private int getTotalPages(int totalItems) {
        // Rounds up and never returns less than one, so an empty list still has a page: 0 gives 1,
        // 45 gives 1, 46 gives 2, 91 gives 3.
        return Math.max(1, (int) Math.ceil((double) totalItems / REPORTS_PER_PAGE));
    }

    /**
     * Caps the page at the last page.
     */
    private int clampPage(int page, int totalPages) {
        // Only the upper bound is applied: a request for page 5 when there are 3 pages becomes 3.
        return Math.min(page, totalPages);
    }

    /**
     * Generic helper to build and open a paginated inventory.
     */
    private void openPaginatedGUI(IDSPlayer player, List<Report> reports, String titleStr,
                                   int page, int totalPages, PageNavigator navigator, Consumer<DSInventory> extraActions) {
        // The title arrives with placeholders already filled in and is colour-translated here, so
        // each list view passes raw config text.
        DSInventory inventory = plugin.createInventory(player,
            LIST_INVENTORY_SIZE, plugin.colorCode(titleStr));

        // Page numbers are 1-based, so page 2 starts at index 45.
        int startIndex = (page - 1) * REPORTS_PER_PAGE;
        // The last page may hold fewer than 45 reports; with 50 reports, page 2 covers indexes 45
        // to 49.
        int endIndex = Math.min(startIndex + REPORTS_PER_PAGE, reports.size());

        // Slots restart at 0 on each page, so indexes 45 to 49 land in slots 0 to 4.
        int slot = 0;
        for (int i = startIndex; i < endIndex; i++) {
            inventory.setItem(slot++, createReportItem(reports.get(i)));
        }

        // Add pagination buttons
        if (page > 1) {
            // Added only past page 1. A click calls the navigator with the captured page minus
            // one, which rebuilds the whole view from fresh database data.
            DSItem prevButton = plugin.createItem("ARROW", plugin.getCore().getMessagesConfig().getPreviousPageButtonText());
            prevButton.setOnClick(event -> navigator.navigate(player, page - 1));
            inventory.setItem(PREV_BUTTON_SLOT, prevButton);
        }

        // Compared against the same totalPages the caller used for clamping, so the last page
        // shows no next arrow and a single-page list shows neither arrow.
        if (page < totalPages) {
            DSItem nextButton = plugin.createItem("ARROW", plugin.getCore().getMessagesConfig().getNextPageButtonText());
            nextButton.setOnClick(event -> navigator.navigate(player, page + 1));
            inventory.setItem(NEXT_BUTTON_SLOT, nextButton);
        }

        // View-specific buttons go in after the arrows; the slots callers use (48 to 51) do not
        // collide with the arrow slots 45 and 53.
        if (extraActions != null) extraActions.accept(inventory);

        // Opening comes last so the player sees the fully populated inventory.
        inventory.open();
    }

    /**
     * Opens the main reports GUI showing open and claimed reports.
     */
    public void openReportsGUI(IDSPlayer player, int page) {
        // The main view keeps only reports still needing attention, filtered in memory from the
        // full list.
        List<Report> reports = plugin.getCore().getDatabase().getReports();

        List<Report> openReports = new ArrayList<>();
        for (Report report : reports) {
            if (report.getStatus() == ReportStatus.OPEN ||
                    report.getStatus() == ReportStatus.CLAIMED) {
                openReports.add(report);
            }
        }

        // With no open or claimed reports the player gets a chat message and no inventory opens.
        // Views that fall back here when empty can therefore send two messages in a row.
        if (openReports.isEmpty()) {
            MessageBuilder.create(plugin)
                .text(plugin.getCore().getMessagesConfig().getNoReports())
                .sendTo(player);
            return;
        }

        // The page is clamped before the title is built, so %page% shows the page actually
        // displayed.
        int totalPages = getTotalPages(openReports.size());
        page = clampPage(page, totalPages);

        // The method reference fits PageNavigator's (player, page) shape, so the arrows reopen
        // this same view.
        openPaginatedGUI(player, openReports,
            plugin.getCore().getMessagesConfig().getReportsGuiTitle()
                .replace("%page%", String.valueOf(page))
                .replace("%total%", String.valueOf(totalPages)),
            page, totalPages, this::openReportsGUI, inventory -> {
                // Add category buttons
                DSItem allReportsButton = plugin.createItem("BOOK", plugin.getCore().getMessagesConfig().getAllReportsButtonText());
                // Category buttons always start their target view at page 1.
                allReportsButton.setOnClick(event -> openAllReports(player, 1));
                // Slots 48 to 51 sit between the two arrow slots on the bottom row.
                inventory.setItem(48, allReportsButton);

                DSItem openReportsButton = plugin.createItem("RED_WOOL", plugin.getCore().getMessagesConfig().getOpenReportsButtonText());
                openReportsButton.setOnClick(event -> openReportsByStatus(player, ReportStatus.OPEN, 1));
                inventory.setItem(49, openReportsButton);

                DSItem claimedReportsButton = plugin.createItem("YELLOW_WOOL", plugin.getCore().getMessagesConfig().getClaimedReportsButtonText());
                // Leads to the reports claimed by this viewer, not to all claimed reports.
                claimedReportsButton.setOnClick(event -> openClaimedByMeReports(player, 1));
                inventory.setItem(50, claimedReportsButton);

                DSItem resolvedReportsButton = plugin.createItem("GREEN_WOOL", plugin.getCore().getMessagesConfig().getResolvedReportsButtonText());
                resolvedReportsButton.setOnClick(event -> openReportsByStatus(player, ReportStatus.RESOLVED, 1));
                inventory.setItem(51, resolvedReportsButton);
            });
    }

    /**
     * Opens GUI showing all reports.
     */
    public void openAllReports(IDSPlayer player, int page) {
        // Unlike the main view, every status is included and no filtering is done.
        List<Report> reports = plugin.getCore().getDatabase().getReports();

        if (reports.isEmpty()) {
            MessageBuilder.create(plugin)
                .text(plugin.getCore().getMessagesConfig().getNoReports())
                .sendTo(player);
            return;
        }

        int totalPages = getTotalPages(reports.size());
        page = clampPage(page, totalPages);

        // The suffix is appended after placeholder replacement, so it always ends the title.
        openPaginatedGUI(player, reports,
            plugin.getCore().getMessagesConfig().getReportsGuiTitle()
                .replace("%page%", String.valueOf(page))
                .replace("%total%", String.valueOf(totalPages)) + " (All)",
            page, totalPages, this::openAllReports, inventory -> {
                DSItem backButton = plugin.createItem("BARRIER", plugin.getCore().getMessagesConfig().getBackToReportsButtonText());
                backButton.setOnClick(event -> openReportsGUI(player, 1));
                // The back button takes slot 49, the slot the main view uses for its open-reports
                // button.
                inventory.setItem(49, backButton);
            });
    }

    /**
     * Opens GUI showing reports filtered by status.
     */
    public void openReportsByStatus(IDSPlayer player, ReportStatus status, int page) {
        // Filtering by status is left to the database here, while the main and claimed views
        // filter in memory.
        List<Report> reports = plugin.getCore().getDatabase().getReportsByStatus(status);

        // The status name is lowercased for this message, while the title below uses it as
        // configured.
        if (reports.isEmpty()) {
            String message = plugin.getCore().getMessagesConfig().getNoReportsWithStatus()
                .replace("%status%", getTranslatableStatusText(status).toLowerCase());
            MessageBuilder.create(plugin).text(message).sendTo(player);
            // After the empty-status message the player is sent back to the main view instead of
            // being left with no inventory.
            openReportsGUI(player, 1);
            return;
        }

        int totalPages = getTotalPages(reports.size());
        page = clampPage(page, totalPages);

        // A lambda captures status, so the arrows keep the filter and change only the page.
        openPaginatedGUI(player, reports,
            plugin.getCore().getMessagesConfig().getReportsByStatusGuiTitle()
                .replace("%status%", getTranslatableStatusText(status))
                .replace("%page%", String.valueOf(page))
                .replace("%total%", String.valueOf(totalPages)),
            page, totalPages,
            (p, pg) -> openReportsByStatus(p, status, pg),
            inventory -> {
                DSItem backButton = plugin.createItem("BARRIER", plugin.getCore().getMessagesConfig().getBackToReportsButtonText());
                backButton.setOnClick(event -> openReportsGUI(player, 1));
                inventory.setItem(49, backButton);
            });
    }

    /**
     * Opens a GUI showing reports claimed by the specified player.
     */
    public void openClaimedByMeReports(IDSPlayer player, int page) {
        // Scans every report to find the ones this viewer has claimed.
        List<Report> allReports = plugin.getCore().getDatabase().getReports();
        List<Report> claimedReports = new ArrayList<>();

        for (Report report : allReports) {
            // The null check guards the comparison, which ignores case, so a claimant name stored
            // in a different case still matches the viewer.
            if (report.getStatus() == ReportStatus.CLAIMED &&
                    report.getClaimedBy() != null &&
                    report.getClaimedBy().equalsIgnoreCase(player.getName())) {
                claimedReports.add(report);
            }
        }

        if (claimedReports.isEmpty()) {
            MessageBuilder.create(plugin)
                .text(plugin.getCore().getMessagesConfig().getNoClaimedReports())
                .sendTo(player);
            // Falls back to the main view after the message, as the status view does.
            openReportsGUI(player, 1);
            return;
        }

        int totalPages = getTotalPages(claimedReports.size());
        page = clampPage(page, totalPages);

        openPaginatedGUI(player, claimedReports,
            plugin.getCore().getMessagesConfig().getClaimedReportsGuiTitle()
                .replace("%page%", String.valueOf(page))
                .replace("%total%", String.valueOf(totalPages)),
            page, totalPages, this::openClaimedByMeReports, inventory -> {
                DSItem backButton = plugin.createItem("BARRIER", plugin.getCore().getMessagesConfig().getBackToReportsButtonText());
                backButton.setOnClick(event -> openReportsGUI(player, 1));
                inventory.setItem(49, backButton);
            });
    }

    /**
     * Opens a detailed GUI for a specific report.
     */
    public void openReportDetailsGUI(IDSPlayer player, long reportId) {
        // Loads the report from the database on each call; claim and unclaim rely on this by
        // reopening this method to show the updated state.
        Report report = plugin.getCore().getDatabase().getReport(reportId);
        // An unknown id produces a not-found message carrying the id, followed by a return to the
        // main list.
        if (report == null) {
            String message = plugin.getCore().getMessagesConfig().getReportNotFound()
                .replace("%id%", String.valueOf(reportId));
            MessageBuilder.create(plugin).text(message).sendTo(player);
            openReportsGUI(player, 1);
            return;
        }

        // Titles and item names go through processNewlines, while lore text goes through
        // addLoreLines, which also splits it into separate lines.
        String processedTitle = processNewlines(plugin.getCore().getMessagesConfig().getReportDetailsGuiTitle()
            .replace("%id%", String.valueOf(report.getID())));

        DSInventory inventory = plugin.createInventory(player,
            DETAIL_INVENTORY_SIZE, plugin.colorCode(processedTitle));

        // Report info item
        String processedInfoName = processNewlines(
            plugin.getCore().getMessagesConfig().getReportInfoItemName()
                .replace("%id%", String.valueOf(report.getID())));
        // Slot 4 is the centre of the top row.
        DSItem infoItem = plugin.createItem("PAPER", processedInfoName);
        List<String> infoLore = new ArrayList<>();
        addLoreLines(infoLore, plugin.getCore().getMessagesConfig().getReportItemLoreReporter()
            .replace("%reporter%", report.getReporter()));
        addLoreLines(infoLore, plugin.getCore().getMessagesConfig().getReportItemLoreReported()
            .replace("%reported%", report.getReported()));
        addLoreLines(infoLore, plugin.getCore().getMessagesConfig().getReportItemLoreServer()
            .replace("%server%", report.getServer()));
        addLoreLines(infoLore, plugin.getCore().getMessagesConfig().getReportItemLoreReason()
            .replace("%reason%", report.getReason()));

        // A zero or negative timestamp counts as unset and the created-time line is skipped.
        if (report.getCreatedAt() > 0) {
            // A new formatter is built on each call and uses the JVM default locale and time zone:
            // abbreviated month, two-digit day, four-digit year and 24-hour time.
            String formattedTime = new java.text.SimpleDateFormat("MMM dd, yyyy HH:mm:ss")
                .format(new java.util.Date(report.getCreatedAt()));
            addLoreLines(infoLore, plugin.getCore().getMessagesConfig().getReportItemLoreCreatedTime()
                .replace("%time%", formattedTime));
        }
        infoItem.setLore(infoLore);
        inventory.setItem(4, infoItem);

        // Status item
        DSItem statusItem;
        // Open reports leave this list empty, so their status item shows only its name.
        List<String> statusLore = new ArrayList<>();

        // Resolved and rejected reports both take their text from getResolution, shown under
        // different labels.
        switch (report.getStatus()) {
            case OPEN:
                statusItem = plugin.createItem("RED_WOOL",
                    processNewlines(plugin.getCore().getMessagesConfig().getReportStatusItemNameOpen()));
                break;
            case CLAIMED:
                statusItem = plugin.createItem("YELLOW_WOOL",
                    processNewlines(plugin.getCore().getMessagesConfig().getReportStatusItemNameClaimed()));
                addLoreLines(statusLore, plugin.getCore().getMessagesConfig().getReportStatusItemLoreHandledBy()
                    .replace("%staff%", report.getClaimedBy()));
                break;
            case RESOLVED:
                statusItem = plugin.createItem("GREEN_WOOL",
                    processNewlines(plugin.getCore().getMessagesConfig().getReportStatusItemNameResolved()));
                addLoreLines(statusLore, plugin.getCore().getMessagesConfig().getReportStatusItemLoreHandledBy()
                    .replace("%staff%", report.getClaimedBy()));
                addLoreLines(statusLore, plugin.getCore().getMessagesConfig().getReportStatusItemLoreResolution()
                    .replace("%resolution%", report.getResolution()));
                break;
            case REJECTED:
                statusItem = plugin.createItem("GRAY_WOOL",
                    processNewlines(plugin.getCore().getMessagesConfig().getReportStatusItemNameRejected()));
                addLoreLines(statusLore, plugin.getCore().getMessagesConfig().getReportStatusItemLoreHandledBy()
                    .replace("%staff%", report.getClaimedBy()));
                addLoreLines(statusLore, plugin.getCore().getMessagesConfig().getReportStatusItemLoreRejection()
                    .replace("%reason%", report.getResolution()));
                break;
            // The default branch keeps statusItem definitely assigned for the compiler and reuses
            // the open look.
            default:
                statusItem = plugin.createItem("RED_WOOL",
                    processNewlines(plugin.getCore().getMessagesConfig().getReportStatusItemNameOpen()));
        }
        // Slot 13 sits directly below the info item in slot 4.
        statusItem.setLore(statusLore);
        inventory.setItem(13, statusItem);

        // Action buttons depend on the report status and who claimed it
        if (report.getStatus() == ReportStatus.OPEN) {
            // Claiming is offered only while the report is open.
            DSItem claimButton = plugin.createItem("GOLD_INGOT", plugin.getCore().getMessagesConfig().getClaimReportButtonText());
            claimButton.setOnClick(event -> {
                // The local path runs unless the server is Spigot in proxy mode with proxy
                // messaging available. A Spigot server in proxy mode but without messaging still
                // claims locally.
                if (!(plugin.getCore().getPluginType() == PluginType.SPIGOT && config.config().isProxyMode())
                    || plugin.getCore().getProxyMessaging() == null) {
                    // The detail view is reopened so it reloads the report and shows the
                    // claimed-state buttons.
                    ReportingCore.claimReport(plugin, report.getID(), player.getName(), true);
                    openReportDetailsGUI(player, report.getID());
                } else {
                    // Proxy mode - send to the proxy
                    inventory.close();
                    // Proxy arguments are ordered player name, report id, action; the unclaim
                    // button uses the same order with "unclaim".
                    List<String> args = new ArrayList<>();
                    args.add(player.getName());
                    args.add(String.valueOf(report.getID()));
                    args.add("claim");
                    plugin.getCore().getProxyMessaging().sendMessage("report_gui_action", args);
                    String msg = plugin.getCore().getMessagesConfig().getClaimingReportProxy()
                        .replace("%id%", String.valueOf(report.getID()));
                    // An empty configured message suppresses the chat notice.
                    if (!msg.isEmpty()) {
                        MessageBuilder.create(plugin).text(plugin.colorCode(msg)).sendTo(player);
                    }
                }
            });
            inventory.setItem(20, claimButton);

            // Teleport to server (if enabled)
            // Spigot can only "teleport" in proxy mode (connects to different server via proxy)
            if (config.reports().getReportingSettings().enableTeleportToReport()) {
                // Teleport here requires a non-Spigot platform, or Spigot in proxy mode with proxy
                // messaging. The same condition decides whether list items show the server line.
                boolean canTeleport = plugin.getCore().getPluginType() != PluginType.SPIGOT
                        || (plugin.getCore().getPluginType() == PluginType.SPIGOT && config.config().isProxyMode()
                        && plugin.getCore().getProxyMessaging() != null);
                if (canTeleport) {
                    DSItem teleportButton = plugin.createItem("ENDER_PEARL", plugin.getCore().getMessagesConfig().getTeleportButtonText());
                    teleportButton.setOnClick(event -> {
                        inventory.close();
                        ReportingCore.teleportToReportServer(plugin, player, report.getID());
                    });
                    inventory.setItem(22, teleportButton);
                }
            }

            // Open reports show player info in slot 24, the slot the claimant's view uses for the
            // reject button.
            inventory.setItem(24, createPlayerInfoItem(report));

        } else if (report.getStatus() == ReportStatus.CLAIMED
                && report.getClaimedBy() != null && report.getClaimedBy().equalsIgnoreCase(player.getName())) {
            // Resolve, unclaim and reject appear only to the viewer whose name matches the
            // claimant, ignoring case; anyone else falls through to the read-only branch.
            DSItem resolveButton = plugin.createItem("EMERALD", plugin.getCore().getMessagesConfig().getResolveReportButtonText());
            resolveButton.setOnClick(event -> {
                inventory.close();
                // The inventory closes first. The clicking player is then registered for a RESOLVE
                // input tied to this report id and prompted in chat.
                ReportInputHandler.registerPendingInput(event.getPlayer(), report.getID(), ReportInputHandler.InputType.RESOLVE);
                String msg = plugin.getCore().getMessagesConfig().getEnterReportResolution();
                MessageBuilder.create(plugin).text(plugin.colorCode(msg)).sendTo(event.getPlayer());
            });
            inventory.setItem(21, resolveButton);

            // Teleport to server (if enabled)
            if (config.reports().getReportingSettings().enableTeleportToReport()) {
                DSItem teleportButton = plugin.createItem("ENDER_PEARL", plugin.getCore().getMessagesConfig().getTeleportButtonText());
                teleportButton.setOnClick(event -> {
                    inventory.close();
                    ReportingCore.teleportToReportServer(plugin, player, report.getID());
                });
                inventory.setItem(22, teleportButton);
            }

            // Unlike claim, this button closes the inventory before taking either path.
            DSItem unclaimButton = plugin.createItem("IRON_INGOT", plugin.getCore().getMessagesConfig().getUnclaimReportButtonText());
            unclaimButton.setOnClick(event -> {
                inventory.close();
                // Same routing condition as the claim button: the proxy gets the action only on
                // Spigot in proxy mode with messaging present.
                if (!(plugin.getCore().getPluginType() == PluginType.SPIGOT && config.config().isProxyMode())
                    || plugin.getCore().getProxyMessaging() == null) {
                    ReportingCore.unclaimReport(plugin, report.getID(), player.getName());
                    // Reloading the detail view shows the report back in the open state with the
                    // claim button.
                    openReportDetailsGUI(player, report.getID());
                } else {
                    // Proxy mode - send to the proxy
                    List<String> args = new ArrayList<>();
                    args.add(player.getName());
                    args.add(String.valueOf(report.getID()));
                    args.add("unclaim");
                    plugin.getCore().getProxyMessaging().sendMessage("report_gui_action", args);
                    String msg = plugin.getCore().getMessagesConfig().getUnclaimingReportProxy()
                        .replace("%id%", String.valueOf(report.getID()));
                    if (!msg.isEmpty()) {
                        MessageBuilder.create(plugin).text(plugin.colorCode(msg)).sendTo(player);
                    }
                }
            });
            inventory.setItem(23, unclaimButton);

            DSItem rejectButton = plugin.createItem("BARRIER", plugin.getCore().getMessagesConfig().getRejectReportButtonText());
            rejectButton.setOnClick(event -> {
                inventory.close();
                // Same flow as resolve, registering a REJECT input instead.
                ReportInputHandler.registerPendingInput(event.getPlayer(), report.getID(), ReportInputHandler.InputType.REJECT);
                String msg = plugin.getCore().getMessagesConfig().getEnterReportRejection();
                MessageBuilder.create(plugin).text(plugin.colorCode(msg)).sendTo(event.getPlayer());
            });
            inventory.setItem(24, rejectButton);

        } else {
            // Resolved, rejected, or claimed by someone else - only show teleport (if enabled) and player info
            if (config.reports().getReportingSettings().enableTeleportToReport()) {
                DSItem teleportButton = plugin.createItem("ENDER_PEARL", plugin.getCore().getMessagesConfig().getTeleportButtonText());
                teleportButton.setOnClick(event -> {
                    inventory.close();
                    ReportingCore.teleportToReportServer(plugin, player, report.getID());
                });
                inventory.setItem(22, teleportButton);
            }
            // Read-only views still show player info in slot 24.
            inventory.setItem(24, createPlayerInfoItem(report));
        }

        // Back button
        DSItem backButton = plugin.createItem("ARROW", plugin.getCore().getMessagesConfig().getBackButtonText());
        // Back always returns to page 1 of the main view, whichever list the player came from.
        backButton.setOnClick(event -> openReportsGUI(player, 1));
        inventory.setItem(31, backButton);

        // Delete button (if player has permission)
        if (PermissionGuard.hasPermission(plugin, player, "discordsynthesis.reports.delete")) {
            // Appears only when the permission check passes, in the last slot of the detail
            // inventory.
            DSItem deleteButton = plugin.createItem("REDSTONE_BLOCK",
                plugin.getCore().getMessagesConfig().getDeleteButtonText());
            deleteButton.setOnClick(event -> {
                inventory.close();
                // The player's name is passed along with the id. On success or failure the player
                // lands on the main view, and a failure first shows a fixed message naming the
                // report.
                boolean success = ReportingCore.deleteReport(plugin, report.getID(), player.getName());
                if (success) {
                    openReportsGUI(player, 1);
                } else {
                    MessageBuilder.create(plugin)
                        .text(plugin.colorCode("&cFailed to delete report #" + report.getID()))
                        .sendTo(player);
                    openReportsGUI(player, 1);
                }
            });
            inventory.setItem(35, deleteButton);
        }

        inventory.open();
    }

    /**
     * Extracts translatable status text from config.
     */
    private String getTranslatableStatusText(ReportStatus status) {
        // A switch expression over the enum with no default, so it compiles only if each status
        // has a case.
        return switch (status) {
            case OPEN -> plugin.getCore().getMessagesConfig().getGuiStatusOpen();
            case CLAIMED -> plugin.getCore().getMessagesConfig().getGuiStatusClaimed();
            case RESOLVED -> plugin.getCore().getMessagesConfig().getGuiStatusResolved();
            case REJECTED -> plugin.getCore().getMessagesConfig().getGuiStatusRejected();
        };
    }

    /**
     * Creates an item representing a report.
     */
    private DSItem createReportItem(Report report) {
        DSItem item;
        String statusLine;

        // The colour and name format follow the status; the claimed, resolved and rejected status
        // lines insert the claimant as %staff%.
        switch (report.getStatus()) {
            case OPEN:
                String openItemName = processNewlines(
                    plugin.getCore().getMessagesConfig().getOpenReportItemFormat()
                        .replace("%id%", String.valueOf(report.getID()))
                        .replace("%reported%", report.getReported()));
                item = plugin.createItem("RED_WOOL", openItemName);
                statusLine = processNewlines(
                    plugin.getCore().getMessagesConfig().getReportItemLoreStatusOpen());
                break;
            case CLAIMED:
                String claimedItemName = processNewlines(
                    plugin.getCore().getMessagesConfig().getClaimedReportItemFormat()
                        .replace("%id%", String.valueOf(report.getID()))
                        .replace("%reported%", report.getReported()));
                item = plugin.createItem("YELLOW_WOOL", claimedItemName);
                statusLine = processNewlines(
                    plugin.getCore().getMessagesConfig().getReportItemLoreStatusClaimed()
                        .replace("%staff%", report.getClaimedBy()));
                break;
            case RESOLVED:
                String resolvedItemName = processNewlines(
                    plugin.getCore().getMessagesConfig().getResolvedReportItemFormat()
                        .replace("%id%", String.valueOf(report.getID()))
                        .replace("%reported%", report.getReported()));
                item = plugin.createItem("GREEN_WOOL", resolvedItemName);
                statusLine = processNewlines(
                    plugin.getCore().getMessagesConfig().getReportItemLoreStatusResolved()
                        .replace("%staff%", report.getClaimedBy()));
                break;
            case REJECTED:
                String rejectedItemName = processNewlines(
                    plugin.getCore().getMessagesConfig().getRejectedReportItemFormat()
                        .replace("%id%", String.valueOf(report.getID()))
                        .replace("%reported%", report.getReported()));
                item = plugin.createItem("GRAY_WOOL", rejectedItemName);
                statusLine = processNewlines(
                    plugin.getCore().getMessagesConfig().getReportItemLoreStatusRejected()
                        .replace("%staff%", report.getClaimedBy()));
                break;
            // The default branch only keeps item and statusLine definitely assigned, reusing the
            // open format.
            default:
                String defaultItemName = processNewlines(
                    plugin.getCore().getMessagesConfig().getOpenReportItemFormat()
                        .replace("%id%", String.valueOf(report.getID()))
                        .replace("%reported%", report.getReported()));
                item = plugin.createItem("RED_WOOL", defaultItemName);
                statusLine = processNewlines(
                    plugin.getCore().getMessagesConfig().getReportItemLoreStatusOpen());
        }

        // Build lore
        List<String> lore = new ArrayList<>();
        // Lore order is reporter, optional server, status, shortened reason, then click hint.
        addLoreLines(lore, plugin.getCore().getMessagesConfig().getReportItemLoreReporter()
            .replace("%reporter%", report.getReporter()));

        // Only show server for proxy mode or non-Spigot platforms
        boolean showServer = plugin.getCore().getPluginType() != PluginType.SPIGOT
                || (plugin.getCore().getPluginType() == PluginType.SPIGOT && config.config().isProxyMode()
                && plugin.getCore().getProxyMessaging() != null);
        // The server line uses the same platform and proxy condition as the teleport button for
        // open reports.
        if (showServer) {
            addLoreLines(lore, plugin.getCore().getMessagesConfig().getReportItemLoreServer()
                .replace("%server%", report.getServer()));
        }

        addLoreLines(lore, statusLine);
        String truncatedReason = report.getReason();
        // Reasons over 30 characters keep their first 27 plus "...", so the result is exactly 30.
        // A 40-character reason becomes 27 characters and the ellipsis, while a 30-character one
        // stays whole.
        if (truncatedReason.length() > 30) truncatedReason = truncatedReason.substring(0, 27) + "...";
        addLoreLines(lore, plugin.getCore().getMessagesConfig().getReportItemLoreReason()
            .replace("%reason%", truncatedReason));
        // Config text may be empty, in which case addLoreLines adds nothing.
        addLoreLines(lore, plugin.getCore().getMessagesConfig().getReportItemLoreClickInstruction());

        item.setLore(lore);
        // Each list item captures its report id and opens the detail view for whoever clicked.
        item.setOnClick(event -> openReportDetailsGUI(event.getPlayer(), report.getID()));
        return item;
    }

    /**
     * Creates a player head item with player info.
     */
    private DSItem createPlayerInfoItem(Report report) {
        // Shown for open reports and in read-only detail views, never in the claimant's view,
        // where slot 24 holds the reject button.
        DSItem item = plugin.createItem("PLAYER_HEAD",
            plugin.getCore().getMessagesConfig().getPlayerInfoItemName());

        List<String> lore = new ArrayList<>();
        addLoreLines(lore, plugin.getCore().getMessagesConfig().getPlayerInfoLorePlayer()
            .replace("%player%", report.getReported()));
        addLoreLines(lore, plugin.getCore().getMessagesConfig().getPlayerInfoLoreServer()
            .replace("%server%", report.getServer()));

        // Count all reports against this player, and those from the last week
        List<Report> allReports = plugin.getCore().getDatabase().getReports();
        // Counts every report against the same reported name, and separately those from the last
        // seven days.
        int reportCount = 0;
        int recentCount = 0;
        // 7 days of 86,400,000 ms each is 604,800,000, which fits in an int, so the product does
        // not overflow before it is subtracted from the current time.
        long oneWeekAgo = System.currentTimeMillis() - (7 * 24 * 60 * 60 * 1000);

        for (Report r : allReports) {
            // Names match ignoring case, and the current report counts too, so the total is at
            // least one.
            if (r.getReported().equalsIgnoreCase(report.getReported())) {
                reportCount++;
                // Only reports created strictly after the cutoff count as recent; an unset
                // timestamp of 0 never does.
                if (r.getCreatedAt() > oneWeekAgo) {
                    recentCount++;
                }
            }
        }

        addLoreLines(lore, plugin.getCore().getMessagesConfig().getPlayerInfoLoreReportCount()
            .replace("%count%", String.valueOf(reportCount)));
        addLoreLines(lore, plugin.getCore().getMessagesConfig().getPlayerInfoLoreRecentReports()
            .replace("%recent%", String.valueOf(recentCount)));

        boolean isOnline = false;
        // Any exception from the online check is swallowed and the player is shown as offline.
        try { isOnline = plugin.isOnline(report.getReported()); } catch (Exception e) {}
        // The colour-coded Yes or No is inserted into the lore line as raw text.
        addLoreLines(lore, plugin.getCore().getMessagesConfig().getPlayerInfoLoreOnlineStatus()
            .replace("%online%", isOnline ? "&aYes" : "&cNo"));

        item.setLore(lore);
        return item;
    }

    /**
     * Turns literal backslash-n sequences from config text into real line breaks. It maps null to
     * an empty string so callers can pass config values directly.
     */
    private String processNewlines(String text) {
        if (text == null) return "";
        return text.replace("\\n", "\n");
    }

    /**
     * Null or empty text adds no lore line at all.
     */
    private void addLoreLines(List<String> lore, String text) {
        if (text == null || text.isEmpty()) return;
        String processedText = text.replace("\\n", "\n");
        // Text without a break is added as a single line.
        if (processedText.contains("\n")) {
            // split drops trailing empty strings, so "A\n" yields only "A", while an inner blank
            // line as in "A\n\nB" is kept.
            String[] lines = processedText.split("\n");
            for (String line : lines) {
                // Blank lines are stored as a single space, so "A\n\nB" becomes "A", " ", "B".
                lore.add(line.isEmpty() ? " " : line);
            }
        } else {
            lore.add(processedText);
        }
    }

    /**
     * Lets the shared pagination helper reopen whichever view called it. Views with extra state,
     * such as the status filter, capture it in a lambda.
     */
    @FunctionalInterface
    private interface PageNavigator {
        void navigate(IDSPlayer player, int page);
    }
}
