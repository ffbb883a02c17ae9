/*
 * Stand-in for the installer's version type: it keeps the version text it is given.
 */
package oracle.sysman.oii.oiii;

public class OiiiVersion
{
  private final String version;

  public OiiiVersion(String version)
  {
    this.version = version;
  }

  public String getVerString()
  {
    return version;
  }
}
