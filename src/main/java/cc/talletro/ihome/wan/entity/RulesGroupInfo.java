package cc.talletro.ihome.wan.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of automation programs switched on or off together (cmd 40).
 */
public class RulesGroupInfo {

    private String groupID;
    private String status;
    private List<String> programIDList = new ArrayList<String>();

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<String> getProgramIDList() {
        return programIDList;
    }

    public void setProgramIDList(List<String> programIDList) {
        this.programIDList = programIDList;
    }
}
