/*
 * Supplies new, empty instances of Bundle and its nested Fvalue, Automation, Entities, Entity and
 * Target types, one factory method per type.
 */
package oracle.opatch.system.bundle.jaxb;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * JAXB looks for factory methods in classes that carry this annotation when it builds a context
 * for the package.
 */
@XmlRegistry
public class ObjectFactory {
    public ObjectFactory() {
    }

    public Bundle.Entities.Entity.Target createBundleEntitiesEntityTarget() {
        return new Bundle.Entities.Entity.Target();
    }

    public Bundle.Entities.Entity createBundleEntitiesEntity() {
        return new Bundle.Entities.Entity();
    }

    public Bundle.Automation createBundleAutomation() {
        return new Bundle.Automation();
    }

    public Bundle.Fvalue createBundleFvalue() {
        return new Bundle.Fvalue();
    }

    public Bundle createBundle() {
        return new Bundle();
    }

    public Bundle.Entities createBundleEntities() {
        return new Bundle.Entities();
    }

}
