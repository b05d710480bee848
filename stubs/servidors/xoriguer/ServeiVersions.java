// Stand-in del servei d'actualitzacions del Xoriguer (no s'hi arriba des d'aqui), per a les proves
// i l'inici d'exemple: GET /versio?app=NOM respon {"minima": N}, la versio minima amb que s'ha engegat.
package xoriguer;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public final class ServeiVersions {
    private final HttpServer servidor;
    private final AtomicInteger peticions = new AtomicInteger();

    public ServeiVersions(int minima) throws IOException {
        servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        servidor.createContext("/versio", ex -> {
            byte[] b = ("{\"minima\":" + minima + "}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream o = ex.getResponseBody()) {
                o.write(b);
            }
            peticions.incrementAndGet();
        });
        servidor.start();
    }

    /** Adreca del servei, per a la propietat xoriguer.servei. */
    public String adreca() {
        return "http://127.0.0.1:" + servidor.getAddress().getPort() + "/versio";
    }

    /** Consultes respostes fins ara. */
    public int peticions() {
        return peticions.get();
    }

    public void atura() {
        servidor.stop(0);
    }
}
