// Stand-in for the device's MediaStore provider (authority "media"), backed by SQLite; used under Robolectric.
package mediastore;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Serves MediaStore audio URIs from an in-memory SQLite database. Insert gives songs album, artist
 * and genre ids matched by name. Queries read views built over the songs and playlist tables, and
 * each write notifies observers of the written URI.
 */
@SuppressWarnings("deprecation") // MediaStore.Audio.Playlists
public class MediaStoreProvider extends ContentProvider {

    private static final String ID = BaseColumns._ID;
    private static final String TITLE = AudioColumns.TITLE;
    private static final String ARTIST = AudioColumns.ARTIST;
    private static final String ALBUM = AudioColumns.ALBUM;
    private static final String GENRE = AudioColumns.GENRE;
    private static final String ALBUM_ID = AudioColumns.ALBUM_ID;
    private static final String ARTIST_ID = AudioColumns.ARTIST_ID;
    private static final String GENRE_ID = AudioColumns.GENRE_ID;
    private static final String DATA = AudioColumns.DATA;
    private static final String DURATION = AudioColumns.DURATION;
    private static final String IS_MUSIC = AudioColumns.IS_MUSIC;
    private static final String PLAYLIST_ID = MediaStore.Audio.Playlists.Members.PLAYLIST_ID;

    /** Song columns (besides _id) that member views copy from the songs table. */
    private static final String[] SONG_COLUMNS =
            {TITLE, ARTIST, ALBUM, GENRE, ALBUM_ID, ARTIST_ID, GENRE_ID, DATA, DURATION, IS_MUSIC};

