/*
 * Tests call makeHomes to rebuild the homes, then run to start a session and capture its text in
 * out. They then inspect the result with read, sh and stepsLog.
 */
package oracle.opatch.gi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import oracle.opatch.SystemCall;

/**
 * Homes made by stubs/homes.sh where ORACLE_HOME points (the build sets it), the sample patch,
 * and a run of the start that keeps what it printed.
 */
abstract class StartFixture
{
  /**
   * Every path hangs off ORACLE_HOME. If it is unset, new File(null) in DB throws
   * NullPointerException when the class loads.
   */
  static final String GRID  = System.getenv("ORACLE_HOME");

  static final String DB    = new File(GRID).getParent() + "/db";

  /**
   * Resolved against the working directory, so the tests must run from a directory beside stubs.
   */
  static final String PATCH = new File("../stubs/patch/90000000").toPath().toAbsolutePath()
      .normalize().toString();

  static final String HOMES = GRID + "," + DB;

  String              out;

  static void makeHomes(String type) throws IOException
  {
    // The grid home's parent is deleted and rebuilt, so each call wipes both homes and anything
    // beside them. type goes to homes.sh unchanged, for example siha or empty.
    SystemCall.ExecReturn er = SystemCall.process("rm -rf " + new File(GRID).getParent()
        + " && sh ../stubs/homes.sh " + new File(GRID).getParent() + " " + type);
    if (!er.isOK()) {
      throw new IOException(er.getErrorMessage());
    }
  }

  static String sh(String cmd)
  {
    // Only standard output comes back; the exit code and standard error are dropped.
    return SystemCall.process(cmd).getNormalMessage();
  }

  static String read(String path) throws IOException
  {
    return new String(Files.readAllBytes(new File(path).toPath()));
  }

  /** The steps log of the last session in the GI home. */
  static String stepsLog() throws IOException
  {
    return read(GILogger.getStepsLog());
  }

  /** Runs the start with args; what it printed, to standard output and error, goes to out. */
  int run(String... args)
  {
    PrintStream stdout = System.out;
    PrintStream stderr = System.err;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    // Both streams share one autoflushed buffer, so out keeps their text in the order it was
    // written.
    System.setOut(new PrintStream(buffer, true));
    System.setErr(new PrintStream(buffer, true));
    try {
      return GIPatching.run(args);
    } finally {
      System.setOut(stdout);
      System.setErr(stderr);
      out = buffer.toString();
      // The captured text is echoed to the real standard output so it still shows in the test log.
      stdout.print(out);
    }
  }
}
