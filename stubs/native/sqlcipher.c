/*
 * Stand-in native library for SQLCipher for Android: built as libsqlcipher.so so that the app's
 * System.loadLibrary("sqlcipher") succeeds on the host. It holds no code; the real work is done by
 * the SQLCipher-capable JDBC driver (io.github.willena:sqlite-jdbc) that the stand-in
 * net.zetetic.database.sqlcipher.SQLiteDatabase uses.
 */
