/*
 * Plain holder with no Gson names, filled only through setters, for one line of an invoice. The
 * title, subtitle, price and tag are all text, and each stays null until its setter is called.
 */
package com.renvirel.provider.models.datamodels;

/** One row of the invoice, built on the device. */
public class Invoice {
    private String title;
    private String subTitle;
    /**
     * The price is stored as a string, so any formatting or currency sign must be added before the
     * setter is called.
     */
    private String price;
    private String tagTitle;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTagTitle() {
        return tagTitle;
    }

    public void setTagTitle(String tagTitle) {
        this.tagTitle = tagTitle;
    }
}
