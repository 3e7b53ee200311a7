/*
 * Carries the one uploadToken string that QiNiuUploadTokenService.get reads from its JSON reply.
 */
package cn.pelravo.miaozhua.model;

public class QiNiuUploadToken {
    private String uploadToken;

    public String getUploadToken() {
        return uploadToken;
    }

    public void setUploadToken(String uploadToken) {
        this.uploadToken = uploadToken;
    }
}
