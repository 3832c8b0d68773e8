package stubs.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in servers: the in-memory state the handlers keep (named lists and maps, id counters).
 * Handlers run one at a time; tests read it between requests. reset() empties it and runs the
 * seeds again.
 */
public final class Store {
    private final Map<String, Object> named = new LinkedHashMap<>();
    private final Map<String, Long> counters = new LinkedHashMap<>();
    private final List<Runnable> seeds = new ArrayList<>();

    /** The list of that name, created empty on first use. */
    @SuppressWarnings("unchecked")
    public synchronized <T> List<T> list(String name) {
        return (List<T>) named.computeIfAbsent(name, k -> Collections.synchronizedList(new ArrayList<>()));
    }

    /** The map of that name (insertion-ordered), created empty on first use. */
    @SuppressWarnings("unchecked")
    public synchronized <K, V> Map<K, V> map(String name) {
        return (Map<K, V>) named.computeIfAbsent(name, k -> Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    /** 1, 2, 3, ... for each counter name, restarted by reset(). */
    public synchronized long nextId(String counter) {
        long id = counters.getOrDefault(counter, 0L) + 1;
        counters.put(counter, id);
        return id;
    }

    /** Runs the seed now and again after every reset (fixed data a module starts from). */
    public synchronized void seed(Runnable seed) {
        seeds.add(seed);
        seed.run();
    }

    public synchronized void reset() {
        named.clear();
        counters.clear();
        for (Runnable seed : seeds) {
            seed.run();
        }
    }
}
