// Stands in for the Volley fork's com.android.volley.request.SimpleMultiPartRequest (not served):
// sends its string params and files as multipart/form-data; a path naming no file is skipped.
package com.android.volley.request;

import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class SimpleMultiPartRequest extends StringRequest {

    private static final String BOUNDARY = "----VolleyStandInBoundary7d93a1";
    private final Map<String, String> stringParams = new LinkedHashMap<>();
    private final Map<String, String> files = new LinkedHashMap<>();

    public SimpleMultiPartRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public void addStringParam(String name, String value) {
        stringParams.put(name, value);
    }

    public void addFile(String name, String filePath) {
        files.put(name, filePath);
    }

    @Override
    protected String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    protected byte[] getBody() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, String> e : stringParams.entrySet()) {
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                    + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
        }
        for (Map.Entry<String, String> e : files.entrySet()) {
            File file = e.getValue() == null ? null : new File(e.getValue());
            if (file == null || !file.isFile()) {
                continue;
            }
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
                    + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            in.close();
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        return out.toByteArray();
    }
}
