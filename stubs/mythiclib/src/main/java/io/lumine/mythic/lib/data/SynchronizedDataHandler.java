// Stand-in for MythicLib's SynchronizedDataHandler: where a data manager loads and saves its holders.
package io.lumine.mythic.lib.data;

import java.util.UUID;

public abstract class SynchronizedDataHandler<H extends SynchronizedDataHolder, O> {

    public abstract void setup();

    // Called off the main thread.
    public abstract void loadData(H data) throws Exception;

    public abstract void saveData(H data, boolean autosave);

    public abstract O getOffline(UUID uuid);
}
