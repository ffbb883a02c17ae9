/*
 * Compares the session's patch ids with the ids each home reports through its patch tool's
 * lspatches, and stores the result in GIEnv. The work differs by operation. Rollback records, for
 * each home, the patches it lacks; apply records one flag taken from the first crs home.
 */
package oracle.opatch.gi;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

import model.common.OracleHome;

import oracle.opatch.SystemCall;

/**
 * The checks made before the steps run, against the patches each home already holds.
 */
public class GIPatchingPrereq
{
  /**
   * Rollback: for each home, the session's patches that it lacks (GIEnv.getMissPatchesForHome).
   * Apply: whether the GI home already holds every CRS patch (GIEnv.isCrsPatchesPatched).
   */
  static void runPrereq(GIPatchingSessionInfo giSessionInfo)
  {
    ArrayList<OracleHome> crsHomes = giSessionInfo.getSessionCrsHomes();
    if (giSessionInfo.op == GIPatching.GIPatchingOperation.ROLLBACK) {
      // Only homes that lack at least one session patch get an entry, so an empty map means every
      // home holds all of its patches.
      HashMap<OracleHome, ArrayList<String>> missPatches = new HashMap<OracleHome, ArrayList<String>>();
      for (OracleHome home : crsHomes) {
        putMissingPatches(missPatches, home, giSessionInfo.getCRSPatchList());
      }
      for (OracleHome home : giSessionInfo.getSessionRacHomes()) {
        putMissingPatches(missPatches, home, giSessionInfo.getRACPatchList());
      }
      GIEnv.setMissPatchesForHome(missPatches);
    } else {
      // Only the first crs home is asked; with no crs homes the flag is false.
      GIEnv.setCrsPatchesPatched(!crsHomes.isEmpty()
          && getPatches(crsHomes.get(0)).containsAll(giSessionInfo.getCRSPatchList()));
    }
  }

  private static void putMissingPatches(HashMap<OracleHome, ArrayList<String>> missPatches,
      OracleHome home, ArrayList<String> sessionPatches)
  {
    ArrayList<String> missing = new ArrayList<String>(sessionPatches);
    missing.removeAll(getPatches(home));
    if (!missing.isEmpty()) {
      missPatches.put(home, missing);
    }
  }

  /**
   * The ids of the patches in the home, from its patch tool's lspatches: the first word of each
   * line that starts with a digit.
   */
  private static ArrayList<String> getPatches(OracleHome home)
  {
    ArrayList<String> ids = new ArrayList<String>();
    String output = SystemCall.process(home.getPath() + "/bin/patchtool lspatches -oh "
        + home.getPath()).getNormalMessage();
    for (String line : output.split("\n")) {
      // A line such as "12345;Some fix" gives "12345"; lines that don't start with a digit, such
      // as headers, are skipped.
      if (line.matches("\\d.*")) {
        ids.add(line.split("[;\\s]")[0]);
      }
    }
    return ids;
  }

  /**
   * GI homes first, then by path.
   */
  public static class HomeComparator implements Comparator<OracleHome>
  {
    public int compare(OracleHome a, OracleHome b)
    {
      boolean aCrs = a.getHomeType().equals("crs");
      // The type test is case-sensitive, so only "crs" exactly sorts first.
      if (aCrs != b.getHomeType().equals("crs")) {
        return aCrs ? -1 : 1;
      }
      return a.getPath().compareTo(b.getPath());
    }
  }
}
