// Stand-in for MythicLib's MythicLibSkillHandler: a skill's behaviour given by a script.
package io.lumine.mythic.lib.skill.handler;

import io.lumine.mythic.lib.script.Script;
import io.lumine.mythic.lib.skill.SkillMetadata;

public class MythicLibSkillHandler {
    private final Script script;

    public MythicLibSkillHandler(Script script) {
        this.script = script;
    }

    public void whenCast(SkillMetadata meta) {
        script.cast(meta);
    }
}
