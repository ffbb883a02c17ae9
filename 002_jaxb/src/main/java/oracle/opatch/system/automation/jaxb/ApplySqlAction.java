/*
 * Subtype bound to applySqlAction elements; it adds nothing to ActionType.
 */
package oracle.opatch.system.automation.jaxb;

public class ApplySqlAction extends ActionType {
}
