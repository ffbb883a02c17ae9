/*
 * Subtype bound to manualAction elements; it adds nothing to ActionType.
 */
package oracle.opatch.system.automation.jaxb;

public class ManualAction extends ActionType {
}
