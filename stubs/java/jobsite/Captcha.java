/*
 * The job site's replacement: the image captcha (Captcha/index), a PNG of a random code that the server keeps
 * for the visitor's session cookie (table "captchas"); members/reg_send_sms checks it.
 */
package jobsite;

import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.imageio.ImageIO;

public class Captcha {
    /** The seven segments (a..g as bits 0..6) lit for each digit. */
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
    private static final Random RANDOM = new Random();

    static void register(JobSite site) {
        site.register("captcha", "index", request -> {
            String code = String.valueOf(1000 + RANDOM.nextInt(9000));
            site.data().getJSONObject("captchas").put(request.visitor(), code);
            return image(code);
        });
    }

    /** Whether the code is the one kept for the visitor; a right code serves once. */
    static boolean check(JobSite site, Request request, String code) {
        JSONObject captchas = site.data().getJSONObject("captchas");
        String visitor = request.keptFor(captchas);
        if (visitor == null || !captchas.getString(visitor).equals(code)) {
            return false;
        }
        captchas.remove(visitor);
        return true;
    }

    /** The code drawn as seven-segment digits (no fonts needed) over a few noise lines. */
    private static byte[] image(String code) throws IOException {
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 40);
        g.setColor(Color.LIGHT_GRAY);
        for (int i = 0; i < 4; i++) {
            g.drawLine(0, RANDOM.nextInt(40), 100, RANDOM.nextInt(40));
        }
        g.setColor(new Color(40, 60, 140));
        for (int i = 0; i < code.length(); i++) {
            int s = SEGMENTS[code.charAt(i) - '0'];
            int x = 10 + i * 22;
            int y = 6;
            int[][] bars = {{x, y, 14, 3}, {x + 12, y, 3, 14}, {x + 12, y + 13, 3, 14}, {x, y + 25, 14, 3},
                    {x, y + 13, 3, 14}, {x, y, 3, 14}, {x, y + 12, 14, 3}};
            for (int b = 0; b < 7; b++) {
                if ((s >> b & 1) == 1) {
                    g.fillRect(bars[b][0], bars[b][1], bars[b][2], bars[b][3]);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
