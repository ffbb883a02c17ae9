/*
 * Installs only 90000001 in the grid home, then rolls back the whole patch. That patch is removed
 * by id, and the absent ones are skipped with no patchtool call on the database home. The summary
 * lists rolled-back and skipped patches apart.
 */
package oracle.opatch.gi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RollbackTest extends StartFixture
{
  @Test
  public void skipsWhatAHomeLacksAndRollsBackTheRest() throws Exception
  {
    makeHomes("");
    sh(GRID + "/bin/patchtool napply -local " + PATCH + "/90000001 -oh " + GRID);

    assertEquals(0, run("rollback", PATCH, "-oh", HOMES));

    assertEquals("", read(GRID + "/patches"));
    assertTrue(stepsLog().contains("patchtool rollback -id 90000001 -invPtrLoc"));
    assertFalse(stepsLog().contains(DB + "/bin/patchtool"));
    assertTrue(out.contains("Patch \"90000001\" are skipped rolling back from \"" + DB + "\"."));
    assertTrue(out.endsWith("Rollback Summary:\nFollowing patch(es) are successfully rolled back:\n"
        + "GI Home: " + GRID + ": 90000001\n\n"
        + "Following patch(es) are skipped as a result of not existing in oracle home:\n"
        + "GI Home: " + GRID + ": 90000002\nRAC Home: " + DB + ": 90000001\n"));
  }
}
