/*
 * Bean for one bottled-water product; MainActivity shows its subject and price as a home row and
 * passes its id on.
 */
package cn.pelravo.miaozhua.model;

import java.math.BigDecimal;

public class BottledWaterProduct {
    /**
     * MainActivity unboxes this id, so a listed product needs one.
     */
    private Integer id;
    private String subject;
    private BigDecimal price;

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

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }
}
