/*
 * Plain holder with no Gson names, filled only through its setters; each field stays null until
 * its setter runs, and the price is kept as text, not a number.
 */
package com.renvirel.provider.models.datamodels;

/** One row of the earnings list, built on the device. */
public class EarningData {
    private String title;
    private String titleMain;
    private String price;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleMain() {
        return titleMain;
    }

    public void setTitleMain(String titleMain) {
        this.titleMain = titleMain;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
