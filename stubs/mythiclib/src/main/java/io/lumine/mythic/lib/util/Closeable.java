// Stand-in for MythicLib's Closeable: something that can be closed once.
package io.lumine.mythic.lib.util;

public interface Closeable {
    void close();
}
