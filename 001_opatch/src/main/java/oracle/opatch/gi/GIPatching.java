/*
 * Entry point of the patch tool. run checks the arguments, the user and ORACLE_HOME, then either
 * patches or resumes. patch parses the options into a GIPatchingSessionInfo and reads bundle.xml
 * to sort the sub-patches by target. It then sorts the homes, probes the node and the stack, opens
 * the logs and saves the session info. Last it runs the prerequisite checks and then the steps
 * from makeSteps under a checkpoint manager. resume rebuilds the logs from the saved info and
 * hands over to the checkpoint manager of the same session directory.
 */
package oracle.opatch.gi;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.bind.JAXBContext;

import model.common.OracleHome;

import oracle.opatch.Crs;
import oracle.opatch.ExitOPatchException;
import oracle.opatch.OPatchACL;
import oracle.opatch.OPatchEnv;
import oracle.opatch.PatchObject;
import oracle.opatch.SystemCall;
import oracle.opatch.opatchckp.OPatchGIPatchingCheckPointManager;
import oracle.opatch.oplan.exec.api.ExecutionStep;
import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.opatch.system.bundle.jaxb.Bundle;
import oracle.opatch.system.bundle.jaxb.ObjectFactory;

/**
 * The start: patches the GI home and the database homes with a patch, or resumes a session.
 */
public class GIPatching
{
  public enum GIPatchingOperation
  {
    APPLY, ROLLBACK
  }

  private static final String USAGE = "Usage:\n"
      + "  opatchauto apply    <patch-dir> -oh <home>[,<home>...] [-analyze] [-norestart] [-nonrolling]\n"
      + "                      [-invPtrLoc <file>] [-ocmrf <file>] [-interactive]\n"
      + "  opatchauto rollback <patch-dir> -oh <home>[,<home>...] [the same options]\n"
      + "  opatchauto resume [-reboot]\n"
      + "  opatchauto -help\n"
      + "ORACLE_HOME must be set to the GI home.";

  public static void main(String[] args)
  {
    System.exit(run(args));
  }

  /**
   * Runs the command of args and returns the exit code.
   */
  public static int run(String[] args)
  {
    OPatchEnv.setOPatchauto(true);
    GIEnv.processArguments(args);
    if (GIEnv.isHelp()) {
      System.out.println(USAGE);
      return 0;
    }
    // Help is answered before this check, so -help works without a command; any first word other
    // than the three commands prints the usage and gives 1.
    if (args.length == 0 || !Arrays.asList("apply", "rollback", "resume").contains(args[0])) {
      System.out.println(USAGE);
      return 1;
    }
    // The JVM user name is compared with root only when GIEnv says the command needs it.
    if (GIEnv.isNeedsRoot() && !"root".equals(System.getProperty("user.name"))) {
      System.out.println("opatchauto must be run as root.");
      return 1;
    }
    String oracleHome = OPatchEnv.getOracleHome();
    if (oracleHome == null) {
      System.out.println("ORACLE_HOME is not set.\n" + USAGE);
      return 1;
    }
    try {
      // The exit code starts at 0, and in this class only an ExitOPatchException from the steps
      // changes it; patch returns whatever it holds at the end.
      OPatchACL.setOpatchExitCode(new GIPatching(), 0);
      GIEnv.printOPatchAutoHeader();
      // Any exception from either path, including a bad option, prints its message and gives exit
      // code 1.
      return args[0].equals("resume") ? resume(oracleHome) : patch(args, oracleHome);
    } catch (Exception e) {
      System.out.println(e.getMessage());
      return 1;
    }
  }

