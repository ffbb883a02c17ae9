/*
 * Writes opatchauto session logs: a steps log of commands, a main log, a debug log, a
 * configuration log and a core log, each held in a static BufferedWriter. In a new session,
 * instantiateLogFiles creates the directories and files through GIPatchingHelper and opens fresh
 * writers for all but the core log. reinstantiateLogFiles instead reopens the five paths saved in
 * a session-info object, in append mode. The write helpers and the LogFile enum route each message
 * to one or more writers, flush after every write, and drop the message while a writer is still
 * null. closeLogFiles ends the session.
 */
package oracle.opatch.gi;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.Supplier;

import oracle.opatch.OPatchEnv;
import oracle.opatch.opatchlogger.OLogger;
import oracle.osysmodel.driver.crs.productdriver.OUIDriver;

/**
 * This class has APIs for logging for GI patching.
 */
public class GILogger
{
  private static BufferedWriter      mainLogWriter;

  private static BufferedWriter      stepsLogWriter;

  private static BufferedWriter      debugLogWriter;

  private static BufferedWriter      configLogWriter;

  /**
   * Opened only by reinstantiateLogFiles, so core messages are dropped in a session started by
   * instantiateLogFiles.
   */
  private static BufferedWriter      coreOPatchLogWriter;

  /**
   * Set to "analyze" or "deploy" by instantiateLogFiles and used as the suffix of every log file
   * name.
   */
  private static String              sessionType = new String();

  /**
   * Absolute paths of the current log files, package-visible and kept in step with the writers by
   * the private setters.
   */
  static String                      mainLog;

  static String                      debugLog;

  static String                      stepsLog;

  static String                      configLog;

  static String  sysInstanceConfigXML;

  static String                      giSessionInfoXML;

  static String                      coreOPatchLog;

