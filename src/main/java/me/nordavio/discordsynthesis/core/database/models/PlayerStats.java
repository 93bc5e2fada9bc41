/*
 * Mutable record of one player's message count, voice minutes and reactions received in one
 * channel. It defines no equals or hashCode, so collections match instances by identity, and every
 * field has a setter.
 */
package me.nordavio.discordsynthesis.core.database.models;

public class PlayerStats {

    private String playerID;
    private String channelID;
    private int messagesSent;
    private int minutesInVoice;
    private int reactionsReceived;


    /**
     * The four-argument form sets reactionsReceived to 0, so PlayerStats(p, c, 5, 10) has 5
     * messages, 10 voice minutes and 0 reactions.
     */
    public PlayerStats(String playerID, String channelID, int messagesSent, int minutesInVoice) {
        this(playerID, channelID, messagesSent, minutesInVoice, 0);
    }

    public PlayerStats(String playerID, String channelID, int messagesSent, int minutesInVoice, int reactionsReceived) {
        this.playerID = playerID;
        this.channelID = channelID;
        this.messagesSent = messagesSent;
        this.minutesInVoice = minutesInVoice;
        this.reactionsReceived = reactionsReceived;
    }


    public String getPlayerID() {
        return playerID;
    }

    public String getChannelID() {
        return channelID;
    }

    public int getMessagesSent() {
        return messagesSent;
    }

    public int getMinutesInVoice() {
        return minutesInVoice;
    }

    public int getReactionsReceived() {
        return reactionsReceived;
    }

    /**
     * Changing the player or channel of an object already held in CachedDatabase's list changes
     * which lookups find it.
     */
    public void setPlayerID(String playerID) {
        this.playerID = playerID;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public void setMessagesSent(int messagesSent) {
        this.messagesSent = messagesSent;
    }

    public void setMinutesInVoice(int minutesInVoice) {
        this.minutesInVoice = minutesInVoice;
    }

    public void setReactionsReceived(int reactionsReceived) {
        this.reactionsReceived = reactionsReceived;
    }
}
