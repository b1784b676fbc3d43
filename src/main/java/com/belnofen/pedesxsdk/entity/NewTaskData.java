/*
 * Describes one task: ids, name and icon, shelf id, tag flags, blacklist, configuration and
 * actions, plus state, text, price and transfer strings. Configuration and actions are each held
 * twice, once typed (configs, actions) and once as maps (configMap, actionsMap), and each setter
 * changes only its own field. It is the Serializable object that ExampleActivity puts into the
 * fragment's Bundle under "data".
 */
package com.belnofen.pedesxsdk.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class NewTaskData implements Serializable {

    private String id;
    private String app_id;
    private String snapshot_id;
    private String name;
    private String icon;
    private String shelf_id;
    /**
     * tag maps names to Boolean objects, so a lookup returns null for an absent key, and unboxing
     * that null throws.
     */
    private Map<String, Boolean> tag;
    private NewTaskBlackList blackList;
    /**
     * Values are typed Object, so serializing this data needs every value in the map to be
     * Serializable at run time; the same holds for the maps inside actionsMap.
     */
    private Map<String, Object> configMap;
    private NewTaskConfigs configs;
    private List<Map<String, Object>> actionsMap;
    /**
     * Each NewTaskAction is Serializable; actions stays null until setActions is called, so
     * iterating getActions() needs a null check.
     */
    private List<NewTaskAction> actions;
    private String state1;
    private String state2;
    private String t1;
    private String t2;
    private String keyPoint;
    private String price;
    private String tranferParams1;
    private String tranferParams2;

    /**
     * ExampleActivity.log prints this id in place of the data object.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public void setSnapshot_id(String snapshot_id) {
        this.snapshot_id = snapshot_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setShelf_id(String shelf_id) {
        this.shelf_id = shelf_id;
    }

    public void setTag(Map<String, Boolean> tag) {
        this.tag = tag;
    }

    public NewTaskBlackList getBlackList() {
        return blackList;
    }

    public void setBlackList(NewTaskBlackList blackList) {
        this.blackList = blackList;
    }

    public Map<String, Object> getConfigMap() {
        return configMap;
    }

    public void setConfigMap(Map<String, Object> configMap) {
        this.configMap = configMap;
    }

    public NewTaskConfigs getConfigs() {
        return configs;
    }

    public void setConfigs(NewTaskConfigs configs) {
        this.configs = configs;
    }

    public List<Map<String, Object>> getActionsMap() {
        return actionsMap;
    }

    public void setActionsMap(List<Map<String, Object>> actionsMap) {
        this.actionsMap = actionsMap;
    }

    public List<NewTaskAction> getActions() {
        return actions;
    }

    public void setActions(List<NewTaskAction> actions) {
        this.actions = actions;
    }

    public String getState1() {
        return state1;
    }

    public void setState1(String state1) {
        this.state1 = state1;
    }

    public void setState2(String state2) {
        this.state2 = state2;
    }

    public void setT1(String t1) {
        this.t1 = t1;
    }

    public void setT2(String t2) {
        this.t2 = t2;
    }

    public void setKeyPoint(String keyPoint) {
        this.keyPoint = keyPoint;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setTranferParams1(String tranferParams1) {
        this.tranferParams1 = tranferParams1;
    }

    public void setTranferParams2(String tranferParams2) {
        this.tranferParams2 = tranferParams2;
    }
}
