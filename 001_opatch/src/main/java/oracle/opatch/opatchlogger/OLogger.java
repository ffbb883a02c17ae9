/*
 * Writes messages to the console, to the session log named by OPatchACL, or to both, and formats
 * text from a resource bundle with MessageFormat. The log file is opened in append mode for each
 * message and closed again.
 */
package oracle.opatch.opatchlogger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import oracle.opatch.OPatchACL;
import oracle.opatch.OPatchEnv;

/**
 * The session's own log, under <ORACLE_HOME>/cfgtoollogs/opatchauto/, and the messages of the
 * bundle OLoggerMessages beside this class.
 */
public class OLogger
{
  /**
   * Loaded when the class initializes, so a missing bundle makes the first use of the class fail.
   */
  private static final ResourceBundle MESSAGES = ResourceBundle
      .getBundle("oracle.opatch.opatchlogger.OLoggerMessages");

  public static void debug(StringBuffer message)
  {
    printlnOnLog(message.toString());
  }

  /**
   * Writes to the log only. Without ORACLE_HOME there is no log, and the message is dropped.
   */
  public static void printlnOnLog(String message)
  {
    if (OPatchEnv.getOracleHome() == null) {
      return;
    }
    try {
      File log = new File(OPatchACL.getLogFileNameAndLocation(new OLogger(),
          OPatchEnv.getOracleHome()));
      // Creates the log directory on first use.
      log.getParentFile().mkdirs();
      try (FileWriter writer = new FileWriter(log, true)) {
        writer.write(message + "\n");
      }
    } catch (IOException | IllegalAccessException e) {
      // Write failures become unchecked exceptions, so a logging call can end its caller.
      throw new RuntimeException(e);
    }
  }

  public static void println(String message)
  {
    System.out.println(message);
    printlnOnLog(message);
  }

  public static void printlnres(String key, Object[] args)
  {
    println(getString(key, args));
  }

  public static void info(String key, Object[] args)
  {
    printlnOnLog(getString(key, args));
  }

  public static String getString(String key, Object[] args)
  {
    // Fills {0}, {1} and so on in the message from args; a missing key throws
    // MissingResourceException.
    return MessageFormat.format(MESSAGES.getString(key), args);
  }
}
