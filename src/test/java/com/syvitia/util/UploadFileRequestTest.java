/*
 * Tests that UploadFileRequest.upload reports both a refused upload and an unreachable server
 * through onFinish with a status code and content.
 */
package com.syvitia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drarizo.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UploadFileRequestTest {
    /** Uploads the file and returns the status code and content the listener finished with. */
    private static List<Object> upload(String url, File file) {
        // Returned without waiting, so the assertions rely on upload calling onFinish before it
        // returns.
        List<Object> finished = new ArrayList<>();
        UploadFileRequest.upload(url, file, null, new UploadFileRequest.FileUploadListener() {
            @Override
            public void onProgress(long uploaded, double percent) {
            }

            @Override
            public void onFinish(int statusCode, String responseContent, Map<String, List<String>> headers) {
                finished.addAll(Arrays.asList(statusCode, responseContent));
            }
        });
        return finished;
    }

    @Test
    public void aRefusedUploadAndAnUnreachableServerReachTheListener() throws Exception {
        String server = GameServer.start();
        File file = File.createTempFile("screenshot", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 2048 zero bytes; the content does not matter to these cases.
            out.write(new byte[2048]);
        }

        List<Object> finished = upload(server + "/no-such-upload", file);
        // A 404 from the server comes through with its status and with a body that mentions 404.
        assertEquals(404, finished.get(0));
        assertTrue((String) finished.get(1), ((String) finished.get(1)).contains("404"));

        try (ServerSocket socket = new ServerSocket(0)) {
            server = "http://127.0.0.1:" + socket.getLocalPort();
        }
        // An unreachable server finishes with status 0 and null content rather than throwing.
        assertEquals(Arrays.asList(0, null), upload(server + "/upload", file));
    }
}
