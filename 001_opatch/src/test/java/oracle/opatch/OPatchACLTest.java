/*
 * Checks the two kinds of caller. A plain string as caller is refused with IllegalAccessException.
 * An ExitOPatchException caller may set the exit code and get a log path under the given home.
 */
package oracle.opatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OPatchACLTest
{
  @Test(expected = IllegalAccessException.class)
  public void refusesACallerOutsideTheProgram() throws Exception
  {
    OPatchACL.setOpatchExitCode("a caller outside", 1);
  }

  @Test
  public void keepsTheCodeAndTheLogOfTheProgramsOwnCallers() throws Exception
  {
    OPatchACL.setOpatchExitCode(new ExitOPatchException("x"), 2);
    assertEquals(2, OPatchACL.getOpatchExitCode());
    // The name must be the home, then cfgtoollogs/opatchauto, then opatchauto followed only by
    // digits, dashes or underscores.
    assertTrue(OPatchACL.getLogFileNameAndLocation(new ExitOPatchException("x"), "/h")
        .matches("/h/cfgtoollogs/opatchauto/opatchauto[-0-9_]+\\.log"));
  }
}
