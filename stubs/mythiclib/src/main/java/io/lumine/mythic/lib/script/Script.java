// Stand-in for MythicLib's Script: mechanics run in order when cast (see MythicLib.SkillManager).
package io.lumine.mythic.lib.script;

import io.lumine.mythic.lib.skill.SkillMetadata;

import java.util.List;
import java.util.function.Consumer;

public class Script {
    private final List<Consumer<SkillMetadata>> mechanics;

    public Script(List<Consumer<SkillMetadata>> mechanics) {
        this.mechanics = mechanics;
    }

    public void cast(SkillMetadata meta) {
        mechanics.forEach(mechanic -> mechanic.accept(meta));
    }
}
