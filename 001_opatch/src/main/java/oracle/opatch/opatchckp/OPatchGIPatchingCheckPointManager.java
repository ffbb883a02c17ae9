/*
 * Tracks grid-infrastructure patching checkpoints on top of the base checkpoint manager and
 * decides from the recorded history whether a reboot-phase session is pending or resumable. Both
 * isRebootPatching and resumeFromReboot reduce the checkpoint list to one status per checkpoint
 * name, where a name counts as succeeded if any of its entries is SUCCESS. resumeFromReboot then
 * re-runs, in first-seen order, each non-REBOOT command that never succeeded, as the owner stored
 * in its description, and records a new checkpoint for each outcome. A successful "rootcrs.pl
 * -postpatch" also marks REBOOT succeeded, so isRebootPatching returns false afterwards.
 */
package oracle.opatch.opatchckp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oracle.opatch.SystemCall;
import oracle.opatch.gi.CommandFailureException;
import oracle.opatch.opatchlogger.OLogger;

/**
 * This class is the subclass of OPatchCheckPointManager,
 * which manages check points in the GI OPatch session.
 *
 */
public class OPatchGIPatchingCheckPointManager extends OPatchCheckPointManager{

    /**
      *  Constructor to be used during normal opatch action run.
      *
      *  @param oracleHomePath path to Oracle Home
      *  @param baseLoc        OPatch base location
      *  @param sessionName    session name
     */
    public OPatchGIPatchingCheckPointManager(String oracleHomePath,
                                                   String baseLoc,
                                                   String       sessionName)
    {
        super(oracleHomePath, baseLoc, sessionName);
    } // end ctor

