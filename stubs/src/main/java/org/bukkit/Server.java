// Stand-in for a Minecraft server running Bukkit (not the real one): it loads the plug-ins in plugins/,
// routes their commands and plays players from console lines; the README lists them.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
	private final PluginManager pluginManager = new PluginManager();
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final Map<String, Command> commands = new HashMap<>();
	private final Map<String, Player> players = new HashMap<>();
	private final CommandSender console = message -> System.out.println(message);

	public Server() {
		new File("plugins").mkdir();
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	/** Loads the plug-in at url (a jar or a folder) from its plugin.yml, and enables it. */
	@SuppressWarnings("unchecked")
	public void load(URL url) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] {url}, getClass().getClassLoader());
		Map<String, Object> description;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			description = new Yaml().load(in);
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
		plugin.init(this);
		Map<String, Map<String, String>> declared = (Map<String, Map<String, String>>) description.getOrDefault("commands", Map.of());
		declared.forEach((name, command) -> commands.put(name, new Command(plugin, command == null ? null : command.get("usage"))));
		plugins.add(plugin);
		System.out.println("Enabling " + description.get("name"));
		plugin.onEnable();
	}

	public void stop() {
		for (int i = plugins.size() - 1; i >= 0; i--) {
			plugins.get(i).onDisable();
		}
		// Handlers stay registered in the PluginManager after stop, unlike Bukkit, which
		// unregisters a plug-in's listeners when disabling it.
		plugins.clear();
	}

	/** Runs one console line: a command of the console, or a player's action. */
	public void console(String line) throws ReflectiveOperationException {
		line = line.trim();
		String[] words = line.split(" +");
		switch (words[0]) {
		case "as" -> dispatch(player(words[1]), line.split(" +", 3)[2]);
		case "op" -> player(words[1]).setOp(true);
		case "move" -> {
			Player player = player(words[1]);
			// Here the player is moved first and the PlayerMoveEvent comes after, so cancelling it
			// changes nothing; Bukkit fires the event before the move, and a cancelled one keeps
			// the player where he was.
			player.teleport(location(new World(words[2]), words, 3));
			pluginManager.callEvent(new PlayerMoveEvent(player, player.getLocation()));
		}
		case "break", "place", "interact" -> {
			Player player = player(words[1]);
			Block block = words.length > 2 ? location(player.getLocation().getWorld(), words, 2).getBlock() : null;
			Event event = words[0].equals("break") ? new BlockBreakEvent(block, player)
					: words[0].equals("place") ? new BlockPlaceEvent(block, player) : new PlayerInteractEvent(player, block);
			pluginManager.callEvent(event);
			System.out.println(words[0] + (event.isCancelled() ? " cancelled" : " allowed"));
		}
		default -> dispatch(console, line);
		}
	}

	private void dispatch(CommandSender sender, String commandLine) {
		String[] words = commandLine.split(" +");
		Command command = commands.get(words[0].toLowerCase());
		if (command == null) {
			sender.sendMessage("Unknown command: " + words[0]);
		} else {
			command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
		}
	}

	/** The player of that name, made in "world" on first use. */
	private Player player(String name) {
		return players.computeIfAbsent(name, n -> new Player(n, new Location(new World("world"), 0, 64, 0)));
	}

	private static Location location(World world, String[] words, int first) {
		return new Location(world, Integer.parseInt(words[first]), Integer.parseInt(words[first + 1]), Integer.parseInt(words[first + 2]));
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server();
		for (File jar : new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"))) {
			server.load(jar.toURI().toURL());
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
			try {
				server.console(line);
			} catch (Exception e) {
				System.out.println("Could not run that line: " + e);
			}
		}
		server.stop();
	}
}
