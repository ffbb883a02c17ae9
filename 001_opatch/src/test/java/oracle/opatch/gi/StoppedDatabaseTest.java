/*
 * Stops the orcl database before the apply. The session must warn about instance orcl1, skip
 * datapatch, and still install the binary patch in the database home.
 */
package oracle.opatch.gi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StoppedDatabaseTest extends StartFixture
{
  @Test
  public void datapatchIsSkippedForAStoppedDatabase() throws Exception
  {
    makeHomes("");
    sh(DB + "/bin/srvctl stop database -d orcl");
    assertEquals(0, run("apply", PATCH, "-oh", HOMES));

    assertTrue(out.contains("[WARNING] The local database instance 'orcl1' from '" + DB + "' is not"
        + " running. SQL changes, if any,  will not be applied."));
    assertFalse(stepsLog().contains("datapatch"));
    assertEquals("90000001\n", read(DB + "/patches"));
  }
}
