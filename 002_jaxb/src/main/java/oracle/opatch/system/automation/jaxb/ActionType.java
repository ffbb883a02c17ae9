/*
 * Binds one action element of bundle.xml through JAXB field access. type, actsOn, target and user
 * come from attributes of the same names, and the command templates come from repeated command
 * child elements.
 */
package oracle.opatch.system.automation.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * One action of a patch's automation: its type, what it acts on, the home type it targets (crs or
 * rac), the user it runs as (none: the home's owner) and its command templates.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ActionType {

    @XmlAttribute
    protected String type;

    @XmlAttribute
    protected String actsOn;

    @XmlAttribute
    protected String target;

    @XmlAttribute
    protected String user;

    /**
     * Starts empty, so an action without command elements gives an empty list, not null.
     * getCommand returns this list itself.
     */
    protected List<String> command = new ArrayList<String>();

    public String getType() {
        return type;
    }

    public String getActsOn() {
        return actsOn;
    }

    public String getTarget() {
        return target;
    }

    public String getUser() {
        return user;
    }

    public List<String> getCommand() {
        return command;
    }
}
