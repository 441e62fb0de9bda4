/*
 * Serializable pair of an attachment file name and a promotion id; both private fields are read
 * and written through the getters and setters.
 */
package com.britelio.ldma.models;

import java.io.Serializable;

public class Attachment implements Serializable {

    private String fileName;
    private int promotionId;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getPromotionId() {
        return promotionId;
    }

    public void setPromotionId(int promotionId) {
        this.promotionId = promotionId;
    }
}
