/*
 * Runs the steps of a patching session plan. It first drops the step kinds it does not handle,
 * then rewrites each step's commands for the session options (inventory pointer, report or prereq
 * flags, norestart and nonrolling, SIHA script name) and runs every command as root or as the home
 * owner, writing START, SUCCESS or FAIL checkpoints. processAllSteps drives the pass:
 * wrapStepCommands edits commands in place, runGenericShellCommands prompts, logs and checkpoints,
 * and runCommand executes a command and sorts its outcome into the per-home result maps and the
 * static datapatch counters. After a failure, later commands are only listed; after a
 * reboot-required result they are queued. printSummaryInfo reads what that pass left behind, so
 * its report is complete only after processAllSteps.
 */
package oracle.opatch.gi;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import model.common.OracleHome;

import oracle.opatch.Crs;
import oracle.opatch.ExitOPatchException;
import oracle.opatch.OPatchACL;
import oracle.opatch.OPatchEnv;
import oracle.opatch.PatchObject;
import oracle.opatch.SystemCall;
import oracle.opatch.opatchckp.OPatchCheckPoint;
import oracle.opatch.opatchckp.OPatchGIPatchingCheckPointManager;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.oplan.exec.api.ExecutionStep;
import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.opatch.system.automation.jaxb.ApplySqlAction;
import oracle.opatch.system.automation.jaxb.CommandAction;
import oracle.opatch.system.automation.jaxb.LifecycleAction;
import oracle.opatch.system.automation.jaxb.ManualAction;
import oracle.opatch.system.automation.jaxb.OpatchAction;

/**
 * One instance serves one session: its maps, buffers and flags only grow while steps run and are
 * read back by printSummaryInfo, and nothing in the class clears them between calls.
 */
public class RunExecutionSteps
{
    /**
     * Source of every session option read here (ANALYZE, NO_RESTART, NONROLLING, CRS_TYPE,
     * INVPTRLOC, OCM_RSP and others) and of the session's homes and patch lists.
     */
    private GIPatchingSessionInfo           giSessionInfo;
    /**
     * The same list object the caller passed in; collectExecutionSteps removes the skipped steps
     * from it, so the caller's list shrinks too.
     */
    ArrayList<ExecutionStep>                allExecSteps;

    /**
     * One "Home / Log file" entry per apply or rollback command that runCommand processed, split
     * by home type; printed at the end of printSummaryInfo.
     */
    StringBuilder                           crsLogFileNamesAndLocations      = new StringBuilder();
    StringBuilder                           racLogFileNamesAndLocations      = new StringBuilder();

    /**
     * Patch ids per home whose apply or rollback returned status 0 with an empty error stream;
     * filled in runCommand.
     */
    private HashMap<OracleHome, ArrayList<String>> succ                      = new HashMap<OracleHome, ArrayList<String>>();
    /**
     * Filled only by printSummaryInfo: it starts with every session patch for every session home,
     * and the ids found in succ, the missing-patch map and warn are then removed from it.
     */
    private HashMap<OracleHome, ArrayList<String>> fail                      = new HashMap<OracleHome, ArrayList<String>>();
    /**
     * Patch ids per home whose apply or rollback returned status 0 but wrote to the error stream.
     */
    private HashMap<OracleHome, ArrayList<String>> warn                      = new HashMap<OracleHome, ArrayList<String>>();

    /**
     * Lifecycle commands that wrapStepCommands dropped under -norestart because the home path did
     * not exist; processAllSteps prints them as a warning after a run with no exception.
     */
    private HashMap<OracleHome, ArrayList<String>> cmdsUnmounted             = new HashMap<OracleHome, ArrayList<String>>();

    /**
     * True for a deploy session and false for analyze; fixed in the constructor and passed as the
     * update flag to the wrapping and running methods.
     */
    private final boolean                   DEPLOY;
    /**
     * Recomputed per step by both wrapStepCommands and runGenericShellCommands, so it always
     * reflects the step being handled when writeCommands and the run loop read it.
     */
    private boolean                         deployCmd                        = false;
    /**
     * Set by runCommand when a command's output asks for a reboot. From then on
     * runGenericShellCommands queues commands instead of running them, and processAllSteps ends by
     * throwing the list.
     */
    private boolean                         isRebootPatching                 = false;
    /**
     * Set on the first command failure that is not a reboot request. Later commands are then only
     * printed as still to be done, and processAllSteps throws once the loop ends.
     */
    private boolean                         hasOPatchautoFailed              = false;
    /**
     * Command text mapped to the user that must run it. A LinkedHashMap keeps the order the
     * commands were met, so the list printed for a reboot follows run order; a repeated command
     * keeps its first position and takes the latest owner.
     */
    private LinkedHashMap<String, String>   remainingCmds                    = new LinkedHashMap<String, String>();
    /**
     * Receives a START checkpoint before each command runs and SUCCESS or FAIL after it, plus a
     * REBOOT marker when a reboot is requested.
     */
    private OPatchGIPatchingCheckPointManager ckpMgr                         = null;
    private boolean                         listOfDBInstanceFileFound        = false;
    /**
     * Set by listOfDatabasesStopped to the file path taken from a srvctl stop command.
     */
    private String                          listOfDBInstanceFile             = new String();
    /**
     * Set once any SqlPatch step is wrapped. When it stays false after an apply or rollback,
     * processAllSteps checks each RAC home's database itself and warns when it is down.
     */
    private boolean                         isDataPatchStepGenerated         = false;

    /**
     * Static, so these counters and messages are shared by every instance in the JVM and keep
     * growing across sessions in one process. The first datapatch success or failure writes the
     * sentence head, later ones append ", name".
     */
    static int                              datapatchOperationSuccess        = 0;
    static int                              datapatchOperationFailure        = 0;
    static StringBuffer                     datapatchSuccessMessage          = new StringBuffer();
    static StringBuffer                     datapatchFailureMessage          = new StringBuffer();


    /**
     * Uses the ckpMgr argument before storing it, so the checkpoint session must already be
     * available at construction time.
     */
    public RunExecutionSteps(GIPatchingSessionInfo giSessionInfo,
                             ArrayList<ExecutionStep> execSteps,
                             OPatchGIPatchingCheckPointManager ckpMgr)
    {
        this.giSessionInfo = giSessionInfo;
        this.allExecSteps  = execSteps;

        // Analyze sessions leave existing checkpoints untouched; only a deploy session starts from
        // an empty checkpoint set.
        this.DEPLOY        = !giSessionInfo.ANALYZE;
        if (DEPLOY)
        { // clear all check points at the begining of new session
           ckpMgr.getOPatchCheckPointSession().clearAllCheckpoints();
        }

        this.ckpMgr = ckpMgr;
    }

