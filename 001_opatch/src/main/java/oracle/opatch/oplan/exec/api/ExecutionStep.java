/*
 * Binds one automation action to one home: the constructor wraps the user name in a User and each
 * command string in a Command, keeping list order. The getters hand back those same objects, not
 * copies.
 */
package oracle.opatch.oplan.exec.api;

import java.util.ArrayList;
import java.util.List;

import model.common.OracleHome;

import oracle.opatch.system.automation.jaxb.ActionType;

/**
 * One action of the patch's automation for one home: the commands to run there and the user that
 * runs them.
 */
public class ExecutionStep
{
  private final ActionType         action;

  private final OracleHome         home;

  private final User               user;

  /**
   * getCommand returns this list itself, so a caller that adds or removes entries changes the
   * step. Each Command's text can also be rewritten in place through setValue.
   */
  private final ArrayList<Command> commands = new ArrayList<Command>();

  public ExecutionStep(ActionType action, OracleHome home, String user, List<String> commands)
  {
    this.action = action;
    this.home = home;
    this.user = new User(user);
    // A null commands list throws NullPointerException here; an empty list gives a step with no
    // commands.
    for (String command : commands) {
      this.commands.add(new Command(command));
    }
  }

  public ActionType getAutomationAction()
  {
    return action;
  }

  public ArrayList<Command> getCommand()
  {
    return commands;
  }

  public OracleHome getRunsOnOracleHome()
  {
    return home;
  }

  public User getUser()
  {
    return user;
  }

  public static class Command
  {
    private String value;

    public Command(String value)
    {
      this.value = value;
    }

    public String getValue()
    {
      return value;
    }

    public void setValue(String value)
    {
      this.value = value;
    }
  }

  public static class User
  {
    private final String value;

    public User(String value)
    {
      this.value = value;
    }

    public String getValue()
    {
      return value;
    }
  }
}
