package com.dorrevik.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Base64;

import com.dorrevik.data.to.AdvTO;
import com.dorrevik.data.to.FloatMenuItemTO;
import com.dorrevik.data.to.ThirdLoginTO;
import com.dorrevik.data.to.ThirdRegistTO;
import com.dorrevik.data.to.AnnouncementListTO;
import com.dorrevik.data.to.SystemMessageTO;
import com.dorrevik.data.to.UserTO;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's SQLite store: the saved accounts and the lists the SDK keeps between runs, each row a
 * key and the JSON of its value.
 */
public class DatabaseUtil {
    private static final String TABLE = "store";
    private static final String USER_PREFIX = "user_";
    private static DatabaseUtil instance;
    private static final Gson gson = new Gson();

    private final SQLiteDatabase db;
    private final Context appContext;

    private DatabaseUtil(Context context) {
        appContext = context.getApplicationContext();
        db = new SQLiteOpenHelper(appContext, "dorrevik_sdk.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (key TEXT PRIMARY KEY, value TEXT, time INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    public static synchronized DatabaseUtil getInstance(Context context) {
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new DatabaseUtil(context);
        }
        return instance;
    }

    /** The saved accounts, the last logged in first. */
    public static List<UserTO> getUsers() {
        List<UserTO> users = new ArrayList<UserTO>();
        Cursor cursor = instance.db.query(TABLE, new String[]{"value"}, "key LIKE ?", new String[]{USER_PREFIX + "%"},
                null, null, "time DESC");
        while (cursor.moveToNext()) {
            users.add(gson.fromJson(cursor.getString(0), UserTO.class));
        }
        cursor.close();
        return users;
    }

    public void saveUser(UserTO user) {
        put(USER_PREFIX + user.getUserId(), user);
    }

    public void deleteUser(long userId) {
        db.delete(TABLE, "key = ?", new String[]{USER_PREFIX + userId});
    }

    /** The init answer's login ways, kept for the login entry page. */
    public void saveThirdLists(List<ThirdRegistTO> regist, List<ThirdLoginTO> login) {
        put("third_regist", regist);
        put("third_login", login);
    }

    public List<ThirdRegistTO> getThirdRegistList() {
        List<ThirdRegistTO> list = get("third_regist", new TypeToken<List<ThirdRegistTO>>() {}.getType());
        return list == null ? new ArrayList<ThirdRegistTO>() : list;
    }

    public List<ThirdLoginTO> getThirdLoginList() {
        List<ThirdLoginTO> list = get("third_login", new TypeToken<List<ThirdLoginTO>>() {}.getType());
        return list == null ? new ArrayList<ThirdLoginTO>() : list;
    }

    /** The parts joined and encoded (Base64 of UTF-8): the form saved account names are matched in. */
    public static String encode(String... parts) {
        return Base64.encodeToString(TextUtils.join("", parts).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** Keeps the web page menus that the init answer gives. */
    public void saveMenuItems(List<FloatMenuItemTO> items) {
        put("menu_items", items);
    }

    /** The items of the given menu (their type), in the init answer's order. */
    public List<FloatMenuItemTO> getMenuItems(int type) {
        List<FloatMenuItemTO> items = new ArrayList<FloatMenuItemTO>();
        List<FloatMenuItemTO> saved = get("menu_items", new TypeToken<List<FloatMenuItemTO>>() {}.getType());
        for (FloatMenuItemTO item : saved == null ? items : saved) {
            if (item.getType() == type) {
                items.add(item);
            }
        }
        return items;
    }

    /** Keeps the advs that the init answer gives, one for each place. */
    public void saveAdvs(List<AdvTO> advs) {
        put("advs", advs);
    }

    /** The adv of the given place (its type), or null. */
    public AdvTO getAdv(int type) {
        List<AdvTO> advs = get("advs", new TypeToken<List<AdvTO>>() {}.getType());
        for (AdvTO adv : advs == null ? new ArrayList<AdvTO>() : advs) {
            if (adv.getType() == type) {
                return adv;
            }
        }
        return null;
    }

    /** Stores the value's JSON under the key, replacing what was there. */
    void put(String key, Object value) {
        ContentValues row = new ContentValues();
        row.put("key", key);
        row.put("value", gson.toJson(value));
        row.put("time", System.currentTimeMillis());
        db.insertWithOnConflict(TABLE, null, row, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The value stored under the key, or null. */
    <T> T get(String key, Type type) {
        Cursor cursor = db.query(TABLE, new String[]{"value"}, "key = ?", new String[]{key}, null, null, null);
        T value = cursor.moveToFirst() ? gson.<T>fromJson(cursor.getString(0), type) : null;
        cursor.close();
        return value;
    }

    /** Keeps a message list (a chat page, or a message type's messages, kept without their wrapper) under the key. */
    public void saveMessages(List<?> messages, String key) {
        List<Object> rows = new ArrayList<Object>();
        for (Object row : messages) {
            rows.add(row instanceof SystemMessageTO ? ((SystemMessageTO) row).getMessage() : row);
        }
        put("messages_class_" + key, rows.isEmpty() ? Object.class.getName() : rows.get(0).getClass().getName());
        put("messages_" + key, rows);
    }

    /** The message list kept under the key; empty when there is none. */
    public <T> List<T> getMessages(String key) {
        String rowClass = get("messages_class_" + key, String.class);
        try {
            List<T> rows = rowClass == null ? null
                    : this.<List<T>>get("messages_" + key, TypeToken.getParameterized(List.class, Class.forName(rowClass)).getType());
            return rows == null ? new ArrayList<T>() : rows;
        } catch (ClassNotFoundException e) {
            return new ArrayList<T>();
        }
    }

    public void saveAnnouncement(AnnouncementListTO announcements) {
        put("announcements", announcements);
    }

    public AnnouncementListTO getAnnouncement() {
        return get("announcements", AnnouncementListTO.class);
    }
}
