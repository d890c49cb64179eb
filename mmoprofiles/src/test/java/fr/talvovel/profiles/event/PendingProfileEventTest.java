/*
 * Tests when a ProfileCreateEvent completes, using interface doubles built with
 * java.lang.reflect.Proxy. The doubles are a provider listing the given modules, a profile list
 * whose getPlayer returns a player joined on a fresh Host, and an empty profile. Completion is
 * counted by the callback passed first to the constructor. A Host is started in a temporary folder
 * before each test and stopped after it.
 */
package fr.talvovel.profiles.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import fr.talvovel.profiles.PlayerProfile;
import fr.talvovel.profiles.ProfileDataModule;
import fr.talvovel.profiles.ProfileList;
import fr.talvovel.profiles.ProfileProvider;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.bukkit.Host;

/**
 * A pending profile event completes once every registered module has validated it.
 */
class PendingProfileEventTest {
    @TempDir
    File dir;
    private Host host;
    private ProfileList playerData;
    /**
     * JUnit builds a new instance for each test, so each count starts at zero.
     */
    private final AtomicInteger completions = new AtomicInteger();

    @BeforeEach
    void join() {
        host = Host.start(dir);
        Player player = host.join("Steve");
        playerData = stub(ProfileList.class, Map.of("getPlayer", player));
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    /** Interface double answering the named methods, null otherwise. */
    @SuppressWarnings("unchecked")
    private static <T> T stub(Class<T> type, Map<String, Object> answers) {
        // Answers go by method name only, so all overloads share one answer. An unlisted method
        // with a primitive return type throws NullPointerException, since null cannot be unboxed.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> answers.get(method.getName()));
    }

    private ProfileCreateEvent event(ProfileDataModule... modules) {
        ProfileProvider<?> provider = stub(ProfileProvider.class, Map.of("getModules", List.of(modules)));
        return new ProfileCreateEvent(completions::incrementAndGet, provider, playerData, stub(PlayerProfile.class, Map.of()));
    }

    @Test
    void completesOnlyOnceEveryModuleValidated() {
        ProfileDataModule skills = stub(ProfileDataModule.class, Map.of("getIdentifier", "skills"));
        ProfileDataModule quests = stub(ProfileDataModule.class, Map.of("getIdentifier", "quests"));
        ProfileCreateEvent event = event(skills, quests);

        event.validate(skills);
        assertEquals(0, completions.get());
        // A second validation by the same module is rejected and does not complete the event.
        assertThrows(IllegalArgumentException.class, () -> event.validate(skills));
        event.validate(quests);
        assertEquals(1, completions.get());
    }

    @Test
    void cancelledEventNeverCompletes() {
        ProfileDataModule skills = stub(ProfileDataModule.class, Map.of("getIdentifier", "skills"));
        ProfileCreateEvent event = event(skills);
        event.setCancelled(true);
        event.validate(skills);
        assertEquals(0, completions.get());
    }

    @Test
    void completesAtOnceWithoutModules() {
        // With no modules there is nothing to wait for, so constructing the event completes it.
        event();
        assertEquals(1, completions.get());
    }
}
