/*
 * Order for store products, sent as the JSON body of createStoreProductOrder and read back by the
 * list and detail calls. It embeds whole StoreProduct and UserAddress objects rather than their
 * ids. Gson writes and parses createdAt with RetrofitManager.DATE_FORMAT.
 */
package cn.pelravo.miaozhua.model;

import java.math.BigDecimal;
import java.util.Date;

public class StoreProductOrder {
    private Integer id;
    private Integer userId;
    private StoreProduct product;
    /**
     * This is a primitive int, so a reply without this key leaves 0 rather than null, unlike every
     * other field here.
     */
    private int quantity;
    private UserAddress address;
    /**
     * An exact decimal amount; nothing in this class ties it to price times quantity.
     */
    private BigDecimal totalFee;
    private Date createdAt;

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

    public StoreProduct getProduct() {
        return product;
    }

    public void setProduct(StoreProduct product) {
        this.product = product;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public UserAddress getAddress() {
        return address;
    }

    public void setAddress(UserAddress address) {
        this.address = address;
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
}
