/*
 * Pictures of the stand-in mall API: the seed data names picture paths (/imagens/..., /img/...),
 * served as plain placeholders (one solid colour per path), and the QR code image of an issued
 * coupon (/qrcode?dados=...), drawn from its data with ZXing.
 */
package stubserver;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import stubserver.StubServer.Response;

public final class PictureRoutes {

    private PictureRoutes() {
    }

    public static void register(StubServer s) {
        s.route("GET", "/(imagens|img)/.+\\.(png|jpg|jpeg)", req -> {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int rgb = java.awt.Color.HSBtoRGB(Math.floorMod(req.path.hashCode() * 37, 360) / 360f, 0.5f, 0.85f);
            for (int y = 0; y < 64; y++) {
                for (int x = 0; x < 64; x++) {
                    image.setRGB(x, y, rgb);
                }
            }
            return Response.binary(png(image), "image/png");
        });
        s.route("GET", "/qrcode", req -> {
            BitMatrix matrix = new QRCodeWriter().encode(req.query.get("dados"), BarcodeFormat.QR_CODE, 200, 200);
            BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 200; y++) {
                for (int x = 0; x < 200; x++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xffffff);
                }
            }
            return Response.binary(png(image), "image/png");
        });
    }

    private static byte[] png(BufferedImage image) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
