package fr.talvovel.mmoprofiles.bukkit.manager.data.sql;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;
import java.util.UUID;

/**
 * Columns and values of one player's row. The values are bound as parameters by
 * {@link MySQLTableEditor#updateData(MySQLRequest)}, in the order they were added.
 */
public class MySQLRequest {
    private final List<String> columns = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    public MySQLRequest(UUID uuid) {
        addData("uuid", uuid.toString());
    }

    public void addData(String column, Object value) {
        columns.add(column);
        values.add(value);
    }

    /**
     * Text put after "INSERT INTO table": inserts the row, or updates every column but uuid when
     * the uuid is already there.
     */
    public String getRequestString() {
        StringJoiner update = new StringJoiner(", ");
        for (String column : columns.subList(1, columns.size()))
            update.add(column + "=VALUES(" + column + ")");
        return "(" + String.join(", ", columns) + ") VALUES(" + "?, ".repeat(columns.size() - 1) + "?) ON DUPLICATE KEY UPDATE " + update + ";";
    }

    public List<Object> getValues() {
        return values;
    }
}
