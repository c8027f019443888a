/*
 * Keeps land claims on a Bukkit server and stops non-owners from breaking, placing or interacting
 * with blocks in claimed chunks. Claims live in three parallel lists (players, worlds, chunks),
 * where one index is one claim. Friends live in a map from owner name to allowed names. onEnable
 * fills these from ETV files, the command handler and the block listeners read and change them in
 * memory, and onDisable writes them back. Nothing is saved between enable and disable, so changes
 * made while the server runs are kept only through onDisable.
 */
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class ItsMyChunk extends JavaPlugin implements Listener {
	
	  ETVFile save; //Save of chunks
	  ETVFile savefriends; //Save of friends
	  ETVFile config; //config
	  /**
	   * The three claim lists must stay the same length. Every add or remove touches worlds,
	   * players and chunks at the same index, and lookups use a matching index in chunks to read
	   * the other two.
	   */
	  ArrayList<String> worlds = new ArrayList<String>(); //All chunks claimed world lists
	  ArrayList<String> players = new ArrayList<String>(); //All chunks claimed player list
	  ArrayList<String> chunks = new ArrayList<String>(); //All chunks position ex: 22;30
	  HashMap<String, ArrayList<String>> friends = new HashMap<String, ArrayList<String>>(); //All players with list of friends names
	  /**
	   * A value of 0 or below turns the limit off, since /cc counts claims only when this is
	   * greater than 0.
	   */
	  int maxchunkbyplayer = 0; //Default max chunks by players, 0 = Unldimited
	  /**
	   * Also controls saving: onDisable writes config.etv only when this is true, so an existing
	   * valid config is not rewritten.
	   */
	  boolean corruptedconfig = false; //This value is setted to true when default config values is used in case of loading failed
  
	public void onEnable(){
		
		this.getServer().getPluginManager().registerEvents(this, this); //Register events
		
		new File("plugins/ItsMyChunk").mkdir(); //Making of directory without error...
		
		this.config = new ETVFile("plugins/ItsMyChunk/config.etv"); //Making of config object
		this.savefriends = new ETVFile("plugins/ItsMyChunk/friends.etv"); //Making of friends save object
		this.save = new ETVFile("plugins/ItsMyChunk/chunks.etv"); //Making of chunks save object
		
		// Load failures are only printed, so startup continues and the loops below read whatever
		// the ETV objects hold.
		try {
			config.load(); //load config
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			save.load(); //Loading chunks...
			savefriends.load();  //Loading friends...
		} catch (IOException e) {
			e.printStackTrace();
		}
	    
	    System.out.println("Loading config");
	    try{
	      // A missing key marks the config as corrupted. The parseInt below then receives null and
	      // throws, so the catch also sets the limit to 0.
	      if(this.config.getValue("maxchunkbyplayer") == null){
	    	  this.corruptedconfig = true;
	      }
		  this.maxchunkbyplayer = Integer.parseInt(this.config.getValue("maxchunkbyplayer"));
	    }catch(Exception ex){
	    	System.out.println("- Config corrupted, use default config.");
	    	this.maxchunkbyplayer = 0;
	    	this.corruptedconfig = true;
	    }
	    System.out.println("- maxchunkbyplayer setted to "+this.maxchunkbyplayer);
	    System.out.println("End of loading config");
	    
	    System.out.println("Loading friends");
	    for(String player:this.savefriends.getKeys()){
	    	System.out.println("Friends of "+player);
	    	// Each owner gets a fresh list copied from the stored one, which /addfriend and
	    	// /removefriend can then change. An owner stored with no list gets an empty one.
	    	ArrayList<String> friends = new ArrayList<String>();
	    	if(this.savefriends.getListValue(player) != null){
	    		for(String f:this.savefriends.getListValue(player)){
		    		friends.add(f);
		    		System.out.println("- Adding "+f);
		    	}
	    	}
	    	
	    	this.friends.put(player, friends);
	    	System.out.println("- Putting "+player+" in HashMap");
	    }
	    System.out.println("End of loading friends");
	    
	    System.out.println("Loading protected chunks");
	    // Each stored entry has the form world;x;z. For example, world;3;-7 becomes the worlds
	    // entry world and the chunks entry 3;-7, with the key as the player. The player is added
	    // once per entry, which keeps the three lists aligned.
	    for(String player:this.save.getKeys()){
	    	if(this.save.getListValue(player) != null){
	    		for(String chunk:this.save.getListValue(player)){
					this.players.add(player);
		    		this.worlds.add(chunk.split(";")[0]);
		    		this.chunks.add(chunk.split(";")[1]+";"+chunk.split(";")[2]);
		    		System.out.println("- Loaded chunk in "+chunk.split(";")[0]+" X:"+chunk.split(";")[1]+" Z:"+chunk.split(";")[2]);
		    	}
	    	}
	    }
	    System.out.println("End of loading chunks");
	}
  
  	public void onDisable(){
	  // All stored keys are cleared first, so that unclaimed chunks and removed friends do not
	  // carry over into the rebuilt files.
	  for(String player:this.save.getKeys()){
		  this.save.clearKey(player);
	  }
	  for(String player:this.savefriends.getKeys()){
		  this.savefriends.clearKey(player);
	  }
	  for(String param:this.config.getKeys()){
		  this.config.clearKey(param);
	  }
	  // Rebuilds each owner's list one claim at a time: the list saved so far is read back and the
	  // new world;x;z is appended. A player with claims at indexes 0 and 2 therefore ends with
	  // both entries under one key.
	  for(int i=0;i < this.players.size();i++){
		  ArrayList<String> array = new ArrayList<String>();
		  if(this.save.getListValue(this.players.get(i)) != null){
			  array.addAll(Arrays.asList(this.save.getListValue(this.players.get(i))));
		  }
		  array.add(this.worlds.get(i) + ";" + chunks.get(i));
		  this.save.setListValue(this.players.get(i), array);
	  }
	  this.config.setValue("maxchunkbyplayer", this.maxchunkbyplayer+"");
	  for(String friend:this.friends.keySet()){
		  this.savefriends.setListValue(friend, this.friends.get(friend));
	  }
	  try {
		// Only a config that was missing or unreadable at startup is written, using the current
		// limit as the stored value.
		if(this.corruptedconfig){
			this.config.save();
		}
	} catch (IOException e) {
		e.printStackTrace();
	}
	  try {
		this.save.save();
	} catch (IOException e) {
		e.printStackTrace();
	}
	  try {
		this.savefriends.save();
	} catch (IOException e) {
		e.printStackTrace();
	}
  }
  
  //Command
  public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
	    // Each branch returns true once its label matches. Only addfriend and removefriend with a
	    // wrong argument count, or an unknown label, fall through to false.
	    if(label.equalsIgnoreCase("imc")){
	      if((sender instanceof Player)){
	        Player player = (Player)sender;
	          player.sendMessage(ChatColor.GREEN + "It'sMyChunk's commands:");
	          player.sendMessage(ChatColor.GREEN + "/imc");
	          player.sendMessage(ChatColor.GREEN + "/cc - Claim actual chunk");
	          player.sendMessage(ChatColor.GREEN + "/uc - Unclaim actual chunk");
	          player.sendMessage(ChatColor.GREEN + "/addfriend - Add friend to your friend list");
	          player.sendMessage(ChatColor.GREEN + "/removefriend - Remove friend to your friend list");
	        return true;
	      }
	      sender.sendMessage(ChatColor.RED + "Only players can execute that command!");
	      return true;
	    }
	    if(label.equalsIgnoreCase("cc")){
	      if((sender instanceof Player)){
	        Player player = (Player)sender;
	        Location loc = player.getLocation();
	        Chunk chunk = loc.getBlock().getChunk();
	        int chunkX = chunk.getX();
	        int chunkZ = chunk.getZ();
	        // A chunk counts as taken only when both the coordinates and the world name match, so
	        // 0;0 in two different worlds are separate claims.
	        for(int i = 0;i < this.chunks.size();i++){
	          if((this.chunks.get(i).equals(chunkX + ";" + chunkZ)) && 
	        	  this.worlds.get(i).equals(loc.getBlock().getWorld().getName())){
	            player.sendMessage(ChatColor.RED + "This chunk already belongs to someone!");
	            return true;
	          }
	        }
	        // Counts the player's existing claims across all worlds. With a limit of 3, a player
	        // who already holds 3 is refused, because 3 <= 3.
	        if(this.maxchunkbyplayer > 0){
		        int numberchunks = 0;
		        for(int i = 0;i < this.players.size();i++){
		          if(this.players.get(i).equals(player.getName()))
		        	  numberchunks++;
		        }
		        if(this.maxchunkbyplayer <= numberchunks){
			        sender.sendMessage(ChatColor.RED + "You have too many chunks!");
			        return true;
		        }
	        }
	        // Appends to all three lists together to keep the indexes aligned.
	        this.players.add(player.getName());
	        this.worlds.add(chunk.getWorld().getName());
	        this.chunks.add(chunkX + ";" + chunkZ);
	        player.sendMessage(ChatColor.GREEN + "It's your chunk now!");
	        return true;
	      }
	      sender.sendMessage(ChatColor.RED + "Only players can execute that command!");
	      return true;
	    }
	    if(label.equalsIgnoreCase("uc")){
	      if((sender instanceof Player)){
	        Player player = (Player)sender;
	        Location loc = player.getLocation();
	        Chunk chunk = loc.getBlock().getChunk();
	        int chunkX = chunk.getX();
	        int chunkZ = chunk.getZ();
	        int removeindex = -1;
	        // The loop does not stop at a match, so the last matching index is kept. An operator
	        // may unclaim any owner's chunk; other players may unclaim only their own.
	        for(int i = 0;i < this.chunks.size();i++){
	          if((this.chunks.get(i).equals(chunkX + ";" + chunkZ)) && 
		          this.worlds.get(i).equals(loc.getWorld().getName())){
		        if(player.isOp()){
	        		removeindex = i;
	        	}else if(this.players.get(i).equals(player.getName())){
	        		removeindex = i;
	        	}
	          }
	        }
	        if(removeindex == -1){
		        player.sendMessage(ChatColor.RED + "It's not your chunk or it not belongs to someone.");
	        }else{
	        	// Removing the same index from each list keeps the remaining claims aligned.
	        	this.players.remove(removeindex);
	        	this.worlds.remove(removeindex);
	        	this.chunks.remove(removeindex);
	        	player.sendMessage(ChatColor.GREEN + "Chunk unclaimed!");
	        }
	        return true;
	      }
	      sender.sendMessage(ChatColor.RED + "Only players can execute that command!");
	      return true;
	    }
	    // Names are stored exactly as typed, with no check that such a player exists. Adding the
	    // same name twice gives two entries.
	    if(label.equalsIgnoreCase("addfriend") && args.length == 1){
	    	if((sender instanceof Player)){
	    		Player player = (Player)sender;
	    		if(this.friends.get(player.getName()) == null){
	    			this.friends.put(player.getName(), new ArrayList<String>());
	    		}
	    		this.friends.get(player.getName()).add(args[0]);
	    		player.sendMessage(ChatColor.GREEN + "Friend added!");
	    		return true;
	    	}
	    	sender.sendMessage(ChatColor.RED + "Only players can execute that command!");
		    return true;
	    }
	    if(label.equalsIgnoreCase("removefriend") && args.length == 1){
	    	if((sender instanceof Player)){
	    		Player player = (Player)sender;
	    		if(this.friends.get(player.getName()) == null){
	    			this.friends.put(player.getName(), new ArrayList<String>());
	    		}
	    		// removeAll drops every copy of the name, so duplicates from repeated /addfriend
	    		// all go at once. Matching is case-sensitive.
	    		if(this.friends.get(player.getName()).removeAll(Arrays.asList(args[0]))){
	    			player.sendMessage(ChatColor.GREEN + "Friend removed!");
	    		}else{
	    			player.sendMessage(ChatColor.RED + "You don't have any friend with that name!");
	    		}
	    		return true;
	    	}
	    	sender.sendMessage(ChatColor.RED + "Only players can execute that command!");
		    return true;
	    }
	    return false;
	  }
  
  //Events
	@EventHandler
  	public void onPlayerBreakBlock(BlockBreakEvent event){
	    // Operators are never blocked. For other players, a block in a claimed chunk may be broken
	    // only by the owner or by a name on the owner's friend list.
	    if(event.getPlayer().isOp()){return;}
	    int chunkX = event.getBlock().getLocation().getChunk().getX();
	    int chunkZ = event.getBlock().getLocation().getChunk().getZ();
	    for(int i = 0;i < this.chunks.size();i++){
	        if(this.chunks.get(i).equals(chunkX + ";" + chunkZ) && 
	    		this.worlds.get(i).equals(event.getBlock().getWorld().getName())){
	          if(!this.players.get(i).equals(event.getPlayer().getName())){
	        	// An owner with no friends entry gets an empty list here, which onDisable then
	        	// saves to friends.etv.
	        	if(this.friends.get(this.players.get(i)) == null){
	        		this.friends.put(this.players.get(i), new ArrayList<String>());
	        	}
	        	if(!this.friends.get(this.players.get(i)).contains(event.getPlayer().getName())){
	        		event.setCancelled(true);
	        		event.getPlayer().sendMessage(ChatColor.RED + "Sorry, but you can't destroy here!");
	        	}
	          }
	        }
	      }
	  }
	/**
	 * Returns the owner of the first claim that matches both the world and the chunk, or null when
	 * the chunk is unclaimed.
	 */
	public String getChunkOwner(World world, int chunkX, int chunkZ){
		for(int i = 0;i < this.chunks.size();i++){
	        if(this.chunks.get(i).equals(chunkX + ";" + chunkZ) && 
	    		this.worlds.get(i).equals(world.getName())){
	        	return this.players.get(i);
	        }
		}
		return null;
	}
	/**
	 * Holds the owner name of the chunk each player was last seen in, with the string null
	 * standing for unclaimed ground.
	 */
	HashMap<String, String> position = new HashMap<String, String>();
  @EventHandler
  public void onPlayerMove(PlayerMoveEvent event){
	  Location loc = event.getTo();
	  // A player with no entry starts as null, so the first move onto unclaimed ground sends no
	  // message.
	  String position = "null";
	  if(this.position.get(event.getPlayer().getName()) != null){
		  position = this.position.get(event.getPlayer().getName());
	  }
	  // The owner is looked up for the destination of the move, not its origin.
	  String chunkowner = getChunkOwner(loc.getWorld(), loc.getChunk().getX(), loc.getChunk().getZ());
	  if(chunkowner == null){
		  chunkowner = "null";
	  }
	  // A message is sent only when the owner changes. Walking between two chunks of the same
	  // owner sends nothing, while stepping from one owner's chunk straight into another's reports
	  // the new owner.
	  if(!position.equals(chunkowner)){
		  this.position.put(event.getPlayer().getName(), chunkowner);
		  if(chunkowner.equals("null")){
			  event.getPlayer().sendMessage(ChatColor.GREEN + "You leaved a claimed chunk");
		  }else{
			  event.getPlayer().sendMessage(ChatColor.GREEN + "You entered in a chunk owned by " + chunkowner);
		  }
	  }
  }
  
  @EventHandler
  public void onPlayerInteract(PlayerInteractEvent event){
    // Uses the same owner-or-friend rule as breaking, applied to the clicked block's chunk;
    // operators skip the check.
    if(event.getPlayer().isOp()){return;}
    // Interactions with no clicked block, such as clicking air, are ignored.
    if(event.getClickedBlock() == null)
      return;
    int chunkX = event.getClickedBlock().getLocation().getChunk().getX();
    int chunkZ = event.getClickedBlock().getLocation().getChunk().getZ();
    for(int i = 0;i < this.chunks.size();i++){
        if(this.chunks.get(i).equals(chunkX + ";" + chunkZ) && 
    		this.worlds.get(i).equals(event.getClickedBlock().getWorld().getName())){
          if(!this.players.get(i).equals(event.getPlayer().getName())){
        	// As with breaking, the lookup creates an empty friend list for the owner, which is
        	// later saved.
        	if(this.friends.get(this.players.get(i)) == null){
        		this.friends.put(this.players.get(i), new ArrayList<String>());
        	}
        	if(!this.friends.get(this.players.get(i)).contains(event.getPlayer().getName())){
        		event.setCancelled(true);
        		event.getPlayer().sendMessage(ChatColor.RED + "Sorry, but you can't touch this block!");
        	}
          }
        }
      }
  }

  @EventHandler
  public void onPlayerPlaceBlock(BlockPlaceEvent event){
    // Uses the same owner-or-friend rule as breaking, applied to the chunk of the placed block;
    // operators skip the check.
    if(event.getPlayer().isOp()){return;}
    int chunkX = event.getBlock().getLocation().getChunk().getX();
    int chunkZ = event.getBlock().getLocation().getChunk().getZ();
    for(int i = 0;i < this.chunks.size();i++){
        if(this.chunks.get(i).equals(chunkX + ";" + chunkZ) && 
    		this.worlds.get(i).equals(event.getBlock().getWorld().getName())){
          if(!this.players.get(i).equals(event.getPlayer().getName())){
        	if(this.friends.get(this.players.get(i)) == null){
        		this.friends.put(this.players.get(i), new ArrayList<String>());
        	}
        	if(!this.friends.get(this.players.get(i)).contains(event.getPlayer().getName())){
        		// The event is cancelled once for each matching claim of another owner that does
        		// not list this player as a friend, and a message is sent each time.
        		event.setCancelled(true);
        		event.getPlayer().sendMessage(ChatColor.RED + "Sorry, but you can't place block here!");
        	}
          }
        }
      }
  }
  
}
