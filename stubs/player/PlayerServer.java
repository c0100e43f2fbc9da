/*
 * Stand-in for the music player and its HTTP control plugin, a host program that can't be had here.
 * It keeps playlists, the active one and its page, the playing track and its position, pause, volume
 * and mute in memory, applies the commands that the app sends, answers param3=state.json with that
 * state, and serves the playing track's cover under /art/.
 * Run by hand: PlayerServer PORT PLAYLIST_FILE, where each line of the file is "[playlist name]" or
 * "title|artist|album|m:ss[|cover file]".
 */
package player;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps player state as plain fields and plays no sound, so the position moves only through
 * SeekDelta and never advances on its own while a track is playing, and a track never ends or
 * moves on to the next, unlike a real player, whose position grows during playback.
 */
public class PlayerServer {

    public static class Track {
        public final String title, artist, album, cover;
        public final int length;

        public Track(String title, String artist, String album, int length, String cover) {
            this.title = title;
            this.artist = artist;
            this.album = album;
            this.length = length;
            this.cover = cover;
        }
    }

    public static class Playlist {
        public final String name;
        public final List<Track> tracks = new ArrayList<>();

        public Playlist(String name) {
            this.name = name;
        }
    }

    public final List<Playlist> playlists = new ArrayList<>();
    public int active, page = 1, itemsPage = 60, volume = 100, position;
    public Track playing;
    public Playlist playingFrom;
    public boolean paused, muted;
    /** Every command received, in order. */
    public final List<String> commands = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public PlayerServer(String host, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/remote/", this::command);
        server.createContext("/art/", this::cover);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Reads a playlist file (see the top of this file) into new playlists. */
    public synchronized void load(File file) throws IOException {
        for (String line : Files.readAllLines(file.toPath())) {
            if (line.startsWith("["))
                playlists.add(new Playlist(line.substring(1, line.length() - 1)));
            else if (!line.trim().isEmpty()) {
                String[] f = line.split("\\|");
                String[] time = f[3].split(":");
                playlists.get(playlists.size() - 1).tracks.add(new Track(f[0], f[1], f[2],
                        Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]), f.length > 4 ? f[4] : null));
            }
        }
    }

    public synchronized void play(Playlist playlist, int item) {
        playingFrom = playlist;
        playing = playlist.tracks.isEmpty() ? null : playlist.tracks.get(Math.floorMod(item, playlist.tracks.size()));
        paused = false;
        position = 0;
    }

    private synchronized String apply(Map<String, String> q) throws JSONException {
        String cmd = q.getOrDefault("cmd", "");
        int p1 = number(q.get("param1")), p2 = number(q.get("param2"));
        List<Track> tracks = activeTracks();
        commands.add(cmd);
        int current = playing == null ? -1 : playingFrom.tracks.indexOf(playing);
        switch (cmd) {
            case "PlayOrPause":
                if (playing == null)
                    play(playlists.get(active), 0);
                else
                    paused = !paused;
                break;
            case "StartNext":
                play(playing == null ? playlists.get(active) : playingFrom, current + 1);
                break;
            case "StartPrevious":
                play(playing == null ? playlists.get(active) : playingFrom, current - 1);
                break;
            case "StartRandom":
                play(playlists.get(active), (int) (Math.random() * tracks.size()));
                break;
            case "Stop":
                playing = null;
                break;
            case "VolumeMuteToggle":
                muted = !muted;
                break;
            case "SeekDelta":
                if (playing != null)
                    position = Math.max(0, Math.min(playing.length, position + p1));
                break;
            case "Del":
                tracks.remove(p1);
                break;
            case "Move":
                tracks.add(Math.max(0, Math.min(tracks.size() - 1, p1 + p2)), tracks.remove(p1));
                break;
            case "EmptyPlaylist":
                tracks.clear();
                break;
            case "CreatePlaylist":
                playlists.add(Math.min(p2, playlists.size()), new Playlist(q.get("param1")));
                break;
            case "SwitchPlaylist":
                active = p1;
                page = 1;
                break;
            case "RemovePlaylist":
                playlists.remove(p1);
                if (active > p1 || active >= playlists.size())
                    active = Math.max(0, active - 1);
                break;
            case "SwitchPlaylistPage":
                page = p1;
                break;
        }
        return "state.json".equals(q.get("param3")) ? state().toString() : "";
    }

    private List<Track> activeTracks() {
        return playlists.isEmpty() ? new ArrayList<>() : playlists.get(active).tracks;
    }

    private static int number(String text) {
        return text != null && text.matches("-?\\d+") ? Integer.parseInt(text) : 0;
    }

    private JSONObject state() throws JSONException {
        JSONArray items = new JSONArray(), lists = new JSONArray();
        List<Track> tracks = activeTracks();
        for (int i = (page - 1) * itemsPage; i >= 0 && i < Math.min(tracks.size(), page * itemsPage); i++) {
            Track t = tracks.get(i);
            items.put(new JSONObject().put("track", t.title).put("queued", "").put("artist", t.artist)
                    .put("album", t.album).put("len", t.length / 60 + ":" + String.format("%02d", t.length % 60))
                    .put("rating", "?"));
        }
        for (Playlist p : playlists)
            lists.put(new JSONObject().put("name", p.name).put("count", p.tracks.size()));
        JSONObject state = new JSONObject()
                .put("playlist", new JSONObject().put("pa", active).put("pages", (tracks.size() + itemsPage - 1) / itemsPage).put("js", items))
                .put("playlists", new JSONObject().put("js", lists))
                .put("page", page).put("itemsPage", itemsPage)
                .put("isPlaying", playing != null).put("isPaused", paused).put("volume", muted ? 0 : volume);
        if (playing != null)
            state.put("title", playing.title).put("artist", playing.artist).put("album", playing.album)
                    .put("albumart", playing.cover == null ? "" : "/art/" + playlists.indexOf(playingFrom) + "/" + playingFrom.tracks.indexOf(playing));
        return state;
    }

    private void command(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null)
            for (String pair : raw.split("&"))
                if (pair.contains("="))
                    query.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
        try {
            answer(exchange, 200, apply(query).getBytes("UTF-8"));
        } catch (RuntimeException | JSONException e) {
            answer(exchange, 400, new byte[0]);
        }
    }

    private void cover(HttpExchange exchange) throws IOException {
        Track track = playing;
        if (track == null || track.cover == null)
            answer(exchange, 404, new byte[0]);
        else
            answer(exchange, 200, Files.readAllBytes(new File(track.cover).toPath()));
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        PlayerServer player = new PlayerServer("127.0.0.1", Integer.parseInt(args[0]));
        player.load(new File(args[1]));
        System.out.println("Player stand-in on 127.0.0.1:" + player.port());
    }
}
