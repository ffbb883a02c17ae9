/*
 * Subtype bound to commandAction elements; it adds nothing to ActionType.
 */
package oracle.opatch.system.automation.jaxb;

public class CommandAction extends ActionType {
}
