/*
 * Accumulates the measurements of one check run: paired attempt and success counters per test,
 * many append-only sample lists, and final flags, score and texts. Every record...Success method
 * increments both its success counter and its total, while the matching record...Attempt method
 * increments only the total, so a success count never exceeds its total. Lists start empty, and
 * getters hand out the live lists, so callers see later additions and their own edits affect this
 * object.
 */
package cn.com.prirarix.wifimohoosdk.config;

import java.util.ArrayList;
import java.util.List;

public class TestResult {
    private int successSamples;

    private int totalSamples;

    /**
     * successPings and totalPings are advanced by recordSpeedSuccess and recordSpeedAttempt. The
     * ping methods use countD and countB instead.
     */
    private int successPings;

    private int totalPings;
    private String reason;
    private String status;
    private String remark;
    private String message;
    private String detail;
    private String label;
    private String address;
    private String name;
    /**
     * passed, connected and timedOut are false until their setters run.
     */
    private boolean passed;
    private boolean connected;
    private boolean timedOut;
    /**
     * Every list is created empty, so its getter never returns null; the one exception is
     * stringListB, which setStringListB can replace with null.
     */
    private List<Integer> intListA = new ArrayList();
    private List<Float> floatListA = new ArrayList();
    private List<Float> floatListB = new ArrayList();
    private List<Long> longListA = new ArrayList();
    private List<String> stringListA = new ArrayList();
    private List<Integer> intListB = new ArrayList();
    private List<Integer> intListC = new ArrayList();
    private List<Long> longListB = new ArrayList();
    private List<String> stringListB = new ArrayList();
    private List<Integer> intListE = new ArrayList();
    private List<Float> floatListC = new ArrayList();
    private List<Integer> intListD = new ArrayList();
    private List<Float> floatListD = new ArrayList();
    private List<Float> floatListE = new ArrayList();
    private List<Float> floatListF = new ArrayList();
    private List<Integer> intListF = new ArrayList();
    private List<Integer> intListG = new ArrayList();
    private List<Integer> intListI = new ArrayList();
    private List<Integer> intListH = new ArrayList();
    private List<Integer> intListJ = new ArrayList();
    private List<String> stringListC = new ArrayList();
    private List<String> stringListD = new ArrayList();
    private List<String> stringListE = new ArrayList();
    private List<String> stringListF = new ArrayList();

    /**
     * The counters are paired as success over total: countC over countA for web, countD over
     * countB for ping, and countF over countE for association.
     */
    private int countF;
    private int countE;
    private int countD;
    private int countC;
    private int countB;
    private int countA;
    /**
     * score is a boxed Double and stays null until setScore runs, so unboxing getScore() before
     * then throws NullPointerException.
     */
    private Double score;
    private String summary;
    private String name2;
    private String resultText;
    private String code;

    /**
     * Counts one good sample by moving both counters together. For example, three calls to this
     * and two to recordSample leave successSamples=3 and totalSamples=5.
     */
    public void recordSuccessfulSample() {
        this.successSamples++;
        this.totalSamples++;
    }

    /**
     * For a sample that did not succeed, only the total grows.
     */
    public void recordSample() {
        this.totalSamples++;
    }

    public void recordWebSuccess() {
        this.countC++;
        this.countA++;
    }

    public void recordWebAttempt() {
        this.countA++;
    }

    public void recordPingSuccess() {
        this.countD++;
        this.countB++;
    }

    public void recordPingAttempt() {
        this.countB++;
    }

    /**
     * Although these methods update the fields named for pings, they count speed tests.
     */
    public void recordSpeedSuccess() {
        this.successPings++;
        this.totalPings++;
    }

    public void recordSpeedAttempt() {
        this.totalPings++;
    }

    public void recordAssocSuccess() {
        this.countF++;
        this.countE++;
    }

    public void recordAssocAttempt() {
        this.countE++;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Float> getFloatListF() {
        return floatListF;
    }

    public List<Float> getFloatListC() {
        return floatListC;
    }

    public List<Integer> getIntListG() {
        return intListG;
    }

    /**
     * Each value is autoboxed and appended in call order, so index i holds the i-th value
     * recorded.
     */
    public void addFloatListC(float value) {
        this.floatListC.add(value);
    }

    public void addIntListG(int value) {
        this.intListG.add(value);
    }

    public void addLongListA(long value) {
        this.longListA.add(value);
    }

    public void setScore(Double score) {
        this.score = score;
    }

    public void setResultText(String resultText) {
        this.resultText = resultText;
    }

    /**
     * Keeps the passed reference without copying it, so later changes to the caller's list show up
     * here.
     */
    public void setStringListB(List<String> stringListB) {
        this.stringListB = stringListB;
    }

    public void setPassed(boolean passed) {
        this.passed = passed;
    }

    public List<Integer> getIntListH() {
        return intListH;
    }

    public void addFloatListF(float value) {
        this.floatListF.add(value);
    }

    public void addIntListI(int value) {
        this.intListI.add(value);
    }

    public void addLongListB(long value) {
        this.longListB.add(value);
    }

    public void setName2(String name) {
        this.name2 = name;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public Double getScore() {
        return score;
    }

    public void addFloatListE(float value) {
        this.floatListE.add(value);
    }

    public void addIntListH(int value) {
        this.intListH.add(value);
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTimedOut(boolean timedOut) {
        this.timedOut = timedOut;
    }

    public void addFloatListD(float value) {
        this.floatListD.add(value);
    }

    public void addIntListD(int value) {
        this.intListD.add(value);
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isPassed() {
        return passed;
    }

    public void addIntListB(int value) {
        this.intListB.add(value);
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isConnected() {
        return connected;
    }

    public void addIntListC(int value) {
        this.intListC.add(value);
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isTimedOut() {
        return timedOut;
    }

    public String getResultText() {
        return resultText;
    }

    public void addIntListF(int value) {
        this.intListF.add(value);
    }

    public List<Integer> getIntListJ() {
        return intListJ;
    }

    public void addIntListJ(int value) {
        this.intListJ.add(value);
    }

    public List<Integer> getIntListF() {
        return intListF;
    }

    public void addIntListA(int value) {
        this.intListA.add(value);
    }

    public List<Integer> getIntListB() {
        return intListB;
    }

    public List<Integer> getIntListC() {
        return intListC;
    }

    public List<Long> getLongListB() {
        return longListB;
    }

    public List<Long> getLongListA() {
        return longListA;
    }

    public List<Integer> getIntListA() {
        return intListA;
    }

    public String getSummary() {
        return summary;
    }

    public List<Integer> getIntListD() {
        return intListD;
    }

    public List<Float> getFloatListD() {
        return floatListD;
    }

    public List<Float> getFloatListE() {
        return floatListE;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getLabel() {
        return label;
    }

    public String getDetail() {
        return detail;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getRemark() {
        return remark;
    }

    public String getReason() {
        return reason;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void addIntListE(int value) {
        this.intListE.add(value);
    }

    public List<Integer> getIntListE() {
        return intListE;
    }
}
