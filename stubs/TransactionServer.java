/*
 * Stand-in for the game's transaction server that blackjack3 reaches through its TRANSACTION
 * parameter. It listens on this machine and keeps, for each CID, the dealer's and the player's
 * credits (1000 each at first), the games and the win percentage, worked out from each AMOUNT as
 * blackjack3 does without a server. Every answer carries those four lines, then one command= line
 * for each further argument (such as showimage=dealer2.gif or message=Hello).
 *
 *     java --limit-modules java.se,jdk.httpserver -cp target/classes TransactionServer 8917 [command ...]
 */
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class TransactionServer {
	/** dealer, player, games, winning points (two a win, one a push) of one CID */
	private final Map<String, int[]> accounts = new HashMap<>();
	private final String[] commands;

	private TransactionServer(String[] commands) {
		this.commands = commands;
	}

	public static void main(String[] args) throws IOException {
		String[] commands = new String[args.length - 1];
		System.arraycopy(args, 1, commands, 0, commands.length);
		start(Integer.parseInt(args[0]), commands);
		System.out.println("Transaction server on http://127.0.0.1:" + args[0] + "/");
	}

	public static HttpServer start(int port, String... commands) throws IOException {
		TransactionServer transactions = new TransactionServer(commands);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			Map<String, String> form = new HashMap<>();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1).trim();
			for (String pair : body.split("&")) {
				int is = pair.indexOf('=');
				if (is > 0)
					form.put(pair.substring(0, is), URLDecoder.decode(pair.substring(is + 1), StandardCharsets.ISO_8859_1));
			}
			byte[] answer = transactions.answer(form.get("CID"), form.get("AMOUNT")).getBytes(StandardCharsets.ISO_8859_1);
			exchange.getResponseHeaders().set("Content-Type", "text/plain");
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
		return server;
	}

	private synchronized String answer(String cid, String amount) {
		int[] account = accounts.computeIfAbsent(String.valueOf(cid), c -> new int[] {1000, 1000, 0, 0});
		if (amount != null) {
			int a = Integer.parseInt(amount.trim());
			if (a > 0)
				account[3] += 2;
			if (a == 0)
				account[3] += 1;
			account[2]++;
			account[0] -= a;
			account[1] += a;
		}
		StringBuilder s = new StringBuilder();
		s.append("dealer=").append(account[0]).append("\n");
		s.append("player=").append(account[1]).append("\n");
		s.append("games=").append(account[2]).append("\n");
		s.append("wins=").append(account[2] == 0 ? 0 : account[3] * 50 / account[2]).append("\n");
		for (String command : commands)
			s.append("command=").append(command).append("\n");
		return s.toString();
	}
}
