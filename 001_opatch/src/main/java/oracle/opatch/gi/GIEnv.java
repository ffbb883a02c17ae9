/*
 * Holds process-wide opatchauto state in static fields and answers platform questions from the
 * os.name system property. processArguments reads the command line and sets the help, root and
 * configuration-validation flags that the public getters report. Package-level setters let other
 * classes record whether the CRS home is shared, whether CRS patches were applied, which patches
 * each home lacks and whether the system is configured. printOPatchAutoHeader combines an
 * installer version from a resource bundle with the version that retriveOPatchautoVersion reads
 * from a bundled version.txt. Because all state is static, every caller in the process sees the
 * same values.
 */
package oracle.opatch.gi;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import model.common.OracleHome;

import oracle.opatch.OPatchACL;
import oracle.opatch.OPatchEnv;
import oracle.opatch.opatchlogger.OLogger;
import oracle.sysman.oii.oiii.OiiiVersion;

/**
 * This class provides utility methods to indicate behavior of opatchauto.
 */
public class GIEnv
{
  private static boolean crshomeShared         = false;

  private static boolean isCrsPatchesPatched   = false;

  /**
   * Maps each home to the IDs of the patches it lacks; setMissPatchesForHome replaces the whole
   * map rather than merging into it.
   */
  private static HashMap<OracleHome, ArrayList<String>> missPatchesForHome = new HashMap<OracleHome, ArrayList<String>>();

  private static boolean configValidation      = false;

  private static boolean needsRoot             = false;

  private static boolean systemConfigured      = false;

  private static boolean isHelp                = false;

  /**
   * Returns an empty string when os.name is unset, which every platform check below treats as an
   * unknown platform.
   */
  private static String getOsName()
  {
    return System.getProperty("os.name", "");
  }

  /**
   * Windows, and any OS name that matches none of the case-insensitive checks, yields "n/a". Linux
   * and AIX share one path, and HP-UX and SunOS share another.
   */
  public static String getOLRLocation()
  {
    String olrLoc = "";
    if (OPatchEnv.isWindows()) {
      olrLoc = "n/a";
    } else {
      String osname = getOsName();
      if (osname.equalsIgnoreCase("Linux") || osname.equalsIgnoreCase("AIX")) {
        olrLoc = "/etc/oracle/olr.loc";
      } else if (osname.equalsIgnoreCase("HP-UX")
          || osname.equalsIgnoreCase("SunOS")) {
        olrLoc = "/var/opt/oracle/olr.loc";
      } else {
        olrLoc = "n/a";
      }
    }
    return olrLoc;
  }

  /**
   * Uses the same platform split as getOLRLocation, so for a given OS both files sit in the same
   * directory.
   */
  public static String getOratabLocation()
  {
    String oratab = "";
    if (OPatchEnv.isWindows()) {
      oratab = "n/a";
    } else {
      String osname = getOsName();
      if (osname.equalsIgnoreCase("Linux") || osname.equalsIgnoreCase("AIX")) {
        oratab = "/etc/oratab";
      } else if (osname.equalsIgnoreCase("HP-UX")
          || osname.equalsIgnoreCase("SunOS")) {
        oratab = "/var/opt/oracle/oratab";
      } else {
        oratab = "n/a";
      }
    }
    return oratab;
  }

  public static boolean isAIXPlatform()
  {
    String osname = getOsName();
    if (osname.equalsIgnoreCase("AIX")) {
      return true;
    } else {
      return false;
    }
  }

  public static boolean isHPUXPlatform()
  {
    String osname = getOsName();
    if (osname.equalsIgnoreCase("HP-UX")) {
      return true;
    } else {
      return false;
    }
  }

  protected static void setCrsPatchesPatched(boolean b)
  {
    isCrsPatchesPatched = b;
  }

  protected static boolean isCrsPatchesPatched()
  {
    return isCrsPatchesPatched;
  }

  protected static void setCrshomeShared(boolean flag)
  {
    GIEnv.crshomeShared = flag;
  }

  protected static boolean isCrshomeShared()
  {
    return GIEnv.crshomeShared;
  }

  protected static HashMap<OracleHome, ArrayList<String>> getMissPatchesForHome()
  {
    return missPatchesForHome;
  }

  protected static void setMissPatchesForHome(HashMap<OracleHome, ArrayList<String>> missPatchesForHome)
  {
    GIEnv.missPatchesForHome = missPatchesForHome;
  }