  /**
   * Builds logDir as oracleHomePath/cfgtoollogs/opatchauto/<last element of patchLoc>, so a patch
   * at /stage/12345 logs under .../opatchauto/12345. Each file there is created through
   * GIPatchingHelper with the owner of oraInst.loc in oracleHomePath before it is opened. Any
   * failure prints a console message and is rethrown as an IOException wrapping the cause.
   */
  public static void instantiateLogFiles(String oracleHomePath, String patchLoc)
      throws Exception
  {

    try {

      boolean ok = true;

      Timestamp ts = new Timestamp(new Date().getTime());

      // One timestamp is shared by every file of the session, so its config XML and four logs
      // match by name, for example opatch_gi_<time>_deploy.log and
      // opatch_gi_<time>_deploy.debug.log.
      String timeString = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(ts);

      String patchId = new File(patchLoc).getName();

      String logDir = oracleHomePath + File.separator + "cfgtoollogs"
          + File.separator + "opatchauto" + File.separator + patchId;

      String crsOwner = OUIDriver.checkFileOwner(new File(oracleHomePath,
          "oraInst.loc"));
      File parentDir = new File(logDir);
      ok = GIPatchingHelper.mkdirs(logDir, crsOwner);
      if (!ok) {
        throw new Exception("Failed to create directory \""
            + logDir + "\".");
      }

      if (OPatchEnv.isReport()) {
        sessionType = "analyze";
      } else {
        sessionType = "deploy";
      }

      // Intanstiate system Instance XML file for opatchauto
      sysInstanceConfigXML = logDir + File.separator + "opatch_gi_"
          + timeString + "_" + "config.xml";
      ok = GIPatchingHelper.createNewFile(sysInstanceConfigXML,
        crsOwner);
      if (!ok) {
        throw new Exception(
            "Failed to create System Instance XML file \""
                + sysInstanceConfigXML + "\".");
      }

      // The session-info XML goes under a second home named by the OPatchauto.GI_INFO_LOC system
      // property, with that home's owner, and has a fixed name rather than a timestamped one.
      String oracleHome = System.getProperty("OPatchauto.GI_INFO_LOC");

      String oracleHomeOwner = OUIDriver.checkFileOwner(new File(oracleHome,
          "oraInst.loc"));
      String opatchautoDir = oracleHome +
          File.separator + "cfgtoollogs"
          + File.separator + "opatchauto";
      ok = GIPatchingHelper.mkdirs(opatchautoDir, oracleHomeOwner);
      if (!ok) {
        throw new Exception("Failed to create directory \""
            + opatchautoDir + "\".");
      }

      //Instantiate SessionInfo XML file for opatchauto
      giSessionInfoXML = opatchautoDir + File.separator
          + "giSessionInfo.xml";
      ok = GIPatchingHelper.createNewFile(giSessionInfoXML,
        oracleHomeOwner);
      if (!ok) {
        throw new Exception("Failed to create Session Info XML file: \""
            + giSessionInfoXML + "\".");
      }

      File stepsLogFile = new File(parentDir, "opatch_gi_" + timeString + "_"
          + sessionType + ".steps.log");
      ok = GIPatchingHelper.createNewFile(stepsLogFile.getAbsolutePath(),
             crsOwner);
      if (!ok) {
        throw new Exception("Failed to create steps log file \""
            + stepsLogFile.getAbsolutePath() + "\".");
      }
      setStepsLog(stepsLogFile.toString());

      // FileWriter without append truncates the file, so the header becomes the first line. Each
      // of the four logs follows the same order: create the file, record its path, open it, write
      // the header.
      stepsLogWriter = new BufferedWriter(new FileWriter(stepsLogFile));
      stepsLogWriter.write("===============LIST of COMMANDS================\n\n");
      OLogger.printlnOnLog("If you want to check actual steps what "
          + "opatchauto executed, please refer to the log file : "
          + stepsLogFile.getAbsolutePath() + "\n\n");


      File mainLogFile = new File(parentDir, "opatch_gi_" + timeString + "_"
          + sessionType + ".log");
      ok = GIPatchingHelper.createNewFile(mainLogFile.getAbsolutePath(),
          crsOwner);
      if (!ok) {
        throw new Exception("Failed to create main log file \""
            + mainLogFile.getAbsolutePath() + "\".");
      }
      setMainLogFile(mainLogFile.toString());
      
      mainLogWriter = new BufferedWriter(new FileWriter(mainLogFile));
      mainLogWriter.write("===============START of log file================\n\n");
      OLogger.printlnOnLog("Main log file location of GI Patching : "
                + mainLogFile.getAbsolutePath() + "\n\n");

      // Only the main log path goes to stdout; the other paths are written through OLogger.
      System.out.println("opatchauto log file: " + mainLogFile.getAbsolutePath() + "\n");

      File debugLogFile = new File(parentDir, "opatch_gi_" + timeString + "_"
          + sessionType + ".debug.log");
      ok = GIPatchingHelper.createNewFile(debugLogFile.getAbsolutePath(),
          crsOwner);
      if (!ok) {
        throw new Exception("Failed to create debug log file \""
            + debugLogFile.getAbsolutePath() + "\".");
      }
      setDebugLog(debugLogFile.toString());

      debugLogWriter = new BufferedWriter(new FileWriter(debugLogFile));
      debugLogWriter
          .write("===============START of debug log file================\n\n");
      OLogger.printlnOnLog("To debug opatchauto execution,"
                + " please refer to the log file : "
                + debugLogFile.getAbsolutePath() + "\n\n");

      File configLogFile = new File(parentDir, "opatch_gi_" + timeString + "_"
          + sessionType + ".cfg.log");
      ok = GIPatchingHelper.createNewFile(configLogFile.getAbsolutePath(),
          crsOwner);
      if (!ok) {
        throw new Exception("Failed to create config log file \""
            + configLogFile.getAbsolutePath() + "\"");
      }
      setConfigLog(configLogFile.toString());

      configLogWriter = new BufferedWriter(new FileWriter(configLogFile));
      configLogWriter.write("===============CONFIGURATION================\n\n");
      OLogger.printlnOnLog("For information of system configuration,"
                + " please refer to the log file : "
                + configLogFile.getAbsolutePath() + "\n\n");
       
    } catch (Exception e) {
      System.out.println("Failed to create log files.\n");
      throw new IOException(e);
    }

  }

  /**
   * Reopens the five paths stored in giSessionInfo in append mode, so a resumed session continues
   * the same files. All five fields must be non-null. Any failure, a null field included, becomes
   * a RuntimeException with a fixed message.
   */
  public static void reinstantiateLogFiles(GIPatchingSessionInfo giSessionInfo)
      throws Exception
  {
    try {
      GILogger.setStepsLog(giSessionInfo.stepsLog.toString());
      GILogger.setMainLogFile(giSessionInfo.mainLog.toString());
      GILogger.setDebugLog(giSessionInfo.debugLog.toString());
      GILogger.setConfigLog(giSessionInfo.configLog.toString());
      GILogger.setCoreOPatchLog(giSessionInfo.coreOPatchLog.toString());
      GILogger.stepsLogWriter = new BufferedWriter(new FileWriter(
          GILogger.stepsLog, true));
      GILogger.mainLogWriter = new BufferedWriter(new FileWriter(
          GILogger.mainLog, true));
      GILogger.debugLogWriter = new BufferedWriter(new FileWriter(
          GILogger.debugLog, true));
      GILogger.configLogWriter = new BufferedWriter(new FileWriter(
          GILogger.configLog, true));
      GILogger.coreOPatchLogWriter = new BufferedWriter(new FileWriter(
          GILogger.coreOPatchLog, true));
    } catch (Exception e) {
      throw new RuntimeException("Failed to reinstantiate log files.");
    }
  }

  private static void setMainLogFile(String str)
  {
    mainLog = str;
  }

  private static void setDebugLog(String str)
  {
    debugLog = str;

  }

  private static void setStepsLog(String str)
  {
    stepsLog = str;
  }

