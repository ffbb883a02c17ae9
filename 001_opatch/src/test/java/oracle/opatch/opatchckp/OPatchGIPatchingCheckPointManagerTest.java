/*
 * Exercises the checkpoint manager, which records commands with their state and user under a
 * directory and replays unfinished ones on resume. Each recorded command appends a word to a file
 * named ran, so ran shows which commands a resume executed and in what order. A second manager on
 * the same directory reloads what the first one recorded.
 */
package oracle.opatch.opatchckp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import oracle.opatch.gi.CommandFailureException;
import oracle.opatch.opatchckp.OPatchCheckPoint.StateStatus;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OPatchGIPatchingCheckPointManagerTest
{
  @Rule
  public TemporaryFolder dir  = new TemporaryFolder();

  private static final String USER = System.getProperty("user.name");

  private OPatchGIPatchingCheckPointManager manager()
  {
    // Same home, directory and session name every time, so separate managers share one checkpoint
    // store.
    return new OPatchGIPatchingCheckPointManager("home", dir.getRoot().getPath(), "session");
  }

  private String echo(String word)
  {
    return "echo " + word + " >> " + dir.getRoot() + "/ran";
  }

  private String ran() throws Exception
  {
    File file = new File(dir.getRoot(), "ran");
    return file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
  }

  /**
   * Passes only if resumeFromReboot throws CommandFailureException with exactly this message.
   */
  private void resumeFails(OPatchGIPatchingCheckPointManager mgr, String message)
  {
    try {
      mgr.resumeFromReboot();
      fail();
    } catch (CommandFailureException e) {
      assertEquals(message, e.getMessage());
    }
  }

  @Test
  public void resumeRunsTheUnfinishedCommandsInOrderAndStopsAtTheFirstFailure() throws Exception
  {
    OPatchGIPatchingCheckPointManager mgr = manager();
    // a starts and then succeeds, so it is finished. b starts and then fails, while c, the failing
    // line and d only start. The resume therefore runs b and c and stops at the failing line, so d
    // never runs.
    mgr.addCheckPoint(echo("a"), StateStatus.START, USER);
    mgr.addCheckPoint(echo("b"), StateStatus.START, "root");
    mgr.addCheckPoint(echo("a"), StateStatus.SUCCESS, USER);
    // The REBOOT checkpoint marks this as a reboot session for isRebootPatching.
    mgr.addCheckPoint("REBOOT", StateStatus.START, "Reboot patching session flag");
    mgr.addCheckPoint(echo("b"), StateStatus.FAIL, "root");
    mgr.addCheckPoint(echo("c"), StateStatus.START, USER);
    mgr.addCheckPoint("echo no >&2; false", StateStatus.START, USER);
    mgr.addCheckPoint(echo("d"), StateStatus.START, USER);
    assertTrue(mgr.isRebootPatching());

    // The message is the quoted command, then a colon, a line break and what it wrote to standard
    // error.
    resumeFails(mgr, "Command \"echo no >&2; false\" failed to resume.: \nno\n");
    assertEquals("b\nc\n", ran());

    // A new manager in the same place sees what the resume recorded.
    OPatchGIPatchingCheckPointManager again = manager();
    // Eight checkpoints were added by hand, so the resume itself recorded three more.
    assertEquals(11, again.getOPatchCheckPointSession().getAllCheckPoints().size());
    assertEquals("echo no >&2; false", again.getOPatchCheckPointSession().getLastUnsuccessCheckPoint()
        .getCheckPointName());
    assertTrue(again.isRebootPatching());
    assertTrue(again.resumable());
    // A second resume starts from the failed command, not from b, so ran stays unchanged.
    resumeFails(again, "Command \"echo no >&2; false\" failed to resume.: \nno\n");
    assertEquals("b\nc\n", ran());
  }

  @Test
  public void aRebootAnswerStopsTheResumeAndPostpatchEndsTheRebootSession() throws Exception
  {
    OPatchGIPatchingCheckPointManager mgr = manager();
    String ask = dir.newFile("ask").getPath();
    mgr.addCheckPoint("REBOOT", StateStatus.START, "Reboot patching session flag");
    // This command fails once with the reboot message, removing the ask file first, so its next
    // run succeeds.
    mgr.addCheckPoint("if [ -f " + ask + " ]; then rm " + ask + "; echo 'CLSRSC-400: A system"
        + " reboot is required to continue installing.'; exit 1; fi", StateStatus.START, "root");
    mgr.addCheckPoint(echo("rootcrs.pl -postpatch"), StateStatus.START, "root");

    // The reboot line becomes the message, the reboot flag stays set and no checkpoint is added.
    resumeFails(mgr, "CLSRSC-400: A system reboot is required to continue installing.\n");
    assertEquals(3, mgr.getOPatchCheckPointSession().getAllCheckPoints().size());
    assertTrue(mgr.isRebootPatching());

    // Now the check passes and the postpatch runs. After that the reboot session is over and
    // nothing remains to resume.
    mgr.resumeFromReboot();
    assertEquals("rootcrs.pl -postpatch\n", ran());
    assertFalse(mgr.isRebootPatching());
    assertFalse(mgr.resumable());
  }

  @Test
  public void onlyAFailureAfterPrePatchApplicationIsResumable()
  {
    OPatchGIPatchingCheckPointManager mgr = manager();
    assertFalse(mgr.resumable());
    mgr.addCheckPoint(echo("a"), StateStatus.FAIL, USER);
    // A failure before or at PRE_PATCH_APPLICATION is not resumable. Only a later unfinished
    // checkpoint makes the session resumable.
    mgr.addCheckPoint("PRE_PATCH_APPLICATION", StateStatus.FAIL, USER);
    assertFalse(mgr.resumable());
    assertFalse(mgr.isRebootPatching());
    mgr.addCheckPoint(echo("b"), StateStatus.START, USER);
    assertTrue(mgr.resumable());
    mgr.getOPatchCheckPointSession().clearAllCheckpoints();
    // Clearing also empties the store on disk, since a fresh manager on the same directory finds
    // nothing to resume.
    assertFalse(manager().resumable());
  }
}
