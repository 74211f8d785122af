/*
 * Starts the host once for the whole class, on a free port, with a temporary uploads folder
 * holding one image and an in-memory H2 database holding four produk rows. Each test then checks
 * over real HTTP what a plugin sends back. start() must set the system properties before calling
 * Host.start, because Host.start reads db.url when it starts and the host reads uploads on each
 * file request. The rows can be inserted only after Host.start, because it runs the schema script
 * first.
 */
package org.prinevik.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;

import javax.sql.DataSource;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.prinevik.apps.app.service.AppUtil;

/**
 * Runs each job through the host, in-process, on an in-memory database with rows of its own.
 */
public class HostTest {
    private static Server server;

    @BeforeClass
    public static void start() throws Exception {
        Path uploads = Files.createTempDirectory("uploads");
        Files.createDirectories(uploads.resolve("produk/1"));
        Files.writeString(uploads.resolve("produk/1/my photo.png"), "image");
        System.setProperty("uploads", uploads.toString());
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the host's schema connection
        // closes, so the inserted rows and every later request see the same tables.
        System.setProperty("db.url", "jdbc:h2:mem:sample;DB_CLOSE_DELAY=-1");
        server = Host.start(0);
        // Host.start registered this bean, so the test writes into the same database that the host
        // reads.
        DataSource dataSource = (DataSource) AppUtil.getApplicationContext().getBean("setupDataSource");
        try (Connection con = dataSource.getConnection()) {
            // The rows cover what the tests assert: two prices under one name, an image file name,
            // a null image and an empty one, and a row whose other values are all null.
            con.createStatement().execute("insert into app_fd_produk values ('1', 'Kopi', '1000', 'my photo.png'),"
                    + " ('2', 'Kopi', '1200', null), ('3', 'Teh Manis', '800', ''), ('4', null, null, null)");
        }
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    private static String request(String path, String form) throws Exception {
        // The port is looked up on each call, because it is known only after the server has
        // started on port 0.
        int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path));
        // With a form body, the request becomes a URL-encoded POST, which the form pages treat as
        // a submission; without one, it stays a GET.
        if (form != null) {
            builder.header("Content-Type", "application/x-www-form-urlencoded")
                    .POST(HttpRequest.BodyPublishers.ofString(form));
        }
        // Only the body is returned and the status is never checked, so a 404 reaches the
        // assertions as its error page text.
        return HttpClient.newHttpClient().send(builder.build(), BodyHandlers.ofString()).body();
    }

    @Test
    public void priceServiceGivesEveryPriceOfTheName() throws Exception {
        String service = "/web/json/plugin/org.prinevik.sample.GetPrice/service";
        // Only the two Kopi rows match, in the order they were inserted; with no produk parameter,
        // the service answers with an empty data array.
        assertEquals("{\"data\":[{\"harga_produk\":\"1000\"},{\"harga_produk\":\"1200\"}]}",
                request(service + "?produk=Kopi", null));
        assertEquals("{\"data\":[]}", request(service, null));
    }

    @Test
    public void pluginInfoGivesNamesAndTranslatedOptions() throws Exception {
        assertTrue(request("/web/plugin/org.prinevik.sample.GetPrice", null).contains("\"name\":\"sample-price\""));
        String card = request("/web/plugin/org.prinevik.sample.CardFormatter", null);
        // No @@ may remain, so every @@key@@ in CardFormatter's options must have been translated.
        assertTrue(card.contains("\"label\":\"Card Viewer\"") && card.contains("Open link in") && !card.contains("@@"));
        assertTrue(request("/web/plugin/org.prinevik.sample.DynamicValidator", null).contains("id_sisa_gudang_packing"));
    }

    @Test
    public void quantityValidatorComparesStockAndTotal() throws Exception {
        String form = "/web/form/pengambilan";
        // A GET only renders the form; the " *" after sisa_stock is the decoration of that field's
        // validator.
        assertTrue(request(form, null).contains("<label>sisa_stock *</label>"));
        // A stock of 3 against 4 items fails, and 3 against 3 passes. A stock of "+" decodes to a
        // space and counts as missing.
        assertTrue(request(form, "sisa_stock=3&total_item=4").contains("Jumlah melebihi sisa stok"));
        assertTrue(request(form, "sisa_stock=3&total_item=3").contains("The data is valid."));
        assertTrue(request(form, "sisa_stock=+&total_item=3").contains("Missing required value"));
    }

    @Test
    public void dynamicValidatorComparesTheSelectedWarehouse() throws Exception {
        String form = "/web/form/permintaan";
        // Each call appends its own total_item, so 6 exceeds the 5 of gudang_produksi but not the
        // 10 of gudang_packing.
        String stock = "&sisa_gudang_produksi=5&sisa_gudang_packing=10&total_item=";
        assertTrue(request(form, "dari_gudang=gudang_produksi" + stock + "6").contains("Jumlah melebihi sisa gudang"));
        assertTrue(request(form, "dari_gudang=gudang_packing" + stock + "6").contains("The data is valid."));
        // An empty total fails, and so does a selected warehouse whose stock is not sent.
        assertTrue(request(form, "dari_gudang=gudang_packing" + stock).contains("Missing required value"));
        assertTrue(request(form, "dari_gudang=gudang_produksi&total_item=6").contains("Missing required value"));
    }

    @Test
    public void cardListShowsACardARowWithItsImage() throws Exception {
        String page = request("/web/list/produk", null);
        // "Harga </p>" needs a row with no price to render that price as nothing.
        assertTrue(page.contains("Harga 1200") && page.contains("Harga 800") && page.contains("Harga </p>"));
        assertTrue(page.contains("GetPrice/service?produk=Teh Manis"));
        // Splitting on a marker and subtracting one counts how often it occurs, so the stylesheet
        // and the dialog script must appear once per page, not once per row.
        assertEquals(1, page.split("lib/w3-v4.css").length - 1);
        assertEquals(1, page.split("function cardviewer_showDialog").length - 1);
        // The trailing dot is part of the URL that the card renders. The host strips the dot and
        // serves uploads/produk/1/my photo.png, whose content start() wrote.
        String image = "/web/client/app/sample/1/form/download/produk/1/my%20photo.png.";
        assertTrue(page.contains(image));
        assertEquals("image", request(image, null));
    }
}
