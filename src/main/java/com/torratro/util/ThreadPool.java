/*
 * Runs submitted tasks on one shared fixed pool of five threads. Extra tasks wait in the
 * executor's queue.
 */
package com.torratro.util;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ThreadPool {


    /** Fixed pool of five worker threads */
    private Executor EXECUTOR = Executors.newFixedThreadPool(5);


    private ThreadPool(){}


    public static ThreadPool getInstance(){
        return InstanceHolder.INSTANCE;
    }


    public void start(Runnable task){
        EXECUTOR.execute(task);
    }


    /**
     * The holder class is initialised on the first getInstance call, and the JVM's class
     * initialisation creates exactly one ThreadPool.
     */
    private static class InstanceHolder {

        private static final ThreadPool INSTANCE = new ThreadPool();

    }

}
