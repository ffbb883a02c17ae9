/*
 * Declares the three kinds of stack that the crsctl checks in GIPatching can find.
 */
package oracle.opatch;

public class Crs
{
  /**
   * CRS: a cluster stack; SIHA: a single-node stack (Oracle Restart); NONE: neither answers.
   */
  public enum CrsType
  {
    CRS, SIHA, NONE
  }
}
