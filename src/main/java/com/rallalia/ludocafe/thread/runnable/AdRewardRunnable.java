/*
 * Runnable that stores the parameter string given at construction.
 */
package com.rallalia.ludocafe.thread.runnable;

public class AdRewardRunnable implements Runnable{
    private String params;

    public AdRewardRunnable(String params){
        this.params = params;
    }

    @Override
    public void run() {
    }
}
