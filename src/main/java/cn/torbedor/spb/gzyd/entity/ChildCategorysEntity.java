/*
 * Plain holder of one sub-category's id and name; ChildCategoryAdapter shows childCategoryName on
 * each row.
 */
package cn.torbedor.spb.gzyd.entity;

/**
 * One sub-category of the 便民 listings (getChildCategory).
 */
public class ChildCategorysEntity {

    /**
     * The id is kept as text; nothing here checks or parses it.
     */
    private String childCategoryId;
    private String childCategoryName;

    public String getChildCategoryId() {
        return childCategoryId;
    }

    public void setChildCategoryId(String childCategoryId) {
        this.childCategoryId = childCategoryId;
    }

    public String getChildCategoryName() {
        return childCategoryName;
    }

    public void setChildCategoryName(String childCategoryName) {
        this.childCategoryName = childCategoryName;
    }
}
