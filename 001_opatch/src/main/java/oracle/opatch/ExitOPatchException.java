/*
 * An unchecked exception; patch() logs its message as the failure and sets the exit code to 1.
 */
package oracle.opatch;

/**
 * Ends the session at once, e.g. when the user answers 'q' at a prompt.
 */
public class ExitOPatchException extends RuntimeException
{
  public ExitOPatchException(String message)
  {
    super(message);
  }
}
