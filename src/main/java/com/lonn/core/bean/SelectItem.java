/*
 * Immutable entry for a selectable list. The constructor fixes all four fields, and only the
 * title, the payload object and the selected flag can be read back; the id has no getter.
 */
package com.lonn.core.bean;

/**
 * 单选列表的一项: 显示的标题, 选中后回传的对象, 是否已选中
 */
public class SelectItem extends BaseEntity {
    private String id;
    private String title;
    private Object object;
    private boolean selected;

    public SelectItem(String id, String title, Object object, boolean selected) {
        this.id = id;
        this.title = title;
        this.object = object;
        this.selected = selected;
    }

    public String getTitle() {
        return title;
    }

    public Object getObject() {
        return object;
    }

    public boolean isSelected() {
        return selected;
    }
}