    /**
     * Process all the execution steps
     */
    public void processAllSteps()
       throws CommandFailureException
    {
        // Returns the same list with unhandled step kinds removed; the order of the remaining
        // steps is the order they will run in.
        ArrayList<ExecutionStep> steps = collectExecutionSteps(this.allExecSteps);

        // In interactive mode every command is wrapped and shown up front, so the user sees the
        // exact text before being asked about each one.
        if (OPatchEnv.isInteractive())
        {
            if (DEPLOY)
                GILogger.console("opatchauto will execute the following commands one by one with your permission :\n");
            else
                GILogger.console("opatchauto will analyze the following commands one by one with your permission. " +
                                "There will be no change to your system.\n");

            /**
             * show all commands which will be executed in opatchauto session when session is interactive
             * out of all steps, do command wrapping (replace invPtrLoc, add ocmrf and other options, etc)
             * to know what exactly will be executed in system
             * */
            int cmdIndex = 1;
            // Wrapping changes the commands inside each step. Because of that, the run loop below
            // wraps again only in silent mode; wrapping twice would, for example, append -report
            // or -ocmrf a second time.
            for (int i=0; i<steps.size(); i++)
            {
                ExecutionStep step = steps.get(i);
                wrapStepCommands(step, DEPLOY);

                for (ExecutionStep.Command cmd : step.getCommand())
                {
                    // The numbering runs on across steps, so a plan with two steps of two commands
                    // each is shown as 1 to 4.
                    GILogger.console(cmdIndex++ + ". " + cmd.getValue() + "\n");
                }
            }
        }

        /** Sequence of steps must be preserved */
        ListIterator<ExecutionStep> listIter = steps.listIterator();

        // Runs the steps in order; a failed command does not stop the loop here, it only sets
        // hasOPatchautoFailed so the remaining commands are listed instead of run.
        try {

            while (listIter.hasNext())
            {
                ExecutionStep step = listIter.next();
                ActionType    action = step.getAutomationAction();
                String        type   = action.getType();

                // Before any apply or rollback on AIX, unused shared libraries are unloaded; a
                // failure there surfaces as a RuntimeException and is wrapped by the generic catch
                // below.
                if (action instanceof OpatchAction &&
                    (type.equals("apply") || type.equals("rollback")))
                {
                    if (GIEnv.isAIXPlatform())
                        unloadAIXfiles();   /* AIX does not unload the opatch file jars */
                }

                /** In silent mode, we have to wrap all the commands before run generic shell function */
                if (!OPatchEnv.isInteractive())
                    wrapStepCommands(step, DEPLOY);

                // Prompts, logs, checkpoints and runs each command of the step; it throws only
                // when the user quits at the prompt.
                runGenericShellCommands(step, DEPLOY);
            }

            // The failing command and the list of remaining ones were already printed while
            // running, so the exception carries an empty message.
            if (hasOPatchautoFailed)
            { // opatchauto has hit gating failure midway
                GILogger.print("-------------------------------------------------------------------------------\n");
                GILogger.steps("-------------------------------------------------------------------------------\n");
                throw new CommandFailureException(new String());
            }

            // Reached only when no gating failure happened. The message names each queued command
            // with its user, in the order they were met, and offers resuming with -reboot.
            if (isRebootPatching)
            {
                StringBuffer errorMsg = new StringBuffer("\nCLSRSC-400: A system reboot is required to continue installing.\n");
                Iterator<String> commands = remainingCmds.keySet().iterator();

                if (commands.hasNext())
                {
                    errorMsg.append("\nPlease run the remaining patching steps listed below: \n");

                    while (commands.hasNext())
                    {
                        String command = commands.next();
                        String owner   = remainingCmds.get(command);
                        errorMsg.append("  " + command + " (Run as " + owner + ")\n");
                    }
                    errorMsg.append("Alternatively you can run \'opatchauto resume -reboot\'\n");
                }

                throw new CommandFailureException(errorMsg.toString());
            }
        }
        /**
         * Catch CommandFailure for gating failure.
         * */
        catch (CommandFailureException cfe)
        {
            try
            {
                // Exit code 1 marks a command failure; the generic catch below uses 2 for any
                // other error. An IllegalAccessException from setting it is ignored.
                OPatchACL.setOpatchExitCode(this, 1);
            }
            catch (IllegalAccessException iae)
            {}

            if (!DEPLOY)
                throw cfe;

            throw cfe;
        }
        /**
         * Catch all other exceptions
         * */
        catch (ExitOPatchException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            try
            {
                // Any other exception, including the RuntimeExceptions thrown by runCommand and
                // unloadAIXfiles, becomes a CommandFailureException with exit code 2.
                OPatchACL.setOpatchExitCode(this, 2);
            }
            catch (IllegalAccessException iae)
            {}
            // Wrap the exception, keeping the original message and stack trace
            CommandFailureException cfe = new CommandFailureException(e.getMessage());
            // The wrapper takes the original stack trace so logs point at where the real error
            // started.
            cfe.setStackTrace(e.getStackTrace());
            throw cfe;
        }

        // we still want to generate an warning when '-norestart' patching option is given
        // after process all steps without exception
        if (cmdsUnmounted.size() > 0 && DEPLOY)
        {
            StringBuffer                   buff        = new StringBuffer("[WARNING] ");

            Iterator<OracleHome>           homes       = cmdsUnmounted.keySet().iterator();
            while (homes.hasNext())
            {
                OracleHome home = homes.next();

                buff.append("Database home \"" + home.getPath() + "\" is unmounted because stack is left to be down with option '-norestart'." +
                                          " Skip to execute following commands: \n");

                for (String cmd : cmdsUnmounted.get(home))
                    buff.append("   " + cmd + "\n");
            }
            GILogger.console(buff.toString().trim());
        }

        // try to catch the 'not local database is up' as possible
        if (!isDataPatchStepGenerated
            && (giSessionInfo.op == GIPatching.GIPatchingOperation.APPLY
               || giSessionInfo.op == GIPatching.GIPatchingOperation.ROLLBACK))
        {
            ArrayList<OracleHome> racHomes  = giSessionInfo.getSessionRacHomes();
            String                nodeName  = giSessionInfo.NODE_NAME;

            // For a SIHA stack the database check is made without a node name.
            if (giSessionInfo.CRS_TYPE == Crs.CrsType.SIHA)
                nodeName = null;

            for (OracleHome oh : racHomes)
            {
                // One warning per RAC home whose local database is not up; the wording follows the
                // session mode (analyzed, applied or rolled back).
                if (!SystemCall.isDatabaseUp(oh.getPath(), nodeName))
                    GILogger.console("\n[WARNING] The local database(s) on \"" + oh.getPath() +
                                            "\" is not running. SQL changes, if any, cannot be " +
                                            (giSessionInfo.ANALYZE? "analyzed.":
                                            giSessionInfo.op==GIPatching.GIPatchingOperation.APPLY?
                                            "applied.":"rolled back."));
            }
        }
    }

    /**
     * @param execSteps
     *            Execution Steps
     * @return Total steps to be executed
     */
    private ArrayList<ExecutionStep> collectExecutionSteps(ArrayList<ExecutionStep> execSteps)
    {
        ListIterator<ExecutionStep> listIter     = execSteps.listIterator();
        // Matches are collected and removed after the loop; removing through the list while
        // walking it with this iterator would break the iteration.
        ArrayList<ExecutionStep>    skippedSteps = new ArrayList<ExecutionStep>();

        while (listIter.hasNext())
        {
            ExecutionStep step = listIter.next();
            ActionType    action = step.getAutomationAction();
            String        type   = action.getType();

            if (action instanceof CommandAction && type.equals("ConfigCompare"))
            {
                // Skip this.
                skippedSteps.add(step);
            }
            else if (action instanceof CommandAction && type.equals("CopyHome"))
            {
                // We dont want to handle this step. Skip this.
                skippedSteps.add(step);
            }
            else if (action instanceof CommandAction && type.equals("CopyPatch"))
            {
                // We dont want to handle this step. Skip this.
                skippedSteps.add(step);
            }
            else if (action instanceof ManualAction)
            {
                // We dont want to handle manual steps. Skip them.
                skippedSteps.add(step);
            }
            else if (action instanceof OpatchAction && type.equals("lsinventory"))
            {
                // We dont handle OpatchAction:lsinventory. Skip this.
                skippedSteps.add(step);
            }
            else if (action instanceof OpatchAction && type.equals("lsinventorygrepforpatches"))
            {
                // We dont handle OpatchAction:lsinventorygrepforpatches. Skip this
                skippedSteps.add(step);
            }
            else if (action instanceof ApplySqlAction)
            {
                // We dont handle ApplySql steps. Skip this.
                skippedSteps.add(step);
            }
            else if (action instanceof CommandAction && type.equals("switchgi"))
            {
                // We dont want to run switchgi.
                skippedSteps.add(step);
            }
        }
        // removeAll changes the passed list itself, and that same list is returned.
        execSteps.removeAll(skippedSteps);
        return execSteps;
    }

