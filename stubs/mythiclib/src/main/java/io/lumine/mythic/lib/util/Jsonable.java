// Stand-in for MythicLib's Jsonable: an object that writes itself as JSON.
package io.lumine.mythic.lib.util;

import com.google.gson.JsonObject;

public interface Jsonable {
    JsonObject toJson();
}
