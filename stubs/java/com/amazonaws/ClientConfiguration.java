// Stand-in for the China Telecom eCloud OOS build of the AWS Android SDK (its own constructors and
// options are not in the served com.amazonaws artifacts): the connection settings.
package com.amazonaws;

public class ClientConfiguration {

    private int connectionTimeout = 15000;
    private int socketTimeout = 15000;

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    public int getSocketTimeout() {
        return socketTimeout;
    }
}
