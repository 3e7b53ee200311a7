/*
 * Bean for one bottled-water order, holding its product, a UserAddress, three counts, the total
 * fee, the creation time and a status code.
 */
package cn.pelravo.miaozhua.model;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 桶装水订单。status: 0 未支付, 1 待送达, 2 已送达, 3 已取消, 4 待处理, 5 已退款
 */
public class BottledWaterOrder {
    /**
     * id and userId are Integer and can be null, while the counts and status are primitives that
     * default to 0 when never set.
     */
    private Integer id;
    private Integer userId;
    /**
     * List screens read product.getSubject for each row, so product must be present there.
     */
    private BottledWaterProduct product;
    private UserAddress address;
    private int bookQuantity;
    private int emptyQuantity;
    private int ticketQuantity;
    /**
     * BigDecimal keeps the exact amount; list screens only convert it to float for two-decimal
     * display.
     */
    private BigDecimal totalFee;
    private Date createdAt;
    /**
     * An order whose status is never set reads as 0, the first code in the type comment.
     */
    private int status;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public BottledWaterProduct getProduct() {
        return product;
    }

    public void setProduct(BottledWaterProduct product) {
        this.product = product;
    }

    public UserAddress getAddress() {
        return address;
    }

    public void setAddress(UserAddress address) {
        this.address = address;
    }

    public int getBookQuantity() {
        return bookQuantity;
    }

    public void setBookQuantity(int bookQuantity) {
        this.bookQuantity = bookQuantity;
    }

    public int getEmptyQuantity() {
        return emptyQuantity;
    }

    public void setEmptyQuantity(int emptyQuantity) {
        this.emptyQuantity = emptyQuantity;
    }

    public int getTicketQuantity() {
        return ticketQuantity;
    }

    public void setTicketQuantity(int ticketQuantity) {
        this.ticketQuantity = ticketQuantity;
    }

    public BigDecimal getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(BigDecimal totalFee) {
        this.totalFee = totalFee;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
