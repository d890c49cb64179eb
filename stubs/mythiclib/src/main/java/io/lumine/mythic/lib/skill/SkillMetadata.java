// Stand-in for MythicLib's SkillMetadata: one cast of a skill, by a caster.
package io.lumine.mythic.lib.skill;

import io.lumine.mythic.lib.api.player.MMOPlayerData;

public class SkillMetadata {
    private final MMOPlayerData caster;

    public SkillMetadata(Skill cast, MMOPlayerData caster) {
        this.caster = caster;
    }

    public MMOPlayerData getCaster() {
        return caster;
    }
}
