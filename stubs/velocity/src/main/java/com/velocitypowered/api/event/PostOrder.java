// Stand-in for Velocity's PostOrder: handlers run from FIRST to LAST.
package com.velocitypowered.api.event;

public enum PostOrder {
    FIRST, EARLY, NORMAL, LATE, LAST
}
