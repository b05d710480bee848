// Stand-in del servidor d'open-meteo (no s'hi arriba des d'aqui), per a les proves i l'inici
// d'exemple: GET /v1/forecast amb el que demana GinyTemps.baixa. Els valors surten del lloc i
// del dia de la consulta; en Fahrenheit amb temperature_unit=fahrenheit.
package openmeteo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class OpenMeteo {
    private static final int[] CODIS = {0, 1, 2, 3, 45, 51, 61, 63, 65, 71, 80, 95};
    private final HttpServer servidor;
    private final AtomicInteger peticions = new AtomicInteger();

    public OpenMeteo() throws IOException {
        servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        servidor.createContext("/v1/forecast", this::respon);
        servidor.start();
    }

    /** Base de l'adreca, per a la propietat temps.meteo. */
    public String adreca() {
        return "http://127.0.0.1:" + servidor.getAddress().getPort();
    }

    /** Previsions servides fins ara. */
    public int peticions() {
        return peticions.get();
    }

    public void atura() {
        servidor.stop(0);
    }

    private void respon(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        for (String parella : ex.getRequestURI().getQuery().split("&")) {
            String[] kv = parella.split("=", 2);
            q.put(kv[0], kv[1]);
        }
        byte[] b = previsio(Double.parseDouble(q.get("latitude")), Double.parseDouble(q.get("longitude")),
                Integer.parseInt(q.get("forecast_days")), "fahrenheit".equals(q.get("temperature_unit")))
                .getBytes(StandardCharsets.UTF_8);
        peticions.incrementAndGet();
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    // Maxima segons la latitud i el dia, minima 8 graus per sota; codi i pluja segons lloc i dia.
    private static String previsio(double lat, double lon, int dies, boolean f) {
        StringBuilder temps = new StringBuilder(), codis = new StringBuilder(), mx = new StringBuilder(),
                mn = new StringBuilder(), pluja = new StringBuilder();
        for (int d = 0; d < dies; d++) {
            String sep = d == 0 ? "" : ",";
            int codi = codi(lat, lon, d);
            double maxima = maxima(lat, lon, d);
            // Dates always start from today in UTC, whereas the real service can follow a timezone
            // parameter.
            temps.append(sep).append('"').append(LocalDate.now(ZoneOffset.UTC).plusDays(d)).append('"');
            codis.append(sep).append(codi);
            mx.append(sep).append(graus(maxima, f));
            mn.append(sep).append(graus(maxima - 8, f));
            pluja.append(sep).append(codi >= 51 ? 40 + d * 13 % 60 : d * 7 % 20);
        }
        // is_day uses a fixed 7 to 19 window on an hour shifted by longitude, not the sunrise and
        // sunset the real service uses.
        double ara = maxima(lat, lon, 0) - 4, hora = (System.currentTimeMillis() / 3600000.0 + lon / 15 + 24) % 24;
        // Only current and daily are sent, without the units, coordinates and timing fields the
        // real service also returns.
        return "{\"current\":{\"temperature_2m\":" + graus(ara, f) + ",\"apparent_temperature\":" + graus(ara - 1.5, f)
                + ",\"weather_code\":" + codi(lat, lon, 0) + ",\"is_day\":" + (hora >= 7 && hora < 19 ? 1 : 0) + "},"
                + "\"daily\":{\"time\":[" + temps + "],\"weather_code\":[" + codis
                + "],\"temperature_2m_max\":[" + mx + "],\"temperature_2m_min\":[" + mn
                + "],\"precipitation_probability_max\":[" + pluja + "]}}";
    }

    private static double maxima(double lat, double lon, int d) {
        return 28 - 0.4 * Math.abs(lat) + (d * 3 + (int) Math.abs(lon)) % 5;
    }

    private static int codi(double lat, double lon, int d) {
        return CODIS[(int) (Math.abs(lat) + Math.abs(lon) + d) % CODIS.length];
    }

    private static String graus(double c, boolean f) {
        return String.format(Locale.ROOT, "%.1f", f ? c * 9 / 5 + 32 : c);
    }
}
