/*
 * Stage markers whose checkpoint name is the constant's own name.
 */
package oracle.opatch.opatchckp;

/**
 * Checkpoints that mark a stage of the session rather than a command.
 */
public enum OPatchStateCheckPoint
{
  PRE_PATCH_APPLICATION;

  public String getCheckPointName()
  {
    return name();
  }
}
