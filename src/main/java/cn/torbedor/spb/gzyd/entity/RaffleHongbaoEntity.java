/*
 * Carries a hongbao id and a browse time, both as strings; the time is stored as given with no
 * parsing or format check.
 */
package cn.torbedor.spb.gzyd.entity;

public class RaffleHongbaoEntity {
	private String hongbaoId;
	private String browseTime;

	public String getHongbaoId() {
		return hongbaoId;
	}

	public void setHongbaoId(String hongbaoId) {
		this.hongbaoId = hongbaoId;
	}

	public String getBrowseTime() {
		return browseTime;
	}

	public void setBrowseTime(String browseTime) {
		this.browseTime = browseTime;
	}
	
}
