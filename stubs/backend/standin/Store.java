// Backend stand-in (not the real server): the in-memory store, seeded from the JSON files in stubs/backend/seed.
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Tables of rows (each row a Map, as in the seed files). Every seed file is a JSON object
 * {"table": [rows...], ...}; files are read in name order and their tables appended.
 * All access goes through this object's lock (handlers run on the server's threads).
 */
public final class Store {
	private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final SecureRandom random = new SecureRandom();

	@SuppressWarnings("unchecked")
	public Store(File seedDir) throws IOException {
		File[] files = seedDir.listFiles((d, n) -> n.endsWith(".json"));
		if (files == null) throw new IOException("no seed folder: " + seedDir);
		Arrays.sort(files);
		for (File f : files) {
			Map<String, Object> seed = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
			for (Map.Entry<String, Object> e : seed.entrySet()) {
				for (Object row : (List<Object>) e.getValue()) {
					table(e.getKey()).add(new LinkedHashMap<>((Map<String, Object>) row));
				}
			}
		}
	}

	/** The rows of a table (created empty when first named). Callers hold the store's lock while they use it. */
	public synchronized List<Map<String, Object>> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	public synchronized List<Map<String, Object>> select(String name, Predicate<Map<String, Object>> where) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> row : table(name)) {
			if (where.test(row)) out.add(row);
		}
		return out;
	}

	/** The first row whose field, read as text, equals value; null when none. */
	public synchronized Map<String, Object> find(String name, String field, Object value) {
		for (Map<String, Object> row : table(name)) {
			if (row.get(field) != null && String.valueOf(row.get(field)).equals(String.valueOf(value))) return row;
		}
		return null;
	}

	/** Adds a row; gives it the next numeric "id" when it has none. */
	public synchronized Map<String, Object> insert(String name, Map<String, Object> row) {
		if (!row.containsKey("id")) {
			long max = 0;
			for (Map<String, Object> r : table(name)) {
				Object id = r.get("id");
				if (id instanceof Number) max = Math.max(max, ((Number) id).longValue());
				else if (id != null && String.valueOf(id).matches("\\d+")) max = Math.max(max, Long.parseLong(String.valueOf(id)));
			}
			row.put("id", max + 1);
		}
		table(name).add(row);
		return row;
	}

	/** The SMS gateway's part: makes a random six-digit code for the phone and prints it in the log. */
	public synchronized String sendCode(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		Backend.log("SMS to " + phone + ": verification code " + code);
		return code;
	}

	/** The last code sent to phone, or null (what the learner reads in the SMS). */
	public synchronized String codeOf(String phone) {
		return codes.get(phone);
	}

	/** True when code is the last one sent to phone. */
	public synchronized boolean checkCode(String phone, String code) {
		return code != null && code.equals(codes.get(phone));
	}
}
