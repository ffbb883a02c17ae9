/*
 * Wraps a patch directory and refuses, at construction, a path that is not a readable directory;
 * the last element of the path is the id.
 */
package oracle.opatch;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * A patch in its directory; the directory's own name is the patch id.
 */
public class PatchObject
{
  private final File location;

  public PatchObject(String location) throws FileNotFoundException
  {
    this.location = new File(location);
    if (!this.location.isDirectory() || !this.location.canRead()) {
      throw new FileNotFoundException("Cannot read the patch directory \"" + location + "\".");
    }
  }

  public String getPatchID()
  {
    // For "/p/bundle/12345" the id is "12345".
    return location.getName();
  }

  public String getPatchLocation()
  {
    return location.getPath();
  }
}
