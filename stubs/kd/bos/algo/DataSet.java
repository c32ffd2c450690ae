/* Stand-in for the host platform (kd.bos), not the platform itself: only the members this module calls. */
package kd.bos.algo;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import kd.bos.exception.KDBizException;

/**
 * Rows read one at a time. filter evaluates the expression that QFilter.tryConvertToAlgoExpression
 * writes over the rows, in an in-memory H2 database that gets the row values as parameters.
 */
public class DataSet implements AutoCloseable {
    private final RowMeta rowMeta;
    private final List<Object[]> rows;
    private int next;

    DataSet(RowMeta rowMeta, List<Object[]> rows) {
        this.rowMeta = rowMeta;
        this.rows = rows;
    }

    public DataSet filter(String expression) {
        StringBuilder columns = new StringBuilder("\"#row\" INTEGER");
        StringBuilder params = new StringBuilder("?");
        for (int i = 0; i < rowMeta.getFieldCount(); i++) {
            Field field = rowMeta.getField(i);
            columns.append(", \"").append(field.getName().replace("\"", "\"\"")).append("\" ").append(field.getDataType().getSqlName());
            params.append(", ?");
        }
        List<Object[]> kept = new ArrayList<>();
        try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:");
                Statement statement = connection.createStatement()) {
            statement.execute("CREATE TABLE DS (" + columns + ")");
            try (PreparedStatement insert = connection.prepareStatement("INSERT INTO DS VALUES (" + params + ")")) {
                for (int r = 0; r < rows.size(); r++) {
                    insert.setInt(1, r);
                    for (int i = 0; i < rowMeta.getFieldCount(); i++) {
                        insert.setObject(i + 2, rows.get(r)[i]);
                    }
                    insert.executeUpdate();
                }
            }
            try (ResultSet rs = statement.executeQuery("SELECT \"#row\" FROM DS WHERE " + expression + " ORDER BY 1")) {
                while (rs.next()) {
                    kept.add(rows.get(rs.getInt(1)));
                }
            }
        } catch (SQLException e) {
            throw new KDBizException(e.getMessage());
        }
        return new DataSet(rowMeta, kept);
    }

    public boolean hasNext() {
        return next < rows.size();
    }

    public Row next() {
        return new Row(rowMeta, rows.get(next++));
    }

    /**
     * close does nothing in this stub, since its rows are held in a plain list, whereas the
     * platform's DataSet frees the resources behind it when closed.
     */
    @Override
    public void close() {
    }
}
