/*
 * Keeps resolved placeholder text per key and returns a waiting marker for keys that have no value
 * yet. sendRequests runs at most once per cache: it builds one request for each processor the
 * plugin holds and hands the request to that processor, which can fill values back through
 * registerPlaceholder. fillPlaceholders copies the current values into a Placeholders set. close
 * empties the map, after which reads, request sends and a second close fail, while late
 * registrations are dropped.
 */
package fr.talvovel.mmoprofiles.bukkit.profile.placeholder;

import fr.talvovel.mmoprofiles.bukkit.MMOProfiles;
import fr.talvovel.mmoprofiles.bukkit.gui.objects.item.Placeholders;
import fr.talvovel.mmoprofiles.bukkit.profile.PlayerProfileImpl;
import fr.talvovel.mmoprofiles.bukkit.profile.ProfileListImpl;
import fr.talvovel.profiles.placeholder.PlaceholderCache;
import fr.talvovel.profiles.placeholder.PlaceholderProcessor;

import io.lumine.mythic.lib.util.Closeable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.Validate;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PlaceholderCacheImpl implements PlaceholderCache, Closeable {
	/**
	 * A concurrent map, so registrations and reads need no external lock.
	 */
	private final Map<String, String> cachedPlaceholders = new ConcurrentHashMap<>();
	private boolean open = true;
	private boolean requestsSent;
	public final static String WAITING = "[...]";
	@Nullable
	public List<PlaceholderRequestImpl> sendRequests(ProfileListImpl profileList, PlayerProfileImpl playerProfile) {
		Validate.isTrue(open, "Placeholder cache is cleared");
		// Only the first call builds requests; later calls return null, which callers must treat
		// as already sent.
		if (requestsSent)
			return null;
		requestsSent = true;
		List<PlaceholderRequestImpl> list = new ArrayList<>();
		for (PlaceholderProcessor processor : MMOProfiles.plugin.getPlaceholders()) {
			final PlaceholderRequestImpl request = new PlaceholderRequestImpl(profileList, playerProfile);
			processor.processPlaceholderRequest(request);
			list.add(request);
		}
		return list;
	}

	@Override
	@Nullable public String getPlaceholder(@NotNull String placeholder) {
		Validate.isTrue(open, "Placeholder cache is cleared");
 		final @Nullable String result = cachedPlaceholders.get(placeholder);
		// A missing key yields WAITING, so the returned value is never null.
		return result == null ? WAITING : result;
	}

	@Override
	public void registerPlaceholder(@NotNull String placeholder, @NotNull String value) {
		// Unlike reads, registrations after close are ignored instead of failing.
		if (open)
			cachedPlaceholders.put(placeholder, value);
	}
	public void fillPlaceholders(Placeholders placeholders) {
		cachedPlaceholders.forEach((placeholder, value) -> placeholders.register(placeholder, value));
	}

	public boolean isOpen() {
		return open;
	}

	@Override
	public void close() {
		// Validate.isTrue throws IllegalArgumentException, so closing twice fails.
		Validate.isTrue(open, "Placeholder cache is cleared");
		open = false;
		cachedPlaceholders.clear();
	}
}
