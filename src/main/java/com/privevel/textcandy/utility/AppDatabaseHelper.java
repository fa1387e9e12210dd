/*
 * Stores the app's colour palette, font list and sticker catalogue in a local SQLite database and
 * reads them back as model objects. onCreate defines five tables, and onUpgrade drops and rebuilds
 * all of them, so any version increase discards every stored row. insertColors and insertFonts
 * seed colours and fonts in bulk. Each builds one INSERT ... SELECT ... UNION ALL statement with
 * explicit keys 1 to n, and getColors and getFonts read the rows back. insertColor and deleteColor
 * add or remove single colours. The two sticker tables are read but never written by this class.
 */
package com.privevel.textcandy.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.privevel.textcandy.model.ColorItem;
import com.privevel.textcandy.model.IdNamePair;
import com.privevel.textcandy.model.ProductInfo;

import java.util.ArrayList;
import java.util.List;

public class AppDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Opens or creates the file status.db with the default cursor factory at schema version 1.
     * onCreate runs the first time a database is requested, and onUpgrade runs when this number is
     * raised.
     */
    public AppDatabaseHelper(Context context) {
        super(context, "status.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Flag columns such as is_paid and is_custom_color are TEXT, so integers written into them
        // are stored as text and read back as strings.
        database.execSQL("CREATE TABLE topic_master ( quote TEXT,  topic TEXT)");
        database.execSQL("CREATE TABLE sticker_master ( sticker_name TEXT, sticker_background TEXT, sticker_image TEXT, is_paid TEXT,is_all_removed TEXT,sku TEXT ) ");
        database.execSQL("CREATE TABLE sticker_category_master ( sticker_name TEXT, sticker_background TEXT, is_paid TEXT,is_all_removed TEXT,sku TEXT ) ");
        // _index autoincrements. insertColor lets SQLite pick it, while insertColors supplies 1 to
        // n itself.
        database.execSQL("CREATE TABLE table_color_master ( _index INTEGER PRIMARY KEY AUTOINCREMENT," +
                "color_name TEXT, is_custom_color TEXT, is_section TEXT )");

        // font_order is kept apart from font_id so the display order can change through
        // updateFontOrder without touching the key.
        database.execSQL("CREATE TABLE table_font_master ( font_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "font_name TEXT, font_order INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Every table is dropped and recreated, so an upgrade loses user-added colours as well as
        // the seeded rows.
        if (oldVersion < newVersion) {
            database.execSQL("DROP TABLE IF EXISTS topic_master");
            database.execSQL("DROP TABLE IF EXISTS sticker_master");
            database.execSQL("DROP TABLE IF EXISTS sticker_category_master");
            database.execSQL("DROP TABLE IF EXISTS table_color_master");
            database.execSQL("DROP TABLE IF EXISTS table_font_master");
            onCreate(database);
        }
    }

    /**
     * Adds one colour and returns the new row id, or -1 if the insert fails. No _index is
     * supplied, so SQLite assigns a key above the largest ever used, which places the colour after
     * any seeded rows. CONFLICT_REPLACE only matters for a key conflict, and the columns set here
     * cannot cause one.
     */
    public long insertColor(ColorItem colorItem) {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put("color_name", colorItem.getColorName());
        contentValues.put("is_custom_color", colorItem.getIsCustomColor());
        contentValues.put("is_section", colorItem.getIsSection());

        return database.insertWithOnConflict("table_color_master", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Deletes every row whose name and custom flag both match, so duplicates of the same colour
     * are removed together. The flag is passed in string form, which matches the text stored in
     * the TEXT column.
     */
    public void deleteColor(ColorItem colorItem) {
        SQLiteDatabase database = getWritableDatabase();
        database.delete("table_color_master", "color_name=?" +
                        " AND " +
                        "is_custom_color=?",
                new String[]{colorItem.getColorName(), String.valueOf(colorItem.getIsCustomColor())});
    }

    /**
     * Seeds the colour table in one statement. Example with names Red and Blue: INSERT INTO
     * table_color_master SELECT 1 AS _index,'Red' AS color_name,'0' AS is_custom_color,'0' AS
     * is_section UNION ALL SELECT 2, 'Blue','0','0'. Every row is stored as a non-custom,
     * non-section colour.
     */
    public void insertColors(List<ColorItem> list) {
        SQLiteDatabase database = getWritableDatabase();
        StringBuilder sb = new StringBuilder();
        sb.append("INSERT INTO ");
        sb.append("table_color_master");

        // The list must not be empty: with no rows the statement stops after the table name and is
        // not valid SQL. _index is given explicitly as 1 to n, so rows already holding those keys
        // would collide, and the call expects a table without them.
        int size = list.size();
        for (int i = 0; i < size; i++) {
            int index = i + 1;
            // Only the first SELECT carries AS aliases. Values are mapped by position to the
            // table's declared column order, not by alias, so later rows list just the values in
            // the same order.
            if (index == 1) {
                sb.append(" SELECT ");
                sb.append(index);
                sb.append(" AS ");
                sb.append("_index");
                sb.append(",");

                sb.append("'");
                // quotes are doubled so names with apostrophes stay valid SQL
                sb.append(String.valueOf(list.get(i).getColorName()).replace("'", "''"));
                sb.append("'");
                sb.append(" AS ");
                sb.append("color_name");
                sb.append(",");
                sb.append("'");
                sb.append("0");
                sb.append("'");
                sb.append(" AS ");
                sb.append("is_custom_color");
                sb.append(",");

                sb.append("'");
                sb.append("0");
                sb.append("'");
                sb.append(" AS ");
                sb.append("is_section");

            } else {
                sb.append(" UNION ALL SELECT ");
                sb.append(index);
                sb.append(", ");
                sb.append("'");
                // Same escaping as the first row. String.valueOf turns a null name into the four
                // letters null rather than an SQL NULL.
                sb.append(String.valueOf(list.get(i).getColorName()).replace("'", "''"));
                sb.append("',");
                sb.append("'");
                sb.append("0");
                sb.append("'");
                sb.append(",");
                sb.append("'");
                sb.append("0");
                sb.append("'");
            }
        }
        // rawQuery prepares the statement, but the cursor only runs it when first moved, so
        // moveToFirst is what actually performs the insert. The getInt result is discarded.
        Cursor cursor = database.rawQuery(sb.toString(), null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    cursor.getInt(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Seeds the font table the same way as insertColors, giving each font the same number as both
     * font_id and font_order, so the initial order is the list order. Example with Sans and Mono:
     * INSERT INTO table_font_master SELECT 1 AS font_id,'Sans' AS font_name,1 AS font_order UNION
     * ALL SELECT 2, 'Mono',2. An empty list, or existing ids 1 to n, breaks it as in insertColors.
     */
    public void insertFonts(List<IdNamePair> list) {
        SQLiteDatabase database = getWritableDatabase();
        StringBuilder sb = new StringBuilder();
        sb.append("INSERT INTO ");
        sb.append("table_font_master");

        int size = list.size();
        for (int i = 0; i < size; i++) {
            int index = i + 1;
            if (index == 1) {
                sb.append(" SELECT ");
                sb.append(index);
                sb.append(" AS ");
                sb.append("font_id");
                sb.append(",");

                sb.append("'");
                // quotes are doubled so names with apostrophes stay valid SQL
                sb.append(String.valueOf(list.get(i).getName()).replace("'", "''"));
                sb.append("'");
                sb.append(" AS ");
                sb.append("font_name");
                sb.append(",");

                sb.append(index);
                sb.append(" AS ");
                sb.append("font_order");

            } else {
                sb.append(" UNION ALL SELECT ");
                sb.append(index);
                sb.append(", ");
                sb.append("'");
                sb.append(String.valueOf(list.get(i).getName()).replace("'", "''"));
                sb.append("',");
                sb.append(index);
            }
        }
        // As in insertColors, moving the cursor is what executes the INSERT.
        Cursor cursor = database.rawQuery(sb.toString(), null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    cursor.getInt(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Reads all colours by ascending _index but puts each one at the front of the list, so the
     * result is in descending key order. Rows 1, 2, 3 come back as 3, 2, 1, which places colours
     * added later by insertColor first.
     */
    public ArrayList<ColorItem> getColors() {
        ArrayList<ColorItem> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT _index,color_name,is_custom_color,is_section FROM table_color_master ORDER BY _index", null);
        if (cursor.moveToFirst()) {
            do {
                // Values are read as strings and parsed. A flag column holding anything other than
                // an integer string, including NULL, makes Integer.parseInt throw.
                String id = cursor.getString(0);
                String name = cursor.getString(1);
                String isCustom = cursor.getString(2);
                String isSection = cursor.getString(3);
                list.add(0, new ColorItem(Long.parseLong(id), name,
                        Integer.parseInt(isCustom), Integer.parseInt(isSection)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Returns only custom colours; the column's TEXT affinity makes the literal 1 match a stored
     * '1'. There is no ORDER BY, and each row goes to the front, so the list is the reverse of
     * whatever order SQLite returns.
     */
    public ArrayList<ColorItem> getCustomColors() {
        ArrayList<ColorItem> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT _index,color_name,is_custom_color,is_section FROM table_color_master WHERE is_custom_color=1", null);
        if (cursor.moveToFirst()) {
            do {
                String id = cursor.getString(0);
                String name = cursor.getString(1);
                String isCustom = cursor.getString(2);
                String isSection = cursor.getString(3);
                list.add(0, new ColorItem(Long.parseLong(id), name,
                        Integer.parseInt(isCustom), Integer.parseInt(isSection)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * ids and orderList are parallel: orderList[i] becomes the font_order of font ids[i], so
     * orderList must be at least as long as ids. Ids with no row update nothing. The where clause
     * is built from ints, so it needs no quoting. Example: ids {3, 1} with orders {1, 2} puts font
     * 3 first and font 1 second in getFonts.
     */
    public void updateFontOrder(int[] ids, int[] orderList) {
        SQLiteDatabase database = getReadableDatabase();
        for (int i = 0; i < ids.length; i++) {
            ContentValues values = new ContentValues();
            values.put("font_order", orderList[i]);
            database.updateWithOnConflict(
                    "table_font_master", values, "font_id=" + ids[i], null, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * count(*) always yields exactly one row, even for an empty table, so moveToFirst cannot fail
     * here.
     */
    public int countColors() {
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT count(*) FROM table_color_master", null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    public int countFonts() {
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT count(*) FROM table_font_master", null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /**
     * Fonts come back in ascending font_order and stay in cursor order, which is the order set by
     * insertFonts or updateFontOrder.
     */
    public ArrayList<IdNamePair> getFonts() {
        ArrayList<IdNamePair> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT font_id,font_name,font_order FROM table_font_master ORDER BY font_order ASC", null);
        if (cursor.moveToFirst()) {
            do {
                String id = cursor.getString(0);
                String name = cursor.getString(1);
                String order = cursor.getString(2);
                list.add(new IdNamePair(Integer.parseInt(id), name, Integer.parseInt(order)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Grouping by sticker_name gives one entry per category name, and the other columns come from
     * whichever row of that group SQLite picks. Each ProductInfo gets 0 and an empty string in the
     * slots that getStickers fills, including the one getStickers fills from sticker_image.
     */
    public ArrayList<ProductInfo> getStickerCategories() {
        ArrayList<ProductInfo> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query("sticker_category_master", new String[]{"sticker_name", "sticker_background", "is_paid",
                "is_all_removed", "sku"}, null, null, "sticker_name", null, null, null);
        if (cursor.moveToFirst()) {
            do {
                String name = cursor.getString(0);
                String background = cursor.getString(1);
                String isPaid = cursor.getString(2);
                String isAllRemoved = cursor.getString(3);
                String sku = cursor.getString(4);
                list.add(new ProductInfo(name, 0, background, "", isPaid, isAllRemoved, sku));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Returns every sticker row whose name matches stickName exactly. A null argument becomes the
     * text null after String.valueOf and matches only rows with that name.
     */
    public ArrayList<ProductInfo> getStickers(String stickName) {
        ArrayList<ProductInfo> list = new ArrayList<>();
        // quotes are doubled so names with apostrophes stay valid SQL
        Cursor cursor = getReadableDatabase().rawQuery("SELECT sticker_name,sticker_background,sticker_image,is_paid,is_all_removed,sku FROM sticker_master WHERE sticker_name='" + String.valueOf(stickName).replace("'", "''") + "'", null);
        if (cursor.moveToFirst()) {
            do {
                list.add(new ProductInfo(cursor.getString(0), 0, cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }
}
