/*
 * Wraps an ArrayList of ListEntity; getList returns the stored list, which is null until setList
 * runs.
 */
package cn.torbedor.spb.gzyd.entity;

import java.util.ArrayList;

public class TaskListEntity {
	private ArrayList<ListEntity> list;

	public ArrayList<ListEntity> getList() {
		return list;
	}

	public void setList(ArrayList<ListEntity> list) {
		this.list = list;
	}
	
}
