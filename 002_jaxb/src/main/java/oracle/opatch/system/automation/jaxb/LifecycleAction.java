/*
 * Subtype bound to lifecycleAction elements; it adds nothing to ActionType.
 */
package oracle.opatch.system.automation.jaxb;

public class LifecycleAction extends ActionType {
}
