/*
 * Starts external commands and collects what they print, and builds on that to ask a home's srvctl
 * about its databases. Every call goes through ExecReturn.run, which waits for the command to end,
 * so each method blocks until its command finishes. The srvctl helpers read only standard output
 * and never look at the exit code.
 */
package oracle.opatch;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;

/**
 * Runs command lines through /bin/sh, as the current user or as another one.
 */
public class SystemCall
{
  public static ExecReturn process(String cmd)
  {
    return new ExecReturn(new String[] { "/bin/sh", "-c", cmd }).run();
  }

  /**
   * Runs the command as owner through su, or directly when owner is the current user.
   */
  public static ExecReturn process(String cmd, String owner)
  {
    // When owner is the user running the JVM, the command runs directly without su.
    if (System.getProperty("user.name").equals(owner)) {
      return process(cmd);
    }
    return new ExecReturn(new String[] { "su", "-s", "/bin/sh", "-c", cmd, owner }).run();
  }

  /**
   * Whether the home's srvctl reports the database's instance running, on node or, for a null
   * node, anywhere.
   */
  public static boolean isDBInstanceUp(String home, String dbName, String node)
  {
    String cmd = home + "/bin/srvctl status database -d " + dbName
        + (node == null ? "" : " -n " + node);
    return process(cmd).getNormalMessage().contains("is running");
  }

  /**
   * Whether any database configured in the home runs on node.
   */
  public static boolean isDatabaseUp(String home, String node)
  {
    for (String db : getDatabases(home)) {
      if (isDBInstanceUp(home, db, node)) {
        return true;
      }
    }
    return false;
  }

  /**
   * The databases configured in the home, from its srvctl.
   */
  public static ArrayList<String> getDatabases(String home)
  {
    ArrayList<String> dbs = new ArrayList<String>();
    // Each non-blank output line, trimmed, is one database name; when the command cannot start,
    // the output is empty and so is the list.
    for (String db : process(home + "/bin/srvctl config database").getNormalMessage().split("\n")) {
      if (!db.trim().isEmpty()) {
        dbs.add(db.trim());
      }
    }
    return dbs;
  }

  public static class ExecReturn
  {
    private final String[] cmd;

    /**
     * Stays -1 when the command could not start or the wait was interrupted, so isOK is then
     * false.
     */
    private int            returnCode    = -1;

    private String         normalMessage = "";

    private String         errorMessage  = "";

    public ExecReturn(String[] cmd)
    {
      this.cmd = cmd;
    }

    private ExecReturn run()
    {
      try {
        Process p = new ProcessBuilder(cmd).start();
        // Standard input is closed at once, so a command that reads input sees its end instead of
        // waiting.
        p.getOutputStream().close();
        // Standard error is drained on another thread while standard output is read here, so a
        // command that fills one pipe while the other is unread does not stall.
        CompletableFuture<String> err = CompletableFuture.supplyAsync(() -> read(p.getErrorStream()));
        normalMessage = read(p.getInputStream());
        errorMessage = err.join();
        returnCode = p.waitFor();
      } catch (IOException | InterruptedException e) {
        errorMessage = e.toString();
      }
      return this;
    }

    private static String read(InputStream in)
    {
      try {
        return new String(in.readAllBytes(), Charset.defaultCharset());
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }

    public int getReturnCode()
    {
      return returnCode;
    }

    public boolean isOK()
    {
      return returnCode == 0;
    }

    /** What the command wrote to standard output. */
    public String getNormalMessage()
    {
      return normalMessage;
    }

    /** What the command wrote to standard error. */
    public String getErrorMessage()
    {
      return errorMessage;
    }
  }
}
