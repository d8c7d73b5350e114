/*
 * Stand-in for the app's backend (the API under <server>/dict/ that api.ApiService and the literal
 * URLs of MePresenter and WordPresenter call), which can't be had here. It does the work from its
 * seed file (stubs/server/seed.txt: words, subjects, word groups, banners, the newest app version)
 * and keeps what users send while it runs: accounts, SMS codes (printed on the console in place of
 * the SMS gateway), learn records, feedback and avatars. It serves the files it hands out too:
 * word audio, word-book zips, banner pictures and pages, the update .apk and uploaded avatars.
 *
 * Run from the project root: java -cp <gson jar> stubs/server/com/weltero/dict/server/DictServer.java [port] [seed]
 * It listens on 127.0.0.1 only.
 */
package com.weltero.dict.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Holds all seed data and running state in one instance. Requests arrive on four pool threads; API
 * calls run one at a time under the instance lock, while files are served outside that lock from a
 * concurrent map.
 */
public class DictServer {
    /** System property prefix under which the last SMS code of a phone is kept (read by tests). */
    public static final String CODE_PROPERTY = "dict.server.sms.";
    /**
     * Values of the envelope's code field. An API answer goes out with HTTP 200 whether it
     * succeeds or fails, so only this field tells them apart; the one exception is the 500 sent
     * for an unexpected error.
     */
    private static final int CODE_OK = 200;
    private static final int CODE_BAD = 400;
    private static final int CODE_LOGIN = 401;
    private static final int CODE_NOT_FOUND = 404;
    /**
     * Part of every book file name, and the version that download reports.
     */
    private static final int BOOK_VERSION = 1;
    /**
     * Content types by file extension for served files; any other extension is sent as
     * application/octet-stream.
     */
    private static final Map<String, String> TYPES = new HashMap<>();

    static {
        TYPES.put("png", "image/png");
        TYPES.put("jpg", "image/jpeg");
        TYPES.put("jpeg", "image/jpeg");
        TYPES.put("html", "text/html; charset=utf-8");
        TYPES.put("wav", "audio/wav");
        TYPES.put("zip", "application/zip");
        TYPES.put("apk", "application/vnd.android.package-archive");
    }

    private final Gson mGson = new Gson();
    /**
     * Used only for SMS codes.
     */
    private final SecureRandom mRandom = new SecureRandom();
    private final HttpServer mHttp;
    /**
     * Base URL with a trailing slash, built from the port actually bound. It prefixes the audio,
     * book, banner, update and avatar URLs handed out.
     */
    private final String mServer;

    // seed data
    private final List<Entry> mEntries = new ArrayList<>();
    /**
     * Read only when serving audio, so any seeded entry has a sound even if no subject holds it.
     */
    private final Map<String, Entry> mEntryByName = new HashMap<>();
    private final Map<Integer, Subject> mSubjects = new LinkedHashMap<>();
    /**
     * Every subject's words by id; ids do not clash because they include the catid.
     */
    private final Map<Integer, Word> mWords = new HashMap<>();
    private final Map<Integer, Group> mGroups = new HashMap<>();
    /**
     * Raw B lines of the seed; a banner's place in this list, counted from 1, names its picture
     * and page.
     */
    private final List<String[]> mBanners = new ArrayList<>();
    private int mAppVersion;
    private String mAppContent = "";

    // state kept while it runs
    private final Map<String, User> mUserByPhone = new HashMap<>();
    /**
     * Keyed by the Authorization header value exactly as sent.
     */
    private final Map<String, User> mUserByToken = new HashMap<>();
    /**
     * Keyed by phone, a colon, then 1 or 2; a new code for the same key replaces the old one.
     */
    private final Map<String, Integer> mCodes = new HashMap<>();
    /**
     * Keyed by uid, a colon, then catid; created by the first record call for that subject.
     */
    private final Map<String, Learn> mLearn = new HashMap<>();
    private final List<String> mFeedback = new ArrayList<>();
    private final Map<Integer, List<String>> mWordFeedback = new HashMap<>();
    /**
     * Concurrent because files are served, and audio files added, outside the synchronized API
     * block.
     */
    private final Map<String, byte[]> mFiles = new ConcurrentHashMap<>();
    /**
     * Seed users take the first uids, in file order.
     */
    private int mNextUid = 10001;
    /**
     * Never reused, so each avatar upload gets a new file name and URL.
     */
    private int mNextUpload = 1;

    public static void main(String[] args) throws IOException {
        // Defaults are port 8080 and a seed path relative to the working directory.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path seed = Paths.get(args.length > 1 ? args[1] : "stubs/server/seed.txt");
        DictServer server = start(port, seed);
        System.out.println("词典服务已启动: " + server.getServer() + "  (app: -Ddict.server=" + server.getServer() + ")");
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port) with the data of the seed file. */
    public static DictServer start(int port, Path seed) throws IOException {
        return new DictServer(port, seed);
    }

