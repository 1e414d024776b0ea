/* Replacement of the recruitment base-service app: makes a captcha, a random code drawn on a small PNG. */
package kd.tsc.tsrbs.common.utils.verifycode.service;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.imageio.ImageIO;

import kd.tsc.tsrbs.common.utils.verifycode.dto.VerifyCodeDto;

public class VerifyCodeService {

    private static final String CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private final SecureRandom random = new SecureRandom();

    public enum Singleton {
        INSTANCE;

        private final VerifyCodeService instance = new VerifyCodeService();

        public VerifyCodeService getInstance() {
            return instance;
        }
    }

    /** A new captcha of the given length, four characters when null. */
    public VerifyCodeDto getVerifyCode(Integer length) throws IOException {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < (length == null ? 4 : length); i++) {
            code.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        BufferedImage picture = new BufferedImage(20 * code.length() + 10, 32, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = picture.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, picture.getWidth(), picture.getHeight());
        graphics.setFont(new Font(Font.MONOSPACED, Font.BOLD, 22));
        for (int i = 0; i < code.length(); i++) {
            graphics.setColor(new Color(random.nextInt(150), random.nextInt(150), random.nextInt(150)));
            graphics.drawString(String.valueOf(code.charAt(i)), 5 + 20 * i, 24 + random.nextInt(5) - 2);
        }
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        VerifyCodeDto dto = new VerifyCodeDto();
        dto.setAuthCode(code.toString());
        dto.setImage("data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray()));
        return dto;
    }
}