  private static int patch(String[] args, String oracleHome) throws Exception
  {
    GIPatchingSessionInfo info = new GIPatchingSessionInfo();
    info.op = args[0].equals("apply") ? GIPatchingOperation.APPLY : GIPatchingOperation.ROLLBACK;
    String patchLoc = null;
    String homes = null;
    boolean interactive = false;
    // Options may come in any order after the command, and value options take the next word. For
    // example, "apply /p -oh /h1,/h2 -analyze" sets patchLoc from index 1, sets homes to "/h1,/h2"
    // and sets ANALYZE.
    for (int i = 1; i < args.length; i++) {
      String option = args[i];
      boolean hasValue = option.equals("-oh") || option.equals("-invPtrLoc")
          || option.equals("-ocmrf");
      // A value option given as the last word has nothing to take and is rejected.
      if (hasValue && i + 1 == args.length) {
        throw new Exception("The option " + option + " needs a value.");
      }
      String value = hasValue ? args[++i] : null;
      switch (option) {
      case "-oh":         homes = value; break;
      case "-analyze":    info.ANALYZE = true; break;
      case "-norestart":  info.NO_RESTART = true; break;
      case "-nonrolling": info.NONROLLING = true; break;
      case "-invPtrLoc":  info.INVPTR_GIVEN = true; info.INVPTRLOC = value; break;
      case "-ocmrf":      info.GENERIC_OPATCH = false; info.OCM_RSP = value; break;
      case "-interactive": interactive = true; break;
      default:
        // Only the word right after the command may be the patch directory, and any other unknown
        // word is an error. An unknown dash option at index 1 is taken as a path and then fails
        // the bundle.xml check.
        if (i != 1) {
          throw new Exception("Unknown option \"" + option + "\".\n" + USAGE);
        }
        patchLoc = new File(option).getAbsolutePath();
      }
    }
    if (patchLoc == null || !new File(patchLoc, "bundle.xml").isFile()) {
      throw new Exception("The patch directory is missing or has no bundle.xml: " + patchLoc);
    }
    if (homes == null) {
      throw new Exception("The homes to patch are missing: give them with -oh.");
    }
    OPatchEnv.setReport(info.ANALYZE);
    OPatchEnv.setInteractive(interactive);

    Bundle bundle = (Bundle) JAXBContext.newInstance(ObjectFactory.class).createUnmarshaller()
        .unmarshal(new File(patchLoc, "bundle.xml"));
    // Each entity names a sub-directory of the patch, and PatchObject rejects it if it can't be
    // read. It is added once per target: to the crs list for type "crs", otherwise to the other
    // list. An entity with no target joins neither list.
    for (Bundle.Entities.Entity entity : bundle.getEntities().getEntity()) {
      PatchObject po = new PatchObject(patchLoc + File.separator + entity.getLocation());
      for (Bundle.Entities.Entity.Target target : entity.getTarget()) {
        (target.getType().equals("crs") ? info.getCRSPatches() : info.getRACPatches()).add(po);
      }
    }

    StringBuilder config = new StringBuilder();
    // Homes are sorted by type and the node is probed only when configuration validation is on.
    // Otherwise both home lists stay empty, NODE_NAME stays null and makeSteps builds no step.
    if (GIEnv.isConfigValidation()) {
      for (String path : homes.split(",")) {
        OracleHome home = new OracleHome(path);
        (home.getHomeType().equals("crs") ? info.getSessionCrsHomes()
            : info.getSessionRacHomes()).add(home);
        config.append("Oracle home: " + path + " (type: " + home.getHomeType() + ", owner: "
            + home.getOwner() + ")\n");
      }
      // Keeps the host name up to its first dot, so "node1.dom" gives "node1".
      info.NODE_NAME = SystemCall.process("uname -n").getNormalMessage().trim().split("\\.")[0];
      String crsctl = oracleHome + File.separator + "bin" + File.separator + "crsctl";
      // The cluster check runs first, and the second crsctl call runs only when it fails; NONE
      // means neither exited with 0.
      info.CRS_TYPE = SystemCall.process(crsctl + " check cluster").isOK() ? Crs.CrsType.CRS
          : SystemCall.process(crsctl + " check has").isOK() ? Crs.CrsType.SIHA
          : Crs.CrsType.NONE;
      info.IS_STACK_RUNNING = info.CRS_TYPE != Crs.CrsType.NONE;
      config.append("CRS type: " + info.CRS_TYPE + "\nNode: " + info.NODE_NAME
          + "\nStack running: " + info.IS_STACK_RUNNING + "\n");
      GIEnv.setSystemConfigured(true);
    }

    System.setProperty("OPatchauto.GI_INFO_LOC", oracleHome);
    GILogger.instantiateLogFiles(oracleHome, patchLoc);
    GILogger.config(config.toString());
    info.stepsLog = GILogger.getStepsLog();
    info.mainLog = GILogger.getMainLog();
    info.debugLog = GILogger.getDebugLog();
    info.configLog = GILogger.getConfigLog();
    info.coreOPatchLog = OPatchACL.getLogFileNameAndLocation(new GIPatching(), oracleHome);
    // Written before any step runs, so that resume can read it back after a failure or a reboot.
    info.save(GILogger.giSessionInfoXML);

    GIPatchingPrereq.runPrereq(info);
    RunExecutionSteps runSteps = new RunExecutionSteps(info, makeSteps(bundle, info, patchLoc),
        getCheckPointManager(oracleHome));
    // Both failures are caught so that the summary is still printed and the logs are closed.
    String failure = null;
    try {
      runSteps.processAllSteps();
    } catch (CommandFailureException e) {
      failure = e.getMessage();
    } catch (ExitOPatchException e) {
      failure = e.getMessage();
      OPatchACL.setOpatchExitCode(new GIPatching(), 1);
    }
    runSteps.printSummaryInfo();
    // An empty message is not logged.
    if (failure != null && !failure.isEmpty()) {
      GILogger.error(failure);
    }
    GILogger.closeLogFiles();
    return OPatchACL.getOpatchExitCode();
  }

