/*
 * Part of the backend stand-in (see BackendServer): its data, kept in memory as named tables of
 * records (id -> field map), optionally saved to a JSON file. A new store starts from the seed
 * resource seed.json beside this class (the data an operator would have entered: banners, icon
 * set, villages, the app release); everything users send is added to it.
 *
 * Tables used so far: users {id, mobile, password, token, nick, sex, jobs, marital, interest, icon,
 * ibeacon_uuid, first_login}, authcodes {id = mobile, code, time}, banners {id, place
 * ("top"/"under"), bannertype, title, imageurl, weburl, createtime}, icons {id, app_icon_code, icon_name,
 * icon_status (1 = shown), icon_url, hyper_link, place ("upside"/"underside"/"taskbar")}, config
 * {id = "app", share_url}, villages {id,
 * villageName, village_sipid, city}, rooms {id = roomuuid, roomname, villageID}, residents {id,
 * userid, roomuuid, villageID, status (1 = verified), typecode}, messages {id, userid, title,
 * content, read}, devicetokens {id = userid, device_token, device_platform, package_name, brand},
 * releases {id, appid, version, mustUpdate, appUrl, updateInfo}.
 */
package com.dorvelio.xqwk.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

public class Store {

    private static final Type TABLES = new TypeToken<LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, Object>>>>() { }.getType();

    private LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, Object>>> tables = new LinkedHashMap<>();
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();

    /** A store holding the seed data. */
    public Store() {
        this(true);
    }

    public Store(boolean seeded) {
        if (seeded) {
            reset();
        }
    }

    private final java.util.List<Endpoints> seeders = new java.util.ArrayList<>();

    /** Drops everything and starts again from the seed data and each part's seed. */
    public synchronized void reset() {
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            tables = in == null ? new LinkedHashMap<>() : readTables(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
            throw new IllegalStateException("cannot read seed.json", e);
        }
        for (Endpoints part : seeders) {
            part.seed(this);
        }
    }

    /** Seeds the store with the part's data now and after every reset. */
    public synchronized void addSeeder(Endpoints part) {
        seeders.add(part);
        part.seed(this);
    }

    private LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, Object>>> readTables(Reader reader) {
        LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, Object>>> t = gson.fromJson(reader, TABLES);
        return t == null ? new LinkedHashMap<>() : t;
    }

    public static Store load(File file) {
        Store store = new Store(!file.exists());
        if (file.exists()) {
            try (Reader r = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                store.tables = store.readTables(r);
            } catch (java.io.IOException e) {
                throw new IllegalStateException("cannot read " + file, e);
            }
        }
        return store;
    }

    public synchronized void save(File file) {
        try (Writer w = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            gson.toJson(tables, w);
        } catch (java.io.IOException e) {
            throw new IllegalStateException("cannot write " + file, e);
        }
    }

    private LinkedHashMap<String, LinkedHashMap<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    /** A copy of the record, or null. */
    public synchronized Map<String, Object> get(String table, String id) {
        Map<String, Object> r = id == null ? null : table(table).get(id);
        return r == null ? null : new LinkedHashMap<>(r);
    }

    /** Stores the record under id (its "id" field is set to id); returns a copy. */
    public synchronized Map<String, Object> put(String table, String id, Map<String, Object> record) {
        LinkedHashMap<String, Object> r = new LinkedHashMap<>(record);
        r.put("id", id);
        table(table).put(id, r);
        return new LinkedHashMap<>(r);
    }

    /** Stores the record under a new numeric id; returns the id. */
    public synchronized String insert(String table, Map<String, Object> record) {
        long max = 0;
        for (String id : table(table).keySet()) {
            try {
                max = Math.max(max, Long.parseLong(id));
            } catch (NumberFormatException ignored) {
            }
        }
        String id = String.valueOf(max + 1);
        put(table, id, record);
        return id;
    }

    /** Sets some fields of an existing record; false if there is none. */
    public synchronized boolean update(String table, String id, Map<String, Object> fields) {
        LinkedHashMap<String, Object> r = table(table).get(id);
        if (r == null) {
            return false;
        }
        r.putAll(fields);
        r.put("id", id);
        return true;
    }

    public synchronized boolean remove(String table, String id) {
        return table(table).remove(id) != null;
    }

    /** Copies of every record, in insertion order. */
    public synchronized List<Map<String, Object>> list(String table) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : table(table).values()) {
            out.add(new LinkedHashMap<>(r));
        }
        return out;
    }

    public synchronized List<Map<String, Object>> find(String table, Predicate<Map<String, Object>> filter) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : list(table)) {
            if (filter.test(r)) {
                out.add(r);
            }
        }
        return out;
    }

    /** Records whose field, as text, equals value (numbers compare as whole numbers where they are). */
    public synchronized List<Map<String, Object>> find(String table, String field, Object value) {
        return find(table, r -> text(r.get(field)).equals(text(value)));
    }

    public synchronized Map<String, Object> findOne(String table, String field, Object value) {
        List<Map<String, Object>> l = find(table, field, value);
        return l.isEmpty() ? null : l.get(0);
    }

    /** Keeps an uploaded file; returns the path it is served at ("files/ID-name"). */
    public synchronized String saveFile(String name, byte[] bytes, String contentType) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("name", name == null ? "file" : name.replaceAll("[^A-Za-z0-9._-]", "_"));
        r.put("contentType", contentType == null ? "application/octet-stream" : contentType);
        r.put("data", Base64.getEncoder().encodeToString(bytes));
        String id = insert("files", r);
        return "files/" + id + "-" + r.get("name");
    }

    /** A file saved by saveFile, by the path it returned (or its last segment); null if none. */
    public synchronized Router.Raw file(String path) {
        String last = path.substring(path.lastIndexOf('/') + 1);
        int dash = last.indexOf('-');
        Map<String, Object> r = get("files", dash > 0 ? last.substring(0, dash) : last);
        if (r == null) {
            return null;
        }
        return new Router.Raw(text(r.get("contentType")), Base64.getDecoder().decode(text(r.get("data"))));
    }

    /** A field's value as text: "" for null, whole numbers without ".0". */
    public static String text(Object v) {
        if (v == null) {
            return "";
        }
        if (v instanceof Number) {
            double d = ((Number) v).doubleValue();
            if (d == Math.rint(d) && !Double.isInfinite(d)) {
                return String.valueOf((long) d);
            }
        }
        return Objects.toString(v);
    }

    /** A field's value as an int (0 if it is not a number). */
    public static int integer(Object v) {
        try {
            return (int) Double.parseDouble(text(v));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
