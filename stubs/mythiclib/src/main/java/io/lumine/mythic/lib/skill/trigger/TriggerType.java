// Stand-in for MythicLib's TriggerType: when a skill is cast (CAST: on demand).
package io.lumine.mythic.lib.skill.trigger;

public enum TriggerType {
    CAST
}
