/*
 * Bean for one driving-course order: the chosen product, the applicant's personal details as
 * strings, four photo URLs and the total fee. Unlike BottledWaterOrder it has no status or
 * creation time.
 */
package cn.pelravo.miaozhua.model;

import java.math.BigDecimal;

public class DrivingCourseOrder {
    /**
     * Boxed ids can be null; the order list unboxes id when a row is tapped.
     */
    private Integer id;
    private Integer userId;
    /**
     * The order list reads product.getSubject for each row.
     */
    private DrivingCourseProduct product;
    private String realName;
    private String college;
    /**
     * studentId, cardId and mobilePhoneNumber are strings, so leading zeros and symbols are kept
     * as given.
     */
    private String studentId;
    private String cardId;
    private String mobilePhoneNumber;
    /**
     * The four *Url fields only hold text; nothing in this class loads, fetches or checks them.
     */
    private String cardFrontImgUrl;
    private String cardBackImgUrl;
    private String studentCardPhotoUrl;
    private String licencePhotoUrl;
    /**
     * Exact amount; DrivingSchoolCourseOrderListActivity shows it with two decimals after
     * floatValue.
     */
    private BigDecimal totalFee;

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

    public DrivingCourseProduct getProduct() {
        return product;
    }

    public void setProduct(DrivingCourseProduct product) {
        this.product = product;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getCollege() {
        return college;
    }

    public void setCollege(String college) {
        this.college = college;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    public String getCardFrontImgUrl() {
        return cardFrontImgUrl;
    }

    public void setCardFrontImgUrl(String cardFrontImgUrl) {
        this.cardFrontImgUrl = cardFrontImgUrl;
    }

    public String getCardBackImgUrl() {
        return cardBackImgUrl;
    }

    public void setCardBackImgUrl(String cardBackImgUrl) {
        this.cardBackImgUrl = cardBackImgUrl;
    }

    public String getStudentCardPhotoUrl() {
        return studentCardPhotoUrl;
    }

    public void setStudentCardPhotoUrl(String studentCardPhotoUrl) {
        this.studentCardPhotoUrl = studentCardPhotoUrl;
    }

    public String getLicencePhotoUrl() {
        return licencePhotoUrl;
    }

    public void setLicencePhotoUrl(String licencePhotoUrl) {
        this.licencePhotoUrl = licencePhotoUrl;
    }

    public BigDecimal getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(BigDecimal totalFee) {
        this.totalFee = totalFee;
    }
}
