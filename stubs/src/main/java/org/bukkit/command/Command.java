// Stand-in for the Bukkit API (not the real one): a command a plug-in declares in its plugin.yml.
package org.bukkit.command;

import org.bukkit.plugin.java.JavaPlugin;

public class Command {
	private final JavaPlugin plugin;
	private final String usage;

	public Command(JavaPlugin plugin, String usage) {
		this.plugin = plugin;
		this.usage = usage;
	}

	/** Runs the plug-in's onCommand; when it returns false, the sender gets the usage. */
	public void execute(CommandSender sender, String label, String[] args) {
		// No permission check, unlike Bukkit's PluginCommand, which tests it before onCommand.
		if (!plugin.onCommand(sender, this, label, args) && usage != null) {
			sender.sendMessage(usage.replace("<command>", label));
		}
	}
}
