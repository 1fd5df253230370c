/*
 * Carries a hongbao id with moneyOrGold and money strings, the same pair OpenHbActionEntity holds
 * plus the id. The values are stored as given, without parsing.
 */
package cn.torbedor.spb.gzyd.entity;

public class UnlockIncome {

	private String hongbaoId;
	private String moneyOrGold;
	private String money;

	public String getHongbaoId() {
		return hongbaoId;
	}

	public void setHongbaoId(String hongbaoId) {
		this.hongbaoId = hongbaoId;
	}

	public String getMoneyOrGold() {
		return moneyOrGold;
	}

	public void setMoneyOrGold(String moneyOrGold) {
		this.moneyOrGold = moneyOrGold;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}
}
