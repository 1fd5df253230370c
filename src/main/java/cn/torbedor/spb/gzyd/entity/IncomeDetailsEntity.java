/*
 * Holds a monthly average as text together with a list of DetailListEntity rows. Both fields stay
 * null until set, and the list getter returns the stored instance.
 */
package cn.torbedor.spb.gzyd.entity;

import java.util.ArrayList;

public class IncomeDetailsEntity{
	private String monthAvg;

	private ArrayList<DetailListEntity> detailList;

	
	public String getMonthAvg() {
			return monthAvg;
			}

			public void setMonthAvg(String monthAvg) {
			this.monthAvg = monthAvg;
			}

			public ArrayList<DetailListEntity> getDetailList() {
			return detailList;
			}

			public void setDetailList(ArrayList<DetailListEntity> detailList) {
			this.detailList = detailList;
			}

			}
