/*
 * Subtype bound to opatchAction elements; it adds nothing to ActionType.
 */
package oracle.opatch.system.automation.jaxb;

public class OpatchAction extends ActionType {
}
