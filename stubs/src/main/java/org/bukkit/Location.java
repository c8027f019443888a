// Stand-in for the Bukkit API (not the real one): a block position in a world.
package org.bukkit;

import org.bukkit.block.Block;

public class Location {
	private final World world;
	/**
	 * Whole-block ints; Bukkit's Location holds doubles plus yaw and pitch.
	 */
	private final int x, y, z;

	public Location(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public World getWorld() {
		return world;
	}

	public Block getBlock() {
		return new Block(this);
	}

	/** A chunk is 16 by 16 blocks, as in Minecraft. */
	public Chunk getChunk() {
		return new Chunk(world, x >> 4, z >> 4);
	}
}
