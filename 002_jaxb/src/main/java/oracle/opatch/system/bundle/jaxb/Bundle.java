/*
 * Maps bundle.xml onto objects through JAXB field access. One entities element lists each
 * sub-patch with its location and target home types. Any number of automation elements follow, one
 * per operation, each holding its actions in file order. The element name of each action picks its
 * ActionType subclass, so the runtime class tells which kind of action it is.
 */
package oracle.opatch.system.bundle.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.opatch.system.automation.jaxb.ApplySqlAction;
import oracle.opatch.system.automation.jaxb.CommandAction;
import oracle.opatch.system.automation.jaxb.LifecycleAction;
import oracle.opatch.system.automation.jaxb.ManualAction;
import oracle.opatch.system.automation.jaxb.OpatchAction;

/**
 * The patch's bundle.xml: the sub-patches (entities) with the home types they target, and the
 * automation of each operation.
 */
@XmlRootElement(name = "bundle")
@XmlAccessorType(XmlAccessType.FIELD)
public class Bundle {

    /**
     * Null when the file has no entities element, whereas the lists start empty and stay non-null.
     */
    protected Entities entities;

    /**
     * Each automation element adds one entry. Two elements with the same operation both stay, in
     * file order.
     */
    protected List<Automation> automation = new ArrayList<Automation>();

    public Entities getEntities() {
        return entities;
    }

    public List<Automation> getAutomation() {
        return automation;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Entities {

        /**
         * Filled from repeated entity elements, in file order.
         */
        protected List<Entity> entity = new ArrayList<Entity>();

        public List<Entity> getEntity() {
            return entity;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        public static class Entity {

            /** The sub-patch directory, relative to the patch. */
            @XmlAttribute
            protected String location;

            /**
             * One entity may target several home types, each given as its own target element.
             */
            protected List<Target> target = new ArrayList<Target>();

            public String getLocation() {
                return location;
            }

            public List<Target> getTarget() {
                return target;
            }

            @XmlAccessorType(XmlAccessType.FIELD)
            public static class Target {

                /** The home type: crs or rac. */
                @XmlAttribute
                protected String type;

                public String getType() {
                    return type;
                }
            }
        }
    }

    /**
     * The actions of one operation (apply or rollback), in file order.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Automation {

        @XmlAttribute
        protected String operation;

        /**
         * XmlElements lets one list take all five element names, mixing subclasses in document
         * order. An action element with any other name is not read into this list.
         */
        @XmlElements({
            @XmlElement(name = "opatchAction", type = OpatchAction.class),
            @XmlElement(name = "commandAction", type = CommandAction.class),
            @XmlElement(name = "lifecycleAction", type = LifecycleAction.class),
            @XmlElement(name = "manualAction", type = ManualAction.class),
            @XmlElement(name = "applySqlAction", type = ApplySqlAction.class)
        })
        protected List<ActionType> actions = new ArrayList<ActionType>();

        public String getOperation() {
            return operation;
        }

        public List<ActionType> getActions() {
            return actions;
        }
    }

    public static class Fvalue {
    }
}
