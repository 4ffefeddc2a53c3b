// Stand-in for the CTyun OOS SDK (an AWS S3 SDK fork, not served by Maven; the served AWS Android SDK lacks
// these constructors and options): only the members the app calls.
package com.amazonaws;

public class ClientConfiguration {
    int connectionTimeout = 30000;
    int socketTimeout = 30000;

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public int getSocketTimeout() {
        return socketTimeout;
    }
}
