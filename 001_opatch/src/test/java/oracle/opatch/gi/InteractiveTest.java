/*
 * Runs an interactive apply with y, x and q as input lines. The first command runs, the unknown x
 * brings the prompt back, and q ends the session with exit code 1.
 */
package oracle.opatch.gi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class InteractiveTest extends StartFixture
{
  @Test
  public void listsTheCommandsThenAsksForEach() throws Exception
  {
    makeHomes("");
    System.setIn(new ByteArrayInputStream("y\nx\nq\n".getBytes()));
    assertEquals(1, run("apply", PATCH, "-oh", HOMES, "-interactive"));

    assertTrue(out.contains("opatchauto will execute the following commands one by one with your"
        + " permission :\n\n1. " + DB + "/bin/srvctl stop home"));
    assertTrue(out.contains("\n7. " + DB + "/bin/datapatch -d orcl"));
    assertTrue(out.contains("Enter 'y' to execute the above command, 'q' to terminate the patching"
        + " session immediately [y|q]: Executing the command \"" + DB + "/bin/srvctl stop home"));
    assertTrue(out.contains("[y|q]: Enter 'y' to execute the above command"));
    // Only the first command, stopping the database home, ran. So the database is stopped while
    // the grid stack stays up.
    assertEquals("stopped\n", read(DB + "/dbs/orcl/state"));
    assertEquals("up\n", read(GRID + "/stack.state"));
    assertTrue(out.endsWith("opatchauto session is ended by the user.\n"));
  }
}
