/*
 * Stand-in for the installer's model of an Oracle home: only what the program calls. The home type
 * and the owner are read from the home directory itself.
 */
package model.common;

import java.io.File;
import java.io.IOException;

import oracle.osysmodel.driver.crs.productdriver.OUIDriver;

public class OracleHome
{
  private final String path;

  public OracleHome(String path)
  {
    this.path = path;
  }

  public String getPath()
  {
    return path;
  }

  /**
   * "crs" for a Grid Infrastructure home (it holds crs/install/rootcrs.pl), else "rac".
   */
  public String getHomeType()
  {
    return new File(path, "crs/install/rootcrs.pl").exists() ? "crs" : "rac";
  }

  public String getOwner()
  {
    try {
      return OUIDriver.checkFileOwner(new File(path));
    } catch (IOException e) {
      throw new RuntimeException("Cannot read the owner of \"" + path + "\".", e);
    }
  }

  @Override
  public boolean equals(Object o)
  {
    return o instanceof OracleHome && path.equals(((OracleHome) o).path);
  }

  @Override
  public int hashCode()
  {
    return path.hashCode();
  }
}
