// Stand-in for MythicLib's Skill: something a player can cast.
package io.lumine.mythic.lib.skill;

public abstract class Skill {

    public abstract void cast(SkillMetadata meta);
}
