package com.rallalia.ludocafe.report;

/**
 * 启动状态: what the engine has reached at startup, sent back on getAfStatus.
 */
public interface IStartup {

    void setHadGetEntryPointData(boolean hadGetEntryPointData);

    void setCurrentState(int currentState);

    /**
     * Reports the values last passed to the two setters.
     */
    void sendStatus();
}