    /**
     * Rewrites every command of one step in place for the session options and drops the ones that
     * must not run. The update flag is true in deploy and false in analyze; the order of the
     * blocks matters because a command can be changed by more than one of them.
     */
    private void   wrapStepCommands(ExecutionStep step, boolean update)
    {
        ActionType                          action      = step.getAutomationAction();
        String                              type        = action.getType();
        OracleHome                          home        = step.getRunsOnOracleHome();
        // Stored on the instance because writeCommands and the run loop read it for the step being
        // handled.
        deployCmd                                       = isDeployCommand(action);
        // getCommand returns the step's own list. setValue and removeAll below change that list,
        // so the step later runs the wrapped commands.
        ArrayList<ExecutionStep.Command>    commands    = step.getCommand();
        // Commands to drop are gathered and removed only after the loop, because removing from the
        // list inside the for-each would throw a ConcurrentModificationException.
        ArrayList<ExecutionStep.Command>    skippedCmds = new ArrayList<ExecutionStep.Command>();

        for (ExecutionStep.Command cmd : commands)
        {
            String command = cmd.getValue();

            // Only OpatchAction commands get the session's inventory pointer, and only when one
            // was given on the command line.
            if (action instanceof OpatchAction && giSessionInfo.INVPTR_GIVEN)
            {
                command = this.replaceInvPtrLoc(command); // applies for both rac and crs.
            }

            // Any command containing "dbconsole" anywhere in its text is dropped before any other
            // rewrite.
            if (command.lastIndexOf("dbconsole") != -1)
            {
                GILogger.log("Ignoring the dbconsole command.");
                skippedCmds.add(cmd);
                // skip this command, no need to worry about the further updates and checkpoint settings
                continue;
            }

            /******  Command Wraper for N-apply ******/
            if (action instanceof OpatchAction && type.equals("apply"))
            {
                if (command.indexOf("napply") != -1)
                {
                    if (!update) // analyze with no execute
                        command   = command.concat(" -report");

                    if (!giSessionInfo.GENERIC_OPATCH)
                    {
                        String  ocmRsp = giSessionInfo.OCM_RSP;
                        command        = command.concat(" -ocmrf " + ocmRsp);
                    }
                }
            }

            /******  Command Wraper for N-rollback ******/
            if (action instanceof OpatchAction && type.equals("rollback"))
            {
                // For rollback, patches recorded as missing from this home are taken out of the
                // command, or the whole command is dropped when none are left.
                if (command.indexOf("rollback") != -1)
                {
                    if (!update) // analyze with no execute
                        command   = command.concat(" -report");

                    // Null means no missing patches were recorded for this home, so the rollback
                    // command keeps its full id list.
                    ArrayList<String> missPatches = GIEnv.getMissPatchesForHome().get(home);
                    if (missPatches != null)
                    {
                        // 1) if all patches missed for crs home then ignore this rollback command
                        if (home.getHomeType().equals("crs")
                            && missPatches.size() == giSessionInfo.getCRSPatchList().size())
                        {
                            skippedCmds.add(cmd);
                            continue;
                        }

                        // 2) if all patches missed for rac home then ignore this rollback command
                        if (home.getHomeType().equals("rac")
                            && missPatches.size() == giSessionInfo.getRACPatchList().size())
                        {
                            skippedCmds.add(cmd);
                            continue;
                        }

                        // 3) remove the missing patch ids from the id list
                        for (String id : missPatches)
                        {
                            String pattern1 = id + ",";
                            String pattern2 = "," + id;

                            command = command.replaceFirst(pattern1, "");
                            command = command.replaceFirst(pattern2, "");
                        }
                    }
                }
            }

            /****** rootcrs.pl wrapper (add norestart and nonrolling options, Oracle Restart) ******/
            if (command.indexOf("rootcrs.pl") != -1)
            {
                if (!update)
                {
                    skippedCmds.add(cmd);
                    continue;
                }

                // skip in rolling mode when the CRS patches are already patched
                if (giSessionInfo.NONROLLING == false && GIEnv.isCrsPatchesPatched() == true)
                {
                    skippedCmds.add(cmd);
                    continue;
                }

                // With norestart the option is passed on, so the script leaves the stack down.
                if (giSessionInfo.NO_RESTART)
                    command = command + " -" + "norestart";

                // CRS adds -nonrolling when asked, SIHA swaps in roothas.pl, and any other stack
                // type drops the command.
                switch(giSessionInfo.CRS_TYPE)
                {
                case CRS:
                    // for Oracle Cluster Stack
                    if (giSessionInfo.NONROLLING)
                        command = command + " -" + "nonrolling";
                    break;
                case SIHA:
                    // for Oracle Restart
                    command = command.replaceFirst("rootcrs.pl", "roothas.pl");
                    break;
                default:
                    skippedCmds.add(cmd);
                    continue;
                }
            }

            /******  Command Wraper for Start Stop OracleHome (-norestart and Oracle Restart) ******/
            if (action instanceof LifecycleAction && action.getActsOn().equals("OracleHome"))
            {
                if (giSessionInfo.NO_RESTART)
                {
                    String homePath = home.getPath();
                    if (!new File(homePath).exists())
                    {
                        // The first dropped command for a home creates its list; later ones are
                        // appended to it.
                        if (cmdsUnmounted.get(home) == null)
                        {
                            ArrayList<String> cmds = new ArrayList<String>();
                            cmds.add(command);
                            cmdsUnmounted.put(home, cmds);
                        }
                        else
                            cmdsUnmounted.get(home).add(command);

                        skippedCmds.add(cmd);
                        continue;
                    }

                    // with norestart, we don't analyze START.
                    // With -norestart, start commands are always dropped, and stop commands run
                    // only while the stack is running.
                    if (type.equals("start") || !giSessionInfo.IS_STACK_RUNNING)
                    {
                        skippedCmds.add(cmd);
                        continue;
                    }
                }

                // A SIHA stack takes no node option, so the first "-n <node> " is cut, for example
                // "-n node1 " is removed together with its trailing whitespace.
                if (giSessionInfo.CRS_TYPE == Crs.CrsType.SIHA)
                    command = command.replaceFirst("-n\\s\\S+\\s", "");
            }

            /******  SqlPatch Command Wraper for GI (-prereq and norestart) ******/
            if (action instanceof CommandAction && type.equals("SqlPatch"))
            {
                isDataPatchStepGenerated   = true; // if this flag is false, we will warn user that the local databases are not running
                String                   homePath = home.getPath();
                String                   user     = step.getUser().getValue();

                // (1) check local database instance is up
                // (2) if not up, we cannot run this step.
                // db instance is up, proceed.
                String dbname = "";
                // The database name is the text between "-d " and the next space; for "datapatch
                // -d orcl -n node1" that is "orcl".
                int start = command.indexOf("-d ");
                int end   = command.indexOf(" ", start + 3);
                dbname  = command.substring(start+3, end);

                String  instName = giSessionInfo.getInstNameOnLocalByDbName(dbname);
                boolean up = SystemCall.isDBInstanceUp(homePath, dbname, giSessionInfo.NODE_NAME);

                if (!update) // analyze with no execute
                    command   = command.concat(" -prereq");

                // The prereq flag is added before formatting, so it becomes part of the formatted
                // command.
                command = GIPatchingHelper.formatBashCommand(command);

                // if norestart is specified then skip the SQL patch during deploy, or when the DB instance is not up
                if (giSessionInfo.NO_RESTART)
                {
                    if (update)
                    {
                        showSqlPatchWarning(0, command, homePath, user, update, instName);
                        skippedCmds.add(cmd);
                        continue;
                    }
                    else
                    {
                        if (!up)
                        {
                            showSqlPatchWarning(1, command, homePath, user, update, instName);
                            skippedCmds.add(cmd);
                            continue;
                        }
                    }
                }
                else
                {
                    if (!up)
                    {
                        showSqlPatchWarning(1, command, homePath, user, update, instName);
                        skippedCmds.add(cmd);
                        continue;
                    }
                }
            }

            // The leading ORACLE_HOME=... token is dropped and the rest rejoined with single
            // spaces, leaving a trailing space: "ORACLE_HOME=/u01 /u01/bin/x -a" becomes
            // "/u01/bin/x -a ".
            if (command.startsWith("ORACLE_HOME="))
            {
                // need oracle_home env var to be set.
                String[] temp = command.split(" ");
                command       = "";
                for (int i=1; i< temp.length; i++)
                {
                    // ignore the first token, ORACLE_HOME="...."
                    command = command.concat(temp[i] + " ");
                }
            }
            // Writes the rewritten text back into the step's command, so the later run uses it.
            cmd.setValue(command);
        }

        // Dropped commands leave the step, so neither the interactive listing nor the run loop
        // sees them.
        commands.removeAll(skippedCmds);
    }