  /**
   * One step for each action of the session's operation, in file order, for each session home of
   * the action's target type. A %DB_NAME% command is made once for each database of the home.
   */
  private static ArrayList<ExecutionStep> makeSteps(Bundle bundle, GIPatchingSessionInfo info,
      String patchLoc)
  {
    ArrayList<ExecutionStep> steps = new ArrayList<ExecutionStep>();
    for (Bundle.Automation automation : bundle.getAutomation()) {
      if (!automation.getOperation().equalsIgnoreCase(info.op.name())) {
        continue;
      }
      for (ActionType action : automation.getActions()) {
        for (OracleHome home : "crs".equals(action.getTarget()) ? info.getSessionCrsHomes()
            : info.getSessionRacHomes()) {
          ArrayList<String> commands = new ArrayList<String>();
          for (String template : action.getCommand()) {
            String command = template.trim().replace("%ORACLE_HOME%", home.getPath())
                .replace("%PATCH_LOCATION%", patchLoc).replace("%NODE_NAME%", info.NODE_NAME);
            if (!command.contains("%DB_NAME%")) {
              commands.add(command);
              continue;
            }
            // A template with %DB_NAME% gives two commands in a home with databases A and B, and
            // none in a home with no databases.
            for (String db : SystemCall.getDatabases(home.getPath())) {
              commands.add(command.replace("%DB_NAME%", db));
            }
          }
          // Root actions run as root; every other action, whatever user it names, runs as the
          // home's owner.
          steps.add(new ExecutionStep(action, home,
              "root".equals(action.getUser()) ? "root" : home.getOwner(), commands));
        }
      }
    }
    return steps;
  }

  /**
   * <oracleHome>/cfgtoollogs/opatchauto, where the checkpoints and the session info are kept.
   */
  private static String getSessionDir(String oracleHome)
  {
    return oracleHome + File.separator + "cfgtoollogs" + File.separator + "opatchauto";
  }

  private static OPatchGIPatchingCheckPointManager getCheckPointManager(String oracleHome)
  {
    return new OPatchGIPatchingCheckPointManager(oracleHome, getSessionDir(oracleHome),
        "opatchauto");
  }

  /**
   * Runs again what a session left undone: after a reboot request, or after a failed command.
   */
  private static int resume(String oracleHome) throws Exception
  {
    GILogger.reinstantiateLogFiles(GIPatchingSessionInfo.load(getSessionDir(oracleHome)
        + File.separator + "giSessionInfo.xml"));
    OPatchGIPatchingCheckPointManager ckpMgr = getCheckPointManager(oracleHome);
    try {
      // Either a pending reboot or a resumable checkpoint state leads to resumeFromReboot;
      // otherwise nothing runs and the exit code is still 0.
      if (ckpMgr.isRebootPatching() || ckpMgr.resumable()) {
        ckpMgr.resumeFromReboot();
        GILogger.console("The opatchauto session is resumed and complete.");
      } else {
        GILogger.console("There is no opatchauto session to resume.");
      }
      return 0;
    } catch (CommandFailureException e) {
      GILogger.error(e.getMessage());
      return 1;
    } finally {
      GILogger.closeLogFiles();
    }
  }
}
