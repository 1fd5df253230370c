/*
 * Holds every field of one product as strings, set through setters and returned unchanged, with no
 * parsing or checks. SMarqueesEntity extends it, so a goods banner carries all these fields, of
 * which it reads id, title and smallPicUrl.
 */
package cn.torbedor.spb.gzyd.entity;

/**
 * One product (shangpinList, shangpinDetail). moneyOrGold "0" cash, "1" gold, "2" both; type "0" is a virtual good.
 */
public class ShangpinEntity {

    private String id;
    private String title;
    /**
     * smallPicUrl is the picture the goods banner shows; largePicUrl is a second picture url kept
     * alongside it.
     */
    private String smallPicUrl;
    private String largePicUrl;
    /**
     * salesVolume and inventory are counts in text form, so a caller parses them before comparing
     * or adding.
     */
    private String salesVolume;
    private String inventory;
    /**
     * Selects which price pair applies: "0" the money prices, "1" the gold prices, "2" both pairs.
     */
    private String moneyOrGold;
    /**
     * Each currency has an original and a current price, both text as sent, so a caller parses
     * them before any arithmetic.
     */
    private String moneyOriginalPrice;
    private String moneyCurrentPrice;
    private String goldOriginalPrice;
    private String goldCurrentPrice;
    /**
     * Compared as text: "0" marks a virtual good, any other value does not.
     */
    private String type;
    /**
     * about and description are free text kept as sent.
     */
    private String about;
    private String description;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSmallPicUrl() {
        return smallPicUrl;
    }

    public void setSmallPicUrl(String smallPicUrl) {
        this.smallPicUrl = smallPicUrl;
    }

    public String getLargePicUrl() {
        return largePicUrl;
    }

    public void setLargePicUrl(String largePicUrl) {
        this.largePicUrl = largePicUrl;
    }

    public String getSalesVolume() {
        return salesVolume;
    }

    public void setSalesVolume(String salesVolume) {
        this.salesVolume = salesVolume;
    }

    public String getInventory() {
        return inventory;
    }

    public void setInventory(String inventory) {
        this.inventory = inventory;
    }

    public String getMoneyOrGold() {
        return moneyOrGold;
    }

    public void setMoneyOrGold(String moneyOrGold) {
        this.moneyOrGold = moneyOrGold;
    }

    public String getMoneyOriginalPrice() {
        return moneyOriginalPrice;
    }

    public void setMoneyOriginalPrice(String moneyOriginalPrice) {
        this.moneyOriginalPrice = moneyOriginalPrice;
    }

    public String getMoneyCurrentPrice() {
        return moneyCurrentPrice;
    }

    public void setMoneyCurrentPrice(String moneyCurrentPrice) {
        this.moneyCurrentPrice = moneyCurrentPrice;
    }

    public String getGoldOriginalPrice() {
        return goldOriginalPrice;
    }

    public void setGoldOriginalPrice(String goldOriginalPrice) {
        this.goldOriginalPrice = goldOriginalPrice;
    }

    public String getGoldCurrentPrice() {
        return goldCurrentPrice;
    }

    public void setGoldCurrentPrice(String goldCurrentPrice) {
        this.goldCurrentPrice = goldCurrentPrice;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