  /**
   * Finds the first line of version.txt, loaded next to this class, that starts with
   * OPATCHAUTO_VERSION, and returns the trimmed second colon-separated token. For example,
   * "OPATCHAUTO_VERSION: 1.2:x" gives "1.2". A matching line with nothing after the colon is
   * skipped. A missing resource or a read error is caught, logged at debug level, and leaves
   * "n/a".
   */
  protected static String retriveOPatchautoVersion()
  {
    String ver = "n/a";
    try {
      InputStream is = new GIEnv().getClass().getResourceAsStream("version.txt");
      BufferedReader br = new BufferedReader(new InputStreamReader(is));

      String entry = null;
      while ((entry = br.readLine()) != null) {
        if (!entry.startsWith("OPATCHAUTO_VERSION"))
          continue;
        StringTokenizer st = new StringTokenizer(entry, ":");
        if (!st.hasMoreTokens())
          continue;
        st.nextToken();
        if (st.hasMoreTokens()) {
          ver = st.nextToken();
          ver = ver.trim();
          break;
        }
      }
      br.close();
    } catch (Throwable t) {
      StringBuffer buff = new StringBuffer(
          "Cannot read embed version file version.txt");
      OLogger.debug(buff);
    }
    return ver;
  }

  /**
   * print opatchauto version and home
   */
  public static void printOPatchAutoHeader()
  {
    // Falls back to "n/a" when the bundle or key can't be loaded, so the header still prints.
    OiiiVersion ver = null;

    try {
      ResourceBundle oResBundle = ResourceBundle.getBundle("OUIVersion");
      ver = new OiiiVersion(oResBundle.getString("INSTALLER_VERSION"));
    } catch (Throwable t) {
      OLogger.printlnOnLog("Exception occured while getting the OUI version.");
    }

    String ouiVer = ver != null ? ver.getVerString() : "n/a";
    String opatchautoVersion = retriveOPatchautoVersion();

    String oracleHomePath = OPatchEnv.getOracleHome();
    String logfileLocation = "";
    try {
      logfileLocation =  OPatchACL.getLogFileNameAndLocation(
          new GIEnv(), oracleHomePath);
    } catch (IllegalAccessException iae) {
    }

    OLogger.printlnres("OUI-68013",
        new Object[] { opatchautoVersion, ouiVer, oracleHomePath });
  }

  /**
   * Does nothing unless running as opatchauto, or when args is null. The first argument is the
   * command, but every argument, the first included, is scanned for -help or -h (exact case) and
   * -generateSteps (any case). These flags are only ever set to true, so values from an earlier
   * call persist. Example: {"apply", "-help"} sets configValidation, while needsRoot is set true
   * and then cleared by the help flag.
   */
  public static void processArguments(String[] args)
  {
    if (!OPatchEnv.isOPatchauto()) {
      return;
    }

    StringBuffer option = new StringBuffer("-");
    option.append("generateSteps");
    String generateStepsOption = option.toString();

    if (args != null) {
      String commandName = "";
      if (args.length > 0) {
        commandName = args[0];
      }

      boolean isGenerateSteps = false;
      for (int i = 0; i < args.length; i++) {
        String arg = args[i];

        if (arg.equals("-help")
            || arg.equals("-h")) {
          isHelp = true;
        } else if (arg.equalsIgnoreCase(generateStepsOption)) {
          isGenerateSteps = true;
        }
      }

      // apply, rollback and resume need root; lspatches and checkapplicable only turn on
      // configuration validation.
      if (commandName.equals("apply"))
        needsRoot = true;
      if (commandName.equals("rollback"))
        needsRoot = true;
      if (commandName.equals("resume"))
        needsRoot = true;

      if (commandName.equals("apply"))
        configValidation = true;
      if (commandName.equals("rollback"))
        configValidation = true;
      if (commandName.equals("resume"))
        configValidation = true;
      if (commandName.equals("lspatches"))
        configValidation = true;
      if (commandName.equals("checkapplicable"))
        configValidation = true;

      // when help and steps option is specified we don't need root privilege.
      needsRoot = (needsRoot && !isHelp && !isGenerateSteps);
    }
  }

  public static boolean isConfigValidation()
  {
    return configValidation;
  }

  public static boolean isNeedsRoot()
  {
    return needsRoot;
  }

  public static boolean isSystemConfigured()
  {
    return systemConfigured;
  }

  public static void setSystemConfigured(boolean systemConfiged)
  {
    GIEnv.systemConfigured = systemConfiged;
  }

  public static boolean isHelp()
  {
    return isHelp;
  }
}
