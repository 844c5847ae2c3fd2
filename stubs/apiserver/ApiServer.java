/*
 * Stand-in for the app's own API server, which can't be had here: a small working replacement on
 * the JDK's HTTP server, bound to 127.0.0.1, keeping everything in memory and starting empty.
 * It serves every call of com.torratro.api.API at the same paths and parameters, and an avatar
 * PNG at /avatar.png, one solid square whose colour comes from the email parameter.
 *
 * Its own rules: only the moderators given on start may vote on the moderation queue, each once on
 * a complaint, and the complaint leaves the queue when votes of one kind reach a majority of them
 * (a "remove" majority removes the answer); an answer is removed by its author or a moderator, and
 * its removal drops its complaints and takes its author's point back; a user whose answer
 * moderators removed is held back, and their questions and answers get "PRE" instead of "OK".
 *
 * Run on its own: java apiserver.ApiServer PORT [MODERATOR_ID...]
 */
package apiserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public class ApiServer implements HttpHandler {

    /** An answer the caller may not touch, or a name another user holds. */
    private static class Refused extends Exception {
        final int status;

        Refused(int status) {
            this.status = status;
        }
    }

    private final HttpServer http;
    private final Gson gson = new Gson();
    private final Set<Long> moderators;
    private final Set<Long> heldBack = new HashSet<Long>();
    private final Map<Long, Map<String, Object>> users = new LinkedHashMap<Long, Map<String, Object>>();
    private final Map<Long, Map<String, Object>> questions = new LinkedHashMap<Long, Map<String, Object>>();
    private final Map<Long, Map<String, Object>> answers = new LinkedHashMap<Long, Map<String, Object>>();
    private final Map<Long, Map<String, Object>> queue = new LinkedHashMap<Long, Map<String, Object>>();
    private final Map<Object, Set<Long>> voters = new HashMap<Object, Set<Long>>();
    private long nextId = 1;

    public ApiServer(int port, Long... moderatorIds) throws IOException {
        moderators = new HashSet<Long>(Arrays.asList(moderatorIds));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this);
        http.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        Long[] moderatorIds = new Long[args.length - 1];
        for (int i = 1; i < args.length; i++) {
            moderatorIds[i - 1] = Long.parseLong(args[i]);
        }
        System.out.println("API server stand-in on " + new ApiServer(Integer.parseInt(args[0]), moderatorIds).getUrl());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = parameters(exchange.getRequestURI().getRawQuery());
        p.putAll(parameters(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        Object reply;
        try {
            synchronized (this) {
                reply = route(path, p);
            }
        } catch (Refused e) {
            status = e.status;
            reply = null;
        } catch (RuntimeException e) {
            status = 400;
            reply = null;
        }
        byte[] body;
        if (reply instanceof byte[]) {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            body = (byte[]) reply;
        } else if (reply instanceof String) {
            exchange.getResponseHeaders().set("Content-Type", "text/plain");
            body = ((String) reply).getBytes(StandardCharsets.UTF_8);
        } else {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            body = reply == null ? new byte[0] : gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private Object route(String path, Map<String, String> p) throws Refused, IOException {
        if (path.equals("/question_ask.php")) {
            long uid = number(p, "uid");
            user(uid, p.get("name"));
            if (heldBack.contains(uid)) return "PRE";
            Map<String, Object> question = item(uid, "questionID");
            question.put("answersCount", 0L);
            question.put("unread", 0L);
            question.put("text", p.get("text"));
            questions.put((Long) question.get("questionID"), question);
            return "OK";
        } else if (path.equals("/question_answer.php")) {
            long uid = number(p, "uid");
            user(uid, p.get("name"));
            Map<String, Object> question = existing(questions, number(p, "qid"));
            if (heldBack.contains(uid)) return "PRE";
            Map<String, Object> answer = item(uid, "answerID");
            answer.put("questionID", question.get("questionID"));
            answer.put("text", p.get("text"));
            answers.put((Long) answer.get("answerID"), answer);
            question.put("answersCount", (Long) question.get("answersCount") + 1);
            users.get(uid).put("points", (Long) users.get(uid).get("points") + 1);
            return "OK";
        } else if (path.equals("/question.php")) {
            Map<String, Object> question = questions.get(number(p, "qid"));
            return question == null ? Collections.emptyList() : Collections.singletonList(question);
        } else if (path.equals("/answers_list.php")) {
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> answer : answers.values()) {
                if (answer.get("questionID").equals(number(p, "qid"))) list.add(answer);
            }
            return list;
        } else if (path.equals("/user_questions.php") || path.equals("/user_answers.php")) {
            long uid = number(p, "uid");
            Set<Object> answered = new HashSet<Object>();
            for (Map<String, Object> answer : answers.values()) {
                if (answer.get("userID").equals(uid)) answered.add(answer.get("questionID"));
            }
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> question : questions.values()) {
                boolean mine = path.equals("/user_questions.php")
                        ? question.get("userID").equals(uid) : answered.contains(question.get("questionID"));
                if (mine) list.add(0, question);
            }
            int offset = Math.min((int) number(p, "offset"), list.size());
            int limit = (int) number(p, "limit");
            return list.subList(offset, limit < 0 ? list.size() : Math.min(list.size(), offset + limit));
        } else if (path.equals("/top_users.php")) {
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> user : users.values()) {
                Map<String, Object> row = new LinkedHashMap<String, Object>(user);
                row.put("userPoints", String.valueOf(row.remove("points")));
                list.add(row);
            }
            Collections.sort(list, new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> a, Map<String, Object> b) {
                    return Long.valueOf((String) b.get("userPoints")).compareTo(Long.valueOf((String) a.get("userPoints")));
                }
            });
            return list;
        } else if (path.equals("/answer_dislike.php")) {
            Map<String, Object> answer = existing(answers, number(p, "aid"));
            for (Map<String, Object> queued : queue.values()) {
                if (queued.get("answerID").equals(answer.get("answerID"))) return "OK";
            }
            Map<String, Object> moderation = new LinkedHashMap<String, Object>();
            moderation.put("modID", nextId++);
            moderation.put("name", answer.get("userName"));
            moderation.put("text", answer.get("text"));
            moderation.put("avatar_url", answer.get("avatarURL"));
            moderation.put("questionID", answer.get("questionID"));
            moderation.put("answerID", answer.get("answerID"));
            moderation.put("okCount", 0);
            moderation.put("badCount", 0);
            queue.put((Long) moderation.get("modID"), moderation);
            voters.put(moderation.get("modID"), new HashSet<Long>());
            return "OK";
        } else if (path.equals("/answer_remove.php")) {
            Map<String, Object> answer = existing(answers, number(p, "aid"));
            long uid = number(p, "uid");
            if (!answer.get("userID").equals(uid) && !moderators.contains(uid)) throw new Refused(403);
            removeAnswer(answer, !answer.get("userID").equals(uid));
            return "OK";
        } else if (path.equals("/moderations_list.php")) {
            return new ArrayList<Map<String, Object>>(queue.values());
        } else if (path.equals("/moderate.php")) {
            if (!moderators.contains(number(p, "uid"))) throw new Refused(403);
            Map<String, Object> moderation = existing(queue, number(p, "mid"));
            if (!voters.get(moderation.get("modID")).add(number(p, "uid"))) throw new Refused(409);
            boolean remove = number(p, "action") == 2;
            String vote = remove ? "badCount" : "okCount";
            moderation.put(vote, (Integer) moderation.get(vote) + 1);
            if ((Integer) moderation.get(vote) <= moderators.size() / 2) return "OK";
            queue.remove(moderation.get("modID"));
            Map<String, Object> answer = answers.get(moderation.get("answerID"));
            if (remove && answer != null) removeAnswer(answer, true);
            return "OK";
        } else if (path.equals("/user_name_update.php")) {
            long uid = number(p, "uid");
            String name = p.get("name");
            for (Map<String, Object> user : users.values()) {
                if (name.equals(user.get("userName")) && !user.get("userID").equals(uid)) throw new Refused(409);
            }
            Map<String, Object> user = user(uid, name);
            Map<String, Object> registration = new LinkedHashMap<String, Object>();
            registration.put("name", name);
            registration.put("avatarURL", user.get("avatarURL"));
            return Collections.singletonList(registration);
        } else if (path.equals("/avatar.png")) {
            BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
            int colour = String.valueOf(p.get("email")).hashCode() & 0xffffff;
            for (int i = 0; i < 64; i++) image.setRGB(i % 8, i / 8, colour);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return png.toByteArray();
        }
        throw new Refused(404);
    }

    /** A user by id, made on first sight; a given name replaces the old one. */
    private Map<String, Object> user(long uid, String name) {
        Map<String, Object> user = users.get(uid);
        if (user == null) {
            user = new LinkedHashMap<String, Object>();
            user.put("userID", uid);
            user.put("points", 0L);
            user.put("avatarURL", getUrl() + "/avatar.png?email=user" + uid + "%40users.example");
            users.put(uid, user);
        }
        if (name != null) user.put("userName", name);
        return user;
    }

    /** A new question or answer by the user, under a new id. */
    private Map<String, Object> item(long uid, String idName) {
        Map<String, Object> item = new LinkedHashMap<String, Object>();
        item.put(idName, nextId++);
        item.put("userID", uid);
        item.put("userName", users.get(uid).get("userName"));
        item.put("avatarURL", users.get(uid).get("avatarURL"));
        return item;
    }

    private void removeAnswer(Map<String, Object> answer, boolean byModerator) {
        answers.remove(answer.get("answerID"));
        Map<String, Object> question = questions.get(answer.get("questionID"));
        if (question != null) question.put("answersCount", (Long) question.get("answersCount") - 1);
        Map<String, Object> author = users.get(answer.get("userID"));
        author.put("points", (Long) author.get("points") - 1);
        for (Iterator<Map<String, Object>> queued = queue.values().iterator(); queued.hasNext(); ) {
            if (queued.next().get("answerID").equals(answer.get("answerID"))) queued.remove();
        }
        if (byModerator) heldBack.add((Long) answer.get("userID"));
    }

    private static Map<String, Object> existing(Map<Long, Map<String, Object>> map, long id) throws Refused {
        Map<String, Object> found = map.get(id);
        if (found == null) throw new Refused(404);
        return found;
    }

    private static long number(Map<String, String> p, String name) {
        return Long.parseLong(p.get(name));
    }

    private static Map<String, String> parameters(String encoded) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (encoded == null || encoded.isEmpty()) return map;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        return bytes.toByteArray();
    }
}
