// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), which Maven Central does not serve: a small
// ORM over Android's SQLite. execute() queues the work on the database's transaction thread,
// executeSync() runs it on the caller's thread; either way it runs inside one SQLite transaction and
// the success or error callback is posted to the main thread. With no error callback, a failure of
// executeSync is thrown.
package com.raizlabs.android.dbflow.structure.database.transaction;

import android.os.Handler;
import android.os.Looper;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;

public final class Transaction {

    public interface Error {
        void onError(Transaction transaction, Throwable error);
    }

    public interface Success {
        void onSuccess(Transaction transaction);
    }

    private static Handler transactionHandler;

    private final ITransaction transaction;
    private final DatabaseDefinition databaseDefinition;
    private final Error errorCallback;
    private final Success successCallback;

    Transaction(Builder builder) {
        transaction = builder.transaction;
        databaseDefinition = builder.databaseDefinition;
        errorCallback = builder.errorCallback;
        successCallback = builder.successCallback;
    }

    static synchronized Handler getTransactionHandler() {
        if (transactionHandler == null) {
            transactionHandler = new Handler(Looper.getMainLooper());
        }
        return transactionHandler;
    }

    public ITransaction transaction() {
        return transaction;
    }

    public void execute() {
        databaseDefinition.queueTransaction(new Runnable() {
            @Override
            public void run() {
                try {
                    executeSync();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void executeSync() {
        try {
            databaseDefinition.executeTransaction(transaction);
            if (successCallback != null) {
                getTransactionHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        successCallback.onSuccess(Transaction.this);
                    }
                });
            }
        } catch (final Throwable throwable) {
            if (errorCallback == null) {
                throw new RuntimeException("An exception occurred while executing a transaction", throwable);
            }
            getTransactionHandler().post(new Runnable() {
                @Override
                public void run() {
                    errorCallback.onError(Transaction.this, throwable);
                }
            });
        }
    }

    /**
     * DBFlow's builder also has runCallbacksOnSameThread and shouldRunInTransaction. Without them,
     * callbacks here always go to the main thread and the work always runs inside a transaction.
     */
    public static final class Builder {
        final ITransaction transaction;
        final DatabaseDefinition databaseDefinition;
        Error errorCallback;
        Success successCallback;

        public Builder(ITransaction transaction, DatabaseDefinition databaseDefinition) {
            this.transaction = transaction;
            this.databaseDefinition = databaseDefinition;
        }

        public Builder error(Error errorCallback) {
            this.errorCallback = errorCallback;
            return this;
        }

        public Builder success(Success successCallback) {
            this.successCallback = successCallback;
            return this;
        }

        public Transaction build() {
            return new Transaction(this);
        }
    }
}
