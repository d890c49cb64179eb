// Stand-in for MythicLib's TemporaryListener: a listener registered on creation and dropped by close().
package io.lumine.mythic.lib.api.util;

import io.lumine.mythic.lib.MythicLib;
import org.bukkit.Bukkit;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;

public abstract class TemporaryListener implements Listener {
    private final HandlerList[] handlerLists;
    private boolean closed;

    /**
     * @param handlerLists the lists of the events this listener handles
     */
    public TemporaryListener(HandlerList... handlerLists) {
        this.handlerLists = handlerLists;
        Bukkit.getPluginManager().registerEvents(this, MythicLib.plugin);
    }

    // Unregisters the listener and calls whenClosed(), the first time only
    public void close() {
        if (closed)
            return;
        closed = true;
        for (HandlerList list : handlerLists)
            list.unregister(this);
        whenClosed();
    }

    public abstract void whenClosed();
}
