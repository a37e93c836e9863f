package com.lanravo;

import com.lanravo.context.LanravoContext;
import com.lanravo.model.Match;
import com.lanravo.model.Player;
import com.lanravo.model.User;
import com.lanravo.storage.LanravoPreferences;

/**
 * Represents a player in a Lanravo match
 */
public class LanravoPlayer implements Comparable<LanravoPlayer> {
	private String avatarUrl;
	private String flagUrl;
	private String playerMatchId;
	private String userId;
	private String userName;
    private boolean isCurrentPlayer;

    /**
     * Gets the url of the avatar
     * @return A string that contains the url to the avatar
     */
    public String getAvatarUrl() {
        return avatarUrl;
    }

    /**
     * Gets the url of the flag
     * @return A string that contains the url to the flag
     */
    public String getFlagUrl() {
        return flagUrl;
    }

    /**
     * Get the id for this player
     * @return A string that represents the id of the player
     */
    public String getPlayerMatchId() {
        return playerMatchId;
    }

    /**
     * Gets the user id of the player
     * @return The user id of the player
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Gets the username of the player
     * @return The username of the player
     */
    public String getUserName() {
        return userName;
    }

    /**
     * Checks if this is the current player
     * @return True if it is the current player
     * @return False otherwise
     */
    public boolean isCurrentPlayer() {
        return isCurrentPlayer;
    }

    /**
     * A null user leaves every field null and isCurrentPlayer false.
     */
    LanravoPlayer(User opp){
		if (opp == null) {
			return;
		}
		
		Match currentMatch = LanravoContext.getCurrentMatch();
        String playerId = LanravoPreferences.instance().getCurrentUserId();
        userId = opp.getId();
        userName = opp.getUsername();
		avatarUrl = opp.getAvatarUrl();
		flagUrl = opp.getFlagUrl();
		if (currentMatch == null) {
			playerMatchId = "";
		} else {
			// Needs the match to contain this user; getPlayerByUser returning null would throw
			// here.
			playerMatchId = currentMatch.getPlayerByUser(opp).getId();
		}
		isCurrentPlayer = playerId != null && playerId.equals(opp.getId());
	}

	public LanravoPlayer(Player currentPlayer) {
        String playerId = LanravoPreferences.instance().getCurrentUserId();
        userId = currentPlayer.getUserId();
        userName = currentPlayer.getName();
		avatarUrl = currentPlayer.getAvatarUrl();
		flagUrl = currentPlayer.getFlagUrl();
		playerMatchId = currentPlayer.getId();
		isCurrentPlayer = playerId != null && playerId.equals(currentPlayer.getUserId());
	}

	@Override
	public int compareTo(LanravoPlayer another) {
		// Orders by numeric match id. Subtraction can overflow for ids far apart, which would give
		// the wrong sign.
		long result;
		try {
            result = Long.parseLong(playerMatchId) - Long.parseLong(another.playerMatchId);
        } catch (NumberFormatException nfe) {
			nfe.printStackTrace();
			// Ids that are not numbers, including the empty id used with no match, compare as
			// equal.
			return 0;
		}
		if (result == 0)
			return 0;
		return result > 0 ? 1 : -1;
	}
}