    /**
     * True for CommandAction steps of type PrePostScript, RelinkBinary or unlockoh and for
     * LifecycleAction steps acting on OracleHome; false for all else. In analyze sessions these
     * commands are neither logged nor run.
     */
    private boolean isDeployCommand(ActionType actionType)
    {
        if (actionType instanceof CommandAction)
        {
            String type = actionType.getType();

            if (type.equals("PrePostScript") || type.equals("RelinkBinary") || type.equals("unlockoh"))
                return true;
        }
        else if (actionType instanceof LifecycleAction && actionType.getActsOn().equals("OracleHome"))
        {
            return true;
        }

        return false;
    }
    /**
     * Writes the command to the steps log and the main log; in analyze sessions deploy-only
     * commands are left out.
     */
    private void   writeCommands(String command)
    {
        // We need to log deploy commands only during deploy session, otherwise
        // log this command too in analyze session
        if (DEPLOY || !deployCmd)
        {
            GILogger.steps(command + "\n");  // To log the commands
            GILogger.log("Executing command: \n" + command);
        }
    }

    private String replaceInvPtrLoc(String command)
    {
        // Example: "opatch napply -invPtrLoc /old/oraInst.loc -oh /u01" becomes "opatch napply
        // -invPtrLoc <INVPTRLOC> -oh /u01". The old value ends at the next option (" -"), so a
        // '-' inside the old path does not end it; if there is none, everything after the option
        // is dropped. Commands without -invPtrLoc are returned unchanged.
        int indexStart = command.indexOf("-invPtrLoc");

        if (indexStart == -1)
            return command;

        StringBuilder cmdNew = new StringBuilder("");

        // replace old xxxx to new invPtrLoc
        cmdNew.append(command.substring(0, indexStart));
        cmdNew.append("-invPtrLoc ");
        cmdNew.append(giSessionInfo.INVPTRLOC).append(" ");

        // The search starts just after the option name, and the kept tail starts at the '-' of the
        // next option, so later options keep their dash.
        int indexEnd = command.indexOf(" -", indexStart+1);
        if (indexEnd != -1)
            cmdNew.append(command.substring(indexEnd + 1));

        return cmdNew.toString();
    }

    /**
     * Runs the commands of one step in order. Each goes through an optional prompt, logging, a
     * START checkpoint, execution and a SUCCESS or FAIL checkpoint, unless an earlier failure or a
     * reboot request changes its path.
     */
    private void   runGenericShellCommands(ExecutionStep step, boolean update)
       throws CommandFailureException
    {
        int                       status      = 0;
        String                    command     = "";
        String                    owner       = "";

        OracleHome                home        = step.getRunsOnOracleHome();

        // if not root then get the owner from the home
        if (!"root".equals(step.getUser().getValue()))
        {
             owner = home.getOwner();
        }
        else
        {
            owner = "root";
        }

        ActionType                action      = step.getAutomationAction();
        String                    type        = action.getType();
        deployCmd                             = isDeployCommand(action);


        ArrayList<ExecutionStep.Command>       commands    = step.getCommand();
        ArrayList<String>                      missPatches = GIEnv.getMissPatchesForHome().get(home);
        // show warning when some patches are skipped
        if ((action instanceof OpatchAction)
            && type.equals("rollback")
            && missPatches != null && missPatches.size() > 0)
        {
            StringBuilder buff = new StringBuilder("Patch \"");

            for (int i=0; i<missPatches.size(); i++)
            {
                buff.append(missPatches.get(i)).append(i==missPatches.size()-1?"":",");
            }

            buff.append("\" are skipped rolling back from \"").append(home.getPath()).append("\".");

            GILogger.console(buff.toString());
        }

        for (ExecutionStep.Command cmd : commands)
        {
            command = cmd.getValue();
            // we only call runCommand (where command is executed) during the analyze and deploy session
            // if fail to run a command, then allow user to correct it and run opatchauto from resume --> resume session can
            // take care of it directly by bypassing the rest of the steps

            if (hasOPatchautoFailed && (update || !deployCmd))
            {
                GILogger.steps(command + "\n");
                GILogger.print(command + "\n");
                continue;
            }

            // In interactive mode each command needs a yes; quitting throws ExitOPatchException,
            // which processAllSteps rethrows unchanged.
            if(OPatchEnv.isInteractive())
            {
                GILogger.console("opatchauto is going to execute \"" +
                                  command + "\" as user \"" + owner + "\"");
                boolean proceed = OPatchEnv.proceedWithOperationDefaultYes("Enter 'y' to execute the above command, 'q' to terminate the " +
                                                                           "patching session immediately [y|q]:");
                if(!proceed)
                {
                    StringBuffer errMsg = new StringBuffer(
                                            OLogger.getString( "OUI-67091", new Object[] { "opatchauto" } )
                                          );
                    OLogger.info("OUI-67091", new Object[] { "opatchauto" });
                    throw new ExitOPatchException(errMsg.toString());
                }
            }

            writeCommands(command);

            // We have collected the commands, No need of running the command now in analyze session.
            if (!update && deployCmd)
            {
                continue;
            }

            // add store command in checkpoint xml (OPatchCheckPoint class)
            ckpMgr.addCheckPoint(command, OPatchCheckPoint.StateStatus.START, owner);

            // As rebooting is required, we have stored the commands only.
            if (isRebootPatching)
            {
                remainingCmds.put(command, owner);
                continue;
            }

            if (OPatchEnv.isInteractive()) // a useful information to show while running opatchauto in interactive mode
                GILogger.console((update? "Executing" : "Analyzing") + " the command \"" + command + "\"...");

            StringBuilder errorBuff = new StringBuilder();
            // runCommand returns the final status, which may differ from the exit code, and
            // appends any error text to errorBuff.
            status                  = runCommand(step, command, owner, update, errorBuff);

            if (status == 0)
            {
                if (OPatchEnv.isInteractive())
                    GILogger.console("Command " + (update?"executed":"analyzed") + " successfully.\n");

                // command success, update check point manager
                ckpMgr.addCheckPoint(command, OPatchCheckPoint.StateStatus.SUCCESS, owner);
            }
            else // Exceptional situation
            {
                GILogger.log("Failed to run this command :\n" + command);
                ckpMgr.addCheckPoint(command, OPatchCheckPoint.StateStatus.FAIL, owner);

                if (!isRebootPatching)
                {
                    CommandFailureException e = new CommandFailureException(errorBuff.toString());
                    GILogger.printStackTrace(e);
                    GILogger.console(e.getMessage());
                    GILogger.steps("-------------------Following steps still need to be executed-------------------\n");
                    GILogger.steps(command + " (TRIED BUT FAILED)\n");
                    GILogger.print("-------------------Following steps still need to be executed-------------------\n");
                    GILogger.print(command + " (TRIED BUT FAILED)\n");
                    // From here on the remaining commands of this and later steps are only
                    // printed, and processAllSteps throws after the loop.
                    this.hasOPatchautoFailed = true;
                }
            }
        }
    }

