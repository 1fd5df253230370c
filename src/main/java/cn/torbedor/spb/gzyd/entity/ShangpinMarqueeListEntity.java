/*
 * Wraps the shangpinMarquees list of SMarqueesEntity; the getter returns the same list instance
 * that the setter stored, and null before that.
 */
package cn.torbedor.spb.gzyd.entity;

import java.util.ArrayList;

public class ShangpinMarqueeListEntity {

	private ArrayList<SMarqueesEntity> shangpinMarquees;

	public ArrayList<SMarqueesEntity> getShangpinMarquees() {
		return shangpinMarquees;
	}

	public void setShangpinMarquees(ArrayList<SMarqueesEntity> shangpinMarquees) {
		this.shangpinMarquees = shangpinMarquees;
	}

}
