/*
 * Dormitory address of a user, read as a list and created through UserAddressService, with Gson
 * mapping it to and from JSON.
 */
package cn.pelravo.miaozhua.model;

import java.io.Serializable;

/**
 * 寝室地址；作为 "address" extra 在页面之间传递。
 */
public class UserAddress implements Serializable {
    private Integer id;
    /**
     * The create call in StandInTestCase.addAddress leaves this null and sends the owner only in
     * the request path.
     */
    private Integer userId;
    private String consignee;
    private String phone;
    /**
     * Building and room are numbers, so text such as 101室 cannot be stored. The list screen shows
     * building 5 and room 302 as 5栋302.
     */
    private Integer building;
    private Integer room;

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

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Integer getBuilding() {
        return building;
    }

    public void setBuilding(Integer building) {
        this.building = building;
    }

    public Integer getRoom() {
        return room;
    }

    public void setRoom(Integer room) {
        this.room = room;
    }
}
