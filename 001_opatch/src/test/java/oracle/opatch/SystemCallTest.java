/*
 * Runs shell lines through SystemCall as a named user and checks the return code, isOK, and the
 * standard output and error texts kept apart.
 */
package oracle.opatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import model.common.OracleHome;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SystemCallTest
{
  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  @Test
  public void runsAsTheHomesOwner() throws Exception
  {
    // This step needs rights to chown. The owner is then read back from the directory through
    // OracleHome.
    SystemCall.process("chown nobody " + dir.getRoot());
    String owner = new OracleHome(dir.getRoot().getPath()).getOwner();
    assertEquals("nobody", owner);

    // Exit 3 is nonzero, so isOK is false, yet both streams are still captured.
    SystemCall.ExecReturn er = SystemCall.process("id -un; echo oops >&2; exit 3", owner);
    assertEquals(3, er.getReturnCode());
    assertFalse(er.isOK());
    assertEquals("nobody\n", er.getNormalMessage());
    assertEquals("oops\n", er.getErrorMessage());

    er = SystemCall.process("id -un", System.getProperty("user.name"));
    assertEquals(System.getProperty("user.name") + "\n", er.getNormalMessage());
  }
}
