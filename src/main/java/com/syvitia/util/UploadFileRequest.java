/*
 * Uploads one file as a multipart/form-data POST over HttpURLConnection and reports progress and
 * the server's reply through a FileUploadListener. A random UUID serves as the boundary. The body
 * starts with a blank line, then has one text part per entry in RequestParams, then the file under
 * the field name img, then the closing boundary. The response body is read line by line from the
 * normal or error stream and handed to onFinish together with the status and headers.
 */
package com.syvitia.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class UploadFileRequest {
    private static final String TAG = "UploadFileRequest";
    private static final String PREFIX = "--";
    private static final String LINE_END = "\r\n";
    private static final String CHARSET = "utf-8"; // 设置编码
    /**
     * Used for both the read and the connect timeout in milliseconds, so 100000000 is about 27.8
     * hours.
     */
    private static final int TIME_OUT = 100000000; // 超时时间
    /**
     * Runs synchronously on the calling thread. Nothing is sent when uploadFile is null, and the
     * listener then gets no callback. An IO error reaches onFinish with status code 0 and no content
     * or headers.
     */
    public static void upload(final String RequestURL,
                              final File uploadFile, final Map<String, String> RequestParams, final FileUploadListener listener) {

        // A fresh random UUID for each call makes it unlikely that the boundary appears inside a
        // parameter or the file bytes.
        final String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成

        try {
            URL url = new URL(RequestURL);
            HttpURLConnection conn = (HttpURLConnection) url
                    .openConnection();
            conn.setReadTimeout(TIME_OUT);
            conn.setConnectTimeout(TIME_OUT);
            conn.setRequestMethod("POST"); // 请求方式
            conn.setRequestProperty("Charset", CHARSET); // 设置编码
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Content-Type",
                    "multipart/form-data;boundary=" + BOUNDARY);
            conn.setDoInput(true); // 允许输入流
            conn.setDoOutput(true); // 允许输出流
            conn.setUseCaches(false); // 不允许使用缓存

            if (uploadFile != null) {

                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                StringBuffer sb = new StringBuffer();
                // The body begins with a CRLF ahead of the first boundary line.
                sb.append(LINE_END);
                if(RequestParams != null) {
                    for (Map.Entry<String, String> entry : RequestParams.entrySet()) {
                        sb.append(PREFIX);
                        sb.append(BOUNDARY);
                        sb.append(LINE_END);

                        // Each parameter part is a boundary line, three headers, a blank line, the
                        // value and a CRLF; a null value is appended as the text null.
                        sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
                        sb.append("Content-Type: text/plain; charset=" + CHARSET + LINE_END);
                        sb.append("Content-Transfer-Encoding: 8bit" + LINE_END);
                        sb.append(LINE_END);
                        sb.append(entry.getValue());
                        sb.append(LINE_END);
                    }
                }

                sb.append(PREFIX);
                sb.append(BOUNDARY);
                sb.append(LINE_END);


                sb.append("Content-Disposition: form-data; name=\"img\"; filename=\""
                        + uploadFile.getName() + "\"" + LINE_END);
                sb.append("Content-Type: application/octet-stream; charset="
                        + CHARSET + LINE_END);
                sb.append(LINE_END);
                // getBytes() with no argument uses the platform default charset, which is UTF-8 on
                // Android.
                dos.write(sb.toString().getBytes());
                InputStream is = new FileInputStream(uploadFile);
                try {
                    byte[] bytes = new byte[1024];
                    int len = 0;
                    long total = uploadFile.length();
                    Log.i("cky", "total=" + total);
                    long send = 0;
                    // Streams the file in 1024-byte chunks and reports the bytes sent so far with
                    // their fraction of the file length; e.g. a 2048-byte file reports 1024 and
                    // 0.5, then 2048 and 1.0. An empty file reports no progress, and a null
                    // listener throws NullPointerException here, which is not caught.
                    while ((len = is.read(bytes)) != -1) {
                        send += len;
                        dos.write(bytes, 0, len);
                        listener.onProgress(send, send * 1.0 / total);
                    }
                } finally {
                    is.close();
                }
                // A CRLF ends the file part, and the boundary followed by -- closes the body.
                dos.write(LINE_END.getBytes());
                byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END)
                        .getBytes();
                dos.write(end_data);
                dos.flush();
                // The request is sent and its status line awaited here, so this is where the reply
                // or an IOException arrives.
                int res = conn.getResponseCode();
                // The buffer is cleared and reused to collect the response text.
                sb.setLength(0);
                // A status of 400 or above makes getInputStream throw, so its body is read from the
                // error stream, which is null when there is none.
                InputStream response = res >= HttpURLConnection.HTTP_BAD_REQUEST ? conn.getErrorStream() : conn.getInputStream();
                if (response != null) {
                    // readLine strips line endings and lines are appended with no separator, so a
                    // reply of several lines arrives as one string.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(response));
                    String line;
                    while( (line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                }
                listener.onFinish(res, sb.toString(), conn.getHeaderFields());
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            listener.onFinish(0, null, null);
        }
    }


    public interface FileUploadListener{
        void onProgress(long uploaded, double percent);

        void onFinish(int statusCode, String responseContent, Map<String, List<String>> headers);
    }

}
