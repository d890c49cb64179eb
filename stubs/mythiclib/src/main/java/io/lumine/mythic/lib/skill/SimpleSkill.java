// Stand-in for MythicLib's SimpleSkill: a skill cast on a trigger through its handler.
package io.lumine.mythic.lib.skill;

import io.lumine.mythic.lib.skill.handler.MythicLibSkillHandler;
import io.lumine.mythic.lib.skill.trigger.TriggerType;

// The trigger is always CAST here: the skill runs when cast() is called.
public class SimpleSkill extends Skill {
    private final MythicLibSkillHandler handler;

    public SimpleSkill(TriggerType trigger, MythicLibSkillHandler handler) {
        this.handler = handler;
    }

    @Override
    public void cast(SkillMetadata meta) {
        handler.whenCast(meta);
    }
}
