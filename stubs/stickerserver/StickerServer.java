package stickerserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.lingala.zip4j.io.outputstream.ZipOutputStream;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the sticker server the app names in R.string.sticker (http://127.0.0.1:8765/).
 * It serves, from a folder of plain placeholder images (stubs/stickerserver/placeholders):
 * <ul>
 * <li>{@code /th_<pack>/th_<pack>_NN.png}: a pack's thumbnails, the placeholders in turn;</li>
 * <li>{@code /<pack>.zip}: the pack, zipped with the password the app unzips it with, holding
 * {@code <pack>_NN.png} and {@code th_<pack>_NN.png} for each placeholder image;</li>
 * <li>{@code /templates/<name>}: a background template (R.string.template), from the placeholder
 * pictures in the folder {@code templates} beside the placeholder folder.</li>
 * </ul>
 * Anything else is 404. Start: {@code mvn -B -q compile exec:exec@sticker-server}.
 */
public class StickerServer {
    public static final int PORT = 8765;
    /** The password MainActivity passes to the unzip task. */
    static final String ZIP_PASSWORD = "ZIP_PASSWORD_PLACEHOLDER";
    private static final Pattern THUMBNAIL = Pattern.compile("/th_([^/]+)/th_\\1_(\\d+)\\.png");
    private static final Pattern PACK = Pattern.compile("/([^/]+)\\.zip");
    private static final Pattern TEMPLATE = Pattern.compile("/templates/([^/]+)");

    public static HttpServer start(int port, File folder) throws IOException {
        File[] images = folder.listFiles((dir, name) -> name.endsWith(".png"));
        if (images == null || images.length == 0) {
            throw new IOException("no placeholder images in " + folder);
        }
        Arrays.sort(images);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        File templates = new File(folder.getAbsoluteFile().getParentFile(), "templates");
        server.createContext("/", exchange -> serve(exchange, images, templates));
        server.start();
        return server;
    }

    private static void serve(HttpExchange exchange, File[] images, File templates) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher thumbnail = THUMBNAIL.matcher(path);
        Matcher pack = PACK.matcher(path);
        Matcher template = TEMPLATE.matcher(path);
        byte[] body;
        String type;
        if (thumbnail.matches()) {
            body = Files.readAllBytes(images[Math.max(0, Integer.parseInt(thumbnail.group(2)) - 1) % images.length].toPath());
            type = "image/png";
        } else if (pack.matches()) {
            body = zip(pack.group(1), images);
            type = "application/zip";
        } else if (template.matches() && new File(templates, template.group(1)).isFile()) {
            body = Files.readAllBytes(new File(templates, template.group(1)).toPath());
            type = "image/jpeg";
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(200, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static byte[] zip(String pack, File[] images) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipParameters parameters = new ZipParameters();
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
        try (ZipOutputStream zip = new ZipOutputStream(bytes, ZIP_PASSWORD.toCharArray())) {
            for (int i = 0; i < images.length; i++) {
                String number = String.format(Locale.ROOT, "%02d", i + 1);
                for (String name : new String[]{pack + "_" + number + ".png", "th_" + pack + "_" + number + ".png"}) {
                    parameters.setFileNameInZip(name);
                    zip.putNextEntry(parameters);
                    zip.write(Files.readAllBytes(images[i].toPath()));
                    zip.closeEntry();
                }
            }
        }
        return bytes.toByteArray();
    }

    /** Arguments: [port] [placeholder folder]; runs until stopped. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        File folder = new File(args.length > 1 ? args[1] : "stubs/stickerserver/placeholders");
        start(port, folder);
        System.out.println("Sticker server on http://127.0.0.1:" + port + "/ serving " + folder.getAbsolutePath());
    }
}
