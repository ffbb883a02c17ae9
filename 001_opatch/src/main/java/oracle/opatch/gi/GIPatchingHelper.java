/*
 * Creates directories and files and hands them to a named owner through NIO, and normalizes
 * command text. Each file method returns false, rather than throwing, when creation or the owner
 * change fails.
 */
package oracle.opatch.gi;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * File helpers that hand what they create to a given owner, and command formatting.
 */
public class GIPatchingHelper
{
  /**
   * Creates the directory, with its parents, and gives it to owner. False on failure.
   */
  public static boolean mkdirs(String path, String owner)
  {
    File dir = new File(path);
    // An existing directory is not an error; its owner is still set.
    if (!dir.isDirectory() && !dir.mkdirs()) {
      return false;
    }
    return setOwner(dir, owner);
  }

  /**
   * Creates the file unless it exists, and gives it to owner. False on failure.
   */
  public static boolean createNewFile(String path, String owner)
  {
    File file = new File(path);
    try {
      if (!file.exists() && !file.createNewFile()) {
        return false;
      }
    } catch (IOException e) {
      return false;
    }
    return setOwner(file, owner);
  }

  private static boolean setOwner(File file, String owner)
  {
    try {
      // An unknown owner name raises UserPrincipalNotFoundException, which is an IOException, so
      // it also gives false.
      Files.setOwner(file.toPath(), file.toPath().getFileSystem()
          .getUserPrincipalLookupService().lookupPrincipalByName(owner));
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * Trims the command and folds every run of white space into one space, so that its words can
   * be split on single spaces.
   */
  public static String formatBashCommand(String cmd)
  {
    // "  a \t b\n" gives "a b".
    return cmd.trim().replaceAll("\\s+", " ");
  }
}
