/*
 * A reboot.required marker in the grid home makes the prepatch ask for a reboot. The apply exits
 * with 1, lists the remaining steps with the user each runs as, and suggests resume -reboot. That
 * resume then finishes both homes, and a further resume finds nothing left.
 */
package oracle.opatch.gi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RebootTest extends StartFixture
{
  @Test
  public void aRebootRequestIsResumed() throws Exception
  {
    makeHomes("");
    sh("touch " + GRID + "/reboot.required");
    assertEquals(1, run("apply", PATCH, "-oh", HOMES));

    assertTrue(out.contains("CLSRSC-400: A system reboot is required to continue installing.\n\n"
        + "Please run the remaining patching steps listed below: \n  " + GRID
        + "/crs/install/rootcrs.pl -prepatch (Run as root)\n  " + GRID + "/bin/patchtool napply"));
    assertTrue(out.contains("Alternatively you can run 'opatchauto resume -reboot'"));
    // Nothing is installed before the reboot request.
    assertEquals("", read(GRID + "/patches"));

    assertEquals(0, run("resume", "-reboot"));
    assertTrue(out.contains("Command \"" + GRID + "/crs/install/rootcrs.pl -postpatch\" is"
        + " successfully resumed."));
    assertEquals("90000001\n90000002\n", read(GRID + "/patches"));
    assertEquals("90000001\n", read(DB + "/patches"));
    assertEquals("running\n", read(DB + "/dbs/orcl/state"));

    assertEquals(0, run("resume"));
    assertTrue(out.contains("There is no opatchauto session to resume."));
  }
}
