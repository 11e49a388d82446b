/*
 * Gives each caller its own database: start names an H2 in-memory database after a random UUID,
 * and DB_CLOSE_DELAY=-1 keeps it alive after its last connection closes, so rows written by one
 * sql call remain for the next.
 */
package server;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.UUID;

// Starts the beans as the start does, on a new in-memory database, and reads and writes its rows.
public class Sites {

    public static Start start() throws Exception {
        return new Start("jdbc:h2:mem:" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1");
    }

    // Runs the statement; for a query, returns the first column of its first row.
    public static Object sql(Start start, String sql, Object... params) throws Exception {
        try (Connection connection = start.dataSource.getConnection();
                PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                statement.setObject(i + 1, params[i]);
            }
            // execute returns false for an insert or update, which gives null; a query with no
            // rows also gives null, so null alone does not tell the two apart.
            if (!statement.execute()) {
                return null;
            }
            ResultSet resultSet = statement.getResultSet();
            return resultSet.next() ? resultSet.getObject(1) : null;
        }
    }
}
