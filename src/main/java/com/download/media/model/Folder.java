/*
 * Holds a named group of items, each a map from string keys to string values, with a count stored
 * beside them.
 */
package com.download.media.model;

import java.util.ArrayList;
import java.util.HashMap;

public class Folder {

    private String name;
    /**
     * Set on its own, so nothing here keeps it equal to the size of items.
     */
    private int count;
    private ArrayList<HashMap<String,String>> items;

    public String getName() {
        return name;
    }
    public void setCount(int count) {
        this.count = count;
    }

    public void setName(String name) {
        this.name = name;
    }
    public void setItems(ArrayList<HashMap<String,String>> items) {
        this.items = items;
    }
    public int getCount() {
        return count;
    }

    public ArrayList<HashMap<String,String>> getItems() {
        return items;
    }
}
