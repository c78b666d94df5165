/*
 * Plain data holder with public fields and no behaviour; ContentAdapter reads id, groupId and
 * childCount to navigate, and param1, param2 and title to open an image.
 */
package com.valmetro.pitrupaksha.model;

/**
 * One item of a content list. An item with children opens the list {id}/{groupId}; param1 and
 * param2 carry an image and its source ("internal" or "external") where the item has one.
 */
public class ContentItem {
    public int id;
    public String title;
    public String content;
    public int type;
    public int sortOrder;
    public int parent;
    public int groupId;
    public int childCount;
    public String param1;
    public String param2;
    public String param3;
    public String param4;
}
