/*
 * Wraps a list of ShangpinEntity under shangpinList; the getter returns the stored list itself,
 * which is null until set.
 */
package cn.torbedor.spb.gzyd.entity;

import java.util.List;

public class ShangpinListEntity {
	private List<ShangpinEntity> shangpinList;
	public List<ShangpinEntity> getShangpinList() {
		return shangpinList;
	}
	public void setShangpinList(List<ShangpinEntity> shangpinList) {
		this.shangpinList = shangpinList;
	}
	
}
