/*
 * Groups one HongbaoEntity with the adverts list of AdvertsEntity. Each AdvertsEntity has its own
 * hongbaoId, and nothing here checks it against the hongbao's id.
 */
package cn.torbedor.spb.gzyd.entity;

import java.util.ArrayList;

public class ZongHongListEntity {
	private HongbaoEntity hongbao;
	private ArrayList<AdvertsEntity> adverts;
	public HongbaoEntity getHongbao() {
		return hongbao;
	}
	public void setHongbao(HongbaoEntity hongbao) {
		this.hongbao = hongbao;
	}
	public ArrayList<AdvertsEntity> getAdverts() {
		return adverts;
	}
	public void setAdverts(ArrayList<AdvertsEntity> adverts) {
		this.adverts = adverts;
	}
	
}
