// Stand-in for the Bukkit API (not the real one): only what ItsMyChunk calls.
package org.bukkit.command;

public interface CommandSender {
	void sendMessage(String message);
}
