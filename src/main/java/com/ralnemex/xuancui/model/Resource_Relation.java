/*
 * Points to another resource by type and id and carries a title. getResourceTypeName maps the type
 * codes "zhuanti", "book" and "video" to display labels.
 */
package com.ralnemex.xuancui.model;

public class Resource_Relation {

    public String resourceType;
    public long resourceId;
    public String title;

    public String getResourceTypeName() {
        if ("zhuanti".equals(resourceType)) {
            return "图文专题";
        } else if ("book".equals(resourceType)) {
            return "经典阅读";
        } else if ("video".equals(resourceType)) {
            return "在线讲座";
        }
        // Any other type, including null, gives an empty label.
        return "";
    }

}
