/*
 * Collects report fields through chained setters and builds a Report with its full constructor.
 * Before building, it checks that reporter, reported player, reason and server are each non-null
 * and non-empty. Defaults are OPEN status and a timestamp read when the builder is created, not
 * when build runs. from copies every field of an existing report, so a changed copy can be built
 * from it.
 */
package me.nordavio.discordsynthesis.core;

public class ReportBuilder {
    /**
     * Defaults to 0 when never set; build does not check it.
     */
    private long id;
    private String reporter;
    private String reporterUUID;
    private String reportedPlayer;
    private String reportedPlayerUUID;
    private String reason;
    private String server;
    private Report.ReportStatus status = Report.ReportStatus.OPEN;
    /**
     * Read at builder construction, so a builder held for some time stamps an earlier time unless
     * timestamp is called.
     */
    private long timestamp = System.currentTimeMillis();
    private String claimedBy;
    private String claimedByUUID;
    private String resolution;
    private String rejectionReason;
    private String messageId;

    public ReportBuilder id(long id) {
        this.id = id;
        return this;
    }

    public ReportBuilder reporter(String reporter) {
        this.reporter = reporter;
        return this;
    }

    public ReportBuilder reporterUUID(String reporterUUID) {
        this.reporterUUID = reporterUUID;
        return this;
    }

    public ReportBuilder reportedPlayer(String reportedPlayer) {
        this.reportedPlayer = reportedPlayer;
        return this;
    }

    public ReportBuilder reportedPlayerUUID(String reportedPlayerUUID) {
        this.reportedPlayerUUID = reportedPlayerUUID;
        return this;
    }

    public ReportBuilder reason(String reason) {
        this.reason = reason;
        return this;
    }

    public ReportBuilder server(String server) {
        this.server = server;
        return this;
    }

    public ReportBuilder status(Report.ReportStatus status) {
        this.status = status;
        return this;
    }

    public ReportBuilder timestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public ReportBuilder claimedBy(String claimedBy) {
        this.claimedBy = claimedBy;
        return this;
    }

    public ReportBuilder claimedByUUID(String claimedByUUID) {
        this.claimedByUUID = claimedByUUID;
        return this;
    }

    public ReportBuilder resolution(String resolution) {
        this.resolution = resolution;
        return this;
    }

    public ReportBuilder rejectionReason(String rejectionReason) {
        this.rejectionReason = rejectionReason;
        return this;
    }

    public ReportBuilder messageId(String messageId) {
        this.messageId = messageId;
        return this;
    }

    /**
     * Checks run in order and stop at the first failure; for example, with reporter and reason
     * both missing, only "Reporter is required" is thrown. UUIDs, claim, resolution, rejection and
     * message id may stay null.
     */
    public Report build() {
        if (reporter == null || reporter.isEmpty()) {
            throw new IllegalStateException("Reporter is required");
        }
        if (reportedPlayer == null || reportedPlayer.isEmpty()) {
            throw new IllegalStateException("Reported player is required");
        }
        if (reason == null || reason.isEmpty()) {
            throw new IllegalStateException("Reason is required");
        }
        if (server == null || server.isEmpty()) {
            throw new IllegalStateException("Server is required");
        }

        // Arguments follow the full constructor's order, with reason before server and timestamp
        // before claimedBy.
        return new Report(id, reporter, reporterUUID, reportedPlayer, reportedPlayerUUID, reason, server,
                status, timestamp, claimedBy, claimedByUUID, resolution, rejectionReason, messageId);
    }

    /**
     * Copies every field, including the aliases getId, getReportedPlayer, getTimestamp and
     * getMessageId. Calling build on the result throws if the source has a null or empty reporter,
     * reported player, reason or server.
     */
    public static ReportBuilder from(Report report) {
        return new ReportBuilder()
                .id(report.getId())
                .reporter(report.getReporter())
                .reporterUUID(report.getReporterUUID())
                .reportedPlayer(report.getReportedPlayer())
                .reportedPlayerUUID(report.getReportedPlayerUUID())
                .reason(report.getReason())
                .server(report.getServer())
                .status(report.getStatus())
                .timestamp(report.getTimestamp())
                .claimedBy(report.getClaimedBy())
                .claimedByUUID(report.getClaimedByUUID())
                .resolution(report.getResolution())
                .rejectionReason(report.getRejectionReason())
                .messageId(report.getMessageId());
    }
}
