/*
 * Sets user.name to nobody. Apply, rollback and resume must each exit with 1 and print only the
 * root message, leaving the grid home unpatched.
 */
package oracle.opatch.gi;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NotRootTest extends StartFixture
{
  @Test
  public void onlyRootMayPatchOrResume() throws Exception
  {
    makeHomes("");
    System.setProperty("user.name", "nobody");
    for (String command : new String[] { "apply", "rollback", "resume" }) {
      assertEquals(1, run(command, PATCH, "-oh", HOMES));
      assertEquals("opatchauto must be run as root.\n", out);
    }
    assertEquals("", read(GRID + "/patches"));
  }
}
