/*
 * Holds the income summary as digit strings set through setters; callers turn them into amounts.
 */
package cn.torbedor.spb.gzyd.entity;

/**
 * The income summary (userIncome); profits and money are cents as digits.
 */
public class UserIncomeEntity {

    /**
     * Profits are cents as text, so "1234" stands for 12.34 after dividing by 100.
     */
    private String todayProfit;
    private String weekProfit;
    private String totalProfit;
    /**
     * nowGold falls outside the cents rule that covers the profits and nowMoney.
     */
    private String nowGold;
    private String nowMoney;

    public String getTodayProfit() {
        return todayProfit;
    }

    public void setTodayProfit(String todayProfit) {
        this.todayProfit = todayProfit;
    }

    public String getWeekProfit() {
        return weekProfit;
    }

    public void setWeekProfit(String weekProfit) {
        this.weekProfit = weekProfit;
    }

    public String getTotalProfit() {
        return totalProfit;
    }

    public void setTotalProfit(String totalProfit) {
        this.totalProfit = totalProfit;
    }

    public String getNowGold() {
        return nowGold;
    }

    public void setNowGold(String nowGold) {
        this.nowGold = nowGold;
    }

    public String getNowMoney() {
        return nowMoney;
    }

    public void setNowMoney(String nowMoney) {
        this.nowMoney = nowMoney;
    }
}
