/*
 * Carries a hongbao id and its seat value as strings; it is the single hongbao held next to the
 * adverts list in ZongHongListEntity.
 */
package cn.torbedor.spb.gzyd.entity;

public class HongbaoEntity {
	private String hongbaoId;
	private String hongbaoSeat;
	public String getHongbaoSeat() {
		return hongbaoSeat;
	}
	public void setHongbaoSeat(String hongbaoSeat) {
		this.hongbaoSeat = hongbaoSeat;
	}
	public String getHongbaoId() {
		return hongbaoId;
	}
	public void setHongbaoId(String hongbaoId) {
		this.hongbaoId = hongbaoId;
	}
	
}
