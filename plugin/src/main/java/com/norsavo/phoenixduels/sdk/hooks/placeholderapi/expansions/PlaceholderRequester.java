package com.norsavo.phoenixduels.sdk.hooks.placeholderapi.expansions;

import org.bukkit.OfflinePlayer;

/**
 * Answers the placeholders of the plugin's PlaceholderAPI expansion.
 */
public interface PlaceholderRequester {

    /**
     * @param player the player the text is parsed for, may be null.
     * @param params the placeholder without the identifier, "wins" for "%phoenixduels_wins%".
     * @return the value, or null when this requester does not know the placeholder.
     */
    String onRequest(OfflinePlayer player, String params);
}