    /**
     * Reads the file named after the last "-s" in the command, drops the first three characters of
     * each line and joins the rest with commas. Returns an empty string for an empty file and null
     * when anything fails, such as a missing file or a line shorter than three characters.
     */
    private String listOfDatabasesStopped(String command)
    {
        StringBuffer buff            = new StringBuffer();
        listOfDBInstanceFile         = command.substring(command.lastIndexOf("-s") + 2);

        try
         {
         listOfDBInstanceFile    = listOfDBInstanceFile.trim();
         // try-with-resources closes the file stream, which the data and buffered readers wrap, on
         // every path out of the block.
         try (FileInputStream fstream = new FileInputStream(listOfDBInstanceFile))
         {
         DataInputStream in      = new DataInputStream(fstream);
         BufferedReader  br      = new BufferedReader(new InputStreamReader(in));

         String strLine;
         if ((strLine = br.readLine()) != null)
             buff.append(strLine.substring(3));

         while ((strLine = br.readLine()) != null)
             buff.append("," + strLine.substring(3));

         return (buff.toString());
         }
         }

         catch (Exception e)
         {
         return null;
         }

    }

    /**
     * Warning 0 adds the norestart sentence; any other value prints only the not-running part. A
     * short form goes to standard output, and the full text with the manual-run advice goes
     * through GILogger.print.
     */
    private void   showSqlPatchWarning(int warnType, String command, String oh, String owner, boolean update, String instName)
    {
        StringBuilder buff = new StringBuilder("\n[WARNING] ");
        if (warnType==0)
            buff.append("The database instances will not be brought up under the 'norestart' option. ");

        buff.append("The local database instance '").append(instName);
        buff.append("' from '").append(oh);
        buff.append("' is not running. SQL changes, if any,  will not be ");
        buff.append((giSessionInfo.ANALYZE? "analyzed.":
                giSessionInfo.op==GIPatching.GIPatchingOperation.APPLY? "applied.":"rolled back."));

        // The command is only logged here, next to the warning; it is not run.
        GILogger.log("Executing the datapatch command:\n" + command);
        System.out.println(buff.toString() + " Please refer to the log file for more details.");

        buff.append("\nTo ");
        buff.append((giSessionInfo.ANALYZE? "analyze":
                giSessionInfo.op==GIPatching.GIPatchingOperation.APPLY? "apply":"roll back"));
        buff.append(" the SQL changes, bring up the database instance and run the above command manually from any one node ");
        buff.append("(run as ").append(owner).append(").\n");

        GILogger.print(buff.toString());
    }

