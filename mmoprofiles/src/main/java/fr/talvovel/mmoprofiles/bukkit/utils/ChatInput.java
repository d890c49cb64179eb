/*
 * Waits for one line of chat from a single player while a menu is set aside. The listener covers
 * the chat and move handler lists, and the constructor closes the player's open inventory when a
 * menu is given. A chat message from that player is kept out of chat and handled on the main
 * thread: "cancel" in any letter case runs the cancel handler and closes the prompt, and any other
 * text goes to the input handler, which closes the prompt by returning true. Moving to another
 * block also closes it, and whenClosed reopens the stored menu unless killInventory has cleared
 * it.
 */
package fr.talvovel.mmoprofiles.bukkit.utils;

import fr.talvovel.mmoprofiles.bukkit.MMOProfiles;
import fr.talvovel.mmoprofiles.bukkit.gui.objects.GeneratedInventory;
import fr.talvovel.mmoprofiles.bukkit.profile.ProfileListImpl;

import io.lumine.mythic.lib.api.util.TemporaryListener;

import java.util.function.BiPredicate;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerMoveEvent;

public class ChatInput extends TemporaryListener {
    private final ProfileListImpl playerData;
    private final BiPredicate<ChatInput, String> inputHandler;
    private final Consumer<ChatInput> cancelHandler;
    @Nullable private GeneratedInventory inv;

    public ChatInput(ProfileListImpl playerData, GeneratedInventory inv,
                     BiPredicate<ChatInput, String> inputHandler, Consumer<ChatInput> cancelHandler) {
        super(new HandlerList[]{AsyncPlayerChatEvent.getHandlerList(), PlayerMoveEvent.getHandlerList()});

        this.playerData = playerData;
        this.inputHandler = inputHandler;
        this.cancelHandler = cancelHandler;
        this.inv = inv;

        // Close inventory first
        if (inv != null)
            playerData.getPlayer().getOpenInventory().close();
    }

    /**
     * After this call whenClosed has no menu to reopen.
     */
    public void killInventory() {
        inv = null;
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        if (event.getPlayer().equals(playerData.getPlayer())) {
            event.setCancelled(true);
            // The event is cancelled at once, before the task runs, so the message is never
            // broadcast. The handlers then run in a task scheduled on the server's main thread
            // rather than on the chat event's thread.
            Bukkit.getScheduler().runTask(MMOProfiles.plugin, () -> {

                if (event.getMessage().equalsIgnoreCase("cancel")) {
                    cancelHandler.accept(this);
                    this.close();

                } else if (inputHandler.test(this, event.getMessage()))
                    this.close();
            });
        }
    }

    @EventHandler
    public void cancel(PlayerMoveEvent event) {

        // This player moved to another block
        if (event.getPlayer().equals(playerData.getPlayer()) && (event.getFrom().getBlockX() != event.getTo().getBlockX() ||
                event.getFrom().getBlockY() != event.getTo().getBlockY() ||
                event.getFrom().getBlockZ() != event.getTo().getBlockZ()))
            this.close();
    }

    // Reopen inventory instanly
    public void whenClosed() {
        if (inv != null)
            inv.open();
    }
}
