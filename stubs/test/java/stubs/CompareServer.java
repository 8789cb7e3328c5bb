// Stand-in for the face SDK's compare server, on 127.0.0.1 at a free port (url() gives the address
// for the setting wbcf.compare.url). It holds a reference image per user (putReference) and works
// out each answer from the upload: the similarity is how close the image's bytes are to the
// reference, the liveRate is the image's contrast. A match needs a similarity of 80.
package stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CompareServer {
    private final Map<String, byte[]> references = new ConcurrentHashMap<>();
    private final Map<String, Integer> tries = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();
    private final HttpServer server;

    public CompareServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/compare", exchange -> {
            Map<?, ?> upload = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), Map.class);
            byte[] body = gson.toJson(answer((String) upload.get("orderNo"), (String) upload.get("userId"),
                    Base64.getDecoder().decode((String) upload.get("faceImage")))).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/compare";
    }

    public void putReference(String userId, byte[] image) {
        references.put(userId, image);
    }

    public void stop() {
        server.stop(0);
    }

    private Map<String, Object> answer(String orderNo, String userId, byte[] face) {
        Map<String, Object> response = new HashMap<>();
        byte[] reference = references.get(userId);
        if (reference == null) {
            response.put("code", "66660015");
            response.put("msg", "no reference image for " + userId);
            return response;
        }
        int similarity = 0;
        if (face.length == reference.length && face.length > 0) {
            long distance = 0;
            for (int i = 0; i < face.length; i++) {
                distance += Math.abs((face[i] & 0xFF) - (reference[i] & 0xFF));
            }
            similarity = (int) (100 - distance * 100 / (255L * face.length));
        }
        int min = 255, max = 0;
        for (byte b : face) {
            min = Math.min(min, b & 0xFF);
            max = Math.max(max, b & 0xFF);
        }
        Map<String, String> result = new HashMap<>();
        result.put("similarity", String.valueOf(similarity));
        result.put("liveRate", String.valueOf(Math.max(0, max - min) * 100 / 255));
        if (similarity >= 80) {
            response.put("code", "0");
            response.put("msg", "success");
            result.put("sign", Integer.toHexString((orderNo + similarity).hashCode()) + Integer.toHexString(face.length));
        } else {
            response.put("code", "66660004");
            response.put("msg", "face does not match, similarity " + similarity);
            result.put("retry", tries.merge(orderNo, 1, Integer::sum) == 1 ? "1" : "0");
        }
        response.put("result", result);
        return response;
    }
}