    /**
     * Runs one command and returns its status. Status 1 is forced when opatch output says "failed"
     * despite exit 0, and status 0 is forced when a datapatch fails. The error text goes into
     * message, and any exception becomes a RuntimeException.
     */
    private int    runCommand(ExecutionStep step, String command, String owner, boolean update, StringBuilder message)
    {
        ActionType                action     = step.getAutomationAction();
        String                    type       = action.getType();

        StringBuffer              errorBuff  = new StringBuffer();
        SystemCall.ExecReturn     execReturn = new SystemCall.ExecReturn(new String[]{command});
        int                       status     = 0;
        boolean                   CRSRACOperation = false;
        boolean                   stopDatabaseOperation = false;
        boolean                   sleepRequired = false;

        try
        {
            // to print much appropriate output messages to console here
            if (command.indexOf("rootcrs.pl") != -1 || command.indexOf("roothas.pl") != -1)
            {
                // Only a successful prepatch gets the wait before continuing.
                if (command.indexOf("prepatch") != -1)
                {
                    CRSRACOperation = true;
                    sleepRequired = true;
                    System.out.print("\nStopping CRS ... ");
                }
                else if (command.indexOf("postpatch") != -1)
                {
                    CRSRACOperation = true;
                    System.out.print("\nStarting CRS ... ");
                }
            }

            // A srvctl start is announced, and a stop carrying a ".stat" file is announced and
            // later has its stopped databases listed.
            if (command.indexOf("srvctl") != -1)
            {
                OracleHome oh = step.getRunsOnOracleHome();
                if (command.indexOf("start") != -1)
                {
                    CRSRACOperation = true; // this is for printing status
                    System.out.print("\nStarting RAC (" + oh.getPath() + ") ... ");
                }

                if (command.indexOf("stop") != -1 && command.indexOf(".stat") != -1)
                {
                    CRSRACOperation       = true; // this is for printing status
                    stopDatabaseOperation = true; // this is for handling list of database stooped
                    System.out.print("\nStopping RAC (" + oh.getPath() + ") ... ");
                }
            }

            // Commands containing "echo" get no apply or rollback banner and are left out of the
            // output checks below.
            if (action instanceof OpatchAction && command.indexOf("echo") < 0)
            {
                OracleHome oh = step.getRunsOnOracleHome();
                if (type.equals("apply"))
                {
                    GILogger.console("\n" + ((giSessionInfo.ANALYZE? "Analyzing patch(es) on " : "Applying patch(es) to ") +
                            "\"" + oh.getPath() + "\" ..."));
                }
                else if (type.equals("rollback"))
                {
                    GILogger.console("\n" + ((giSessionInfo.ANALYZE? "Analyzing patch(es) on " : "Rolling back patch(es) from ") + "\"" + oh.getPath() + "\" ..."));
                }
            }

            // Root commands run directly; all others run as the given owner.
            if ("root".equals(owner))
            {
                execReturn = SystemCall.process(command);
            }
            else
            {
                execReturn = SystemCall.process(command, owner);
            }

            status = execReturn.getReturnCode();

            OracleHome oh = null;

            // oh stays null unless the step is an opatch apply or rollback.
            if ((action instanceof OpatchAction)
                && (type.equals("apply") || type.equals("rollback")))
            {
                oh = step.getRunsOnOracleHome();
            }

            if (status == 0)
            {
                /**
                 * To avoid quick restart of clusterware
                 * */
                if (sleepRequired)
                    this.sleepFor(60000);

                String outputMsg = execReturn.getNormalMessage();

                /**
                 * For datapatch step, every command for master/slave/remote has different instance or sql patches
                 * silently executed. Hence no need of duplicate printing for user on console (instead add verbose in log file)
                 * in interactive mode this message will be printed twice on console from silent run & on prompt
                 * */
                if (command.indexOf("datapatch") != -1)
                {
                    // Only the first successful datapatch writes the sentence head; later ones
                    // append ", name". The name runs from the option " -d " to the option
                    // " -n ", so "-d orcl -n node1" yields "orcl" even if the home path holds a
                    // "-d" or "-n".
                    datapatchOperationSuccess++;
                    if (datapatchOperationSuccess == 1)
                       datapatchSuccessMessage.append("SQL changes, if any, are " +
                                                    (giSessionInfo.ANALYZE? "analyzed":
                                                             giSessionInfo.op==GIPatching.GIPatchingOperation.APPLY?
                                                                            "applied":"rolled back") +
                                                    " successfully on the following database(s): " +
                                                    command.substring(command.indexOf(" -d ") + 4, command.indexOf(" -n ")));
                    else
                       datapatchSuccessMessage.append(", " + command.substring(command.indexOf(" -d ") + 4, command.indexOf(" -n ")));
                }

                // Ends the progress line started above.
                if (CRSRACOperation)
                {
                    System.out.print("Successful\n");
                    CRSRACOperation = false;
                }

                // Show list of databases stopped and will be restarted at the end
                if (stopDatabaseOperation)
                {
                    // The stopped databases come from the state file named in the stop command.
                    String listOfDBStopped = listOfDatabasesStopped(command);
                    if (listOfDBStopped != null && listOfDBStopped.length() > 0)
                       GILogger.console("Following database(s) were stopped and will be restarted later during the session: " + listOfDBStopped);
                }


                // 1 checking for the failed, even if return code is 0 --- napply failure --- this should be logged more prominently
                // 2 checking for warning messages (GenericOpatch)
                // 3 checking for already installed patches (patchset directory)
                // 4 log files to be shown and reported for patch set directory
                // 5 print summary which is common for patch tree and set directory

                if ((action instanceof OpatchAction)
                    && command.indexOf("echo") < 0)
                {
                    // opatch can exit 0 and still report a failure; any "failed" in its output
                    // turns the status to 1 so the caller treats it as a gating failure.
                    if (outputMsg.lastIndexOf("failed") != -1)
                    {
                        GILogger.log("\nOPATCH COMMAND FAILURE :\n"+ outputMsg);
                        errorBuff = new StringBuffer("OPatch command \"" + command + "\" execution failed");
                        // For prereq, the text between "The details are:" and the last line
                        // starting with "OPatch" is copied into the error, since the greedy DOTALL
                        // match ends at the last such line.
                        if (type.equals("prereq"))
                        {
                            String searchStr = "The details are:\n";
                            Pattern pattern = Pattern.compile(".*"+searchStr+"(.*)\nOPatch.*", Pattern.DOTALL);
                            Matcher matcher = pattern.matcher(outputMsg);
                            if (matcher.matches())
                            {
                                errorBuff.append(": \n");
                                errorBuff.append(matcher.group(1).trim()+"\n");
                            }
                            else
                            {
                                errorBuff.append("\n");
                            }
                        }
                        else
                        {
                            errorBuff.append("\n");
                        }

                        // The path starts 20 characters after the label and ends after ".log"; for
                        // "Log file location : /tmp/a.log" that is "/tmp/a.log".
                        if (outputMsg.indexOf("Log file location") != -1)
                        {
                            errorBuff.append("Log file location for failed command: " + outputMsg.substring(20 + outputMsg.indexOf("Log file location"),
                                                                                                             4 + outputMsg.indexOf(".log")));
                        }
                        status = 1;
                    }

                    // Parses the command line to learn which patches and which home the result
                    // belongs to, then records the result per home.
                    if (type.equals("apply") || type.equals("rollback"))
                    {
                        // categorize apply and rollback output messages in which the list of patches given and not given
                        String[] args         = command.split("\\s+");
                        String   patchLoc     = "";
                        String   home         = "";
                        String   id           = "";
                        boolean  phBaseFile   = false;
                        ArrayList<String>            ids      = new ArrayList<String>();
                        List<PatchObject>            patches  = null;

                        // Scanning stops at -oh. For "opatch rollback -id 111,222 -oh /u01" this
                        // gives id "111,222" and home "/u01"; for apply, the token after -local
                        // becomes the patch location.
                        for (int i = 0; i < args.length; i++)
                        {
                            if (type.equals("apply") && args[i].equals("-local"))
                            {
                                patchLoc = args[++i];
                            }
                            else if (args[i].equals("-phBaseFile"))
                            {
                                phBaseFile = true;
                            }
                            else if (args[i].equals("-id"))
                            {
                                id = args[++i];
                            }
                            else if (args[i].equals("-oh"))
                            {
                                home = args[++i];
                                break;
                            }
                        }

                        // collect all patch ids
                        if (phBaseFile)
                        {
                            if (giSessionInfo.getSessionRacHomes().contains(oh))
                            {
                                patches = giSessionInfo.getRACPatches();
                            }
                            else if (giSessionInfo.getSessionCrsHomes().contains(oh))
                            {
                                patches = giSessionInfo.getCRSPatches();
                            }
                            home = oh.getPath();
                        }
                        else
                        {
                            // For a single apply, the patch id is read from the patch location; if
                            // that fails, id keeps its earlier value, which is empty unless -id
                            // was given.
                            if (type.equals("apply"))
                            {
                                try
                                {
                                    id = new PatchObject(patchLoc).getPatchID();
                                }
                                catch (Exception e)
                                {
                                    // ignore
                                }

                                ids.add(id);
                            }
                            else if (type.equals("rollback"))
                            {
                                // A rollback id list such as "111,222" becomes the ids 111 and
                                // 222.
                                ids.addAll(Arrays.asList(id.split(",")));
                            }
                        }

                        String errorMsg = execReturn.getErrorMessage();
                        // Any text on the error stream marks the result as a warning, even with
                        // status 0.
                        boolean warning = errorMsg==null || errorMsg.equals("")? false:true;

                        // category output here: successfully applied, successfully rolledback, warning, already applied, fail to apply, and fail to rollback
                        if (oh.getHomeType().equals("crs"))
                        {
                            crsLogFileNamesAndLocations.append("GI Home: " + home + "\n" +
                                                                            "Log file: " + outputMsg.substring(20 + outputMsg.indexOf("Log file location"),
                                                                            4 + outputMsg.indexOf(".log")) + "\n");
                        }
                        else
                        {
                            racLogFileNamesAndLocations.append("RAC Home: " + home + "\n" +
                                                                            "Log file: " + outputMsg.substring(20 + outputMsg.indexOf("Log file location"),
                                                                            4 + outputMsg.indexOf(".log")) + "\n");
                        }

                        if (type.equals("apply"))
                        {
                             if (!phBaseFile)
                             {
                                 // Output saying the patch is already installed wins over the
                                 // success message, and neither message is printed for a non-zero
                                 // status.
                                 if (outputMsg.indexOf("following patch(es) are already installed") != -1)
                                     GILogger.console("Patch \"" + patchLoc + "\" is already installed on \"" + home + "\". Please rollback the existing identical patch first.");
                                 else if (status == 0)
                                     GILogger.console("Patch \"" + patchLoc + (warning? "\" " : "\" successfully ") +
                                                  (update? "applied to" : "analyzed on") +
                                                  " \"" + home + (warning? "\" with warning":"\"") +
                                                  (update? ".":" for apply."));
                             }
                             else
                             {
                                 // With -phBaseFile the id list is filled here, one id per session
                                 // patch of that home type, and a message is printed for each
                                 // patch.
                                 Iterator<PatchObject> iter = patches.iterator();
                                 PatchObject po;
                                 while (iter.hasNext())
                                 {
                                     po = iter.next();
                                     ids.add(po.getPatchID());
                                     if (outputMsg.indexOf("following patch(es) are already installed") != -1)
                                         GILogger.console("Patch \"" + po.getPatchLocation() + "\" is already installed on \"" + home + "\". Please rollback the existing identical patch first.");
                                     else if (status == 0)
                                         GILogger.console("Patch \"" + po.getPatchLocation() + (warning? "\" " : "\" successfully ") +
                                                  (update? "applied to" : "analyzed on") +
                                                  " \"" + home + (warning? "\" with warning":"\"") +
                                                  (update? ".":" for apply."));
                                 }
                             }
                        }
                        else if (type.equals("rollback") && status == 0)
                        {
                            GILogger.console("Patch \"" + id + (warning? "\" " : "\" successfully ") +
                                                  (update? "rolled back from" : "analyzed on") +
                                                  " \"" + home + (warning? "\" with warning":"\"") +
                                                  (update? ".":" for rollback."));
                        }

                        // The ids of a failed command stay out of succ and warn, so the summary
                        // lists them as failed.
                        if (status == 0 && !warning)
                        {
                            // The first result for a home stores this list; later results for the
                            // same home are appended to it.
                            if (succ.get(oh) != null)
                                succ.get(oh).addAll(ids);
                            else
                                succ.put(oh, ids);
                        }
                        else if (status == 0)
                        {
                            if (warn.get(oh) != null)
                                warn.get(oh).addAll(ids);
                            else
                                warn.put(oh,ids);
                        }
                    }
                    else // other opatch command, only care warning
                    {
                        // Other opatch commands only report a warning, and only in analyze
                        // sessions.
                        if (!update)
                        {
                            // state here that opatch command executed with warning
                            String errorMsg = execReturn.getErrorMessage();
                            if (errorMsg != null && !errorMsg.equals(""))
                            {
                                GILogger.console("OPatch command \"" + command + "\" completed with warning. Please refer to the log file for details.\n");
                            }
                        }
                    }
                }

                // Status may have been set to 1 above by the "failed" check, so success is logged
                // only when it is still 0.
                if (status == 0)
                    GILogger.logOnly("Successfully executed the above command.\n");
                GILogger.debug("Output from the command:");
                GILogger.debug(outputMsg);
                if (status == 0)
                    GILogger.debug("\nSuccessfully executed the command: \n" + command + "\n");
            }
            else // command failed
            {
                String normalMsg = execReturn.getNormalMessage();
                String errorMsg = execReturn.getErrorMessage();

                if (CRSRACOperation)
                {
                    System.out.print("Failed\n");
                }

                // Handle Reboot case
                if (normalMsg.contains("CLSRSC-400: A system reboot is required to continue installing."))
                {
                    ckpMgr.addCheckPoint("REBOOT", OPatchCheckPoint.StateStatus.START, "Reboot patching session flag");
                    remainingCmds.put(command, owner);
                    this.isRebootPatching = true;
                }
                else // unknown command failure
                {
                    GILogger.log("\nCOMMAND EXECUTION FAILURE :\n"+ normalMsg + "\nERROR:\n" + errorMsg);

                    // if command fails then
                    //  If it is datapatch then continue execution.
                    //  Otherwise report the failure to the caller.
                    if (command.indexOf("datapatch") != -1)
                    {
                        datapatchOperationFailure++;
                        // The database name is the text between " -d " and " -n ", added to the
                        // failure sentence in the same way as for successes.
                        if (datapatchOperationFailure == 1)
                           datapatchFailureMessage.append("[WARNING] SQL changes, if any, could not be " +
                                                          (giSessionInfo.ANALYZE? "analyzed":
                                                            giSessionInfo.op==GIPatching.GIPatchingOperation.APPLY?
                                                                           "applied":"rolled back") +
                                                          " on the following database(s): " + command.substring(command.indexOf(" -d ") + 4, command.indexOf(" -n ")));
                        else
                           datapatchFailureMessage.append(", " + command.substring(command.indexOf(" -d ") + 4, command.indexOf(" -n ")));
                        // A failed datapatch does not stop the session: status becomes 0 and only
                        // the warning and the log line remain.
                        status = 0;
                        GILogger.log("Command \"" + command + "\" could not be executed. SQL changes, if any, can be " +
                                     (giSessionInfo.ANALYZE? "analyzed":
                                       giSessionInfo.op==GIPatching.GIPatchingOperation.APPLY?
                                      "applied":"rolled back") +
                                     " by manually retrying the same command\n");
                    }
                    else
                    {
                        errorBuff = new StringBuffer("Command \"" + command+ "\" execution failed");

                        if (errorMsg != null && !errorMsg.equals(""))
                        {
                            errorBuff.append(": \n");
                            errorBuff.append(errorMsg.trim()+"\n");
                        }
                        else
                        {
                            errorBuff.append("\n");
                        }

                        // append log file location for failed command
                        if (normalMsg.indexOf("Log file location") != -1)
                        {
                            errorBuff.append("\nLog file Location for the failed command: " +
                                             normalMsg.substring(20 + normalMsg.indexOf("Log file location"), 4 + normalMsg.indexOf(".log")));
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            GILogger.log("\nEXCEPTION CAUGHT:\n" + e.getMessage());
            GILogger.log("Failed to run this command :\n" + command);
            // Everything, including a failed string cut while parsing output, ends up here as a
            // RuntimeException with the command text and original stack trace.
            errorBuff = new StringBuffer("Failed to run the command :\n" + command + "\n");

            if (e.getMessage() != null && !e.getMessage().equals(""))
            {
                errorBuff.append(e.getMessage() + "\n");
            }

            // keep it meaningful, dont throw original exception
            RuntimeException re = new RuntimeException(errorBuff.toString());
            re.setStackTrace(e.getStackTrace());
            throw re;
        }

        // errorBuff stays empty on success, so message only gains text for a failure.
        message.append(errorBuff);
        return status;
    }


    /**
     * Runs /usr/sbin/slibclean to unload unused shared libraries on AIX.
     * Any failure is rethrown as a RuntimeException.
     */
    private void unloadAIXfiles ()
        throws CommandFailureException
    {
        try
        {
            GILogger.log("Executing command: \n/usr/sbin/slibclean");
            SystemCall.ExecReturn execReturn = SystemCall.process("/usr/sbin/slibclean");

            String normalMsg = execReturn.getNormalMessage();

            if (!execReturn.isOK())
            {
                String errorMsg = execReturn.getErrorMessage();
                GILogger.log("\nCOMMAND EXECUTION FAILURE :\n"+ normalMsg + "\nERROR:\n" + errorMsg);
                StringBuffer errorBuff = new StringBuffer("Command \"/usr/sbin/slibclean\" execution failed");

                if (errorMsg != null && !errorMsg.equals(""))
                {
                    errorBuff.append(": \n");
                    errorBuff.append(errorMsg.trim()+"\n");
                }
                else
                {
                    errorBuff.append(".\n");
                }

                throw new CommandFailureException(errorBuff.toString());
            }
            GILogger.logOnly("Successfully executed the above command.\n");
            GILogger.debug("Output from the command:");
            GILogger.debug(normalMsg);
            GILogger.debug("\nSuccessfully executed the command: \n/usr/sbin/slibclean\n");
        }
        catch (Throwable t)
        {
            GILogger.log("\nEXCEPTION CAUGHT:\n" + t.getMessage());
            GILogger.log("Failed to run this command :\n/usr/sbin/slibclean");
            StringBuffer errorBuff = new StringBuffer("Failed to run the command :\n/usr/sbin/slibclean\n");

            if (t.getMessage() != null && !t.getMessage().equals(""))
            {
                errorBuff.append(t.getMessage() + "\n");
            }

            // keep it meaningful, dont throw original exception
            RuntimeException re = new RuntimeException(errorBuff.toString());
            re.setStackTrace(t.getStackTrace());
            throw re;
        }
    }

    /**
     * Sleeps for the given time, capped at 60000 ms; sleepFor(90000) sleeps 60000 ms. An
     * interruption only logs a warning and returns early.
     */
    protected static void sleepFor(long period)
    {
        try
        {
            if (period > 60000)
            {
                Thread.sleep(60000);
            }
            else
            {
                Thread.sleep(period);
            }
        }
        catch (InterruptedException inte)
        {
            GILogger.log("WARNING: Sleep disturbed\n");
        }
    }

    /**
     * Prints the datapatch lines, then the lists of successful, skipped, warned and failed patches
     * per home (each sorted with HomeComparator), then the log file locations.
     */
    public void printSummaryInfo()
    {
        StringBuffer                     buff        =  new StringBuffer();

        if (datapatchFailureMessage.length() > 0)
           buff.append(datapatchFailureMessage + " ... Please refer to the log file for more details. \n");

        if (datapatchSuccessMessage.length() > 0)
        {
           buff.append(datapatchSuccessMessage + "\n");
        }

        if (giSessionInfo.op == GIPatching.GIPatchingOperation.APPLY)
            buff.append("\nApply Summary:\n");
        else
            buff.append("\nRollback Summary:\n");

        // Initialize fail List with all homes and patches
        // As some may pass or get skipped. Hence keep removing those from this list.
        ArrayList<OracleHome>          crsHomes    = giSessionInfo.getSessionCrsHomes();
        ArrayList<OracleHome>          racHomes    = giSessionInfo.getSessionRacHomes();
        List<PatchObject>              racPos      = giSessionInfo.getRACPatches();
        List<PatchObject>              crsPos      = giSessionInfo.getCRSPatches();

        // Every session patch starts out as failed for every session home; the sections below
        // remove the ones that succeeded, were missing or warned.
        for (OracleHome oh: crsHomes)
        {
            for (PatchObject po : crsPos)
            {
                String id = po.getPatchID();
                if (fail.get(oh) != null)
                    fail.get(oh).add(id);
                else
                {
                    ArrayList<String> pids = new ArrayList<String>();
                    pids.add(id);
                    fail.put(oh,pids);
                }
            }
        }

        for (OracleHome oh: racHomes)
        {
            for (PatchObject po : racPos)
            {
                String id = po.getPatchID();
                if (fail.get(oh) != null)
                    fail.get(oh).add(id);
                else
                {
                    ArrayList<String> pids = new ArrayList<String>();
                    pids.add(id);
                    fail.put(oh,pids);
                }
            }
        }

        GIPatchingPrereq.HomeComparator   compare      = new GIPatchingPrereq.HomeComparator();
        ArrayList<OracleHome>             homeList     = new ArrayList<OracleHome>();
        homeList.addAll(succ.keySet());
        // Homes are sorted so the report order does not depend on HashMap order.
        Collections.sort(homeList, compare);

        Iterator<OracleHome>              homes        = homeList.iterator();
        if (homes.hasNext())
        {
            buff.append("Following patch(es) are successfully " +
                         (giSessionInfo.ANALYZE? "analyzed":
                          giSessionInfo.op==GIPatching.GIPatchingOperation.APPLY?
                          "installed":"rolled back") + ":\n");

            while (homes.hasNext())
            {
                OracleHome oh  = homes.next();
                String     ids = succ.get(oh).toString();
                if (oh.getHomeType().equals("crs"))
                {
                    buff.append("GI Home: ");
                }
                else
                {
                    buff.append("RAC Home: ");
                }
                // List.toString gives "[111, 222]"; stripping the brackets prints "111, 222".
                buff.append(oh.getPath() + ": " + ids.substring(1, ids.length()-1) + "\n");

                if (fail.get(oh) != null)
                    fail.get(oh).removeAll(succ.get(oh));
            }
        }

        homeList     = new ArrayList<OracleHome>();
        // Patches missing from a home were never attempted; they are listed as skipped and taken
        // out of the failed list.
        HashMap <OracleHome, ArrayList<String>>    miss         = GIEnv.getMissPatchesForHome();
        homeList.addAll(miss.keySet());
        Collections.sort(homeList, compare);

        homes        = homeList.iterator();
        if (homes.hasNext())
        {
            buff.append("\nFollowing patch(es) are skipped as a result of not existing in oracle home:\n");

            while (homes.hasNext())
            {
                OracleHome oh  = homes.next();
                String     ids = miss.get(oh).toString();
                if (oh.getHomeType().equals("crs"))
                {
                    buff.append("GI Home: ");
                }
                else
                {
                    buff.append("RAC Home: ");
                }
                buff.append(oh.getPath() + ": " + ids.substring(1, ids.length()-1) + "\n");

                if (fail.get(oh) != null)
                    fail.get(oh).removeAll(miss.get(oh));
            }
        }

        homeList     = new ArrayList<OracleHome>();
        homeList.addAll(warn.keySet());
        Collections.sort(homeList, compare);

        homes        = homeList.iterator();
        if (homes.hasNext())
        {
            buff.append("\nopatchauto ran into some warnings during ");
            if (giSessionInfo.ANALYZE)
                buff.append("analyze");
            else if (giSessionInfo.op == GIPatching.GIPatchingOperation.APPLY)
                buff.append("patch installation");
            else if (giSessionInfo.op == GIPatching.GIPatchingOperation.ROLLBACK)
                buff.append("patch rollback");

            buff.append(" (Please see log file for details):\n");

            while (homes.hasNext())
            {
                OracleHome oh  = homes.next();
                String     ids = warn.get(oh).toString();
                if (oh.getHomeType().equals("crs"))
                {
                    buff.append("GI Home: ");
                }
                else
                {
                    buff.append("RAC Home: ");
                }
                buff.append(oh.getPath() + ": " + ids.substring(1, ids.length()-1) + "\n");

                // Warned patches count as done, so they also leave the failed list.
                if (fail.get(oh) != null)
                    fail.get(oh).removeAll(warn.get(oh));
            }
        }

        // Only the ids still left after the removals above count as failed; when the total is
        // zero, the failed section is skipped.
        homes        = fail.keySet().iterator();
        int          failedItems = 0;
        while (homes.hasNext())
        {
            OracleHome oh = homes.next();
            failedItems  += fail.get(oh).size();
        }

        if (failedItems > 0) // if all were successful, no need to print the list
        {
            buff.append("\nFollowing patch(es) failed to be " +
                        (giSessionInfo.ANALYZE? "analyzed":
                         giSessionInfo.op==GIPatching.GIPatchingOperation.APPLY?
                         "installed":"rolled back") + ":\n");

            homeList     = new ArrayList<OracleHome>();
            homeList.addAll(fail.keySet());
            Collections.sort(homeList, compare);

            homes        = homeList.iterator();
            while (homes.hasNext())
            {
                OracleHome oh = homes.next();
                // Homes whose failed list became empty are left out of the listing.
                if (fail.get(oh) != null && fail.get(oh).size() > 0)
                {
                    String ids = fail.get(oh).toString();
                    if (oh.getHomeType().equals("crs"))
                    {
                        buff.append("GI Home: ");
                    }
                    else
                    {
                        buff.append("RAC Home: ");
                    }

                    buff.append(oh.getPath() + ": " + ids.substring(1, ids.length()-1) + "\n");
                }
            }
        }

        GILogger.console("\n" + buff.toString().trim());

        // The header is printed only when at least one log location was recorded; the GI entries
        // are then printed before the RAC ones.
        if (crsLogFileNamesAndLocations.length()>0 || racLogFileNamesAndLocations.length()>0)
        {
            GILogger.print("Log file locations for the patches " +
                            (giSessionInfo.ANALYZE? "analyzed":
                            giSessionInfo.op==GIPatching.GIPatchingOperation.APPLY?
                                                 "installed":"rolled back") + ":\n");
        }
        GILogger.print(crsLogFileNamesAndLocations.toString());
        GILogger.print(racLogFileNamesAndLocations.toString());
    }
}
