/*
 * One player setting whose options sit in a TreeMap keyed by integer id, each a Pair of title and
 * value; selectedValue holds the key of the chosen option. The lookup getters resolve that key
 * against the map, and setters return this for chaining.
 */
package com.quadeno.zalo.zmediaplayer.model;

import java.util.TreeMap;

public class SettingItem {

    private int id;
    private String title;

    private int selectedValue;
    /**
     * TreeMap keeps the keys in ascending order, so iterating the options follows their ids.
     */
    private TreeMap<Integer, Pair> values;

    public SettingItem(int id, String title, int selectedValue, TreeMap<Integer, Pair> values) {
        this.id = id;
        this.title = title;
        this.selectedValue = selectedValue;
        this.values = values;
    }

    /**
     * Returns null when the selected key has no entry; throws NullPointerException if values is
     * null.
     */
    public String getValueBySelectedId() {
        Pair p = values.get(selectedValue);
        if (p != null) {
            return p.value;
        }
        return null;
    }

    public String getValueTitleBySelectedId() {
        Pair p = values.get(selectedValue);
        if (p != null) {
            return p.title;
        }
        return null;
    }


    public TreeMap<Integer, Pair> getValues() {
        return values;
    }

    public SettingItem setValues(TreeMap<Integer, Pair> values) {
        this.values = values;
        return this;
    }

    public int getId() {
        return id;
    }

    public SettingItem setId(int id) {
        this.id = id;
        return this;
    }

    public String getSettingTitle() {
        return title;
    }

    public SettingItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public int getSelectedValue() {
        return selectedValue;
    }

    public SettingItem setSelectedValue(int selectedValue) {
        this.selectedValue = selectedValue;
        return this;
    }
}
