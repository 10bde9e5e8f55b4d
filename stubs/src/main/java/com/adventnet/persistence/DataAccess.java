// Stand-in for the maker's com.adventnet.persistence.DataAccess: static persistence calls, the connection pool and a thread-bound JDBC transaction manager.
package com.adventnet.persistence;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedList;

import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.xa.XAResource;

public class DataAccess {
    private static final PersistenceImpl IMPL = new PersistenceImpl();
    private static final LinkedList POOL = new LinkedList();
    private static final ThreadLocal CURRENT = new ThreadLocal();
    private static final Tm TM = new Tm();

    public static DataObject constructDataObject() throws DataAccessException {
        return IMPL.constructDataObject();
    }

    public static DataObject get(SelectQuery query) throws DataAccessException {
        return IMPL.get(query);
    }

    public static DataObject get(String table, Criteria criteria) throws DataAccessException {
        return IMPL.get(table, criteria);
    }

    public static DataObject add(DataObject dataObject) throws DataAccessException {
        return IMPL.add(dataObject);
    }

    public static void delete(Row row) throws DataAccessException {
        IMPL.delete(row);
    }

    public static TransactionManager getTransactionManager() {
        return TM;
    }

    static boolean inTransaction() {
        return CURRENT.get() != null;
    }

    /** The thread's transaction connection, else a pooled one (give it back with release). */
    static Connection borrow() throws SQLException {
        Tx tx = (Tx) CURRENT.get();
        if (tx != null) return tx.con;
        while (true) {
            Connection c;
            synchronized (POOL) {
                if (POOL.isEmpty()) break;
                c = (Connection) POOL.removeFirst();
            }
            if (c.isValid(2)) return c;
            c.close();
        }
        return RelationalAPI.getInstance().getConnection();
    }

    static void release(Connection c) {
        if (c == null) return;
        Tx tx = (Tx) CURRENT.get();
        if (tx != null && tx.con == c) return;
        try {
            if (!c.getAutoCommit()) c.setAutoCommit(true);
            synchronized (POOL) {
                if (POOL.size() < 8) {
                    POOL.addFirst(c);
                    return;
                }
            }
            c.close();
        } catch (SQLException e) {
            // dropped
        }
    }

    /** A JDBC transaction on its own connection. */
    static class Tx implements Transaction {
        Connection con;
        int status = Status.STATUS_ACTIVE;
        LinkedList syncs = new LinkedList();

        public void commit() throws RollbackException, SystemException {
            end(status != Status.STATUS_MARKED_ROLLBACK);
            if (status == Status.STATUS_ROLLEDBACK) throw new RollbackException("Marked for rollback");
        }

        public void rollback() throws SystemException {
            end(false);
        }

        private void end(boolean commit) throws SystemException {
            for (int i = 0; commit && i < syncs.size(); i++) ((Synchronization) syncs.get(i)).beforeCompletion();
            try {
                if (commit) con.commit();
                else con.rollback();
                status = commit ? Status.STATUS_COMMITTED : Status.STATUS_ROLLEDBACK;
                con.close();
            } catch (SQLException e) {
                status = Status.STATUS_UNKNOWN;
                throw new SystemException(e.toString());
            } finally {
                if (CURRENT.get() == this) CURRENT.set(null);
                for (int i = 0; i < syncs.size(); i++) ((Synchronization) syncs.get(i)).afterCompletion(status);
            }
        }

        public boolean delistResource(XAResource res, int flag) {
            return false;
        }

        public boolean enlistResource(XAResource res) {
            return false;
        }

        public int getStatus() {
            return status;
        }

        public void registerSynchronization(Synchronization sync) {
            syncs.add(sync);
        }

        public void setRollbackOnly() {
            status = Status.STATUS_MARKED_ROLLBACK;
        }
    }

    /** Binds transactions to the calling thread. */
    static class Tm implements TransactionManager {
        public void begin() throws NotSupportedException, SystemException {
            if (CURRENT.get() != null) throw new NotSupportedException("Nested transactions are not supported");
            Tx tx = new Tx();
            try {
                tx.con = RelationalAPI.getInstance().getConnection();
                tx.con.setAutoCommit(false);
            } catch (SQLException e) {
                throw new SystemException(e.toString());
            }
            CURRENT.set(tx);
        }

        public void commit() throws RollbackException, SystemException {
            current().commit();
        }

        public void rollback() throws SystemException {
            current().rollback();
        }

        private Tx current() throws SystemException {
            Tx tx = (Tx) CURRENT.get();
            if (tx == null) throw new IllegalStateException("No transaction");
            return tx;
        }

        public int getStatus() {
            Tx tx = (Tx) CURRENT.get();
            return tx == null ? Status.STATUS_NO_TRANSACTION : tx.status;
        }

        public Transaction getTransaction() {
            return (Transaction) CURRENT.get();
        }

        public void resume(Transaction tx) {
            CURRENT.set(tx);
        }

        public void setRollbackOnly() throws SystemException {
            current().setRollbackOnly();
        }

        public void setTransactionTimeout(int seconds) {
        }

        public Transaction suspend() {
            Transaction tx = (Transaction) CURRENT.get();
            CURRENT.set(null);
            return tx;
        }
    }
}
