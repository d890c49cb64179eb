// Stand-in for MythicLib's SQL data handler: loads each player through a synchronizer reading their row.
package io.lumine.mythic.lib.data.sql;

import io.lumine.mythic.lib.data.SynchronizedDataHandler;
import io.lumine.mythic.lib.data.SynchronizedDataHolder;

import java.sql.SQLException;

public abstract class SQLSynchronizedDataHandler<H extends SynchronizedDataHolder, O> extends SynchronizedDataHandler<H, O> {
    private final SQLDataSource dataSource;

    public SQLSynchronizedDataHandler(SQLDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public SQLDataSource getDataSource() {
        return dataSource;
    }

    public abstract SQLDataSynchronizer<H> newDataSynchronizer(H data);

    @Override
    public void loadData(H data) throws SQLException {
        newDataSynchronizer(data).synchronize();
    }
}