    private DictServer(int port, Path seed) throws IOException {
        // A backlog of 0 leaves the queue length to the system default.
        mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer = "http://127.0.0.1:" + mHttp.getAddress().getPort() + "/";
        // The seed is loaded before the context is created and the server started, so no request
        // ever sees partial data.
        load(Files.readAllLines(seed, StandardCharsets.UTF_8));
        mHttp.createContext("/", this::handle);
        // Pool threads are daemons, so they alone do not keep the JVM running.
        mHttp.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "dict-server");
            t.setDaemon(true);
            return t;
        }));
        mHttp.start();
    }

    /** The address it serves, e.g. http://127.0.0.1:8080/ (the app's dict.server setting). */
    public String getServer() {
        return mServer;
    }

    // ------------------------------------------------------------------------------------------
    // seed

    private static class Entry {
        /**
         * classes rows are {class, Chinese, English}; derive rows are {name, class, explanation};
         * sentences are two English/Chinese pairs; prefix, etyma and suffix are each {part,
         * explanation}.
         */
        String name, soundmark, mnemonics;
        String[][] classes, derive;
        String[] sentences, prefix, etyma, suffix;
    }

    private static class Subject {
        int catid, type, order;
        String name, domain;
        /**
         * One list of words per level, each in the order the seed lists them.
         */
        final List<List<Word>> levels = new ArrayList<>();
        final Map<String, Word> byName = new HashMap<>();
        final List<Group> groups = new ArrayList<>();
        /**
         * The word-book zip, built only once the words' JSON exists.
         */
        byte[] book;
    }

    private static class Word {
        int id, catid, level, order;
        Entry entry;
        /**
         * Made once at load and reused by every answer and by the book file.
         */
        JsonObject json;
    }

    private static class Group {
        int id, catid, type;
        String name, explain;
        final List<Word> words = new ArrayList<>();
    }

    private static class User {
        String uid, token, phone, password, nickname = "", head = "", catName = "", minorCatName = "";
        /**
         * catid stays -1 until updateCat sets a book; a minorCatid of 0 means none.
         */
        int catid = -1, minorCatid;
    }

    private static class Learn {
        /**
         * version rises by one on each record upload or clear; versions holds, per word, the
         * version at which its record last changed.
         */
        int version, level;
        final Map<Integer, JsonObject> records = new LinkedHashMap<>();
        final Map<Integer, Integer> versions = new HashMap<>();
    }

    /**
     * Each line that is neither blank nor starting with # begins with a tag: W for an entry, S for
     * a subject, G for a word group, B for a banner, A for the app version and text, and U for a
     * seeded account. Any other tag throws. W lines must come before the S lines that use them,
     * because S resolves entry numbers while parsing. G lines are only collected here and applied
     * to every subject afterwards.
     */
    private void load(List<String> lines) {
        List<String[]> groups = new ArrayList<>();
        for (String line : lines) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // Limit -1 keeps trailing empty fields, so an empty last field still counts.
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "W":
                    Entry e = new Entry();
                    e.name = f[1];
                    e.soundmark = f[2];
                    // Items are split at ; and each one into class=Chinese=English, padded to
                    // three with nulls; for example "n.=能力" gives {"n.", "能力", null}.
                    e.classes = split(f[3], ";", 3);
                    // Fields 4 to 7 are required: two English sentences, each followed by its
                    // Chinese.
                    e.sentences = new String[]{f[4], f[5], f[6], f[7]};
                    // field gives "" for the optional trailing fields 8 to 12.
                    e.derive = split(field(f, 8), ",", 3);
                    e.mnemonics = field(f, 9);
                    e.prefix = part(field(f, 10));
                    e.etyma = part(field(f, 11));
                    e.suffix = part(field(f, 12));
                    mEntries.add(e);
                    mEntryByName.put(e.name, e);
                    break;
                case "S":
                    Subject s = new Subject();
                    s.catid = Integer.parseInt(f[1]);
                    s.type = Integer.parseInt(f[2]);
                    s.name = f[3];
                    s.domain = f[4];
                    s.order = Integer.parseInt(f[5]);
                    // Levels are separated by commas, each a space-separated list of entry ranges
                    // or single numbers. For example, "1-3 7,4-6" gives level 1 entries 1, 2, 3
                    // and 7, and level 2 entries 4, 5 and 6.
                    for (String level : f[6].split(",")) {
                        List<Word> words = new ArrayList<>();
                        for (String range : level.trim().split(" ")) {
                            String[] ends = range.split("-");
                            // For a single number both ends are the same, giving one word.
                            for (int i = Integer.parseInt(ends[0]); i <= Integer.parseInt(ends[ends.length - 1]); i++) {
                                Word w = new Word();
                                // Entry numbers count W lines from 1, in file order.
                                w.entry = mEntries.get(i - 1);
                                w.catid = s.catid;
                                w.level = s.levels.size() + 1;
                                // order counts within the level, in listing order.
                                w.order = words.size() + 1;
                                words.add(w);
                            }
                        }
                        s.levels.add(words);
                    }
                    mSubjects.put(s.catid, s);
                    break;
                case "G":
                    groups.add(f);
                    break;
                case "B":
                    mBanners.add(f);
                    break;
                case "A":
                    mAppVersion = Integer.parseInt(f[1]);
                    // A literal backslash followed by n in the seed becomes a line break.
                    mAppContent = f[2].replace("\\n", "\n");
                    break;
                case "U":
                    addUser(f[1], f[2]).nickname = f[3];
                    break;
                default:
                    throw new IllegalArgumentException("seed: " + line);
            }
        }
        for (Subject s : mSubjects.values()) {
            // Word ids are unique across subjects: catid * 1000 + the word's place in the subject.
            int n = 0;
            for (List<Word> level : s.levels) {
                for (Word w : level) {
                    // n runs across the whole subject, not per level: in subject 3 with four words
                    // in level 1, the first word of level 2 gets 3005.
                    w.id = s.catid * 1000 + ++n;
                    mWords.put(w.id, w);
                    s.byName.put(w.entry.name, w);
                }
            }
            // A second pass is needed because wordJson uses every word's id and the full byName
            // map for derived ids and sign words.
            for (List<Word> level : s.levels) {
                for (Word w : level) {
                    w.json = wordJson(s, w);
                }
            }
            // Groups of types 1 and 2 from the seed, with the words the subject holds; type 3: every
            // word of the subject that has derived words, with those of them that the subject holds.
            for (String[] g : groups) {
                // Seed group fields are type, name, explanation and comma-separated word names.
                // Names the subject lacks are skipped, so one G line can give each subject a
                // different group.
                Group group = newGroup(s, Integer.parseInt(g[1]), g[2], g[3]);
                for (String name : g[4].split(",")) {
                    if (s.byName.containsKey(name)) {
                        group.words.add(s.byName.get(name));
                    }
                }
            }
            for (List<Word> level : s.levels) {
                for (Word w : level) {
                    if (w.entry.derive.length > 0) {
                        // The type 3 group is named after the word and explained by its classes;
                        // it lists the word first, then the derived words the subject holds.
                        Group group = newGroup(s, 3, w.entry.name, classText(w.entry));
                        group.words.add(w);
                        for (String[] d : w.entry.derive) {
                            if (s.byName.containsKey(d[0])) {
                                group.words.add(s.byName.get(d[0]));
                            }
                        }
                    }
                }
            }
            // Type 3 groups always hold their own word, so they stay; other groups need at least
            // two words. Ids were assigned before this step, so dropped groups leave gaps, and
            // later code can rely on every kept group having a first word.
            s.groups.removeIf(group -> group.words.isEmpty() || (group.type != 3 && group.words.size() < 2));
            for (Group group : s.groups) {
                mGroups.put(group.id, group);
            }
            // Built after the JSON pass, whose objects it packs.
            s.book = bookZip(s);
            mFiles.put("book/" + s.catid + "_" + BOOK_VERSION + ".zip", s.book);
        }
        for (int i = 0; i < mBanners.size(); i++) {
            String[] b = mBanners.get(i);
            // Each banner's colour steps up by 0x204010, so the second banner is 0x5F91C5.
            mFiles.put("banner/" + (i + 1) + ".png", png(720, 240, 0x3F51B5 + i * 0x204010));
            mFiles.put("banner/" + (i + 1) + ".html", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + b[2]
                    + "</title></head><body><h2>" + b[2] + "</h2><p>" + b[3] + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
        }
        // The update file is a zip holding version.txt; its name follows mAppVersion, and update()
        // builds the same URL.
        mFiles.put("apk/dict-" + mAppVersion + ".apk", zip(java.util.Collections.singletonMap("version.txt",
                ("version " + mAppVersion + "\n" + mAppContent).getBytes(StandardCharsets.UTF_8))));
    }

    private Group newGroup(Subject s, int type, String name, String explain) {
        Group group = new Group();
        group.catid = s.catid;
        group.type = type;
        group.name = name;
        group.explain = explain;
        // Ids are unique across subjects and types: catid * 10000 + type * 1000 + place in the type.
        group.id = s.catid * 10000 + type * 1000 + 1;
        // Counts the groups of this type made so far for the subject: the third type-2 group of
        // subject 1 gets 1*10000 + 2*1000 + 3 = 12003.
        for (Group other : s.groups) {
            if (other.type == type) {
                group.id++;
            }
        }
        s.groups.add(group);
        return group;
    }

    private static String field(String[] f, int i) {
        return i < f.length ? f[i] : "";
    }

    /**
     * Empty text gives no rows; otherwise there is one row per item, each cut at = into at most
     * `parts` pieces and padded with nulls to exactly that many.
     */
    private static String[][] split(String text, String separator, int parts) {
        if (text.isEmpty()) {
            return new String[0][];
        }
        String[] items = text.split(separator);
        String[][] result = new String[items.length][];
        for (int i = 0; i < items.length; i++) {
            result[i] = Arrays.copyOf(items[i].split("=", parts), parts);
        }
        return result;
    }

    private static String[] part(String text) {
        // Empty text gives two empty strings, so wordJson can read both the part and its
        // explanation.
        return text.isEmpty() ? new String[]{"", ""} : text.split("=", 2);
    }

    private static String classText(Entry e) {
        StringBuilder b = new StringBuilder();
        for (String[] c : e.classes) {
            // Joins class and Chinese pairs with a full-width semicolon: {n., 能力} and {v., 能} give
            // n.能力；v.能.
            b.append(b.length() == 0 ? "" : "；").append(c[0]).append(c[1]);
        }
        return b.toString();
    }

    /** The word object of the API and of the word-book files (keys as model.Word reads them). */
    private JsonObject wordJson(Subject s, Word w) {
        // Dots are stripped from class names ("n." becomes "n"), each class gets one English
        // explanation, and the keys "1" and "2" are sent as empty arrays.
        Entry e = w.entry;
        JsonObject o = new JsonObject();
        o.addProperty("word_id", w.id);
        o.addProperty("catid", w.catid);
        o.addProperty("book_id", w.catid);
        o.addProperty("name", e.name);
        o.addProperty("soundmark", e.soundmark);
        // This file is not made here; serveFile builds it on the first request.
        o.addProperty("audio", mServer + "dict/files/audio/" + e.name + ".wav");
        o.addProperty("displayorder", w.order);
        o.addProperty("level", w.level);
        o.addProperty("mnemonics", e.mnemonics);
        o.addProperty("prefix", e.prefix[0]);
        o.addProperty("prefix_explain", e.prefix[1]);
        o.addProperty("etyma", e.etyma[0]);
        o.addProperty("etyma_explain", e.etyma[1]);
        o.addProperty("suffix", e.suffix[0]);
        o.addProperty("suffix_explain", e.suffix[1]);
        JsonArray classes = new JsonArray();
        for (String[] c : e.classes) {
            JsonObject item = new JsonObject();
            item.addProperty("word_class", c[0].replace(".", ""));
            item.addProperty("ch_explain", c[1]);
            JsonArray en = new JsonArray();
            en.add(c[2]);
            item.add("en_explain", en);
            item.add("1", new JsonArray());
            item.add("2", new JsonArray());
            classes.add(item);
        }
        o.add("class", classes);
        JsonArray derive = new JsonArray();
        for (int i = 0; i < e.derive.length; i++) {
            JsonObject item = new JsonObject();
            Word same = s.byName.get(e.derive[i][0]);
            // A derived word the subject holds gets its real id; otherwise the id is w.id*10 plus
            // its place, so the first derived word of 1002 gets 10021.
            item.addProperty("id", same != null ? same.id : w.id * 10 + i + 1);
            item.addProperty("name", e.derive[i][0]);
            item.addProperty("class", e.derive[i][1].replace(".", ""));
            item.addProperty("class_explain", e.derive[i][2]);
            derive.add(item);
        }
        o.add("derive", derive);
        JsonArray metaphor = new JsonArray();
        for (int i = 0; i < 2; i++) {
            JsonObject item = new JsonObject();
            // Sentence ids follow the same rule, giving 10021 and 10022 for word 1002.
            item.addProperty("id", w.id * 10 + i + 1);
            item.addProperty("en_metaphor", e.sentences[i * 2]);
            item.addProperty("ch_metaphor", e.sentences[i * 2 + 1]);
            // Flags level_1 to level_12, with only the word's own level set to 1.
            for (int level = 1; level <= 12; level++) {
                item.addProperty("level_" + level, level == w.level ? 1 : 0);
            }
            // Sign words: the other words of the subject that the sentence uses.
            JsonArray sign = new JsonArray();
            Set<Word> seen = new LinkedHashSet<>();
            // The sentence is lower-cased and cut at every run of non-letters, so "He works with
            // zeal." gives he, works, with and zeal. A leading non-letter yields an empty first
            // token, which findWord ignores.
            for (String token : e.sentences[i * 2].toLowerCase().split("[^a-z]+")) {
                Word other = findWord(s, token);
                // Skips the word itself; the set keeps each other word once per sentence.
                if (other != null && other != w && seen.add(other)) {
                    JsonObject signWord = new JsonObject();
                    signWord.addProperty("name", other.entry.name);
                    signWord.addProperty("mnemonics", other.entry.mnemonics);
                    JsonArray signClass = new JsonArray();
                    for (String[] c : other.entry.classes) {
                        JsonObject sc = new JsonObject();
                        sc.addProperty("class", c[0].replace(".", ""));
                        sc.addProperty("ch_explain", c[1]);
                        signClass.add(sc);
                    }
                    signWord.add("class", signClass);
                    // word_id is a string here, unlike the numeric ids elsewhere.
                    signWord.addProperty("word_id", String.valueOf(other.id));
                    sign.add(signWord);
                }
            }
            item.add("sign_word", sign);
            item.add("nothing_word", new JsonArray());
            metaphor.add(item);
        }
        o.add("metaphor", metaphor);
        return o;
    }

    /** The subject's word of a sentence token, also in its -s, -es, -d, -ed and -ing forms. */
    private static Word findWord(Subject s, String token) {
        if (token.isEmpty()) {
            return null;
        }
        // Endings are tried in order, bare token first. For boxes, -s gives boxe, which is not
        // held, and then -es gives box.
        for (String end : new String[]{"", "s", "es", "d", "ed", "ing"}) {
            if (token.endsWith(end) && s.byName.containsKey(token.substring(0, token.length() - end.length()))) {
                return s.byName.get(token.substring(0, token.length() - end.length()));
            }
        }
        // As a last step, -ing is tried with an e restored, so making gives make.
        if (token.endsWith("ing") && s.byName.containsKey(token.substring(0, token.length() - 3) + "e")) {
            return s.byName.get(token.substring(0, token.length() - 3) + "e");
        }
        return null;
    }

    /** The word book of a subject: a zip with one JSON array of word objects per level. */
    private byte[] bookZip(Subject s) {
        Map<String, byte[]> files = new LinkedHashMap<>();
        for (int i = 0; i < s.levels.size(); i++) {
            JsonArray array = new JsonArray();
            for (Word w : s.levels.get(i)) {
                array.add(w.json);
            }
            // One file per level, from level_1.txt upward, holding the same objects the API
            // returns.
            files.put("level_" + (i + 1) + ".txt", mGson.toJson(array).getBytes(StandardCharsets.UTF_8));
        }
        return zip(files);
    }

    private static byte[] zip(Map<String, byte[]> files) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The bytes are read only after the stream is closed, because closing writes the zip's
        // central directory.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(file.getKey()));
                zip.write(file.getValue());
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /** A PNG of one colour. */
    private static byte[] png(int width, int height, int rgb) {
        // Raw image data: each row starts with filter byte 0 (none), followed by RGB triples, so
        // 720 by 240 gives 240 × 2161 = 518640 bytes before deflate.
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                raw.write(rgb >> 16 & 0xff);
                raw.write(rgb >> 8 & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        // DeflaterOutputStream writes the zlib format that PNG requires, at best compression.
        try (DeflaterOutputStream out = new DeflaterOutputStream(idat, new Deflater(9))) {
            raw.writeTo(out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        write(png, new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        // IHDR holds width and height, 8 bits per channel, colour type 2 (RGB), default
        // compression and filter, and no interlace.
        pngChunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[]{8, 2, 0, 0, 0}).array());
        pngChunk(png, "IDAT", idat.toByteArray());
        pngChunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void pngChunk(ByteArrayOutputStream png, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        // A chunk is its data length, type, data and a CRC over type and data, all big-endian as
        // ByteBuffer writes by default.
        write(png, ByteBuffer.allocate(4).putInt(data.length).array());
        write(png, typeBytes);
        write(png, data);
        write(png, ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    private static void write(ByteArrayOutputStream out, byte[] bytes) {
        out.write(bytes, 0, bytes.length);
    }

    private static byte[] readAll(java.io.InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads until end of stream, when read returns -1.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The sound of a word: a short WAV tone whose pitch follows the word. */
    private static byte[] wav(String name) {
        // 8000 samples a second of unsigned 8-bit mono; 3200 samples last 0.4 s and make a file of
        // 44 + 3200 = 3244 bytes.
        int rate = 8000;
        int samples = rate * 2 / 5;
        // floorMod keeps the offset between 0 and 439 even for a negative hash, so the pitch lies
        // from 330 to 769 Hz, and a given name always gets the same one.
        double pitch = 330 + Math.floorMod(name.hashCode(), 440);
        ByteBuffer b = ByteBuffer.allocate(44 + samples).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        // The fmt chunk gives size 16, PCM, one channel, the rate, a byte rate equal to the rate,
        // block align 1 and 8 bits per sample.
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        for (int i = 0; i < samples; i++) {
            // Ramps in and out over 400 samples (50 ms); samples stay between 28 and 228 around
            // the centre value 128.
            double fade = Math.min(1, Math.min(i, samples - i) / 400.0);
            b.put((byte) (128 + 100 * fade * Math.sin(2 * Math.PI * pitch * i / rate)));
        }
        return b.array();
    }

    // ------------------------------------------------------------------------------------------
    // HTTP

    /** A failed call: the envelope gets this code and the Chinese message that the app shows. */
    private static class Fail extends RuntimeException {
        /**
         * Copied into the envelope's code field by handle.
         */
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /**
     * Files are served without the envelope. For API calls, query parameters are read first, and a
     * form-encoded body then overrides any same-named ones. The user lookup and the call run under
     * the instance lock, so API state needs no other locking. A Fail sets its own code, a
     * NumberFormatException becomes 400 参数错误, and any other RuntimeException or IOException gives
     * HTTP 500 with an empty body.
     */
    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/dict/files/")) {
                serveFile(ex, path.substring("/dict/files/".length()));
                return;
            }
            Map<String, String> params = form(ex.getRequestURI().getRawQuery());
            // The body is always read: form bodies are parsed here, while multipart ones reach
            // updateHead as raw bytes.
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(form(new String(body, StandardCharsets.UTF_8)));
            }
            JsonObject reply = new JsonObject();
            try {
                JsonElement data;
                synchronized (this) {
                    // A missing header becomes the string "null", which matches no token because
                    // tokens are 32 hex digits, so the caller is treated as anonymous.
                    User user = mUserByToken.get(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
                    // Calls are matched on method, a space and the path; an unknown pair fails
                    // with 404 inside an HTTP 200 answer.
                    data = api(ex.getRequestMethod() + " " + path, params, user, type, body);
                }
                reply.addProperty("code", CODE_OK);
                reply.addProperty("message", "成功");
                reply.add("data", data);
            } catch (Fail f) {
                reply.addProperty("code", f.code);
                reply.addProperty("message", f.getMessage());
            } catch (NumberFormatException e) {
                reply.addProperty("code", CODE_BAD);
                reply.addProperty("message", "参数错误");
            }
            send(ex, 200, "application/json; charset=utf-8", mGson.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", new byte[0]);
        }
    }

    /**
     * Calls that wrap user in login(...) need a known token and fail with 401 otherwise; the
     * others work without one, and feedback, word feedback and levels take a null user.
     */
    private JsonElement api(String call, Map<String, String> p, User user, String type, byte[] body) {
        switch (call) {
            case "POST /dict/user/send-code": return sendCode(p.get("phone"), num(p, "type"));
            case "POST /dict/user/register": return register(p.get("phone"), p.get("password"), p.get("code"));
            case "POST /dict/user/login": return login(p.get("phone"), p.get("password"));
            case "POST /dict/user/reset-password":
                return resetPassword(p.get("phone"), p.get("code"), p.get("password"), p.get("password_repeat"));
            case "POST /dict/user/update-nickname": return updateNickname(login(user), p.get("nickname"));
            case "POST /dict/user/update-cat": return updateCat(login(user), num(p, "catid"), num(p, "minor_catid"));
            case "POST /dict/user/update-head": return updateHead(login(user), type, body);
            case "POST /dict/system/feedback": return feedback(user, p.get("content"));
            case "GET /dict/system/update": return update(num(p, "version"));
            case "GET /dict/subject/list": return subjects();
            case "GET /dict/word/level": return levels(user, subject(num(p, "catid")));
            case "GET /dict/word/download": return download(subject(num(p, "catid")));
            case "GET /dict/word/list": return words(subject(num(p, "catid")), num(p, "level"), num(p, "display_order"));
            case "GET /dict/word/test": return testWords(subject(num(p, "catid")));
            case "GET /dict/word/ids": return wordsByIds(p.get("ids"));
            case "POST /dict/word/feedback": return wordFeedback(user, num(p, "word_id"), p.get("content"));
            case "GET /dict/word/record": return record(learn(login(user), num(p, "catid")), num(p, "version"));
            case "POST /dict/word/record": return sendRecord(learn(login(user), num(p, "catid")), num(p, "level"), p.get("record"));
            case "DELETE /dict/word/record": return clearRecord(login(user), num(p, "catid"));
            case "GET /dict/banner/list": return banners(subject(num(p, "catid")), num(p, "type"));
            case "GET /dict/intensify/list":
                return groups(subject(num(p, "catid")), num(p, "type"), num(p, "order"), num(p, "size"), num(p, "page"));
            case "GET /dict/intensify/num": return groupWordNum(login(user), subject(num(p, "catid")), num(p, "type"));
            case "GET /dict/intensify/words": return groupWords(num(p, "id"), num(p, "type"));
            default: throw new Fail(CODE_NOT_FOUND, "接口不存在");
        }
    }

    /**
     * A missing key fails with its name in the message; a value that is not a whole number throws
     * NumberFormatException, which handle turns into 参数错误.
     */
    private static int num(Map<String, String> p, String key) {
        String value = p.get(key);
        if (value == null) {
            throw new Fail(CODE_BAD, "缺少参数 " + key);
        }
        return Integer.parseInt(value.trim());
    }

    /**
     * Splits at & and then at the first =, so "a=1&b" gives a=1 and b="". URL decoding also turns
     * + into a space, and a repeated key keeps its last value.
     */
    private static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return map;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        if (head) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        }
        // -1 tells HttpExchange there is no body, while 0 would mean a chunked body, so an empty
        // body also maps to -1. HEAD gets the length header set by hand and no body.
        ex.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) {
                out.write(body);
            }
        }
    }

    /** Serves a file it made or stored, with Content-Length and single byte ranges. */
    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] file = mFiles.get(name);
        if (file == null && name.startsWith("audio/") && name.endsWith(".wav")
                && mEntryByName.containsKey(name.substring(6, name.length() - 4))) {
            // Audio for a seeded entry is made on first request and kept, so later requests,
            // ranges included, get the same bytes; audio/zeal.wav gives the name zeal.
            file = mFiles.computeIfAbsent(name, n -> wav(n.substring(6, n.length() - 4)));
        }
        if (file == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String ext = name.substring(name.lastIndexOf('.') + 1);
        String type = TYPES.containsKey(ext) ? TYPES.get(ext) : "application/octet-stream";
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        // Only a single range is honoured; a list with commas gets the whole file with 200.
        // bytes=100- serves from 100 to the end, bytes=-500 serves the last 500 bytes, and an end
        // past the file is cut to the last byte. A suffix longer than the file, or a start after
        // the end, gives 416, and an unparsable range gives 500 through handle.
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String[] ends = range.substring(6).split("-", -1);
            int from = ends[0].isEmpty() ? file.length - Integer.parseInt(ends[1]) : Integer.parseInt(ends[0]);
            int to = ends[0].isEmpty() || ends[1].isEmpty() ? file.length - 1 : Math.min(Integer.parseInt(ends[1]), file.length - 1);
            if (from < 0 || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + file.length);
                send(ex, 416, type, new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
            send(ex, 206, type, Arrays.copyOfRange(file, from, to + 1));
            return;
        }
        send(ex, 200, type, file);
    }

    // ------------------------------------------------------------------------------------------
    // accounts

    private static void checkPhone(String phone) {
        // Eleven digits, beginning with 1.
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new Fail(CODE_BAD, "请输入正确的手机号");
        }
    }

    private static void checkPassword(String password) {
        if (password == null || password.length() < 6) {
            throw new Fail(CODE_BAD, "密码至少6位");
        }
    }

    private User login(User user) {
        if (user == null) {
            throw new Fail(CODE_LOGIN, "请先登录");
        }
        return user;
    }

    private User addUser(String phone, String password) {
        User user = new User();
        user.uid = String.valueOf(mNextUid++);
        // The token is a dashless random UUID and never changes afterwards; login returns the same
        // one every time.
        user.token = UUID.randomUUID().toString().replace("-", "");
        user.phone = phone;
        user.password = password;
        mUserByPhone.put(phone, user);
        mUserByToken.put(user.token, user);
        return user;
    }

    private JsonElement userJson(User user) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", user.uid);
        o.addProperty("access_token", user.token);
        o.addProperty("nickname", user.nickname);
        o.addProperty("head", user.head);
        o.addProperty("phone", user.phone);
        o.addProperty("catid", user.catid);
        o.addProperty("cat_name", user.catName);
        o.addProperty("minor_catid", user.minorCatid);
        o.addProperty("minor_cat_name", user.minorCatName);
        return o;
    }

    /** type 1: a code to register with; type 2: a code to reset the password with. */
    private JsonElement sendCode(String phone, int type) {
        // Type 1 needs an unregistered phone; every other type is treated as 2 and needs a
        // registered one.
        checkPhone(phone);
        if (type == 1 && mUserByPhone.containsKey(phone)) {
            throw new Fail(CODE_BAD, "该手机号已注册");
        }
        if (type != 1 && !mUserByPhone.containsKey(phone)) {
            throw new Fail(CODE_BAD, "该手机号未注册");
        }
        // Six digits, from 100000 to 999999; the code is also set as a system property so code in
        // the same JVM can read it.
        int code = 100000 + mRandom.nextInt(900000);
        mCodes.put(phone + ":" + (type == 1 ? 1 : 2), code);
        System.setProperty(CODE_PROPERTY + phone, String.valueOf(code));
        System.out.println("[短信] 发送到 " + phone + " 的验证码：" + code);
        return new com.google.gson.JsonPrimitive(true);
    }

    private void useCode(String phone, int type, String code) {
        Integer sent = mCodes.get(phone + ":" + type);
        // The entered code is trimmed. A wrong code leaves the stored one usable, while a right
        // one is removed, so each code works once.
        if (sent == null || code == null || !String.valueOf(sent).equals(code.trim())) {
            throw new Fail(CODE_BAD, "验证码错误");
        }
        mCodes.remove(phone + ":" + type);
    }

    private JsonElement register(String phone, String password, String code) {
        checkPhone(phone);
        if (mUserByPhone.containsKey(phone)) {
            throw new Fail(CODE_BAD, "该手机号已注册");
        }
        // Checked before useCode, so a bad password does not use up the code.
        checkPassword(password);
        useCode(phone, 1, code);
        return userJson(addUser(phone, password));
    }

    private JsonElement login(String phone, String password) {
        checkPhone(phone);
        User user = mUserByPhone.get(phone);
        if (user == null) {
            throw new Fail(CODE_BAD, "该手机号未注册");
        }
        if (!user.password.equals(password)) {
            throw new Fail(CODE_BAD, "密码错误");
        }
        return userJson(user);
    }

    private JsonElement resetPassword(String phone, String code, String password, String repeat) {
        checkPhone(phone);
        User user = mUserByPhone.get(phone);
        if (user == null) {
            throw new Fail(CODE_BAD, "该手机号未注册");
        }
        checkPassword(password);
        // All checks come before useCode, so a mismatch leaves the code valid; the user's token
        // stays the same.
        if (!password.equals(repeat)) {
            throw new Fail(CODE_BAD, "两次输入的密码不一致");
        }
        useCode(phone, 2, code);
        user.password = password;
        return userJson(user);
    }

    private JsonElement updateNickname(User user, String nickname) {
        if (nickname == null || nickname.trim().isEmpty()) {
            throw new Fail(CODE_BAD, "昵称不能为空");
        }
        user.nickname = nickname.trim();
        return new com.google.gson.JsonPrimitive(true);
    }

    private JsonElement updateCat(User user, int catid, int minorCatid) {
        // Both subjects are looked up before any field changes, so an unknown catid leaves the
        // user as it was; a minorCatid of 0 or less clears the minor book.
        Subject subject = subject(catid);
        Subject minor = minorCatid > 0 ? subject(minorCatid) : null;
        user.catid = catid;
        user.catName = subject.name;
        user.minorCatid = minor == null ? 0 : minorCatid;
        user.minorCatName = minor == null ? "" : minor.name;
        return userJson(user);
    }

    /** A multipart upload with the picture in the part "avatar_file". */
    private JsonElement updateHead(User user, String type, byte[] body) {
        // Needs a Content-Type carrying a boundary. The delimiter is -- plus the boundary, with
        // quotes and any following parameters removed, taken as ISO-8859-1 bytes so each character
        // matches one raw byte.
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            throw new Fail(CODE_BAD, "请上传头像");
        }
        byte[] boundary = ("--" + type.substring(at + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
        // Walks the parts from delimiter to delimiter. A part's headers end at the blank line, and
        // its content runs to two bytes before the next delimiter, which drops the CRLF in front
        // of it.
        for (int start = indexOf(body, boundary, 0); start >= 0; ) {
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, boundary, start + boundary.length);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            if (head.contains("name=\"avatar_file\"")) {
                // The extension comes from a filename ending in .png, .jpg or .jpeg, matched
                // case-sensitively, and defaults to png. With the counter at 3, user 10001's
                // me.jpg is stored as head/10001_3.jpg.
                String ext = head.matches("(?s).*filename=\"[^\"]*\\.(png|jpg|jpeg)\".*")
                        ? head.replaceAll("(?s).*filename=\"[^\"]*\\.(png|jpg|jpeg)\".*", "$1") : "png";
                String name = "head/" + user.uid + "_" + mNextUpload++ + "." + ext;
                mFiles.put(name, Arrays.copyOfRange(body, headEnd + 4, next - 2));
                user.head = mServer + "dict/files/" + name;
                JsonObject o = new JsonObject();
                o.addProperty("head", user.head);
                return o;
            }
            start = next;
        }
        // Reached when there is no avatar_file part, or when a part has no following delimiter.
        throw new Fail(CODE_BAD, "请上传头像");
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        // Plain byte-by-byte search starting at `from`; returns -1 when absent.
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private JsonElement feedback(User user, String content) {
        if (content == null || content.trim().isEmpty()) {
            throw new Fail(CODE_BAD, "反馈内容不能为空");
        }
        // Anonymous feedback is kept under "-".
        mFeedback.add((user == null ? "-" : user.phone) + ": " + content);
        System.out.println("[反馈] " + (user == null ? "-" : user.phone) + ": " + content);
        return new com.google.gson.JsonPrimitive(true);
    }

    /** data null when the app is up to date, else the newer version's url, content and version. */
    private JsonElement update(int version) {
        // A client at or above the seeded version counts as up to date.
        if (mAppVersion <= version) {
            return JsonNull.INSTANCE;
        }
        JsonObject o = new JsonObject();
        o.addProperty("url", mServer + "dict/files/apk/dict-" + mAppVersion + ".apk");
        o.addProperty("content", mAppContent);
        o.addProperty("version", String.valueOf(mAppVersion));
        return o;
    }

    // ------------------------------------------------------------------------------------------
    // subjects and words

    private Subject subject(int catid) {
        Subject s = mSubjects.get(catid);
        if (s == null) {
            throw new Fail(CODE_BAD, "科目不存在");
        }
        return s;
    }

    private JsonElement subjects() {
        // Subjects 1 and 2 serve as the reference books; if either is absent, its counts are 0.
        Set<String> toefl = mSubjects.containsKey(1) ? mSubjects.get(1).byName.keySet() : java.util.Collections.<String>emptySet();
        Set<String> ielts = mSubjects.containsKey(2) ? mSubjects.get(2).byName.keySet() : java.util.Collections.<String>emptySet();
        JsonArray list = new JsonArray();
        for (Subject s : mSubjects.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("catid", s.catid);
            o.addProperty("name", s.name);
            o.addProperty("domain", s.domain);
            o.addProperty("word_num", s.byName.size());
            // How many of its words the TOEFL and the IELTS books also hold.
            o.addProperty("toefl_word_num", s.byName.keySet().stream().filter(toefl::contains).count());
            o.addProperty("ielts_word_num", s.byName.keySet().stream().filter(ielts::contains).count());
            o.addProperty("display_order", s.order);
            o.addProperty("type", s.type);
            list.add(o);
        }
        return list;
    }

    private JsonElement levels(User user, Subject s) {
        Learn learn = user == null ? null : mLearn.get(user.uid + ":" + s.catid);
        JsonArray list = new JsonArray();
        for (int i = 0; i < s.levels.size(); i++) {
            // Counts, per level, the words this user has a record for; an anonymous caller, or one
            // with no records, gets 0.
            int recorded = 0;
            for (Word w : s.levels.get(i)) {
                if (learn != null && learn.records.containsKey(w.id)) {
                    recorded++;
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("level", String.valueOf(i + 1));
            o.addProperty("word_number", String.valueOf(s.levels.get(i).size()));
            o.addProperty("word_record_number", recorded);
            list.add(o);
        }
        return list;
    }

    private JsonElement download(Subject s) {
        JsonObject o = new JsonObject();
        o.addProperty("url", mServer + "dict/files/book/" + s.catid + "_" + BOOK_VERSION + ".zip");
        // Size in megabytes with two decimals, with Locale.ROOT keeping a dot; 52428 bytes gives
        // 0.05.
        o.addProperty("size", String.format(java.util.Locale.ROOT, "%.2f", s.book.length / 1048576.0));
        o.addProperty("version", String.valueOf(BOOK_VERSION));
        return o;
    }

    /** The words of a level after display order `after`, in display order, 20 at most. */
    private JsonElement words(Subject s, int level, int after) {
        JsonArray list = new JsonArray();
        if (level >= 1 && level <= s.levels.size()) {
            for (Word w : s.levels.get(level - 1)) {
                // after is exclusive: 0 gives orders 1 to 20, and 20 gives orders 21 to 40 of a
                // 45-word level.
                if (w.order > after && list.size() < 20) {
                    list.add(w.json);
                }
            }
        }
        return list;
    }

    private JsonElement testWords(Subject s) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < s.levels.size(); i++) {
            JsonObject o = new JsonObject();
            o.addProperty("level", String.valueOf(i + 1));
            JsonArray words = new JsonArray();
            for (Word w : s.levels.get(i)) {
                words.add(w.json);
            }
            o.add("list", words);
            list.add(o);
        }
        return list;
    }

    private JsonElement wordsByIds(String ids) {
        JsonArray list = new JsonArray();
        // Blank items and unknown ids are skipped, so a null or empty list gives []; a non-number
        // fails with 参数错误.
        for (String id : (ids == null ? "" : ids).split(",")) {
            Word w = id.trim().isEmpty() ? null : mWords.get(Integer.parseInt(id.trim()));
            if (w != null) {
                list.add(w.json);
            }
        }
        return list;
    }

    private JsonElement wordFeedback(User user, int wordId, String content) {
        if (!mWords.containsKey(wordId)) {
            throw new Fail(CODE_BAD, "单词不存在");
        }
        if (content == null || content.trim().isEmpty()) {
            throw new Fail(CODE_BAD, "反馈内容不能为空");
        }
        // Kept per word id, in arrival order.
        mWordFeedback.computeIfAbsent(wordId, k -> new ArrayList<>()).add(content);
        System.out.println("[单词反馈] " + mWords.get(wordId).entry.name + " (" + (user == null ? "-" : user.phone) + "): " + content);
        return new com.google.gson.JsonPrimitive(true);
    }

    // ------------------------------------------------------------------------------------------
    // learn records

    private Learn learn(User user, int catid) {
        // Validates catid first, so no record set is created for an unknown subject.
        subject(catid);
        return mLearn.computeIfAbsent(user.uid + ":" + catid, k -> new Learn());
    }

    private JsonElement learnJson(Learn learn, int after) {
        JsonObject o = new JsonObject();
        o.addProperty("current_version", learn.version);
        o.addProperty("current_level", learn.level);
        JsonArray records = new JsonArray();
        for (Map.Entry<Integer, JsonObject> r : learn.records.entrySet()) {
            // Returns only records changed after the given version. Every key in records also has
            // one in versions, because sendRecord fills both and clearRecord empties both.
            if (learn.versions.get(r.getKey()) > after) {
                records.add(r.getValue());
            }
        }
        o.add("record", records);
        return o;
    }

    /** The current version and level, and the records changed after the version asked. */
    private JsonElement record(Learn learn, int version) {
        return learnJson(learn, version);
    }

    /** Keeps the score last sent for each word, stores the level and bumps the version. */
    private JsonElement sendRecord(Learn learn, int level, String record) {
        // Every item is parsed and checked before anything changes. So one bad item (a missing
        // word_id or score, or a non-number score), or a body that is not a JSON array, fails with
        // 学习记录格式错误 and leaves the records as they were.
        List<JsonObject> sent = new ArrayList<>();
        try {
            for (JsonElement item : JsonParser.parseString(record == null ? "" : record).getAsJsonArray()) {
                JsonObject r = item.getAsJsonObject();
                JsonObject kept = new JsonObject();
                kept.addProperty("word_id", r.get("word_id").getAsInt());
                kept.addProperty("level", r.has("level") ? r.get("level").getAsInt() : level);
                kept.addProperty("display_order", r.has("display_order") ? r.get("display_order").getAsInt() : 0);
                kept.addProperty("score", r.get("score").getAsString());
                Double.parseDouble(r.get("score").getAsString());
                // The default create time is now, in seconds.
                kept.addProperty("create_time", r.has("create_time") ? r.get("create_time").getAsLong() : System.currentTimeMillis() / 1000);
                sent.add(kept);
            }
        } catch (RuntimeException e) {
            throw new Fail(CODE_BAD, "学习记录格式错误");
        }
        // Each call gets one version, shared by all its words: at version 4, a client holding
        // version 2 later gets the words of calls 3 and 4. A word sent again replaces its record
        // but keeps its first place in the map.
        learn.version++;
        learn.level = level;
        for (JsonObject kept : sent) {
            int wordId = kept.get("word_id").getAsInt();
            learn.records.put(wordId, kept);
            learn.versions.put(wordId, learn.version);
        }
        // Asking for records after the new version means the reply always carries an empty record
        // list, with only the version and level.
        return learnJson(learn, learn.version);
    }

    private JsonElement clearRecord(User user, int catid) {
        Learn learn = learn(user, catid);
        learn.records.clear();
        learn.versions.clear();
        learn.level = 0;
        // The version keeps rising rather than going back to 0.
        learn.version++;
        return new com.google.gson.JsonPrimitive(true);
    }

    // ------------------------------------------------------------------------------------------
    // banners and word groups

    private JsonElement banners(Subject s, int type) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < mBanners.size(); i++) {
            String[] b = mBanners.get(i);
            // Banner fields are type, title and text; only banners of the requested type are
            // returned, the same set for every subject.
            if (Integer.parseInt(b[1]) != type) {
                continue;
            }
            JsonObject o = new JsonObject();
            // Ids differ per subject: subject 2's second seed banner gets 202.
            o.addProperty("bannerid", s.catid * 100 + i + 1);
            o.addProperty("catid", s.catid);
            o.addProperty("type", type);
            o.addProperty("title", b[2]);
            o.addProperty("image", mServer + "dict/files/banner/" + (i + 1) + ".png");
            o.addProperty("url", mServer + "dict/files/banner/" + (i + 1) + ".html");
            // Display order counts only the banners actually returned.
            o.addProperty("display_order", list.size() + 1);
            list.add(o);
        }
        return list;
    }

    /** One page (1-based, `size` a page) of a subject's groups of a type; type 3 order 2 is by name. */
    private JsonElement groups(Subject s, int type, int order, int size, int page) {
        List<Group> groups = new ArrayList<>();
        for (Group g : s.groups) {
            if (g.type == type) {
                groups.add(g);
            }
        }
        // Only type 3 with order 2 is sorted, by name; all other requests keep the order in which
        // load made the groups.
        if (type == 3 && order == 2) {
            groups.sort(Comparator.comparing(g -> g.name));
        }
        if (size <= 0) {
            throw new Fail(CODE_BAD, "参数错误");
        }
        JsonArray list = new JsonArray();
        // A page below 1 counts as 1; page 2 with size 10 covers indices 10 to 19.
        for (int i = (Math.max(page, 1) - 1) * size; i < groups.size() && list.size() < size; i++) {
            Group g = groups.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("id", g.id);
            o.addProperty("name", g.name);
            o.addProperty("explain", g.explain);
            o.addProperty("word_number", g.words.size());
            JsonArray words = new JsonArray();
            // words holds the classes of the group's first word only; load keeps no empty group,
            // so get(0) always exists.
            for (String[] c : g.words.get(0).entry.classes) {
                JsonObject item = new JsonObject();
                item.addProperty("class", c[0].replace(".", ""));
                item.addProperty("ch_explain", c[1]);
                words.add(item);
            }
            o.add("words", words);
            list.add(o);
        }
        return list;
    }

    /** How many of the words the user has learned in the subject belong to a group of the type. */
    private JsonElement groupWordNum(User user, Subject s, int type) {
        Learn learn = mLearn.get(user.uid + ":" + s.catid);
        // A set, so a word that is in several groups of the type counts once.
        Set<Integer> words = new LinkedHashSet<>();
        for (Group g : s.groups) {
            for (Word w : g.words) {
                if (g.type == type && learn != null && learn.records.containsKey(w.id)) {
                    words.add(w.id);
                }
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("num", String.valueOf(words.size()));
        return o;
    }

    private JsonElement groupWords(int id, int type) {
        Group g = mGroups.get(id);
        // The id must name a group of exactly this type.
        if (g == null || g.type != type) {
            throw new Fail(CODE_BAD, "词群不存在");
        }
        JsonArray list = new JsonArray();
        for (Word w : g.words) {
            list.add(w.json);
        }
        return list;
    }
}
