// Stand-in for MythicLib's shared Gson builder, which MythicLib.plugin.getGson() is built from.
package io.lumine.mythic.lib.util.gson;

import com.google.gson.GsonBuilder;

public class MythicLibGson {
    private static final GsonBuilder BUILDER = new GsonBuilder();

    public static GsonBuilder getBuilder() {
        return BUILDER;
    }
}
