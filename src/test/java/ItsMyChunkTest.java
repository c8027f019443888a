/*
 * Drives the plug-in through console lines and checks what it prints, from a fresh first start in
 * each test. Each test deletes the saves, routes System.out into a buffer and loads the plug-in
 * into a new server; run clears that buffer, feeds lines and returns the text without colour
 * codes. restart stops the running server before loading a new one, so a test can check what was
 * written to disk between runs.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The plug-in as the stand-in server loads it from target/classes (the working directory is target/). */
public class ItsMyChunkTest {
	private final PrintStream stdout = System.out;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final Path config = Path.of("plugins/ItsMyChunk/config.etv");
	private Server server;

	@Before
	public void firstStart() throws Exception {
		// Removing the three saves makes every test start as a first run, with no claims, friends
		// or config.
		for (String name : new String[] {"config", "chunks", "friends"}) {
			new File("plugins/ItsMyChunk/" + name + ".etv").delete();
		}
		// Autoflush puts each println into the buffer at once; restoreOut puts the real stream
		// back after each test.
		System.setOut(new PrintStream(out, true));
		restart();
	}

	@After
	public void restoreOut() {
		System.setOut(stdout);
	}

	private void restart() throws Exception {
		if (server != null) {
			// Stopping first runs the old plug-in's onDisable, so its saves are written before the
			// next one reads them.
			server.stop();
		}
		server = new Server();
		server.load(new File("classes").toURI().toURL());
	}

	/** Runs console lines and gives what they printed, colour codes left out. */
	private String run(String... lines) throws Exception {
		out.reset();
		for (String line : lines) {
			server.console(line);
		}
		// The section sign and the one character after it form a colour code, so both are removed.
		return out.toString().replaceAll("\u00a7.", "");
	}

	@Test
	public void imcListsTheCommandsToPlayersOnly() throws Exception {
		assertTrue(run("as alice imc").contains("[alice] /cc - Claim actual chunk\n"));
		for (String command : new String[] {"imc", "cc", "uc", "addfriend bob", "removefriend bob"}) {
			assertEquals("Only players can execute that command!\n", run(command));
		}
	}

	@Test
	public void ccClaimsTheChunkUnlessItIsTakenInThatWorld() throws Exception {
		assertEquals("[alice] It's your chunk now!\n", run("move alice world 5 64 5", "as alice cc"));
		// x 15 lies in chunk 15 >> 4 = 0, alice's chunk; x 16 gives chunk 1; the nether is another
		// world, so its chunk 0 is free.
		assertTrue(run("move bob world 15 64 0", "as bob cc").endsWith("[bob] This chunk already belongs to someone!\n"));
		assertTrue(run("move bob world 16 64 0", "as bob cc").endsWith("chunk now!\n"));
		assertTrue(run("move bob nether 5 64 5", "as bob cc").endsWith("chunk now!\n"));
	}

	@Test
	public void ucIsForTheOwnerOrAnOperator() throws Exception {
		run("move alice world 0 64 0", "as alice cc", "move bob world 0 64 0");
		assertEquals("[bob] It's not your chunk or it not belongs to someone.\n", run("as bob uc"));
		assertEquals("[alice] Chunk unclaimed!\n", run("as alice uc"));
		assertTrue(run("as alice uc").contains("It's not your chunk"));
		// The first line answers alice's new claim; the second is bob's, who now unclaims as an
		// operator.
		assertEquals("[bob] Chunk unclaimed!\n", run("as alice cc", "op bob", "as bob uc").split("\n", 2)[1]);
	}

	@Test
	public void friendsMayBuildInTheOwnersChunks() throws Exception {
		run("move alice world 0 64 0", "as alice cc", "move bob world 0 64 0", "as alice addfriend bob");
		// Without a name each command prints only its usage line.
		assertEquals("[alice] /addfriend <player>\n[alice] /removefriend <player>\n", run("as alice addfriend", "as alice removefriend"));
		assertEquals("[alice] Friend added!\n", run("as alice addfriend bob"));
		assertEquals("place allowed\nbreak allowed\ninteract allowed\n", run("place bob 1 64 1", "break bob 1 64 1", "interact bob 1 64 1"));
		assertEquals("[alice] Friend removed!\n", run("as alice removefriend bob"));
		assertEquals("[alice] You don't have any friend with that name!\n", run("as alice removefriend bob"));
		assertTrue(run("place bob 1 64 1").endsWith("place cancelled\n"));
	}

