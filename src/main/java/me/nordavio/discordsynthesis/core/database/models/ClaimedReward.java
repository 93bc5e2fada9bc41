/*
 * Holds a reward ID and player ID pair, set once in the constructor with no setters, marking one
 * claimed reward.
 */
package me.nordavio.discordsynthesis.core.database.models;

public class ClaimedReward {

    private String rewardID;
    private String playerID;

    public ClaimedReward(String rewardID, String playerID) {
        this.rewardID = rewardID;
        this.playerID = playerID;
    }


    public String getRewardID() {
        return rewardID;
    }

    public String getPlayerID() {
        return playerID;
    }
}
