// Stand-in for SQLCipher for Android's net.zetetic.database.sqlcipher.SQLiteDatabase (its native code
// only loads on a phone): only the members the app calls, handed on to the SQLCipher-capable JDBC
// driver io.github.willena:sqlite-jdbc, so the database file really is encrypted with the passphrase.
package net.zetetic.database.sqlcipher;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class SQLiteDatabase {

    private final Connection connection;

    private SQLiteDatabase(Connection connection) {
        this.connection = connection;
    }

    /**
     * The cursor factory, error handler and hook arguments are ignored here.
     */
    public static SQLiteDatabase openOrCreateDatabase(String path, String password,
            android.database.sqlite.SQLiteDatabase.CursorFactory factory,
            DatabaseErrorHandler errorHandler, Object hook) {
        Connection connection = null;
        try {
            Class.forName("org.sqlite.JDBC");
            String key = URLEncoder.encode(password == null ? "" : password, "UTF-8");
            connection = DriverManager.getConnection(
                    "jdbc:sqlite:file:" + path + "?cipher=sqlcipher&legacy=4&key=" + key);
            // A wrong key shows only when the file is read: fail here, as SQLCipher does on open.
            Statement check = connection.createStatement();
            try {
                check.executeQuery("select count(*) from sqlite_master").close();
            } finally {
                check.close();
            }
            return new SQLiteDatabase(connection);
        } catch (SQLException e) {
            closeQuietly(connection);
            throw new SQLiteException(e.getMessage(), e);
        } catch (ClassNotFoundException | UnsupportedEncodingException e) {
            throw new SQLiteException(e.toString(), e);
        }
    }

    public boolean isOpen() {
        try {
            return !connection.isClosed();
        } catch (SQLException e) {
            return false;
        }
    }

    public void close() {
        closeQuietly(connection);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        try {
            PreparedStatement statement = connection.prepareStatement(sql);
            try {
                if (selectionArgs != null) {
                    for (int i = 0; i < selectionArgs.length; i++) {
                        statement.setString(i + 1, selectionArgs[i]);
                    }
                }
                ResultSet rs = statement.executeQuery();
                ResultSetMetaData meta = rs.getMetaData();
                String[] columns = new String[meta.getColumnCount()];
                for (int i = 0; i < columns.length; i++) {
                    columns[i] = meta.getColumnLabel(i + 1);
                }
                // All rows are copied into a MatrixCursor and the statement is closed before
                // returning, so the cursor holds no database resources, unlike SQLCipher's cursor,
                // which reads rows on demand.
                MatrixCursor cursor = new MatrixCursor(columns);
                while (rs.next()) {
                    Object[] row = new Object[columns.length];
                    for (int i = 0; i < columns.length; i++) {
                        row[i] = rs.getObject(i + 1);
                    }
                    cursor.addRow(row);
                }
                rs.close();
                return cursor;
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy) {
        StringBuilder sql = new StringBuilder("SELECT ");
        sql.append(columns == null ? "*" : String.join(", ", columns));
        sql.append(" FROM ").append(table);
        if (selection != null && !selection.isEmpty()) {
            sql.append(" WHERE ").append(selection);
        }
        if (groupBy != null && !groupBy.isEmpty()) {
            sql.append(" GROUP BY ").append(groupBy);
        }
        if (having != null && !having.isEmpty()) {
            sql.append(" HAVING ").append(having);
        }
        if (orderBy != null && !orderBy.isEmpty()) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        return rawQuery(sql.toString(), selectionArgs);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        List<String> keys = new ArrayList<>(values.keySet());
        if (keys.isEmpty()) {
            throw new IllegalArgumentException("Empty values");
        }
        StringBuilder sql = new StringBuilder("UPDATE ").append(table).append(" SET ");
        for (int i = 0; i < keys.size(); i++) {
            sql.append(i == 0 ? "" : ", ").append(keys.get(i)).append(" = ?");
        }
        if (whereClause != null && !whereClause.isEmpty()) {
            sql.append(" WHERE ").append(whereClause);
        }
        try {
            PreparedStatement statement = connection.prepareStatement(sql.toString());
            try {
                int index = 1;
                for (String key : keys) {
                    statement.setObject(index++, values.get(key));
                }
                if (whereArgs != null) {
                    for (String arg : whereArgs) {
                        statement.setString(index++, arg);
                    }
                }
                return statement.executeUpdate();
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    private static void closeQuietly(Connection connection) {
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException ignored) {
                // nothing more to do
            }
        }
    }
}
