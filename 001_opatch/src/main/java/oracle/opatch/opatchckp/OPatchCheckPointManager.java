/*
 * Binds a checkpoint session to a file and adds checkpoints to it; the session writes each add to
 * disk at once.
 */
package oracle.opatch.opatchckp;

import java.io.File;

/**
 * Manages the checkpoints of a session. They are kept in <baseLoc>/<sessionName>.ckp, so that a
 * later run with the same base location sees them.
 */
public class OPatchCheckPointManager
{
  protected OPatchCheckPointSession cps;

  /**
   * @param oracleHomePath path to Oracle Home
   * @param baseLoc        OPatch base location
   * @param sessionName    session name
   */
  public OPatchCheckPointManager(String oracleHomePath, String baseLoc, String sessionName)
  {
    // GIPatching passes its session directory and "opatchauto", which gives
    // <home>/cfgtoollogs/opatchauto/opatchauto.ckp for both patching and resume.
    cps = new OPatchCheckPointSession(new File(baseLoc, sessionName + ".ckp"));
  }

  public OPatchCheckPointSession getOPatchCheckPointSession()
  {
    return cps;
  }

  public void addCheckPoint(String name, OPatchCheckPoint.StateStatus state, String desc)
  {
    cps.add(new OPatchCheckPoint(name, state, desc));
  }
}
