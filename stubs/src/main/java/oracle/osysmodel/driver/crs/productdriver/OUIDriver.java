/*
 * Stand-in for the cluster product driver: only the owner look-up that the program calls.
 */
package oracle.osysmodel.driver.crs.productdriver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class OUIDriver
{
  public static String checkFileOwner(File file) throws IOException
  {
    return Files.getOwner(file.toPath()).getName();
  }
}