    /**
      * check whether the current patching is a reboot patching.
      *
      * @return true if reboot_patching is running, otherwise return false.
     */
    public boolean isRebootPatching()
    {
        boolean isReboot = false;
        // Checkpoints are read in session order and folded into a name-to-succeeded map.
        List<OPatchCheckPoint> checkpoints = getOPatchCheckPointSession().getAllCheckPoints();
        HashMap<String, Boolean> runningResult = new HashMap<String, Boolean>();
        for (OPatchCheckPoint ckp : checkpoints)
        {
            // Once a name is true, later entries cannot reset it, so entries FAIL, SUCCESS, FAIL
            // for one name give true.
            if (runningResult.get(ckp.getCheckPointName()) != null)
            {
                Boolean status = runningResult.get(ckp.getCheckPointName());
                if (status)
                    continue;
            }

            if (ckp.getCheckPointState() == OPatchCheckPoint.StateStatus.SUCCESS)
                runningResult.put(ckp.getCheckPointName(), true);
            else
                runningResult.put(ckp.getCheckPointName(), false);
        }
        // With no REBOOT checkpoint the result stays false; a REBOOT entry that never succeeded
        // means the reboot phase is still pending.
        if (runningResult.keySet().contains("REBOOT"))
        {
            Boolean status = runningResult.get("REBOOT");
            if (status)
            {
                // the reboot patching command has been resumed
                isReboot = false;
            }
            else
            {
                isReboot = true;
            }
        }
        return isReboot;
    }
    /**
     * check whether the current patching is resumable.
     *
     * @return true if resumable, otherwise return false.
     */
    public boolean resumable()
    {
        // Returns false both when no unsuccessful checkpoint exists and when the last one is the
        // pre-patch-application checkpoint.
        OPatchCheckPoint checkpoint = getOPatchCheckPointSession().getLastUnsuccessCheckPoint();
        if (checkpoint != null && !(checkpoint.getCheckPointName().equals(OPatchStateCheckPoint.
                    PRE_PATCH_APPLICATION.getCheckPointName()))){
            return true;
        }
        return false;
    }
    /**
      * resume from reboot patching, it will execute all the reboot patching commands.
     */
    public void resumeFromReboot() throws CommandFailureException
    {
        StringBuffer buff = new StringBuffer("OPatchGIPatchingCheckPointManager::resume()"
                                                 + " called to resume from reboot patching");
        OLogger.debug(buff);
        List<OPatchCheckPoint> allCkps    = cps.getAllCheckPoints();
        HashMap<String, Boolean> runningResult = new HashMap<String, Boolean>();
        HashMap<String, String> ownerMap = new HashMap<String, String>();
        for (OPatchCheckPoint ckp : allCkps)
        {
            String cmdName = ckp.getCheckPointName();
            if (runningResult.get(cmdName)!= null)
            {
                Boolean status = runningResult.get(cmdName);
                if (status)
                    continue;
            }

            if (ckp.getCheckPointState() == OPatchCheckPoint.StateStatus.SUCCESS)
                runningResult.put(cmdName, true);
            else
            {
                // For a name that has not yet succeeded, each failing entry overwrites the owner,
                // so the description of the latest failing entry is the one used.
                runningResult.put(cmdName, false);
                //record the 'owner' of the unsuccessful command in the ownerMap.
                ownerMap.put(cmdName, ckp.getCheckPointDesc());
            }
        }
        // Names are de-duplicated while keeping the order in which they first appear, so each
        // command runs at most once per call, in its recorded order.
        ArrayList<String> executedCmds = new ArrayList<String>();
        for (OPatchCheckPoint ckp : allCkps)
        {
            String cmd = ckp.getCheckPointName();
            if (!executedCmds.contains(cmd))
                executedCmds.add(cmd);
        }
        for (String cmd : executedCmds)
        {
            // Every name here is a key in runningResult, so the unboxing has a value; REBOOT is
            // only a flag and is never executed.
            if ( !("REBOOT".equals(cmd)) &&  !(runningResult.get(cmd)))
            {
                String owner = ownerMap.get(cmd);
                boolean success = false;
                buff = new StringBuffer("Executing command: \n" + cmd + "\n as owner \"" + owner + "\"");
                OLogger.printlnOnLog(buff.toString());
                SystemCall.ExecReturn er = null;
                // Commands owned by "root" run through the single-argument call; any other owner
                // is passed on to SystemCall.process.
                if (owner != null && owner.equals("root"))
                {
                   er = SystemCall.process(cmd);
                   success = er.isOK();
                }
                else
                {
                    er = SystemCall.process(cmd, owner);
                    success = er.isOK();
                }
                if (!success)
                {
                    String normalMsg = er.getNormalMessage();
                    String errorMsg = er.getErrorMessage();
                    buff = new StringBuffer("Command execution failure: \n");
                    buff.append(normalMsg);
                    buff.append("\nError Message:\n");
                    buff.append(errorMsg + "\n");
                    OLogger.printlnOnLog(buff.toString());
                    StringBuffer errorBuff = new StringBuffer();
                    // On the reboot-required message no FAIL checkpoint is added, so the command
                    // stays unsuccessful and is picked up again by the next resume.
                    if (normalMsg.contains("CLSRSC-400: A system reboot is required to continue installing."))
                    {
                       errorBuff.append("CLSRSC-400: A system reboot is required to continue installing.\n");
                    }
                    else
                    {
                       //add the check point of the failing command into resource.
                       addCheckPoint(cmd, OPatchCheckPoint.StateStatus.FAIL, owner);
                       errorBuff = new StringBuffer("Command \"" + cmd + "\" failed to resume.");
                       // The trimmed error text is added only when it is non-empty; otherwise the
                       // message just ends with a newline.
                       if (errorMsg != null && !errorMsg.equals(""))
                       {
                           errorBuff.append(": \n");
                           errorBuff.append(errorMsg.trim() + "\n");
                       }
                       else
                       {
                           errorBuff.append("\n");
                       }
                    }
                    // Throwing stops the loop, leaving every later command unrun for a later
                    // resume.
                    throw new CommandFailureException(errorBuff.toString());
                }
                buff = new StringBuffer("Output from the command: \n");
                buff.append(er.getNormalMessage());
                OLogger.printlnOnLog(buff.toString());
                buff = new StringBuffer("Command \"" + cmd + "\" is successfully resumed.");
                OLogger.println(buff.toString());
                // Recording SUCCESS makes a later resume skip this command, because any success
                // wins in runningResult.
                addCheckPoint(cmd, OPatchCheckPoint.StateStatus.SUCCESS, owner);
                if (cmd.contains("rootcrs.pl -postpatch"))
                {
                    // Marking REBOOT succeeded ends the reboot session as seen by
                    // isRebootPatching.
                    addCheckPoint("REBOOT", OPatchCheckPoint.StateStatus.SUCCESS, "Reboot patching session flag");
                }
            } // if !runningResult
        } // for executedCmds
    } // resumeFromReboot()
} // class
