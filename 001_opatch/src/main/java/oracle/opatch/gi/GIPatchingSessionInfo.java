/*
 * Holds one session's state as package fields that GIPatching fills in directly, plus four lists
 * of homes and patches split by target type. save writes every field that is neither null nor a
 * list, found by reflection, as an XML properties file. load builds a fresh object from such a
 * file, so after a load the home and patch lists are empty. Patch ids come from the PatchObject
 * lists, and the instance lookup asks srvctl in each database home.
 */
package oracle.opatch.gi;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import model.common.OracleHome;

import oracle.opatch.Crs;
import oracle.opatch.PatchObject;
import oracle.opatch.SystemCall;

/**
 * What a patching session is about: the operation and its options, the configuration, the homes
 * and patches by home type, and the session's log files. Saved to giSessionInfo.xml so that a
 * resume can continue the session.
 */
public class GIPatchingSessionInfo
{
  /**
   * Mirrors -analyze; patch also passes it to OPatchEnv.setReport.
   */
  boolean                          ANALYZE          = false;

  /**
   * Saved by enum name, which load turns back into the constant with Enum.valueOf.
   */
  GIPatching.GIPatchingOperation   op;

  /**
   * The host name up to its first dot; null when configuration validation is off.
   */
  String                           NODE_NAME;

  Crs.CrsType                      CRS_TYPE         = Crs.CrsType.NONE;

  /**
   * Set together with INVPTRLOC when -invPtrLoc is given.
   */
  boolean                          INVPTR_GIVEN     = false;

  String                           INVPTRLOC;

  /** True when no OCM response file (-ocmrf) was given. */
  boolean                          GENERIC_OPATCH   = true;

  String                           OCM_RSP;

  boolean                          NONROLLING       = false;

  boolean                          NO_RESTART       = false;

  /**
   * True unless the crsctl checks found no stack.
   */
  boolean                          IS_STACK_RUNNING = false;

  /**
   * These log paths are taken from GILogger once its files exist, and are saved with the rest.
   */
  String                           stepsLog;

  String                           mainLog;

  String                           debugLog;

  String                           configLog;

  String                           coreOPatchLog;

  /**
   * save skips lists, so these hold data only in the run that filled them.
   */
  private final ArrayList<OracleHome>  crsHomes   = new ArrayList<OracleHome>();

  private final ArrayList<OracleHome>  racHomes   = new ArrayList<OracleHome>();

  private final ArrayList<PatchObject> crsPatches = new ArrayList<PatchObject>();

  private final ArrayList<PatchObject> racPatches = new ArrayList<PatchObject>();

  public ArrayList<OracleHome> getSessionCrsHomes()
  {
    return crsHomes;
  }

  public ArrayList<OracleHome> getSessionRacHomes()
  {
    return racHomes;
  }

  /** The patch's sub-patches that target the GI home. */
  public List<PatchObject> getCRSPatches()
  {
    return crsPatches;
  }

  /** The patch's sub-patches that target the database homes. */
  public List<PatchObject> getRACPatches()
  {
    return racPatches;
  }

  public ArrayList<String> getCRSPatchList()
  {
    return getPatchIds(crsPatches);
  }

  public ArrayList<String> getRACPatchList()
  {
    return getPatchIds(racPatches);
  }

  private static ArrayList<String> getPatchIds(List<PatchObject> patches)
  {
    ArrayList<String> ids = new ArrayList<String>();
    for (PatchObject po : patches) {
      ids.add(po.getPatchID());
    }
    return ids;
  }

  /**
   * The name of the database's instance on this node, from the srvctl status of the first
   * database home that knows the database; null when none does.
   */
  public String getInstNameOnLocalByDbName(String dbName)
  {
    // Matches output such as "Instance db1_1 is running on node node1" and gives "db1_1".
    Pattern instance = Pattern.compile("Instance (\\S+) is");
    for (OracleHome home : racHomes) {
      Matcher matcher = instance.matcher(SystemCall.process(home.getPath()
          + "/bin/srvctl status database -d " + dbName + " -n " + NODE_NAME).getNormalMessage());
      if (matcher.find()) {
        return matcher.group(1);
      }
    }
    return null;
  }

  /**
   * Saves the options, the configuration and the log paths, the fields that a resume reads back.
   */
  void save(String file) throws Exception
  {
    Properties p = new Properties();
    // Reflection from within the class itself reaches the package and private fields without
    // setAccessible.
    for (Field field : GIPatchingSessionInfo.class.getDeclaredFields()) {
      Object value = field.get(this);
      // Null fields are left out, so they keep their defaults after a load; for example, an unset
      // NODE_NAME stays null.
      if (value != null && !(value instanceof List)) {
        p.setProperty(field.getName(), value.toString());
      }
    }
    try (OutputStream out = new FileOutputStream(file)) {
      p.storeToXML(out, "opatchauto session");
    }
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  static GIPatchingSessionInfo load(String file) throws Exception
  {
    Properties p = new Properties();
    try (InputStream in = new FileInputStream(file)) {
      p.loadFromXML(in);
    }
    GIPatchingSessionInfo info = new GIPatchingSessionInfo();
    for (String name : p.stringPropertyNames()) {
      // Every stored name must be a declared field, or getDeclaredField throws and the load fails.
      Field field = GIPatchingSessionInfo.class.getDeclaredField(name);
      String value = p.getProperty(name);
      Class type = field.getType();
      // Booleans accept "true" in any case and treat anything else as false. Every other non-enum
      // field must be a String, or field.set fails.
      field.set(info, type == boolean.class ? Boolean.valueOf(value)
          : type.isEnum() ? Enum.valueOf(type, value) : value);
    }
    return info;
  }
}
