/*
 * Plain holder with no Gson names for one payment line: a title, a value as text and an int image
 * id. The image id stays 0 until setImageId runs.
 */
package com.renvirel.provider.models.datamodels;

/** One payment row of the invoice screen, built on the device. */
public class InvoicePayment {
    private String title;
    private String value;
    private int imageId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }
}
