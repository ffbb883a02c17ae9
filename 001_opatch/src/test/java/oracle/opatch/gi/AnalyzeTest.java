/*
 * Runs apply with -analyze over both homes. Only report and prereq commands may reach the steps
 * log. No patch list, stack state or database state may change, and the printed summary must name
 * both homes.
 */
package oracle.opatch.gi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AnalyzeTest extends StartFixture
{
  @Test
  public void analyzesWithoutChangingTheHomes() throws Exception
  {
    makeHomes("");
    assertEquals(0, run("apply", PATCH, "-oh", HOMES, "-analyze"));

    String steps = stepsLog();
    assertTrue(steps.contains("-oh " + GRID + " -report\n"));
    assertTrue(steps.contains("-oh " + DB + " -report\n"));
    // The node name is the host name cut at its first dot, so node1.local gives node1.
    assertTrue(steps.contains("/bin/datapatch -d orcl -n " + sh("uname -n").trim().split("\\.")[0]
        + " -verbose -prereq"));
    assertFalse(steps.contains("srvctl"));
    assertFalse(steps.contains("rootcrs.pl"));
    // Both patches files must be empty, so joining them checks both in one assertion.
    assertEquals("", read(GRID + "/patches") + read(DB + "/patches"));
    assertEquals("up\n", read(GRID + "/stack.state"));
    assertEquals("running\n", read(DB + "/dbs/orcl/state"));
    assertTrue(out.contains("SQL changes, if any, are analyzed successfully on the following"
        + " database(s): orcl"));
    assertTrue(out.endsWith("Following patch(es) are successfully analyzed:\nGI Home: " + GRID
        + ": 90000001, 90000002\nRAC Home: " + DB + ": 90000001\n"));
  }
}
