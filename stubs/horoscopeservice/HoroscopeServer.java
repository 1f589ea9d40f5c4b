// Stand-in for the horoscope server: answers today's date (yyyy-MM-dd), then a horoscope for the posted sign.
package horoscopeservice;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

public class HoroscopeServer {
	private static final String[] MOODS = {"bold", "calm", "lucky", "restless"};

	public static HttpServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/android/daily_horoscope.php", exchange -> {
			String sign = URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes()).replace("sign=", ""),
					StandardCharsets.UTF_8);
			LocalDate today = LocalDate.now();
			String mood = MOODS[Math.floorMod(sign.hashCode() + today.getDayOfYear(), MOODS.length)];
			byte[] answer = (today + "A " + mood + " day for " + sign + ".").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		return server;
	}
}
