// Stand-in for MythicLib's DefaultOfflineDataHolder: the data of a player who is not online, by id.
package io.lumine.mythic.lib.data;

import java.util.UUID;

public class DefaultOfflineDataHolder {
    private final UUID uniqueId;

    public DefaultOfflineDataHolder(UUID uniqueId) {
        this.uniqueId = uniqueId;
    }
}
