package stubs.server;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

/**
 * Stands in for the app-config server (api.ServerUri.QUERY_APP_CONF_URL, GET /int/getbmconf?item=ni
 * on first install, ?item=st on every later start). Each item's configuration (boot ad, pop-up,
 * quiz entry) comes from stubs/server/data/app-config.json into the store map "app-config", where
 * tests may change it; the boot-ad image is served as an upload of images.example.
 */
final class ConfigModule implements StubServer.Module {

    static final String HOST = "app2.lottery.example";
    private static final Path DATA = Paths.get("stubs/server/data");

    @Override
    public void register(StubServer server) {
        StubServer.store().seed(() -> {
            Map<String, Object> conf = StubServer.store().map("app-config");
            conf.putAll(JSON.parseObject(new String(bytes("app-config.json"), StandardCharsets.UTF_8)));
            StubServer.store().<String, byte[]>map("uploads").put("boot-ad.png", bytes("boot-ad.png"));
        });
        StubServer.route(HOST, "/int/getbmconf", req -> {
            Object conf = StubServer.store().map("app-config").get(req.query("item"));
            return conf == null ? Response.text("unknown item").status(400) : Response.json(conf);
        });
    }

    private static byte[] bytes(String name) {
        try {
            return Files.readAllBytes(DATA.resolve(name));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
