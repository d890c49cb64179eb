// Stand-in for MythicLib's Autosaveable: player data told before each save whether it is an autosave.
package io.lumine.mythic.lib.util;

public interface Autosaveable {
    void prepareSaving(boolean autosave);
}
