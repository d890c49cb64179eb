package fr.talvovel.mmoprofiles.bukkit.profile.placeholder;

import fr.talvovel.mmoprofiles.bukkit.profile.PlayerProfileImpl;
import fr.talvovel.mmoprofiles.bukkit.profile.ProfileListImpl;
import fr.talvovel.profiles.placeholder.PlaceholderRequest;

import java.util.concurrent.CompletableFuture;

import org.apache.commons.lang.Validate;
import org.jetbrains.annotations.NotNull;

/**
 * Request sent to one placeholder processor. It is done once the processor validates it;
 * runnables given to thenRun run then, on the thread that validates.
 */
public class PlaceholderRequestImpl implements PlaceholderRequest {
	private final ProfileListImpl playerData;
	private final PlayerProfileImpl profile;
	private final CompletableFuture<Void> done = new CompletableFuture<>();

	public PlaceholderRequestImpl(@NotNull ProfileListImpl playerData, @NotNull PlayerProfileImpl profile) {
		this.playerData = playerData;
		this.profile = profile;
	}

	@Override
	@NotNull
	public ProfileListImpl getPlayerData() {
		return playerData;
	}

	@Override
	@NotNull
	public PlayerProfileImpl getProfile() {
		return profile;
	}

	@Override
	public void registerPlaceholder(@NotNull String placeholder, @NotNull String value) {
		profile.getPlaceholderCache().registerPlaceholder(placeholder, value);
	}

	@Override
	public void validate() {
		Validate.isTrue(done.complete(null), "Placeholder request already validated");
	}

	/**
	 * Runs the runnable once the request is done, or at once if it already is
	 */
	public void thenRun(@NotNull Runnable runnable) {
		done.thenRun(runnable);
	}
}
