/*
 * A patchtool.fail marker in the database home makes that home's napply fail. The tests check exit
 * code 1, the failure message, the steps left to run and the summary.
 */
package oracle.opatch.gi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FailureTest extends StartFixture
{
  @Test
  public void aFailingCommandStopsTheSessionAndListsTheRest() throws Exception
  {
    makeHomes("");
    sh("touch " + DB + "/patchtool.fail");
    assertEquals(1, run("apply", PATCH, "-oh", HOMES));

    String napply = DB + "/bin/patchtool napply -local " + PATCH + "/90000001 -invPtrLoc " + DB
        + "/oraInst.loc -oh " + DB;
    assertTrue(out.contains("Command \"" + napply + "\" execution failed\n\nLog file Location for"
        + " the failed command: " + DB + "/cfgtoollogs/patchtool/patchtool_napply_"));
    // The remaining steps keep their order. The failed napply comes first, marked TRIED BUT
    // FAILED, then the grid postpatch, then the database restart.
    assertTrue(stepsLog().contains("-------------------Following steps still need to be executed"
        + "-------------------\n\n" + napply + " (TRIED BUT FAILED)\n\n" + GRID
        + "/crs/install/rootcrs.pl -postpatch\n\n" + DB + "/bin/srvctl start home"));
    assertEquals("", read(DB + "/patches"));
    assertTrue(out.contains("Following patch(es) failed to be installed:\nRAC Home: " + DB
        + ": 90000001\n"));
  }

  @Test
  public void aFailureReportedWithExitCodeZeroIsNotListedAsSucceeded() throws Exception
  {
    makeHomes("");
    // Here the marker holds 0, so the failing napply exits with code zero. The database home must
    // still be listed as failed while the grid home counts as installed.
    sh("echo 0 > " + DB + "/patchtool.fail");
    assertEquals(1, run("apply", PATCH, "-oh", HOMES));

    assertFalse(out.contains("applied to \"" + DB + "\""));
    assertTrue(out.contains("Following patch(es) are successfully installed:\nGI Home: " + GRID
        + ": 90000001, 90000002\n\nFollowing patch(es) failed to be installed:\nRAC Home: " + DB
        + ": 90000001\n"));
  }
}
