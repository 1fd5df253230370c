/*
 * Wraps the childCategorys list; the getter hands back the stored list itself, so edits made
 * through it change this object.
 */
package cn.torbedor.spb.gzyd.entity;

import java.util.ArrayList;

public class ChildCategoryEntity {

	private ArrayList<ChildCategorysEntity> childCategorys;

	public ArrayList<ChildCategorysEntity> getChildCategorys() {
		return childCategorys;
	}

	public void setChildCategorys(ArrayList<ChildCategorysEntity> childCategorys) {
		this.childCategorys = childCategorys;
	}
}
