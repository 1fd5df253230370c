/*
 * Data holder for one advert list item: ids, main and little titles, small picture URL, price, and
 * click and praise counts. All are kept as strings with plain accessors, and it is the element
 * type of the adverts list in ZongHongListEntity.
 */
package cn.torbedor.spb.gzyd.entity;

public class AdvertsEntity {
	private String hongbaoId;// 用来区分红包
	/**
	 * The field is spelled Tag with a capital letter while its accessors are getTag and setTag;
	 * setTag can assign without this. only because the parameter tag differs in case.
	 */
	private String Tag;
	private String advertId;
	private String advertTitle;
	private String littleTitle;
	private String smallPicUrl;
	/**
	 * The price is text, so callers must parse it before any arithmetic or comparison.
	 */
	private String productPrice;
	private String clickCount;//赞加点击
	private String praiseCount;
	public String getClickCount() {
		return clickCount;
	}

	public void setClickCount(String clickCount) {
		this.clickCount = clickCount;
	}

	public String getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(String praiseCount) {
		this.praiseCount = praiseCount;
	}

	public String getHongbaoId() {
		return hongbaoId;
	}

	public void setHongbaoId(String hongbaoId) {
		this.hongbaoId = hongbaoId;
	}

	public String getTag() {
		return Tag;
	}

	public void setTag(String tag) {
		Tag = tag;
	}

	public String getAdvertId() {
		return advertId;
	}

	public void setAdvertId(String advertId) {
		this.advertId = advertId;
	}

	public String getAdvertTitle() {
		return advertTitle;
	}

	public void setAdvertTitle(String advertTitle) {
		this.advertTitle = advertTitle;
	}

	public String getLittleTitle() {
		return littleTitle;
	}

	public void setLittleTitle(String littleTitle) {
		this.littleTitle = littleTitle;
	}

	public String getProductPrice() {
		return productPrice;
	}

	public void setProductPrice(String productPrice) {
		this.productPrice = productPrice;
	}

	public String getSmallPicUrl() {
		return smallPicUrl;
	}

	public void setSmallPicUrl(String smallPicUrl) {
		this.smallPicUrl = smallPicUrl;
	}

}
