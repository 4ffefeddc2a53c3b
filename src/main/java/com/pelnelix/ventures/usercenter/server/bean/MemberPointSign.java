/*
 * Keeps the member's sign-in state in one lazily created object shared across the process: the
 * looped per-day point values, sign counts, today's status, point amounts and rule text.
 * setMessage replaces the state with values from a server JSON object, and signIn and the point
 * setters then change it locally without another request.
 */
package com.pelnelix.ventures.usercenter.server.bean;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class MemberPointSign {

    /**
     * Holds the integers from the "loop" array in order; setMessage empties it and refills it.
     */
    private List<Integer> list;
    private int signNum;
    private boolean todayIsSign;
    private int todayNum;
    private int basePoint;
    private int cyclePoint;
    private int extraPoint;
    private int totalPoint;
    private String ruleContent;
    private static MemberPointSign memberPointSign;

    /**
     * Gives every field a non-null, zero or false default, so getters work before any setMessage
     * call.
     */
    private MemberPointSign(){
        list=new ArrayList<>();
        signNum=0;
        todayIsSign=false;
        todayNum=0;
        basePoint=0;
        cyclePoint=0;
        extraPoint=0;
        totalPoint=0;
        ruleContent="";
    }

    /**
     * Created on the first call and never reset, so the same object lasts for the whole process.
     */
    public static MemberPointSign getMemberPointSign(){
        if (memberPointSign==null){
            memberPointSign=new MemberPointSign();
        }
        return memberPointSign;
    }

    /**
     * The list is cleared before the null check, so a null argument empties the list but leaves
     * every other field unchanged. Scalar fields whose keys are missing also keep their old
     * values. For example, {"loop":[5,10,15],"sign_num":2} gives list [5,10,15] and signNum 2, and
     * the other fields stay as they were.
     */
    public void setMessage(JsonObject jsonObject){
        list.clear();
        if (jsonObject!=null){
            if (jsonObject.has("loop")){
                JsonArray jsonArray=jsonObject.get("loop").getAsJsonArray();
                for (int i=0;i<jsonArray.size();i++){
                    list.add(jsonArray.get(i).getAsInt());
                }
            }

            if (jsonObject.has("sign_num")){
                signNum=jsonObject.get("sign_num").getAsInt();
            }
            if (jsonObject.has("today_is_sign")){
                todayIsSign=jsonObject.get("today_is_sign").getAsBoolean();
            }
            if (jsonObject.has("today_num")){
                todayNum=jsonObject.get("today_num").getAsInt();
            }

            // The "sign" key feeds basePoint and "all_sign_point" feeds totalPoint; the key names
            // and field names differ.
            if (jsonObject.has("sign")){
                basePoint=jsonObject.get("sign").getAsInt();
            }
            if (jsonObject.has("cycle_point")){
                cyclePoint=jsonObject.get("cycle_point").getAsInt();
            }
            if (jsonObject.has("extra_point")){
                extraPoint=jsonObject.get("extra_point").getAsInt();
            }
            if (jsonObject.has("all_sign_point")){
                totalPoint=jsonObject.get("all_sign_point").getAsInt();
            }
            if (jsonObject.has("rule")){
                ruleContent=jsonObject.get("rule").getAsString();
            }
        }
    }

    public boolean isTodayIsSign() {
        return todayIsSign;
    }

    /**
     * Returns the internal list itself, so a caller holding it will see it cleared and refilled by
     * the next setMessage.
     */
    public List<Integer> getList() {
        return list;
    }

    public int getSignNum() {
        return signNum;
    }

    public int getTodayNum() {
        return todayNum;
    }

    public int getBasePoint() {
        return basePoint;
    }

    public int getCyclePoint() {
        return cyclePoint;
    }

    public int getExtraPoint() {
        return extraPoint;
    }

    public int getTotalPoint() {
        return totalPoint;
    }

    public String getRuleContent() {
        return ruleContent;
    }

    /**
     * Updates the counters locally by one each, for example signNum 3 and todayNum 1 become 4 and
     * 2; the point fields and list are not touched.
     */
    public void signIn(){
        signNum++;
        todayIsSign=false;
        todayNum++;
    }

    /**
     * The point setters change values locally, and the next setMessage that contains the matching
     * key overwrites them.
     */
    public void setBasePoint(int basePoint) {
        this.basePoint = basePoint;
    }

    public void setCyclePoint(int cyclePoint) {
        this.cyclePoint = cyclePoint;
    }

    public void setExtraPoint(int extraPoint) {
        this.extraPoint = extraPoint;
    }
}
