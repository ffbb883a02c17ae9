/*
 * Keeps the run's flags as static state that the start code sets and other code reads, and reads
 * the platform and ORACLE_HOME from the process. It also asks the user yes/no questions on the
 * console. The prompt reads standard input through readLine, which takes one byte at a time, and
 * it keeps asking until it gets an answer it knows.
 */
package oracle.opatch;

import java.io.IOException;

/**
 * The environment of this run: the platform, the home it runs from and the options the start
 * was given.
 */
public class OPatchEnv
{
  private static boolean opatchauto  = false;

  private static boolean report      = false;

  private static boolean interactive = false;

  public static boolean isWindows()
  {
    // Lower-cases the name and reads os.name with an empty default, so a missing property gives
    // false instead of failing.
    return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
  }

  /**
   * The home this program runs from, from the ORACLE_HOME environment variable.
   */
  public static String getOracleHome()
  {
    return System.getenv("ORACLE_HOME");
  }

  public static boolean isOPatchauto()
  {
    return opatchauto;
  }

  public static void setOPatchauto(boolean flag)
  {
    opatchauto = flag;
  }

  /**
   * True for an analyze session (-analyze), which changes nothing.
   */
  public static boolean isReport()
  {
    return report;
  }

  public static void setReport(boolean flag)
  {
    report = flag;
  }

  public static boolean isInteractive()
  {
    return interactive;
  }

  public static void setInteractive(boolean flag)
  {
    interactive = flag;
  }

  /**
   * Prints the prompt and reads a line from standard input until it is an answer: an empty line
   * or y/Y is yes, q/Q (or the end of the input) is no.
   */
  public static boolean proceedWithOperationDefaultYes(String prompt)
  {
    while (true) {
      System.out.print(prompt + " ");
      String answer = readLine();
      if (answer == null || answer.equalsIgnoreCase("q")) {
        return false;
      }
      // Any other answer, such as n, prints the prompt again.
      if (answer.isEmpty() || answer.equalsIgnoreCase("y")) {
        return true;
      }
    }
  }

  /**
   * Reads one byte at a time, so that nothing past the line is taken from standard input.
   */
  private static String readLine()
  {
    StringBuilder line = new StringBuilder();
    try {
      int c;
      // A trailing carriage return is kept in the buffer but removed by trim, so "Y\r\n" gives
      // "Y".
      while ((c = System.in.read()) != '\n') {
        if (c == -1) {
          return line.length() > 0 ? line.toString().trim() : null;
        }
        line.append((char) c);
      }
    } catch (IOException e) {
      return null;
    }
    return line.toString().trim();
  }
}
