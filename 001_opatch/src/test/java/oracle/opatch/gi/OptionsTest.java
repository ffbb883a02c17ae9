/*
 * Checks how apply options reshape the generated commands. Homes made with the siha type must use
 * roothas.pl and a home-level srvctl stop and start that keeps a state file.
 */
package oracle.opatch.gi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OptionsTest extends StartFixture
{
  @Test
  public void optionsChangeTheCommands() throws Exception
  {
    makeHomes("");
    String inventory = GRID + "/../inventory.loc";
    String ocm = GRID + "/../ocm.rsp";
    // Empty files are made so that the paths given with -invPtrLoc and -ocmrf point at real files.
    sh("touch " + inventory + " " + ocm);
    assertEquals(0, run("apply", PATCH, "-oh", HOMES, "-norestart", "-nonrolling",
        "-invPtrLoc", inventory, "-ocmrf", ocm));

    String steps = stepsLog();
    // -norestart and -nonrolling reach both rootcrs.pl calls in that order. -invPtrLoc and -ocmrf
    // reach the database home's patchtool command.
    assertTrue(steps.contains(GRID + "/crs/install/rootcrs.pl -prepatch -norestart -nonrolling\n"));
    assertTrue(steps.contains(GRID + "/crs/install/rootcrs.pl -postpatch -norestart -nonrolling\n"));
    assertTrue(steps.contains("-invPtrLoc " + inventory + " -oh " + DB + " -ocmrf " + ocm + "\n"));
    // Under -norestart neither the database restart nor datapatch runs, and the grid stack stays
    // down with a printed warning.
    assertFalse(steps.contains("start home"));
    assertFalse(steps.contains("datapatch"));
    assertEquals("down\n", read(GRID + "/stack.state"));
    assertTrue(out.contains("[WARNING] The database instances will not be brought up under the"
        + " 'norestart' option."));
  }

  @Test
  public void singleNodeStackUsesRoothasWithoutNodes() throws Exception
  {
    makeHomes("siha");
    assertEquals(0, run("apply", PATCH, "-oh", HOMES));

    String steps = stepsLog();
    assertTrue(steps.contains(GRID + "/crs/install/roothas.pl -prepatch\n"));
    assertTrue(steps.contains(DB + "/bin/srvctl stop home -o " + DB + " -s " + DB + "/home.stat\n"));
    assertTrue(steps.contains(DB + "/bin/srvctl start home -o " + DB + " -s " + DB + "/home.stat\n"));
    assertEquals("90000001\n90000002\n", read(GRID + "/patches"));
  }
}
