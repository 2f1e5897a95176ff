/*
 * Replacement of the maker's verification server: the three GET endpoints the app calls, each
 * answer computed from the request with the products' AES keys (products.txt beside this class).
 *   /php/verify.php?code=sv2(32 hex) + MAC input text in hex (64) + lot(6)  (NTAG 413 DNA)
 *       -> AES-CMAC(AES-CMAC(key, sv2), text) in hex (32) + page URL padded to 40 + description
 *   /check/authenticate1.php?code=lot(6) + PICC(32) + ENC(32) + CMAC(16)    (NTAG 424 DNA, tap 1)
 *       -> UID (14 lower hex) + read counter (6 lower hex)
 *   /php/verify2.php?code=the same 86 chars + tap 1's 20-char answer        (NTAG 424 DNA, tap 2)
 *       -> page URL padded to 40 + description, for the same UID and a higher counter
 * Anything that fails a check gets "Invalid".
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import static stubs.SdmCrypto.*;

public class VerificationServer {
    private static final String INVALID = "Invalid";
    private static Map<String, Product> products;

    /** One line of products.txt. */
    public static final class Product {
        public final String lot, url, description;
        public final byte[] key;

        Product(String lot, byte[] key, String url, String description) {
            this.lot = lot;
            this.key = key;
            this.url = url;
            this.description = description;
        }
    }

    /** The product of a lot number (a 424 tag's 6-char prefix), or null. */
    public static synchronized Product product(String lot) {
        if (products == null) {
            products = new HashMap<>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    VerificationServer.class.getResourceAsStream("products.txt"), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    String[] f = line.split(";");
                    if (!line.startsWith("#") && f.length == 4)
                        products.put(f[0].trim(), new Product(f[0].trim(), unhex(f[1].trim()), f[2].trim(), f[3].trim()));
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return products.get(lot);
    }

    private final HttpServer http;

    /** A server on 127.0.0.1 at this port (0: any free port); call start(). */
    public VerificationServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    public VerificationServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:port", the value for the app's verify.server property. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String code = query != null && query.startsWith("code=") ? query.substring(5) : "";
        String answer;
        switch (exchange.getRequestURI().getPath()) {
            case "/php/verify.php": answer = verify413(code); break;
            case "/check/authenticate1.php": answer = orInvalid(readSdm(code)); break;
            case "/php/verify2.php": answer = verify2(code); break;
            default: answer = null;
        }
        byte[] body = (answer == null ? "Not found" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String orInvalid(String answer) {
        return answer == null ? INVALID : answer;
    }

    private static String page(Product product) {
        return String.format("%-40s", product.url) + product.description;
    }

    private static String verify413(String code) {
        if (!code.matches("[0-9A-Fa-f]{96}[0-9A-Z]{6}"))
            return INVALID;
        Product product = product(code.substring(96));
        if (product == null)
            return INVALID;
        byte[] sessionKey = cmac(product.key, unhex(code.substring(0, 32)));
        return hex(cmac(sessionKey, unhex(code.substring(32, 96)))) + page(product);
    }

    /**
     * Checks a 424 frame (lot, PICC, ENC, CMAC): the PICC data must decrypt with the lot's key to
     * a C7 block and the CMAC over the ENC text must match. Returns UID + counter in lower hex
     * (20 chars), or null.
     */
    private static String readSdm(String frame) {
        if (!frame.matches("[0-9A-Z]{6}[0-9A-F]{80}"))
            return null;
        Product product = product(frame.substring(0, 6));
        if (product == null)
            return null;
        byte[] picc = aes(Cipher.DECRYPT_MODE, "AES/CBC/NoPadding", product.key, new byte[16],
                unhex(frame.substring(6, 38)));
        if (picc[0] != (byte) 0xC7)
            return null;
        byte[] uid = Arrays.copyOfRange(picc, 1, 8), ctr = Arrays.copyOfRange(picc, 8, 11);
        byte[] macKey = cmac(product.key, sv(SV_MAC, uid, ctr));
        byte[] mac = truncate(cmac(macKey, frame.substring(38, 70).getBytes(StandardCharsets.US_ASCII)));
        if (!hex(mac).equals(frame.substring(70)))
            return null;
        return (hex(uid) + String.format("%02X%02X%02X", ctr[2], ctr[1], ctr[0])).toLowerCase();
    }

    private static String verify2(String code) {
        if (code.length() != 106 || !code.substring(86).matches("[0-9a-f]{20}"))
            return INVALID;
        String now = readSdm(code.substring(0, 86)), first = code.substring(86);
        if (now == null || !now.startsWith(first.substring(0, 14))
                || Integer.parseInt(now.substring(14), 16) <= Integer.parseInt(first.substring(14), 16))
            return INVALID;
        return page(product(code.substring(0, 6)));
    }

    /** Runs the server alone: port from the first argument, 8080 by default. */
    public static void main(String[] args) throws IOException {
        VerificationServer server = new VerificationServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        System.out.println("Verification server at " + server.url());
    }
}