    /** Path under content://media/<volume>/, view queried, table written, column the path's # filters. */
    private static final String[][] ROUTES = {
            {"audio/media", "audio", "audio", null},
            {"audio/albums", "albums", null, null},
            {"audio/artists", "artists", null, null},
            {"audio/genres", "genres", null, null},
            {"audio/genres/#/members", "genre_members", null, GENRE_ID},
            {"audio/playlists", "playlists", "playlists", null},
            {"audio/playlists/#", "playlists", "playlists", ID},
            {"audio/playlists/#/members", "playlist_songs", "playlist_members", PLAYLIST_ID},
            {"audio/albumart/#", null, null, null},
    };
    private static final int MEDIA = 0, PLAYLISTS = 5, PLAYLIST_MEMBERS = 7;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // The * segment accepts any volume name, so every volume shares one set of tables, unlike
        // the device's MediaStore, which keeps the internal and external volumes apart.
        for (int i = 0; i < ROUTES.length; i++) MATCHER.addURI(MediaStore.AUTHORITY, "*/" + ROUTES[i][0], i);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new Database(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] route = route(uri, 1);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(route[1]);
        if (route[3] != null) builder.appendWhere(route[3] + " = " + pathId(uri));
        Cursor cursor = builder.query(helper.getReadableDatabase(), projection, selection, selectionArgs,
                null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues row = new ContentValues(values);
        if (match == MEDIA) {
            putId(db, row, ALBUM_ID, ALBUM);
            putId(db, row, ARTIST_ID, ARTIST);
            if (row.getAsString(GENRE) != null) putId(db, row, GENRE_ID, GENRE);
            if (!row.containsKey(IS_MUSIC)) row.put(IS_MUSIC, 1);
        } else if (match == PLAYLIST_MEMBERS) {
            row.put(PLAYLIST_ID, pathId(uri));
        } else if (match != PLAYLISTS) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        long id = db.insertOrThrow(ROUTES[match][2], null, row);
        changed(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] route = route(uri, 2);
        int count = helper.getWritableDatabase().delete(route[2], where(uri, route, selection), selectionArgs);
        if (count > 0) changed(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Every update throws here, whereas MediaStore accepts updates to its media and playlist
        // rows.
        throw new UnsupportedOperationException("The program updates no media");
    }

    @Override
    public String getType(Uri uri) {
        // Always null in this stub, while MediaStore reports a MIME type for the media URIs it
        // serves.
        return null;
    }

    /** No album art is stored: callers (image loaders) fall back to their placeholder. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        throw new FileNotFoundException("No file for " + uri);
    }

    /** Inserts the songs of a TSV file (header line, then title, artist, album, genre, path, duration in ms). */
    public static void fill(ContentResolver resolver, File tsv) throws IOException {
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(tsv), StandardCharsets.UTF_8))) {
            reader.readLine(); // header
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty()) continue;
                String[] cells = line.split("\t");
                if (cells.length < 6) throw new IOException("Expected 6 columns in " + tsv + ": " + line);
                ContentValues values = new ContentValues();
                values.put(TITLE, cells[0]);
                values.put(ARTIST, cells[1]);
                values.put(ALBUM, cells[2]);
                values.put(GENRE, cells[3]);
                values.put(DATA, cells[4]);
                values.put(DURATION, Long.parseLong(cells[5].trim()));
                resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
    }

    /** The uri's route, if it has a view to query (column 1) or a table to write (column 2). */
    private static String[] route(Uri uri, int column) {
        int match = MATCHER.match(uri);
        if (match != UriMatcher.NO_MATCH && ROUTES[match][column] != null) return ROUTES[match];
        throw new IllegalArgumentException("Unsupported uri " + uri);
    }

    /** The number in the uri: content://media/<volume>/audio/<kind>/<number>[/members]. */
    private static long pathId(Uri uri) {
        return Long.parseLong(uri.getPathSegments().get(3));
    }

    private static String where(Uri uri, String[] route, String selection) {
        if (route[3] == null) return selection;
        String own = route[3] + " = " + pathId(uri);
        return TextUtils.isEmpty(selection) ? own : own + " AND (" + selection + ")";
    }

    /** Puts the id of the row's name (album, artist or genre): the id of songs with that name, else a new one. */
    private static void putId(SQLiteDatabase db, ContentValues row, String idColumn, String nameColumn) {
        String name = row.getAsString(nameColumn);
        if (name == null) {
            name = MediaStore.UNKNOWN_STRING;
            row.put(nameColumn, name);
        }
        row.put(idColumn, DatabaseUtils.longForQuery(db, "SELECT COALESCE((SELECT " + idColumn
                + " FROM audio WHERE " + nameColumn + " = ?1 LIMIT 1), (SELECT COALESCE(MAX(" + idColumn
                + "), 0) + 1 FROM audio))", new String[] {name}));
    }

    private void changed(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    /** In-memory database: songs and playlists are tables, albums, artists, genres and member lists views. */
    private static final class Database extends SQLiteOpenHelper {
        Database(Context context) {
            // A null name makes the database in-memory, so no row outlives the provider instance,
            // unlike the device's MediaStore, which keeps its rows on disk.
            super(context, null, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, artist TEXT,"
                    + " album TEXT, genre TEXT, album_id INTEGER, artist_id INTEGER, genre_id INTEGER,"
                    + " _data TEXT, duration INTEGER, is_music INTEGER NOT NULL DEFAULT 1)");
            db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL)");
            db.execSQL("CREATE TABLE playlist_members (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " playlist_id INTEGER NOT NULL, audio_id INTEGER NOT NULL, play_order INTEGER)");
            db.execSQL("CREATE TRIGGER playlist_deleted AFTER DELETE ON playlists BEGIN"
                    + " DELETE FROM playlist_members WHERE playlist_id = old._id; END");
            // album_art is always NULL here, so no album in this stub ever reports art.
            db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, MIN(artist) AS artist,"
                    + " NULL AS album_art, COUNT(*) AS numsongs FROM audio GROUP BY album_id");
            db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist, LOWER(artist) AS artist_key,"
                    + " COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks"
                    + " FROM audio GROUP BY artist_id");
            db.execSQL("CREATE VIEW genres AS SELECT genre_id AS _id, genre AS name FROM audio"
                    + " WHERE genre_id IS NOT NULL GROUP BY genre_id");
            db.execSQL("CREATE VIEW genre_members AS SELECT *, _id AS audio_id FROM audio");
            StringBuilder songs = new StringBuilder();
            for (String column : SONG_COLUMNS) songs.append(", a.").append(column).append(" AS ").append(column);
            db.execSQL("CREATE VIEW playlist_songs AS SELECT m._id AS _id, m.playlist_id AS playlist_id,"
                    + " m.audio_id AS audio_id, m.play_order AS play_order" + songs
                    + " FROM playlist_members m JOIN audio a ON a._id = m.audio_id");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
