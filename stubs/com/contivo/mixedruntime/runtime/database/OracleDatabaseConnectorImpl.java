// Stand-in for the runtime class OracleDatabaseConnectorImpl: a plain stand-in, as no target here is a database.
package com.contivo.mixedruntime.runtime.database;

public class OracleDatabaseConnectorImpl {
    public void disconnectDb() {
    }
}
