/*
 * Holds one trigger as three plain strings, all null until set; exp is kept as text and never
 * evaluated here.
 */
package cc.talletro.ihome.wan.entity;

/**
 * One trigger of an automation program: type, the object it watches and the expression it tests.
 */
public class AutoConditionInfo {

    private String type;
    private String object;
    private String exp;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getObject() {
        return object;
    }

    public void setObject(String object) {
        this.object = object;
    }

    public String getExp() {
        return exp;
    }

    public void setExp(String exp) {
        this.exp = exp;
    }
}
