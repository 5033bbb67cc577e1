/*
 * Starts a JDK HttpServer on a free local port whose handler writes back the method, the
 * Authorization header and the request body, padded with two spaces at each end, and answers 404
 * for /missing. The test checks how each HttpHandler call shapes that answer and what it returns
 * on failure: null from makeServiceCall, "" from get, post and upload. The server is stopped in
 * finally before the refused-port checks.
 */
package com.fensabex.railways.pnr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** HttpHandler against a small server on this machine that echoes method, Authorization and body. */
@RunWith(RobolectricTestRunner.class)
public class HttpHandlerTest {

    @Test
    public void callsReturnTheBodyOrNullOrEmpty() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] b = ("  " + ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Authorization") + "\r\n"
                    + new String(ex.getRequestBody().readAllBytes()) + "  ").getBytes();
            // The declared length b.length matches the bytes written next.
            ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/missing") ? 404 : 200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        Context ctx = RuntimeEnvironment.getApplication();
        // get, post and upload send this stored value as Authorization; makeServiceCall sends
        // none, so its echo reads "null".
        ctx.getSharedPreferences("appnextstudio.trainlivelocation", 0).edit().putString("auth_header", "Bearer t-42").commit();
        HashMap<String, String> form = new HashMap<String, String>();
        try {
            // makeServiceCall keeps the text line by line with "\n" after each and no trimming: "
            // GET null\r\n  " comes back as "  GET null\n  \n".
            assertEquals("  GET null\n  \n", new HttpHandler().makeServiceCall(url + "/a"));
            // get trims the padding, unlike makeServiceCall.
            assertEquals("GET Bearer t-42", HttpHandler.get(ctx, url + "/a"));
            form.put("train", "12951");
            assertEquals("POST Bearer t-42\r\ntrain=12951", HttpHandler.post(ctx, url + "/a", form));
            File dir = Files.createTempDirectory("up").toFile();
            Files.write(new File(dir, "map.png").toPath(), "PNGDATA".getBytes());
            String up = HttpHandler.upload(ctx, url + "/a", dir.getPath() + "/", "map.png");
            // The multipart body opens with a boundary line ("--") and names the file part
            // "photo".
            assertTrue(up, up.startsWith("POST Bearer t-42\r\n--") && up.contains("name=\"photo\"; filename=\"map.png\""));
            assertTrue(up, up.contains("PNGDATA"));

            // Failures: an HTTP error status, a file that is not there, a port nothing listens on.
            assertNull(new HttpHandler().makeServiceCall(url + "/missing"));
            assertEquals("", HttpHandler.get(ctx, url + "/missing"));
            assertEquals("", HttpHandler.upload(ctx, url + "/a", dir.getPath() + "/", "none.png"));
            // The failed upload leaves nothing behind: the next calls to that server get their own answers.
            assertEquals("GET Bearer t-42", HttpHandler.get(ctx, url + "/a"));
            assertEquals("POST Bearer t-42\r\ntrain=12951", HttpHandler.post(ctx, url + "/a", form));
        } finally {
            server.stop(0);
        }
        // Port 0 lets the system pick a free port; closing the socket leaves an address that
        // refuses connections.
        ServerSocket s = new ServerSocket(0);
        String closed = "http://127.0.0.1:" + s.getLocalPort() + "/a";
        s.close();
        assertNull(new HttpHandler().makeServiceCall(closed));
        assertEquals("", HttpHandler.get(ctx, closed));
        assertEquals("", HttpHandler.post(ctx, closed, form));
    }
}
