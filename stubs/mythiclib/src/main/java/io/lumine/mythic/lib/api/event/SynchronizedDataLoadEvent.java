// Stand-in for MythicLib's SynchronizedDataLoadEvent: a player's data of one manager finished loading.
package io.lumine.mythic.lib.api.event;

import io.lumine.mythic.lib.data.SynchronizedDataHolder;
import io.lumine.mythic.lib.data.SynchronizedDataManager;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class SynchronizedDataLoadEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();

    private final SynchronizedDataManager<?, ?> manager;
    private final SynchronizedDataHolder holder;

    public SynchronizedDataLoadEvent(SynchronizedDataManager<?, ?> manager, SynchronizedDataHolder holder) {
        this.manager = manager;
        this.holder = holder;
    }

    public SynchronizedDataManager<?, ?> getManager() {
        return manager;
    }

    public SynchronizedDataHolder getHolder() {
        return holder;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
