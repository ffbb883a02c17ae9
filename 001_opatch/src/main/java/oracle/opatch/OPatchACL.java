/*
 * Holds the session's exit code and builds the session log path, both behind a check on the
 * caller. The setter and the log path accept only an object whose class name begins with
 * oracle.opatch., and throw IllegalAccessException otherwise. Anyone can read the exit code.
 */
package oracle.opatch;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Keeps what only the program's own classes may set or learn: the exit code and the location of
 * the session's log.
 */
public class OPatchACL
{
  /**
   * Stamped once when the class loads, so every log path asked for during one run names the same
   * file.
   */
  private static final String LOG_FILE_NAME = "opatchauto"
      + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date()) + ".log";

  private static int          opatchExitCode = 0;

  private static void checkCaller(Object caller) throws IllegalAccessException
  {
    if (caller == null || !caller.getClass().getName().startsWith("oracle.opatch.")) {
      throw new IllegalAccessException("Access denied to "
          + (caller == null ? "null" : caller.getClass().getName()));
    }
  }

  public static void setOpatchExitCode(Object caller, int code)
      throws IllegalAccessException
  {
    checkCaller(caller);
    opatchExitCode = code;
  }

  public static int getOpatchExitCode()
  {
    return opatchExitCode;
  }

  /**
   * The log of this session: <home>/cfgtoollogs/opatchauto/opatchauto<stamp>.log.
   */
  public static String getLogFileNameAndLocation(Object caller, String home)
      throws IllegalAccessException
  {
    checkCaller(caller);
    return home + File.separator + "cfgtoollogs" + File.separator + "opatchauto"
        + File.separator + LOG_FILE_NAME;
  }
}