  private static void setConfigLog(String str)
  {
    configLog = str;
  }

  private static void setCoreOPatchLog(String str)
  {
    coreOPatchLog = str;
  }

  protected static String getMainLog()
  {
    return mainLog;
  }

  protected static String getDebugLog()
  {
    return debugLog;
  }

  protected static String getStepsLog()
  {
    return stepsLog;
  }

  protected static String getConfigLog()
  {
    return configLog;
  }

  /**
   * Closes each non-null writer in turn but leaves the fields set, so a later write reaches a
   * closed stream and surfaces as a RuntimeException from the write helpers. An IOException from
   * one close skips the writers after it.
   */
  public static void closeLogFiles() throws IOException
  {
    if (stepsLogWriter != null) {
      stepsLogWriter.close();
    }
    if (mainLogWriter != null) {
      mainLogWriter.close();
    }
    if (debugLogWriter != null) {
      debugLogWriter.close();
    }
    if (configLogWriter != null) {
      configLogWriter.close();
    }
    if (coreOPatchLogWriter != null) {
      coreOPatchLogWriter.close();
    }
  }

  /**
   * Steps entries carry no timestamp, only the text and a newline.
   */
  public static void steps(String step)
  {
    writeWithoutTimeStamp(stepsLogWriter, step);
  }

  public static void logOnly(String message)
  {
    writeWithTimeStamp(mainLogWriter, message);
  }

  public static void debug(String message)
  {
    writeWithTimeStamp(debugLogWriter, message);
  }

  /**
   * Writes to main and then to debug, each call taking its own timestamp, so the two can differ by
   * a second.
   */
  public static void log(String message)
  {
    logOnly(message);
    debug(message);
  }

  public static void print(String message)
  {
    writeWithoutTimeStamp(mainLogWriter, message);
    writeWithoutTimeStamp(debugLogWriter, message);
  }

  public static void config(String config)
  {
    writeWithoutTimeStamp(configLogWriter, config);
  }

  /**
   * console and error both add an extra newline, leaving a blank line after each entry in main and
   * debug. console goes to stdout untimestamped, while error goes to stderr and is timestamped.
   */
  public static void console(String message)
  {
    System.out.println(message);
    writeWithoutTimeStamp(mainLogWriter, message + "\n");
    writeWithoutTimeStamp(debugLogWriter, message + "\n");
  }

  public static void error(String message)
  {
    System.err.println(message);
    writeWithTimeStamp(mainLogWriter, message + "\n");
    writeWithTimeStamp(debugLogWriter, message + "\n");
  }

  /**
   * Until reinstantiateLogFiles has run, the core writer is null and the message is dropped.
   */
  public static void logCoreOPatch(String message)
  {
    writeWithoutTimeStamp(coreOPatchLogWriter, message + "\n");
    return;
  }

  /**
   * Formats each entry as "<yyyy-MM-dd_HH-mm-ss> :" on its own line, followed by the message and a
   * newline. A null writer is skipped silently, and write errors become unchecked
   * RuntimeExceptions, so callers need no throws clause.
   */
  public static void writeWithTimeStamp(BufferedWriter logWriter, 
                                             String message)
  {
    try {
      Timestamp ts = new Timestamp(new Date().getTime());
      String timeString = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(ts);
      if (logWriter != null) {
        logWriter.write(timeString + " :\n" + message + "\n");
        logWriter.flush();
      }
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Flushes after every message, so entries reach the file even if closeLogFiles is never called.
   */
  public static void writeWithoutTimeStamp(BufferedWriter logWriter,
      String message)
  {
    try {
      if (logWriter != null) {
        logWriter.write(message + "\n");
        logWriter.flush();
      }
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Writes only the stack frames, one per line, to main and debug; the exception message and any
   * cause are left out.
   */
  public static void printStackTrace(Throwable t)
  {
    StackTraceElement[] stackTrace = t.getStackTrace();
    String trace = null;
    for (int i = 0; i < stackTrace.length; i++) {
      trace = stackTrace[i].toString();
      writeWithoutTimeStamp(mainLogWriter, trace);
      writeWithoutTimeStamp(debugLogWriter, trace);
    }
  }

  /**
   * Lets callers pick one of four logs by name and write an untimestamped line; there is no
   * constant for the core log.
   */
  public enum LogFile
  {
    STEPS(() -> stepsLogWriter),
    CONFIG(() -> configLogWriter),
    MAIN(() -> mainLogWriter),
    DEBUG(() -> debugLogWriter);

    // Read at each write, so the writers that instantiateLogFiles and reinstantiateLogFiles open
    // are the ones used.
    private Supplier<BufferedWriter> logWriter;

    private LogFile(Supplier<BufferedWriter> logWriter)
    {
      this.logWriter = logWriter;
    }

    public void write(String message)
    {
      writeWithoutTimeStamp(logWriter.get(), message);
    }
  }
}
