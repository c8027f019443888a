// Stand-in for the Bukkit API (not the real one): every event ItsMyChunk handles has a player and can be cancelled.
package org.bukkit.event;

import org.bukkit.entity.Player;

/**
 * Bukkit's Event has neither a player nor a cancel flag; cancelling comes from Cancellable.
 */
public abstract class Event {
	private final Player player;
	private boolean cancelled;

	protected Event(Player player) {
		this.player = player;
	}

	public Player getPlayer() {
		return player;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
