/*
 * Holds two strings, moneyOrGold and money, with plain accessors and no parsing. UnlockIncome
 * carries the same pair plus a hongbao id.
 */
package cn.torbedor.spb.gzyd.entity;

public class OpenHbActionEntity {
    private String moneyOrGold;
    private String money;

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
