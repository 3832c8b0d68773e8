package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * Stands in for the stat server of the app's stat SDK (com.qihoo.sdk.report) on stat.report.example:
 * POST /stat/upload takes one JSON payload (client data, events, pages, errors, push events) and
 * keeps it in store().list("stat.uploads"); GET /stat/config hands out the report config kept in
 * store().map("stat.config").
 */
public final class StatModule implements StubServer.Module {

    public static final String HOST = "stat.report.example";
    public static final String UPLOAD_PATH = "/stat/upload";
    /** The upload handler, for a test that put another one in its place to restore it. */
    public static final StubServer.Handler UPLOAD = StatModule::upload;

    @Override
    public void register(StubServer server) {
        StubServer.store().seed(() -> {
            Map<String, Object> config = StubServer.store().map("stat.config");
            config.put("limit", "1111111010100100");
            config.put("level", 0);
            config.put("tick", 10);
        });
        StubServer.route(HOST, UPLOAD_PATH, UPLOAD);
        StubServer.route(HOST, "/stat/config", req -> Response.json(StubServer.store().map("stat.config")));
    }

    private static Response upload(Request req) {
        if (!req.method().equals("POST")) {
            return Response.json("{\"errno\":1,\"msg\":\"POST only\"}").status(405);
        }
        JSONObject payload;
        try {
            payload = JSON.parseObject(req.bodyText());
        } catch (JSONException e) {
            payload = null;
        }
        if (payload == null || payload.isEmpty()) {
            return Response.json("{\"errno\":2,\"msg\":\"no JSON object\"}").status(400);
        }
        List<JSONObject> uploads = StubServer.store().list("stat.uploads");
        uploads.add(payload);
        return Response.json("{\"errno\":0}");
    }
}