	@Test
	public void strangersCannotBreakPlaceOrUseBlocksInAClaimedChunk() throws Exception {
		run("move alice world 0 64 0", "as alice cc", "move bob world 0 64 0");
		// Block 15 0 15 still lies in chunk 0, since 15 >> 4 = 0; the height plays no part.
		assertEquals("[bob] Sorry, but you can't destroy here!\nbreak cancelled\n", run("break bob 15 0 15"));
		assertEquals("[bob] Sorry, but you can't place block here!\nplace cancelled\n", run("place bob 0 64 0"));
		assertEquals("[bob] Sorry, but you can't touch this block!\ninteract cancelled\n", run("interact bob 3 64 3"));
		// interact with no coordinates clicks air, so there is no block; -1 >> 4 = -1 puts the
		// second break in an unclaimed chunk; the owner may break.
		assertEquals("interact allowed\nbreak allowed\nbreak allowed\n", run("interact bob", "break bob -1 64 0", "break alice 3 64 3"));
		assertTrue(run("move bob nether 0 64 0", "break bob 3 64 3").endsWith("\nbreak allowed\n"));
		assertEquals("place allowed\n", run("op carol", "place carol 3 64 3"));
	}

	@Test
	public void movingTellsTheOwnerOnEnteringAndOnceOnLeaving() throws Exception {
		// alice owns chunks 0 and 1; bob starts at x 40, chunk 2, which nobody claimed.
		run("move alice world 0 64 0", "as alice cc", "move alice world 16 64 0", "as alice cc", "move bob world 40 64 0");
		assertEquals("[bob] You entered in a chunk owned by alice\n", run("move bob world 20 64 0"));
		// Going from chunk 1 to chunk 0 stays on alice's land, so nothing is printed.
		assertEquals("", run("move bob world 2 64 0"));
		assertEquals("[bob] You leaved a claimed chunk\n", run("move bob world -1 64 0"));
		// A second move over unclaimed land stays silent: the leaving message comes once.
		assertEquals("", run("move bob world -20 64 0"));
	}

	@Test
	public void claimsFriendsAndConfigSurviveARestart() throws Exception {
		// out still holds what the first start printed, when there was no config file.
		assertTrue(out.toString().contains("- Config corrupted, use default config.\n- maxchunkbyplayer setted to 0\n"));
		run("move alice world 0 64 0", "as alice cc", "as alice addfriend bob");
		restart();
		assertEquals("maxchunkbyplayer: 0\n", Files.readString(config));
		Files.writeString(config, "maxchunkbyplayer: 1\n");
		restart();
		assertTrue(run("move alice world 16 64 0", "as alice cc").contains("You have too many chunks!"));
		// The byte 0xe9 alone is not valid UTF-8, so the config cannot be read; claims and friends
		// must still load, and the default config comes back on stop.
		Files.write(config, new byte[] {(byte) 0xe9});
		restart();
		assertEquals("break allowed\n", run("move bob world 0 64 0", "break bob 1 64 1").split("\n", 2)[1]);
		assertTrue(run("break carol 1 64 1").endsWith("break cancelled\n"));
		server.stop();
		assertEquals("maxchunkbyplayer: 0\n", Files.readString(config));
	}

	@Test
	public void etvFileKeepsValuesAndListsAsText() throws Exception {
		new File("test.etv").delete();
		ETVFile file = new ETVFile("test.etv");
		file.load();
		assertTrue(file.getKeys().isEmpty());
		file.setValue("spawn", "world; 1 2");
		file.setListValue("alice", new ArrayList<String>(List.of("world;0;0", "nether;-1;3")));
		file.setListValue("bob", new ArrayList<String>());
		// An empty value is saved as "motd: " and reads back as "", not as a list like bob's.
		file.setValue("motd", "");
		file.save();
		assertEquals("spawn: world; 1 2\nalice:\n- world;0;0\n- nether;-1;3\nbob:\nmotd: \n", Files.readString(Path.of("test.etv")));
		file = new ETVFile("test.etv");
		file.load();
		assertEquals("world; 1 2", file.getValue("spawn"));
		assertArrayEquals(new String[] {"world;0;0", "nether;-1;3"}, file.getListValue("alice"));
		assertArrayEquals(new String[0], file.getListValue("bob"));
		assertNull(file.getListValue("carol"));
		assertEquals("", file.getValue("motd"));
	}
}
