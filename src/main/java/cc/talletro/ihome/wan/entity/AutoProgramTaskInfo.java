/*
 * Collects one automation program: identity and status strings, an ordered list of triggers, a
 * ConditionNode tree telling how they combine, and an ordered list of actions. The lists grow
 * through addTrigger and addActionTask and are never replaced. The tree is set on its own, so
 * nothing keeps it in step with the trigger list.
 */
package cc.talletro.ihome.wan.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * An automation program of a gateway (cmds 37, 38): its triggers, how they combine, and the
 * actions it runs.
 */
public class AutoProgramTaskInfo {

    private String gwID;
    private String programID;
    private String programName;
    /**
     * Empty by default, unlike programName and status, which stay null until set.
     */
    private String programDesc = "";
    private String status;
    private String programType;
    /**
     * The getter returns this live list, so changes made through it change the program.
     */
    private List<AutoConditionInfo> triggerList = new ArrayList<AutoConditionInfo>();
    /**
     * Null until set, and also null when ConditionNode.createTree got an empty list.
     */
    private ConditionNode root;
    /**
     * Starts empty and is never null; actions keep the order in which they were added, and
     * duplicates are not checked.
     */
    private List<AutoActionInfo> actionList = new ArrayList<AutoActionInfo>();

    public String getGwID() {
        return gwID;
    }

    public void setGwID(String gwID) {
        this.gwID = gwID;
    }

    public String getProgramID() {
        return programID;
    }

    public void setProgramID(String programID) {
        this.programID = programID;
    }

    public String getProgramName() {
        return programName;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public String getProgramDesc() {
        return programDesc;
    }

    public void setProgramDesc(String programDesc) {
        this.programDesc = programDesc;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getProgramType() {
        return programType;
    }

    public void setProgramType(String programType) {
        this.programType = programType;
    }

    public List<AutoConditionInfo> getTriggerList() {
        return triggerList;
    }

    /**
     * Appends without any check, so the same trigger added twice appears twice.
     */
    public void addTrigger(AutoConditionInfo trigger) {
        triggerList.add(trigger);
    }

    public ConditionNode getRoot() {
        return root;
    }

    public void setRoot(ConditionNode root) {
        this.root = root;
    }

    public List<AutoActionInfo> getActionList() {
        return actionList;
    }

    public void addActionTask(AutoActionInfo action) {
        actionList.add(action);
    }
}
