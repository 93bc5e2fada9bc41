/*
 * Holds one player report: who filed it against whom, on which server and why, plus a changeable
 * workflow state made of status, claimant, resolution or rejection reason, and the linked Discord
 * message id. Three constructors cover a fresh report, a restored report without UUIDs, and a full
 * record; ReportBuilder validates its input and then calls the full one. Identity fields have no
 * setters, so they are fixed at construction, while workflow fields change through setters.
 * Several getters are aliases that return the same field.
 */
package me.nordavio.discordsynthesis.core;

public class Report {
    private long ID;
    private String reporter;
    private String reporterUUID;
    private String reported;
    private String reportedPlayerUUID;
    private String server;
    private String reason;
    /**
     * A report made by the first constructor starts OPEN, with null claimant, resolution,
     * rejection reason and message id.
     */
    private ReportStatus status = ReportStatus.OPEN;
    private String claimedBy = null;
    private String claimedByUUID = null;
    private String resolution = null;
    private String rejectionReason = null;
    private String discordMessageId = null;
    /**
     * Epoch milliseconds: taken from System.currentTimeMillis in the first constructor, or stored
     * exactly as passed in the others.
     */
    private long createdAt;

    /**
     * The class does not limit transitions between these states; setStatus accepts any value from
     * any state.
     */
    public enum ReportStatus {
        OPEN, CLAIMED, RESOLVED, REJECTED
    }

    /**
     * For a fresh report, both UUIDs become empty strings and createdAt is taken now.
     */
    public Report(long id, String reporter, String reported, String server, String reason) {
        this.ID = id;
        this.reporter = reporter;
        this.reporterUUID = "";
        this.reported = reported;
        this.reportedPlayerUUID = "";
        this.server = server;
        this.reason = reason;
        this.createdAt = System.currentTimeMillis();
    }

    /**
     * Restores a report that lacks UUIDs: reporterUUID, reportedPlayerUUID, claimedByUUID and
     * rejectionReason are set to empty strings, not null, even when claimedBy is given.
     */
    public Report(long id, String reporter, String reported, String server, String reason, ReportStatus status, 
                  String claimedBy, String resolution, String discordMessageId, long createdAt) {
        this.ID = id;
        this.reporter = reporter;
        this.reporterUUID = "";
        this.reported = reported;
        this.reportedPlayerUUID = "";
        this.server = server;
        this.reason = reason;
        this.status = status;
        this.claimedBy = claimedBy;
        this.claimedByUUID = "";
        this.resolution = resolution;
        this.rejectionReason = "";
        this.discordMessageId = discordMessageId;
        this.createdAt = createdAt;
    }
    
    /**
     * Parameter order differs from the other constructors, with reason before server and createdAt
     * before claimedBy. Because the swapped pairs share a type, a positional mix-up still
     * compiles.
     */
    public Report(long id, String reporter, String reporterUUID, String reported, String reportedPlayerUUID,
                  String reason, String server, ReportStatus status, long createdAt, String claimedBy, 
                  String claimedByUUID, String resolution, String rejectionReason, String discordMessageId) {
        this.ID = id;
        this.reporter = reporter;
        this.reporterUUID = reporterUUID;
        this.reported = reported;
        this.reportedPlayerUUID = reportedPlayerUUID;
        this.server = server;
        this.reason = reason;
        this.status = status;
        this.claimedBy = claimedBy;
        this.claimedByUUID = claimedByUUID;
        this.resolution = resolution;
        this.rejectionReason = rejectionReason;
        this.discordMessageId = discordMessageId;
        this.createdAt = createdAt;
    }

    public static ReportBuilder builder() {
        return new ReportBuilder();
    }

    public long getID() {
        return ID;
    }
    
    /**
     * Same value as getID; ReportBuilder.from reads the id through this alias.
     */
    public long getId() {
        return ID;
    }

    public String getReason() {
        return reason;
    }

    public String getReported() {
        return reported;
    }

    /**
     * Alias of getReported.
     */
    public String getReportedPlayer() {
        return reported;
    }
    
    public String getReportedPlayerUUID() {
        return reportedPlayerUUID;
    }

    public String getReporter() {
        return reporter;
    }
    
    public String getReporterUUID() {
        return reporterUUID;
    }

    public String getServer() {
        return server;
    }
    
    public ReportStatus getStatus() {
        return status;
    }
    
    public String getClaimedBy() {
        return claimedBy;
    }
    
    public String getClaimedByUUID() {
        return claimedByUUID;
    }
    
    public String getResolution() {
        return resolution;
    }
    
    public String getRejectionReason() {
        return rejectionReason;
    }
    
    public String getDiscordMessageId() {
        return discordMessageId;
    }
    
    /**
     * Alias of getDiscordMessageId.
     */
    public String getMessageId() {
        return discordMessageId;
    }
    
    public long getCreatedAt() {
        return createdAt;
    }
    
    /**
     * Alias of getCreatedAt.
     */
    public long getTimestamp() {
        return createdAt;
    }
    
    /**
     * Only the field is changed: claimant, resolution and rejection fields must be updated by
     * their own setters.
     */
    public void setStatus(ReportStatus status) {
        this.status = status;
    }
    
    public void setClaimedBy(String claimedBy) {
        this.claimedBy = claimedBy;
    }
    
    public void setClaimedByUUID(String claimedByUUID) {
        this.claimedByUUID = claimedByUUID;
    }
    
    public void setResolution(String resolution) {
        this.resolution = resolution;
    }
    
    public void setRejectionReason(String rejectionReason) {
        this.rejectionReason = rejectionReason;
    }
    
    public void setDiscordMessageId(String discordMessageId) {
        this.discordMessageId = discordMessageId;
    }
}
