// Stand-in for the Bukkit API (not the real one): only what ItsMyChunk calls.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerMoveEvent extends Event {
	/**
	 * No getFrom, unlike Bukkit's PlayerMoveEvent.
	 */
	private final Location to;

	public PlayerMoveEvent(Player player, Location to) {
		super(player);
		this.to = to;
	}

	public Location getTo() {
		return to;
	}
}
