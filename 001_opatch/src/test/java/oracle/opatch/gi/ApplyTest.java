/*
 * Applies the sample patch to the grid and database homes and checks what the homes record
 * afterwards. That covers installed patch lists, SQL patches, stack and database state, the
 * printed summary and the logs. A second test installs the grid sub-patches beforehand.
 */
package oracle.opatch.gi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class ApplyTest extends StartFixture
{
  @Test
  public void appliesThePatchToEveryHomeAndSumsUp() throws Exception
  {
    makeHomes("");
    assertEquals(0, run("apply", PATCH, "-oh", HOMES));

    assertTrue(out.startsWith("OPatchauto version : 12.1.0.1.0\nOUI version        : 12.1.0.2.0\n"
        + "Running from       : " + GRID));
    // The grid home receives two sub-patches and the database home only one.
    assertEquals("90000001\n90000002\n", read(GRID + "/patches"));
    assertEquals("90000001\n", read(DB + "/patches"));
    assertEquals("90000001\n", read(DB + "/dbs/orcl/sqlpatches"));
    assertEquals("up\n", read(GRID + "/stack.state"));
    assertEquals("running\n", read(DB + "/dbs/orcl/state"));
    assertTrue(out.contains("Following database(s) were stopped and will be restarted later"
        + " during the session: orcl"));
    assertTrue(out.endsWith("Apply Summary:\nFollowing patch(es) are successfully installed:\n"
        + "GI Home: " + GRID + ": 90000001, 90000002\nRAC Home: " + DB + ": 90000001\n"));
    // Five log files are expected in the directory named after the patch, 90000000.
    String[] logs = new File(GRID + "/cfgtoollogs/opatchauto/90000000").list();
    assertEquals(5, logs.length);
    assertTrue(read(GILogger.getMainLog()).contains("GI Home: " + GRID + "\nLog file: " + GRID
        + "/cfgtoollogs/patchtool/patchtool_napply_"));
  }

  @Test
  public void rootScriptsAreSkippedWhenTheGIHomeHasEveryPatch() throws Exception
  {
    makeHomes("");
    // Installs the grid sub-patches listed in crs_patches.txt directly. The session then finds
    // them present, reports them, and runs no root script.
    sh(GRID + "/bin/patchtool napply -phBaseFile " + PATCH + "/crs_patches.txt -oh " + GRID);
    assertEquals(0, run("apply", PATCH, "-oh", HOMES));

    assertTrue(out.contains("Patch \"" + PATCH + "/90000002\" is already installed on \"" + GRID
        + "\". Please rollback the existing identical patch first."));
    assertFalse(stepsLog().contains("rootcrs.pl"));
    assertEquals("90000001\n", read(DB + "/patches"));
  }
}
