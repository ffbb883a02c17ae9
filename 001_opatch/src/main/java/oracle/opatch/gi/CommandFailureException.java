/*
 * A checked exception whose message patch() and resume() log as the failure.
 */
package oracle.opatch.gi;

/**
 * A command of the session failed.
 */
public class CommandFailureException extends Exception
{
  public CommandFailureException(String message)
  {
    super(message);
  }
}
