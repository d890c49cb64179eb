// Stand-in for the Bukkit API: wraps what an event handler threw.
package org.bukkit.plugin;

public class EventException extends Exception {
    public EventException(Throwable cause) {
        super(cause);
    }
}
