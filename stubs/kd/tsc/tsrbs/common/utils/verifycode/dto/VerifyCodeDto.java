/* Replacement of the recruitment base-service app: a captcha, its code and the picture that shows it. */
package kd.tsc.tsrbs.common.utils.verifycode.dto;

public class VerifyCodeDto {

    private String authCode;
    private String image;

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    /** The picture as a PNG data URL. */
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
