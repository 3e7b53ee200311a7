/*
 * Plain bean for one driving course product. Gson fills it from the JSON that
 * DrivingCourseProductService returns, both for the whole list and for a single id. Every field
 * stays null until it is set, and nothing here checks the values.
 */
package cn.pelravo.miaozhua.model;

import java.math.BigDecimal;

public class DrivingCourseProduct {
    private Integer id;
    private String subject;
    private String body;
    /**
     * BigDecimal keeps a price such as 12.50 exact, which a double could not.
     */
    private BigDecimal price;
    private String descUrl;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public String getDescUrl() {
        return descUrl;
    }

    public void setDescUrl(String descUrl) {
        this.descUrl = descUrl;
    }
}
