/*
 * An immutable record of one checkpoint, which OPatchCheckPointSession writes and reads back as
 * one tab-separated line.
 */
package oracle.opatch.opatchckp;

/**
 * One checkpoint: a name (a command, or a session flag such as REBOOT), its state and a
 * description (for a command, the user it runs as).
 */
public class OPatchCheckPoint
{
  /**
   * A name may appear many times with different states; a single SUCCESS marks it done for
   * getLastUnsuccessCheckPoint.
   */
  public enum StateStatus
  {
    START, SUCCESS, FAIL
  }

  private final String      name;

  private final StateStatus state;

  private final String      desc;

  public OPatchCheckPoint(String name, StateStatus state, String desc)
  {
    this.name = name;
    this.state = state;
    this.desc = desc;
  }

  public String getCheckPointName()
  {
    return name;
  }

  public StateStatus getCheckPointState()
  {
    return state;
  }

  public String getCheckPointDesc()
  {
    return desc;
  }
}
